/*
 * Binds Quran verses to RecyclerView rows. Each row shows the Arabic text and the verse number,
 * plus one translated text when translation is switched on in preferences, picked by the stored
 * translation code. The SurahHolder inner class looks up a row's views once per inflated row, and
 * onBindViewHolder fills them for each position from the data list. Rows alternate background
 * color by position.
 */
package com.valretec.adan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valretec.adan.R;
import com.valretec.adan.models.quran.Verses;
import com.valretec.adan.utils.PreferencesHelper;

import java.util.ArrayList;

public class VersesAdapter extends RecyclerView.Adapter<VersesAdapter.SurahHolder> {
    private final LayoutInflater inflater;
    private Context mContext;
    private final ArrayList<Verses> data;
    private final PreferencesHelper preferencesHelper;

    public VersesAdapter(final Context context, final ArrayList<Verses> data) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        preferencesHelper = new PreferencesHelper(context);
    }

    @Override
    public SurahHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        // Inflated without attaching to parent; the RecyclerView attaches the row itself.
        final View view = inflater.inflate(R.layout.list_item_quran_verses, parent, false);
        return new SurahHolder(view);
    }

    @Override
    public void onBindViewHolder(final SurahHolder mHolder, final int position) {

        final Verses item = data.get(position);

        mHolder.arabicContent.setText(item.getArabicContent());
        mHolder.versesNumber.setText(String.valueOf(item.getAyahNumber()));
        // The translation setting is read from preferences on each bind, so a change shows in
        // every row bound afterwards.
        if (preferencesHelper.isQuranTranslation()) {
            mHolder.translatedContent.setVisibility(View.VISIBLE);
            // Maps the stored code to one translation getter; any code not listed falls through to
            // the English text. Only the "ur" and "fa" branches set a gravity on the text view.
            switch (preferencesHelper.getSelectedQuranTranslation()) {
                case "ur":
                    mHolder.translatedContent.setGravity(66);
                    mHolder.translatedContent.setText(item.getUrduContent());
                    break;
                case "fa":
                    mHolder.translatedContent.setGravity(66);
                    mHolder.translatedContent.setText(item.getPersianContent());
                    break;
                case "fr":
                    mHolder.translatedContent.setText(item.getFrenchContent());
                    break;
                case "tr":
                    mHolder.translatedContent.setText(item.getTurkishContent());
                    break;
                case "ms":
                    mHolder.translatedContent.setText(item.getMalayContent());
                    break;
                case "in":
                    mHolder.translatedContent.setText(item.getIndonesianContent());
                    break;
                case "nl":
                    mHolder.translatedContent.setText(item.getDutchContent());
                    break;
                case "no":
                    mHolder.translatedContent.setText(item.getNorwegianContent());
                    break;
                case "sv":
                    mHolder.translatedContent.setText(item.getSwedishContent());
                    break;
                default:
                    mHolder.translatedContent.setText(item.getEnglishContent());
                    break;
            }

        } else {
            // GONE, unlike INVISIBLE, also removes the translation's space from the row.
            mHolder.translatedContent.setVisibility(View.GONE);
        }

        // Colors the inner layout rather than itemView: even positions dark gray, odd white, so
        // position 3 is white.
        if (position % 2 == 0) {
            mHolder.layout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorGrayDark));
        } else {
            mHolder.layout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorWhite));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the row's views at creation, so each bind does no view lookups.
     */
    class SurahHolder extends RecyclerView.ViewHolder {
        TextView arabicContent;
        TextView versesNumber;
        TextView translatedContent;
        RelativeLayout layout;

        public SurahHolder(final View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.rl_verses);
            arabicContent = itemView.findViewById(R.id.tv_verses_arabic);
            translatedContent = itemView.findViewById(R.id.tv_verses_translated);
            versesNumber = itemView.findViewById(R.id.tv_verses_number);
        }

    }
}
