/*
 * Fills each row of a list of Quran surahs from an ArrayList of Surah objects, reusing any row the
 * list hands back. Each row gets the surah's name, Arabic name, number and verse count. It then
 * shows either the Arabic or the plain info text, chosen from the stored default language when one
 * is set, otherwise from the device locale. Rows alternate between two background colors by
 * position.
 */
package com.valretec.adan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valretec.adan.R;
import com.valretec.adan.models.quran.Surah;
import com.valretec.adan.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.Locale;

public class SurahAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater inflater;
    private final ArrayList<Surah> data;
    private final PreferencesHelper preferencesHelper;

    public SurahAdapter(final Context context, final ArrayList<Surah> data) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        preferencesHelper = new PreferencesHelper(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Returns null for every position; getView reads the row's Surah straight from data instead.
     */
    @Override
    public Object getItem(final int position) {
        return null;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {

        // A non-null view is a recycled row, so inflation happens only when none is given;
        // attachToRoot is false because the list view attaches the row itself.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_quran_surah, parent, false);
        }

        final TextView nameSurah = view.findViewById(R.id.tv_surah_name);
        final TextView arabicSurah = view.findViewById(R.id.tv_surah_name_ar);
        final TextView numberSurah = view.findViewById(R.id.tv_surah_number);
        final TextView countSurah = view.findViewById(R.id.tv_surah_ayat_count);
        final TextView arabicDescSurah = view.findViewById(R.id.tv_surah_info);


        final Surah item = data.get(position);

        nameSurah.setText(item.getName());
        arabicSurah.setText(item.getNameAr());
        numberSurah.setText(String.valueOf(item.getNumber()));
        countSurah.setText(mContext.getString(R.string.title_verses_count, item.getAyahCount()));

        // Both branches set the info text and the name's visibility on every call, so a recycled
        // row never keeps the previous row's state. For "ar", "ur" or "fa" the Arabic info is
        // shown and the name is hidden with INVISIBLE, which keeps its space; any other code shows
        // the plain info and the name.
        if (!preferencesHelper.getDefaultLanguage().isEmpty()) {
            switch (preferencesHelper.getDefaultLanguage()) {
                case "ar":
                case "ur":
                case "fa":
                    arabicDescSurah.setText(item.getInfoAr());
                    nameSurah.setVisibility(View.INVISIBLE);
                    break;
                default:
                    arabicDescSurah.setText(item.getInfo());
                    nameSurah.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            // With no stored language, the same choice is made from the device locale's language
            // code.
            switch (Locale.getDefault().getLanguage()) {
                case "ar":
                case "ur":
                case "fa":
                    arabicDescSurah.setText(item.getInfoAr());
                    nameSurah.setVisibility(View.INVISIBLE);
                    break;
                default:
                    arabicDescSurah.setText(item.getInfo());
                    nameSurah.setVisibility(View.VISIBLE);
                    break;
            }
        }

        // Even positions get dark gray and odd ones white, e.g. 0 gray, 1 white, 2 gray; both
        // branches assign a color because the view may be recycled.
        if (position % 2 == 0) {
            view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorGrayDark));
        } else {
            view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorWhite));
        }


        return view;
    }
}
