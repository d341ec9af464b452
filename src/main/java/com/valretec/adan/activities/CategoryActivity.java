/*
 * Shows the "adkar" categories from the local database in a three-column grid under a toolbar with
 * back navigation, plus a banner ad. Each cell shows the category title with spaces turned into
 * line breaks and an image decoded from the assets images folder. Tapping a cell opens
 * PostActivity with that category's id. The query always uses the type "adkar"; the
 * EXTRA_CATEGORY_TYPE extra is only stored in the public categoryType field.
 */
package com.valretec.adan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.valretec.adan.R;
import com.valretec.adan.adapters.AutoFitGridLayoutManager;
import com.valretec.adan.models.douae.Category;
import com.valretec.adan.utils.AdsHelper;
import com.valretec.adan.utils.LocaleHelper;
import com.valretec.adan.utils.helper.DatabaseHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CategoryActivity extends AppCompatActivity {

    /**
     * Used by the inner adapter to inflate row layouts.
     */
    private Activity mActivity = CategoryActivity.this;

    private TextView toolbarTitleTextView;

    /**
     * Raw List from DatabaseHelper; the adapter reads it as List<Category>, and the layout manager
     * gets the same list.
     */
    private List categoryList;
    private RecyclerView recyclerView;
    public String categoryType;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        DatabaseHelper db = new DatabaseHelper(CategoryActivity.this);

        initViews();

        // getStringExtra gives null when the caller sets no such extra.
        categoryType = getIntent().getStringExtra("EXTRA_CATEGORY_TYPE");
        categoryList = db.getCategoriesByType("adkar");
        toolbarTitleTextView.setText(R.string.categories);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(new CategoryAdapter(categoryList));

        // Three columns. The full-row header and footer are turned off, so every item takes one span.
        AutoFitGridLayoutManager layoutManager = new AutoFitGridLayoutManager(CategoryActivity.this,
                3, categoryList);
        layoutManager.setHeaderFullWidth(false);
        layoutManager.setFooterFullWidth(false);

        recyclerView.setLayoutManager(layoutManager);

        // load ads
        AdsHelper adsHelper = new AdsHelper(this);
        RelativeLayout adsBanner = findViewById(R.id.adsBanner);
        adsHelper.showBannerAds(adsBanner, true, getString(R.string.admob_banner_douae));
    }


    private void initViews() {
        toolbarTitleTextView = findViewById(R.id.tv_toolbar_title);
        recyclerView = findViewById(R.id.rv_category);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Non-null here, since setSupportActionBar was just given the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // tv_toolbar_title shows the screen's title, not the activity label.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the toolbar shows no menu items.
        return true;
    }

    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {

        /**
         * Keeps the list passed in, so rows always reflect that same list object.
         */
        private final List<Category> catList;

        public CategoryAdapter(List<Category> catList) {
            this.catList = catList;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mActivity).inflate(R.layout.list_item_category, parent, false);
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {

            // Binding only happens for positions below getItemCount, so whenever a row is bound
            // this check passes.
            if (catList.size() > 0) {
                final Category category = catList.get(position);
                // Set on every bind so a recycled holder opens the category now at its position,
                // not an earlier one.
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(CategoryActivity.this, PostActivity.class);
                        intent.putExtra("EXTRA_CATEGORY_ID", category.getId());
                        startActivity(intent);
                    }
                });

                // Skipped for a null or empty title, and the text view then keeps whatever it
                // already shows.
                if (category.getTitle() != null && !category.getTitle().equals("")) {
                    // Each space becomes a line break, e.g. "Morning Adkar" shows on two lines.
                    String catName = category.getTitle().replace(" ", "\n");
                    holder.categoryTitleTextView.setText(catName);
                }

                if (category.getImage() != null && !category.getImage().equals("")) {
                    try {
                        AssetManager assetManager = CategoryActivity.this.getAssets();
                        // Names are relative to the assets images folder, e.g. "a.png" opens
                        // "images/a.png". The decode runs on the main thread on every bind.
                        InputStream inputStream = assetManager.open("images/" + category.getImage());
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        holder.categoryImageView.setImageBitmap(bitmap);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }

        }


        @Override
        public int getItemCount() {
            // Item count is read straight from the list, so an empty list shows an empty grid.
            return catList.size();
        }


        /**
         * Caches the row root and its two child views so each bind avoids repeated findViewById
         * lookups.
         */
        public class Holder extends RecyclerView.ViewHolder {

            private View view;
            private TextView categoryTitleTextView;
            private ImageView categoryImageView;

            private Holder(View itemView) {
                super(itemView);
                view = itemView;
                categoryImageView = itemView.findViewById(R.id.iv_image);
                categoryTitleTextView = itemView.findViewById(R.id.tv_title);
            }

        }

    }

}
