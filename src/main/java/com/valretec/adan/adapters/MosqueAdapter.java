/*
 * Lists nearby mosques in a ListView, showing each name and its distance. Above 1000 the distance
 * is divided by 1000 and shown with the km string, otherwise it uses the metre string. In both
 * cases it is formatted with two decimals.
 */
package com.valretec.adan.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valretec.adan.R;
import com.valretec.adan.models.Mosque;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MosqueAdapter extends BaseAdapter {
    /**
     * Shared by all instances and reassigned by each constructor call.
     */
    private static LayoutInflater layoutInflater;
    TextView txtMosqueName;
    TextView txtMosqueDistance;
    private Activity activity;
    private final ArrayList<Mosque> mosqueArrayList;

    public MosqueAdapter(Activity activity, ArrayList<Mosque> mosques) {
        super();
        this.activity = activity;
        layoutInflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mosqueArrayList = mosques;
    }

    @Override
    public int getCount() {
        return mosqueArrayList.size();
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
        if (convertView == null) {
            // Inflates only when there is no convertView; both text views are set again below, so
            // reused rows show the current mosque.
            view = layoutInflater.inflate(R.layout.list_item_mosque, null);
        }

        txtMosqueName = view.findViewById(R.id.txt_mosque_name);
        txtMosqueDistance = view.findViewById(R.id.txt_mosque_distance);

        txtMosqueName.setText(mosqueArrayList.get(position).getName());

        // The pattern always prints two decimals and no leading zero; for example, a value of 0.5
        // prints as ".50" and 1234.5 as "1234.50".
        DecimalFormat decim = new DecimalFormat("######.00");
        // The comparison is strict, so a distance of exactly 1000 still uses the metre string.
        if (mosqueArrayList.get(position).getDistance() > 1000) {
            txtMosqueDistance.setText(activity.getResources()
                    .getString(R.string.title_mosque_dist_km, decim.format(mosqueArrayList.get(position).getDistance() / 1000)));
        } else {
            txtMosqueDistance.setText(activity.getResources()
                    .getString(R.string.title_mosque_dist_m, decim.format(mosqueArrayList.get(position).getDistance())));
        }

        return view;
    }
}
