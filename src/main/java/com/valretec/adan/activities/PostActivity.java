/*
 * Shows the posts of one category as a list read through DatabaseHelper, where each row can be
 * shared as plain text or have its favorite flag flipped. onCreate reads the category id from the
 * launching intent, loads that category and its posts, and hands the list to the inner
 * PostAdapter. initViews runs before the adapter is attached because it finds the title view and
 * RecyclerView and builds the three tinted drawables the adapter reads on every bind. The adapter
 * shares the activity's databaseHelper and drawables and calls back into sharePost.
 */
package com.valretec.adan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.valretec.adan.R;
import com.valretec.adan.adapters.AutoFitGridLayoutManager;
import com.valretec.adan.models.douae.Category;
import com.valretec.adan.models.douae.Douae;
import com.valretec.adan.utils.AdsHelper;
import com.valretec.adan.utils.GlobalVariables;
import com.valretec.adan.utils.LocaleHelper;
import com.valretec.adan.utils.helper.DatabaseHelper;

import java.util.List;

public class PostActivity extends AppCompatActivity {

    private TextView toolbarTitleTextView;
    private RecyclerView recyclerView;
    /**
     * Context the inner adapter uses for inflating rows and looking up colors.
     */
    private Activity mActivity = this;

    /**
     * Built once in initDrawables and reused by every row, so binding never creates a vector
     * drawable itself.
     */
    public Drawable shareDrawable;
    public Drawable favoriteOnDrawable;
    public Drawable favoriteOffDrawable;
    public DatabaseHelper databaseHelper;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        initViews();
        databaseHelper = new DatabaseHelper(this);

        // A missing extra yields the default 0, which is treated as no category and closes the
        // screen.
        int categoryId = getIntent().getIntExtra("EXTRA_CATEGORY_ID", 0);
        if (categoryId != 0) {
            Category category = databaseHelper.getCategoryById(categoryId);
            List<Douae> postList = databaseHelper.getPostsByCatId(category.getId());

            recyclerView.setHasFixedSize(false);
            recyclerView.setAdapter(new PostAdapter(postList));
            AutoFitGridLayoutManager layoutManager = new AutoFitGridLayoutManager(this, 1, (List) postList);
            // Headers and footers are not stretched across the full width by the layout manager.
            layoutManager.setHeaderFullWidth(false);
            layoutManager.setFooterFullWidth(false);
            recyclerView.setLayoutManager(layoutManager);

            toolbarTitleTextView.setText(category.getTitle());
        } else {
            // onBackPressed only calls finish here, so the rest of onCreate still runs and the
            // banner below is set up even when the screen is closing.
            this.onBackPressed();
        }

        //Show ads Admob
        AdsHelper adsHelper = new AdsHelper(this);
        RelativeLayout adsBannerContainer = findViewById(R.id.adsBanner);
        adsHelper.showBannerAds(adsBannerContainer, true, getString(R.string.admob_banner_douae));
    }


    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null only because setSupportActionBar has just been called
        // with the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // tv_toolbar_title shows the screen's title, not the activity label.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The toolbar arrow goes through onBackPressed, which finishes the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PostActivity.this.onBackPressed();
            }
        });
        toolbarTitleTextView = findViewById(R.id.tv_toolbar_title);
        recyclerView = findViewById(R.id.rv_post);
        initDrawables();
    }

    private void initDrawables() {
        // Each icon is created, wrapped, then tinted; wrapping comes before setTint so
        // DrawableCompat can apply the colorAccent tint on every supported platform.
        shareDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_share_black_24dp, null);
        shareDrawable = DrawableCompat.wrap(shareDrawable);
        DrawableCompat.setTint(shareDrawable, ContextCompat.getColor(this, R.color.colorAccent));
        favoriteOnDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_favorite_black_24dp, null);
        favoriteOnDrawable = DrawableCompat.wrap(favoriteOnDrawable);
        DrawableCompat.setTint(favoriteOnDrawable, ContextCompat.getColor(this, R.color.colorAccent));
        favoriteOffDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_favorite_border_black_24dp, null);
        favoriteOffDrawable = DrawableCompat.wrap(favoriteOffDrawable);
        DrawableCompat.setTint(favoriteOffDrawable, ContextCompat.getColor(this, R.color.colorAccent));
    }

    /**
     * Builds a plain-text ACTION_SEND intent and wraps it in a chooser titled with share_adkar, so
     * the user picks the target app each time.
     */
    public void sharePost(String textToShare) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_adkar)));
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of running the default back handling.
        finish();
    }

    public class PostAdapter extends RecyclerView.Adapter<PostAdapter.Holder> {
        /**
         * Held by reference: the favorite listener changes the Douae objects in this list, so a
         * row bound again later shows the updated flag.
         */
        private final List<Douae> postList;

        public PostAdapter(List<Douae> list) {
            postList = list;
        }

        public class Holder extends RecyclerView.ViewHolder {
            private View viewLayout;
            private TextView titleTextView;
            private TextView contentTextView;
            private TextView noteTextView;
            private ImageButton shareImageButton;
            private ImageButton favoriteImageButton;

            public Holder(View v) {
                super(v);
                viewLayout = v;
                titleTextView = v.findViewById(R.id.tv_title);
                contentTextView = v.findViewById(R.id.tv_content);
                noteTextView = v.findViewById(R.id.tv_note);
                shareImageButton = v.findViewById(R.id.ib_share);
                favoriteImageButton = v.findViewById(R.id.ib_favorite);
            }
        }

        @Override
        public PostAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent with attachToRoot false, so the parent's layout params
            // apply while RecyclerView attaches the view itself.
            View v = LayoutInflater.from(mActivity).inflate(R.layout.list_item_post, parent, false);
            return new PostAdapter.Holder(v);
        }

        @Override
        public void onBindViewHolder(final PostAdapter.Holder holder, int position) {
            if (postList.size() > 0) {
                final Douae post = postList.get(position);
                holder.shareImageButton.setImageDrawable(shareDrawable);
                holder.shareImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String postContentHtml = post.getContent();
                        // Each marker in baliseList is replaced by the entry at the same index in
                        // htmlList, then Html.fromHtml turns the result into styled text whose
                        // plain form is shared.
                        for (int i = 0; i < GlobalVariables.baliseList.length; i++) {
                            postContentHtml = postContentHtml.replace(GlobalVariables.baliseList[i], GlobalVariables.htmlList[i]);
                        }
                        if (post.getTitle() != null && !post.getTitle().equals("")) {
                            // A titled post is sent as title, colon, newline, space, then content;
                            // title "A" with content "b" becomes "A:\n b".
                            sharePost(post.getTitle() + ":\n " + Html.fromHtml(postContentHtml));
                        } else {
                            // Appending "" turns the Spanned from fromHtml into a String for
                            // sharePost.
                            sharePost(Html.fromHtml(postContentHtml)+"");
                        }
                    }
                });
                holder.favoriteImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The database call receives the post before its flag is flipped here; the
                        // row then toggles locally: 1 becomes 0 with the outline icon and
                        // colorPrimary, any other value becomes 1 with the filled icon and
                        // colorPrimaryDark.
                        databaseHelper.setFavoritePost(post);

                        if (post.getFavorite() == 1) {
                            post.setFavorite(0);
                            holder.favoriteImageButton.setImageDrawable(favoriteOffDrawable);
                            holder.viewLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));
                        } else {
                            post.setFavorite(1);
                            holder.viewLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorPrimaryDark));
                            holder.favoriteImageButton.setImageDrawable(favoriteOnDrawable);
                        }
                    }
                });

                // Visibility is set in both branches because a recycled row may have hidden its
                // title for an earlier post.
                if(post.getTitle() != null && !post.getTitle().equals("")){
                    holder.titleTextView.setText(post.getTitle());
                    holder.titleTextView.setVisibility(View.VISIBLE);
                }else{
                    holder.titleTextView.setVisibility(View.GONE);
                }

                // Same rule for the note: shown only when non-null and non-empty, otherwise GONE.
                if(post.getNote() != null && !post.getNote().equals("")){
                    holder.noteTextView.setText(post.getNote());
                    holder.noteTextView.setVisibility(View.VISIBLE);
                }else{
                    holder.noteTextView.setVisibility(View.GONE);
                }

                if (post != null) {
                    if (!post.getContent().equals("")) {
                        String postContent = post.getContent();
                        for (int i = 0; i < GlobalVariables.baliseList.length; i++) {
                            // Same marker-to-HTML replacement as the share path, so the row shows
                            // what would be shared.
                            postContent = postContent.replace(GlobalVariables.baliseList[i], GlobalVariables.htmlList[i]);
                        }
                        holder.contentTextView.setText(Html.fromHtml(postContent));
                    } else {
                        // A recycled row may still hold another post's content.
                        holder.contentTextView.setText("");
                    }
                }
                // Both branches set icon and background, so a recycled row never keeps the
                // favorite look of another post.
                if (post.getFavorite() == 1) {
                    holder.favoriteImageButton.setImageDrawable(favoriteOnDrawable);
                    holder.viewLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorPrimaryDark));
                } else {
                    holder.favoriteImageButton.setImageDrawable(favoriteOffDrawable);
                    holder.viewLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));
                }
            }
        }

        @Override
        public int getItemCount() {
            // Reports the full list size, so onBindViewHolder is only asked for positions inside
            // the list.
            return postList.size();
        }
    }
}
