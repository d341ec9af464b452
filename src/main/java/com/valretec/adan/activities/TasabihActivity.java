/*
 * Shows the tasbih entries read from the database as a one-column list, where each row has a
 * button that counts the entry down by one on every tap and vibrates. onCreate sets things up in a
 * fixed order: initViews binds the toolbar and the RecyclerView, one white touch icon is built for
 * all rows, and the list is read from DatabaseHelper. That same list is handed to both
 * TasbihAdapter and the layout manager. Taps change counts only on the in-memory Tasbih objects,
 * and nothing in this activity writes them back.
 */
package com.valretec.adan.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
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
import com.valretec.adan.adapters.AutoFitGridLayoutManager2;
import com.valretec.adan.models.Tasbih;
import com.valretec.adan.utils.AdsHelper;
import com.valretec.adan.utils.LocaleHelper;
import com.valretec.adan.utils.helper.DatabaseHelper;

import java.util.List;

public class TasabihActivity extends AppCompatActivity {

    /**
     * The inner adapter uses this as its Context for inflating rows and resolving colors.
     */
    private Activity mActivity = this;
    RecyclerView recyclerView;
    Vibrator vibrator;

    /**
     * A single tinted drawable set on every row's button; it is built in onCreate before the
     * adapter is created, so no row binds before it exists.
     */
    public Drawable touchDrawable;


    @Override
    protected void attachBaseContext(Context base) {
        // Passes the base context through LocaleHelper before attaching, so strings and resources
        // follow the locale LocaleHelper supplies.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasabih);

        // Must run first because it assigns recyclerView, which the adapter and layout manager
        // calls below depend on.
        initViews();

        // Kept in a field so the click listeners inside TasbihAdapter can vibrate on each tap.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        touchDrawable = VectorDrawableCompat.create(getResources(),
                R.drawable.ic_touch_app_black_24dp, null);
        // Wrapping before setTint lets DrawableCompat apply the white tint consistently across API
        // levels.
        touchDrawable = DrawableCompat.wrap(touchDrawable);
        DrawableCompat.setTint(touchDrawable, Color.WHITE);

        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        List<Tasbih> tasbihList = databaseHelper.getTasbihs();

        // The adapter holds this list by reference, so taps change these same Tasbih objects.
        RecyclerView.Adapter recyclerViewAdapter = new TasbihAdapter(tasbihList);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(recyclerViewAdapter);

        // One span gives one card per row. The list is cast raw because the constructor takes
        // List<Object>, and the manager reads its size when sizing header and footer spans.
        AutoFitGridLayoutManager2 layoutManager = new AutoFitGridLayoutManager2(this, 1,
                (List) tasbihList);
        // With both flags off, getSpanSize returns 1 for every position, which with a single span
        // already fills the row.
        layoutManager.setHeaderFullWidth(false);
        layoutManager.setFooterFullWidth(false);
        recyclerView.setLayoutManager(layoutManager);

        // Banner ads
        AdsHelper adsHelper = new AdsHelper(this);
        adsHelper.showBannerAds(findViewById(R.id.adsBanner), true,
                getString(R.string.admob_banner_tasbih));
    }


    /**
     * Makes the toolbar the action bar with an up arrow; tapping it calls onBackPressed, which
     * finishes the activity.
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.rv_tasabih);
    }


    /**
     * Binds each Tasbih to a row that shows its content, an optional note and its current count,
     * and handles the count-down taps.
     */
    public class TasbihAdapter extends RecyclerView.Adapter<TasbihAdapter.Holder>{
        private final List<Tasbih> tasbihList;

        private TasbihAdapter(List<Tasbih> tasbihs){
            this.tasbihList = tasbihs;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
            View view = layoutInflater.inflate(R.layout.list_item_tasabih, parent, false);
            return new Holder(view);
        }


        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            // Skips binding when the list is empty; getItemCount is then 0, so no rows are
            // requested anyway.
            if (tasbihList.size() > 0) {
                final Tasbih tasbih = tasbihList.get(position);
                holder.countImageButton.setImageDrawable(touchDrawable);

                // Appending an empty string turns the int into text, because setText with a bare
                // int would be read as a string resource id.
                holder.countTextView.setText(tasbih.getCount() + "");

                if (tasbih.getCount() < 0) {
                    holder.countLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorAccent));
                } else {
                    holder.countLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorAccent));
                }

                // A null or empty note hides the view. The other branch sets VISIBLE again because
                // a recycled holder may still be GONE from an earlier row.
                if ((tasbih.getNote() == null) || (tasbih.getNote().equals(""))) {
                    holder.noteTextView.setVisibility(View.GONE);
                } else {
                    holder.noteTextView.setText(tasbih.getNote());
                    holder.noteTextView.setVisibility(View.VISIBLE);
                }

                holder.contentTextView.setText(tasbih.getContent());

                // Each bind installs a new listener, so a recycled holder always acts on the
                // Tasbih it was bound to last.
                holder.countImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The count has no floor and keeps going below zero; for example, 1
                        // becomes 0 with a short buzz, then -1 with a long one.
                        tasbih.setCount(tasbih.getCount() - 1);
                        holder.countTextView.setText(tasbih.getCount() + "");

                        // Vibrates for 50 ms while the count is zero or above and for 500 ms once
                        // it has dropped below zero.
                        if (tasbih.getCount() >= 0) {
                            vibrator.vibrate(50);
                            holder.countLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorAccent));
                        } else {
                            vibrator.vibrate(500);
                            holder.countLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorAccent));
                        }
                    }
                });
            }
        }


        @Override
        public int getItemCount() {
            return tasbihList.size();
        }


        /**
         * Looks up the row's child views once when the holder is created, so each bind reuses them
         * instead of calling findViewById again.
         */
        private class Holder extends RecyclerView.ViewHolder
        {
            private View view;
            private TextView contentTextView;
            private TextView noteTextView;
            private TextView countTextView;
            private RelativeLayout countLayout;
            private ImageButton countImageButton;

            private Holder(View itemView) {
                super(itemView);
                view = itemView;

                contentTextView = itemView.findViewById(R.id.tv_content);
                noteTextView = itemView.findViewById(R.id.tv_note);
                countTextView = itemView.findViewById(R.id.tv_integer);
                countImageButton = itemView.findViewById(R.id.ib_integer);
                countLayout = itemView.findViewById(R.id.contenair_integer);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Finishes directly, so both the back key and the toolbar up arrow close this screen.
        TasabihActivity.this.finish();
    }
}
