/*
 * Exercises the Quran reader, the names grid, the dua categories and posts, and the tasbih counter
 * under Robolectric, acting through clicks, key events and activity recreation. Each test builds
 * its activities from scratch. row() idles the main looper, then measures and lays out a
 * RecyclerView at a fixed size, so the view holder for a position exists before its views are
 * read. Colors are compared as ColorDrawable backgrounds against app color resources, and the
 * favorite test opens PostActivity three times to check that its state outlives each activity.
 */
package com.valretec.adan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valretec.adan.activities.CategoryActivity;
import com.valretec.adan.activities.NameActivity;
import com.valretec.adan.activities.PostActivity;
import com.valretec.adan.activities.QuranActivity;
import com.valretec.adan.activities.TasabihActivity;
import com.valretec.adan.utils.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The Quran, names, duas and tasbih screens, started and tapped as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class QuranDuasTest {

    private static void idle() {
        // Runs everything posted to the main looper, so pending fragment and adapter work has
        // taken effect before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(Activity activity, int recyclerId, int position) {
        idle();
        RecyclerView recyclerView = activity.findViewById(recyclerId);
        // Without a measure and layout pass no view holders are bound and
        // findViewHolderForAdapterPosition returns null; 480 by 2000 px is tall enough for the
        // positions read here, 0 and 1.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 2000);
        // A position outside the laid-out area would have no holder and end in a
        // NullPointerException.
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int background(View view) {
        // Works only where the background is a plain ColorDrawable; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void surahTapShowsVersesInChosenTranslationAndBackReturnsToList() {
        PreferencesHelper preferences = new PreferencesHelper(RuntimeEnvironment.getApplication());
        // Translation is turned on and French chosen before the activity starts, so the verse rows
        // show the French line.
        preferences.setQuranTranslation(true);
        preferences.setSelectedQuranTranslation("fr");
        QuranActivity activity = Robolectric.buildActivity(QuranActivity.class).setup().get();
        idle();

        ListView list = activity.findViewById(R.id.lv_surah);
        // Four surahs are listed, and tapping position 0 opens the first.
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        View verse = row(activity, R.id.rv_verses, 0);
        // The first surah has 7 verses, and the first of them is checked below.
        assertEquals(7, ((RecyclerView) activity.findViewById(R.id.rv_verses)).getAdapter().getItemCount());
        assertEquals("بِسْمِ اللَّهِ الرَّحْمَٰنِ الرَّحِيمِ", text(verse, R.id.tv_verses_arabic));
        assertEquals(View.VISIBLE, verse.findViewById(R.id.tv_verses_translated).getVisibility());
        assertEquals("Au nom de Dieu, le Clément, le Miséricordieux.", text(verse, R.id.tv_verses_translated));

        // Back is sent through onKeyDown, and the activity pops the verses fragment instead of
        // finishing.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("SURAH").isVisible());
        // The VERSES fragment must be removed, not just hidden.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("VERSES"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void notificationStartShowsAlKahfWithoutTranslationWhenOff() {
        // The from_notification extra makes the screen open straight on a surah instead of the
        // list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuranActivity.class)
                .putExtra("from_notification", true);
        QuranActivity activity = Robolectric.buildActivity(QuranActivity.class, intent).setup().get();

        View verse = row(activity, R.id.rv_verses, 0);
        // 5 verses, starting as shown, with the translation row GONE, since translation was never
        // switched on in this test.
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.rv_verses)).getAdapter().getItemCount());
        assertTrue(text(verse, R.id.tv_verses_arabic).startsWith("الْحَمْدُ لِلَّهِ الَّذِي أَنْزَلَ"));
        assertEquals(View.GONE, verse.findViewById(R.id.tv_verses_translated).getVisibility());
    }

    @Test
    public void rotatedSurahListClosesOnBack() {
        ActivityController<QuranActivity> controller = Robolectric.buildActivity(QuranActivity.class).setup();
        // recreate() rebuilds the activity from its saved state, as a rotation does.
        QuranActivity activity = controller.recreate().get();
        idle();

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("SURAH").isVisible());
        // From the list, back finishes the activity while the surah fragment stays visible.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotationAfterNotificationStartKeepsChosenSurahAndBackReturnsToList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuranActivity.class)
                .putExtra("from_notification", true);
        ActivityController<QuranActivity> controller = Robolectric.buildActivity(QuranActivity.class, intent).setup();
        QuranActivity activity = controller.get();
        // Back first leaves the notification's surah for the list, and the first surah is then
        // chosen from there.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        ListView list = activity.findViewById(R.id.lv_surah);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();

        // After recreation, the chosen surah with 7 verses must still show, not the notification's
        // surah of 5.
        activity = controller.recreate().get();
        row(activity, R.id.rv_verses, 0);
        assertEquals(7, ((RecyclerView) activity.findViewById(R.id.rv_verses)).getAdapter().getItemCount());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("SURAH").isVisible());
        // Back still returns to the list without finishing after recreation.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void nameTapShowsMeaningAndMarksTile() {
        // Runs the loading task on the calling thread; its result still comes back through the
        // main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        NameActivity activity = Robolectric.buildActivity(NameActivity.class).setup().get();

        View tile = row(activity, R.id.rv_name, 0);
        // Before the tap the first tile has the accent background; after it, the darker primary
        // color marks the tile.
        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent), background(tile));
        tile.performClick();
        // The meaning text is looked up from the window's decor view rather than from the tile.
        assertEquals("الرحمن : Ar-Rahman, the Most Gracious", text(activity.getWindow().getDecorView(), R.id.tv_name_message));
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimaryDark), background(tile));
    }

    @Test
    public void categoryTapListsItsDuasWithMarkupAndShareOpensChooser() {
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        View category = row(categories, R.id.rv_category, 0);
        assertEquals(4, ((RecyclerView) categories.findViewById(R.id.rv_category)).getAdapter().getItemCount());
        // The title keeps its embedded newline.
        assertEquals("Morning\nadhkar", text(category, R.id.tv_title));
        assertNotNull(((ImageView) category.findViewById(R.id.iv_image)).getDrawable());
        category.performClick();
        Intent next = shadowOf(categories).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), next.getComponent().getClassName());

        PostActivity posts = Robolectric.buildActivity(PostActivity.class, next).setup().get();
        View post = row(posts, R.id.rv_post, 0);
        assertEquals("Upon waking up", text(post, R.id.tv_title));
        Spanned content = (Spanned) ((TextView) post.findViewById(R.id.tv_content)).getText();
        // The [b] markers must be turned into style spans: two StyleSpans, with no raw markers
        // left in the text.
        assertFalse(content.toString().contains("[b]"));
        assertEquals(2, content.getSpans(0, content.length(), StyleSpan.class).length);

        post.findViewById(R.id.ib_share).performClick();
        Intent chooser = shadowOf(posts).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, whose text starts with the title, a
        // colon and a newline before the dua.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Upon waking up:\n الحمد لله"));
    }

    @Test
    public void favoriteSurvivesReopeningAndTogglesBack() {
        // Category 2 is opened directly by extra, and all three activities below use this same
        // intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostActivity.class)
                .putExtra("EXTRA_CATEGORY_ID", 2);
        ActivityController<PostActivity> first = Robolectric.buildActivity(PostActivity.class, intent).setup();
        int plain = ContextCompat.getColor(first.get(), R.color.colorPrimary);
        int favorite = ContextCompat.getColor(first.get(), R.color.colorPrimaryDark);
        // Position 1 is toggled, while position 0 serves as an untouched control.
        View post = row(first.get(), R.id.rv_post, 1);
        assertEquals(plain, background(post));
        post.findViewById(R.id.ib_favorite).performClick();
        // The first activity is fully destroyed before the second opens, so the favorite must be
        // kept outside the activity.
        first.pause().stop().destroy();

        ActivityController<PostActivity> second = Robolectric.buildActivity(PostActivity.class, intent).setup();
        post = row(second.get(), R.id.rv_post, 1);
        assertEquals(favorite, background(post));
        assertEquals(plain, background(row(second.get(), R.id.rv_post, 0)));
        // Tapping again clears the favorite, and the third activity must see that too.
        post.findViewById(R.id.ib_favorite).performClick();
        second.pause().stop().destroy();

        PostActivity third = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        assertEquals(plain, background(row(third, R.id.rv_post, 1)));
    }

    @Test
    public void tasbihButtonCountsDown() {
        TasabihActivity activity = Robolectric.buildActivity(TasabihActivity.class).setup().get();
        View tasbih = row(activity, R.id.rv_tasabih, 0);
        assertEquals("سبحان الله", text(tasbih, R.id.tv_content));
        // The first tasbih starts at 33 and each tap on its button takes one off, so two taps
        // leave 31.
        assertEquals("33", text(tasbih, R.id.tv_integer));
        tasbih.findViewById(R.id.ib_integer).performClick();
        tasbih.findViewById(R.id.ib_integer).performClick();
        assertEquals("31", text(tasbih, R.id.tv_integer));
    }
}
