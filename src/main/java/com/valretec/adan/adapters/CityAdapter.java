/*
 * Lists cities in a ListView, naming each by its Arabic name when the device language is Arabic,
 * Urdu or Persian and by its default name otherwise. A tap hands the chosen City back to whichever
 * of the two location search activities is the adapter's context. With any other context the tap
 * does nothing. Rows alternate gray and white.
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
import com.valretec.adan.dialogs.SearchGPSLocationActivity;
import com.valretec.adan.dialogs.SearchManualLocationActivity;
import com.valretec.adan.models.City;

import java.util.ArrayList;
import java.util.Locale;

public class CityAdapter extends BaseAdapter {
    private static LayoutInflater layoutInflater;
    private ArrayList<City> filteredCityArrayList;
    private Context mContext;

    public CityAdapter(Context context, ArrayList<City> filteredCityList) {
        super();
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        // The list is held by reference, so changes the caller makes to it appear once the
        // ListView redraws.
        this.filteredCityArrayList = filteredCityList;
    }

    @Override
    public int getCount() {
        return filteredCityArrayList.size();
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
        // Reuses convertView when given; the name and background are set again below because a
        // reused row keeps its previous values.
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.list_item_city, null);
        }

        TextView textView = view.findViewById(R.id.tv_city_name);

        final City currentCity = filteredCityArrayList.get(position);

        // The language is read from the default locale on every bind; for example, "ur" falls
        // through to the Arabic case.
        switch (Locale.getDefault().getLanguage()) {
            case "ar":
            case "ur":
            case "fa":
                // Falls back to the default name when no Arabic name is stored.
                if (currentCity.getNameAr() == null) {
                    textView.setText(currentCity.getName());
                } else {
                    textView.setText(currentCity.getNameAr());
                }
                break;
            default:
                textView.setText(currentCity.getName());
                break;
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The instanceof checks choose which activity to call back, and contexts of other
                // types are ignored.
                if (mContext instanceof SearchManualLocationActivity) {
                    ((SearchManualLocationActivity) mContext).getSelectedCity(currentCity);
                } else if (mContext instanceof SearchGPSLocationActivity) {
                    ((SearchGPSLocationActivity) mContext).getSelectedCity(currentCity);
                }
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
