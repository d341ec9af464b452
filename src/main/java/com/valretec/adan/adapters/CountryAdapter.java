/*
 * Lists countries in a ListView, choosing each name by device language. Arabic, Urdu and Persian
 * get the Arabic name, or the default name when that is absent; French gets the French name; any
 * other language gets the default name. A tap passes the chosen Country to the
 * SearchManualLocationActivity that serves as the context, so the adapter must be created with
 * that activity. Rows alternate gray and white.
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
import com.valretec.adan.dialogs.SearchManualLocationActivity;
import com.valretec.adan.models.Country;

import java.util.ArrayList;
import java.util.Locale;

public class CountryAdapter extends BaseAdapter {
    private static LayoutInflater layoutInflater;
    private ArrayList<Country> countryArrayList;
    private Context mContext;

    public CountryAdapter(Context context, ArrayList<Country> countryList) {
        super();
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        this.countryArrayList = countryList;
    }

    @Override
    public int getCount() {
        return countryArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses convertView when given; text and background are set again below because a reused
        // row keeps its previous values.
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.list_item_country, null);
        }

        TextView textView = view.findViewById(R.id.tv_country_name);

        final Country currentCountry = countryArrayList.get(position);

        // Each case sets the text, so a recycled row never shows the name from its previous
        // position.
        switch (Locale.getDefault().getLanguage()) {
            case "ar":
            case "ur":
            case "fa":
                if (currentCountry.getCountryNameAr() == null) {
                    textView.setText(currentCountry.getCountryName());
                } else {
                    textView.setText(currentCountry.getCountryNameAr());
                }
                break;
            case "fr":
                textView.setText(currentCountry.getCountryNameFr());
                break;
            default:
                textView.setText(currentCountry.getCountryName());
        }

        // Casts the context on each tap, so a context of any other type throws ClassCastException
        // here.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SearchManualLocationActivity) mContext).getSelectedCountry(currentCountry);
            }
        });

        // Even positions get dark gray and odd ones white.
        if (position % 2 == 0) {
            view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorGrayDark));
        } else {
            view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorWhite));
        }

        return view;
    }
}
