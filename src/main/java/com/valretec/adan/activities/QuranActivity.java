package com.valretec.adan.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.valretec.adan.R;
import com.valretec.adan.fragments.SurahFragment;
import com.valretec.adan.fragments.VersesFragment;
import com.valretec.adan.utils.LocaleHelper;

public class QuranActivity extends AppCompatActivity implements SurahFragment.OnSurahSelectedListener {

    SurahFragment surahFragment = new SurahFragment();
    VersesFragment versesFragment = new VersesFragment();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /*
        1- On attache le fragment "Surah" dans le body de l'activité
        2 - On initie une fonction lorsque l'on selectionne une sourate
        3 - On replace le fregment "Surah" par "Verses", et on met le texte de la sourate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quran);

        // On met en place notre toolbar
        //recup la toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        //definit le nom de la toolbar
        toolbar.setTitle(getString(R.string.title_activity_quran));
        //insere la toolbar
        setSupportActionBar(toolbar);
        //place le boutton the back
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // A recreated activity (after a rotation) gets its fragments and back stack back from the
        // FragmentManager, so they are only added on a first start.
        if (savedInstanceState == null) {
            // The surah list goes on the back stack too, so a stack count of 1 in onKeyDown means
            // only the list is showing.
            getSupportFragmentManager().beginTransaction().replace(R.id.container_body, surahFragment, "SURAH").addToBackStack(null).commit();

            if (getIntent().hasExtra("from_notification")) {
                // Opening from a notification goes straight to the verses for index 18, placed on
                // top of the surah list.
                onSurahSelected(18);
            }
        }
    }

    /**
     * Le bouton home de la toolbar ferme l'activity
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSurahSelected(int index) {
        // A new fragment on every selection; the field refers to the latest one, which is what
        // onKeyDown checks. After a recreation it holds a fresh, unshown one until the next
        // selection, and the pop alone takes the restored verses off.
        versesFragment = new VersesFragment();
        Bundle args = new Bundle();
        args.putInt("selectedID", index);
        versesFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_body, versesFragment, "VERSES").addToBackStack(null).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back with only the surah list left closes the activity instead of popping to an
            // empty container.
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                finish();
            } else {
                // popBackStack is queued, not applied at once, so the isVisible checks below see
                // the fragments as they were before the pop.
                getSupportFragmentManager().popBackStack();
                if (versesFragment.isVisible()) {
                    removeVersesFragment();
                }
                if (surahFragment.isVisible()) {
                    removeSurahFragment();
                }
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /***
     * Retire le fragment des versets s'il existe
     */
    public void removeVersesFragment() {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        Fragment fr = getSupportFragmentManager().findFragmentByTag("VERSES");
        if (fr != null) {
            trans.remove(fr);
        }
        // Committed even when no fragment carries the tag, in which case the transaction is empty.
        trans.commit();
    }

    public void removeSurahFragment() {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        Fragment fr = getSupportFragmentManager().findFragmentByTag("SURAH");
        if (fr != null) {
            trans.remove(fr);
        }
        trans.commit();
    }
}
