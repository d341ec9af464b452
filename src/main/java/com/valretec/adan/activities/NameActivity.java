/*
 * Shows names from NamesAllahHelper in a grid; a tap shows that name with its tafsir and marks it
 * as favorite. onCreate binds the toolbar and views, creates the helper and starts a
 * LoadAllCategory task. If creating the helper throws SQLiteException, a toast is shown and the
 * screen closes. The task replaces nameList off the main thread, then builds the adapter and a
 * three-column grid from it. onDestroy cancels the task if it has not finished.
 */
package com.valretec.adan.activities;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valretec.adan.R;
import com.valretec.adan.adapters.AutoFitGridLayoutManager2;
import com.valretec.adan.models.NamesAllah;
import com.valretec.adan.utils.AdsHelper;
import com.valretec.adan.utils.LocaleHelper;
import com.valretec.adan.utils.helper.NamesAllahHelper;

import java.util.ArrayList;
import java.util.List;

public class NameActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TextView messageTextView;
    private LoadAllCategory loadAllCategory;
    private Activity mActivity = this;
    private NamesAllahHelper namesAllahHelper;
    /**
     * Replaced by the background task; the adapter and layout manager are built only after the
     * task ends, so both see the loaded list.
     */
    List nameList = new ArrayList<>();

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name);

        initViews();

        try {
            namesAllahHelper = new NamesAllahHelper(mActivity);
            // Inside the try, so a failing helper skips the load.
            startLoadAllCategory();

        } catch (SQLiteException e) {
            Toast.makeText(mActivity, getString(R.string.message_error_unknown), Toast.LENGTH_LONG).show();
            finish();
        }

        new AdsHelper(NameActivity.this).showBannerAds(findViewById(R.id.adsBanner), true, getString(R.string.admob_banner_names));
    }

    private void initViews() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation arrow acts as back, which finishes the screen.
                onBackPressed();
            }
        });
        messageTextView = findViewById(R.id.tv_name_message);
        recyclerView = findViewById(R.id.rv_name);
    }

    private void showCategoryList() {
        recyclerView.setHasFixedSize(false);
        // A new adapter is built each time, because the task reassigned nameList and an older
        // adapter would still hold the previous list.
        recyclerView.setAdapter(new NameAllahAdapter(nameList));
        // Three columns, with the full-row header and footer turned off.
        AutoFitGridLayoutManager2 layoutManager = new AutoFitGridLayoutManager2(this, 3, nameList);
        layoutManager.setHeaderFullWidth(false);
        layoutManager.setFooterFullWidth(false);
        recyclerView.setLayoutManager(layoutManager);
    }

    public class NameAllahAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<NameAllahAdapter.Holder> {
        private final List<NamesAllah> nameList;

        public NameAllahAdapter(List<NamesAllah> nameList) {
            this.nameList = nameList;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(mActivity)
                    .inflate(R.layout.list_item_name, parent, false);
            return new Holder(itemView);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            if (nameList.size() > 0) {
                NamesAllah name = nameList.get(position);
                holder.nameTextView.setText(name.getName());
                // The tile colour follows the favorite mark.
                if (name.isFavorite()) {
                    holder.view.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorPrimaryDark));
                } else {
                    holder.view.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorAccent));
                }

                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tile is recoloured here directly rather than through a notify call;
                        // the same favorite flag sets its colour when the row is bound again.
                        messageTextView.setText(name.getName() + " : " +name.getTafsir());
                        name.setFavorite(true);
                        holder.view.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorPrimaryDark));
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return nameList.size();
        }

        public class Holder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
            public View view;
            public TextView nameTextView;

            public Holder(View itemView) {
                super(itemView);
                this.view = itemView;
                nameTextView = itemView.findViewById(R.id.tv_name);
            }
        }
    }

    /**
     * Loads the names on a background thread and builds the grid when done; its String type
     * parameters carry no data.
     */
    class LoadAllCategory extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // Runs off the main thread, so it must not touch views; the new list is used only in
            // onPostExecute.
            nameList = namesAllahHelper.getNamesAllah();
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            showCategoryList();
        }
    }

    private void startLoadAllCategory() {
        // An earlier unfinished task is cancelled first, so only one load writes nameList.
        stopLoadAllCategory();
        loadAllCategory = new LoadAllCategory();
        loadAllCategory.execute();
    }

    private void stopLoadAllCategory() {
        if (loadAllCategory != null && loadAllCategory.getStatus() != AsyncTask.Status.FINISHED) {
            loadAllCategory.cancel(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask skips onPostExecute, so showCategoryList does not touch the views
        // after destroy.
        stopLoadAllCategory();
    }
}
