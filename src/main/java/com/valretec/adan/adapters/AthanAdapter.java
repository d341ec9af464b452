/*
 * Lists athan sounds in a ListView, showing each title with an on or off icon based on its played
 * flag. Tapping an entry that is not yet flagged clears the flag on all other entries and flags
 * the tapped one, leaving exactly one flagged. It then passes that entry's value to the
 * AthanInterface callback. Rows alternate between two background colors by position.
 */
package com.valretec.adan.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valretec.adan.R;
import com.valretec.adan.models.Athan;

import java.util.ArrayList;

public class AthanAdapter extends BaseAdapter {
    /**
     * Shared by all instances and reassigned by each constructor call.
     */
    private static LayoutInflater layoutInflater;
    private final ArrayList<Athan> athanArrayList;
    TextView adhanNameView;
    ImageView playImageView;
    AthanInterface athanInterface;
    private Context mContext;

    public AthanAdapter(Context context, ArrayList<Athan> athanList, AthanInterface athanInterface) {
        super();
        mContext = context;

        layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        athanArrayList = athanList;

        this.athanInterface = athanInterface;
    }

    public int getCount() {
        return athanArrayList.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses convertView when one is given and inflates only for new rows; every child is set
        // again below because reused rows still hold values from their previous position.
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.list_item_athan, null);
        }

        adhanNameView = view.findViewById(R.id.tv_adhan_name);
        playImageView = view.findViewById(R.id.iv_play);

        final Athan currentAthan = athanArrayList.get(position);
        adhanNameView.setText(currentAthan.getTitle());

        if (currentAthan.isPlayed()) {
            playImageView.setImageResource(R.drawable.ic_athan_on);
        } else {
            playImageView.setImageResource(R.drawable.ic_athan_off);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the entry that is already flagged does nothing, so the callback does
                // not fire again for the same choice.
                if (!currentAthan.isPlayed()) {
                    // Other flags are cleared before this one is set; each row's icon reflects the
                    // new flags the next time getView binds it.
                    resetIcon(currentAthan);

                    currentAthan.setIsPlayed(true);
                    if (athanInterface != null) {
                        athanInterface.playAdhan(currentAthan.getValue());
                    }
                }
            }
        });

        // Even positions get dark gray and odd ones white, which gives striped rows.
        if (position % 2 == 0) {
            view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorGrayDark));
        } else {
            view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorWhite));
        }
        return view;
    }

    /**
     * Compares by reference, so only the exact object passed in keeps its flag; for that object
     * the loop only logs it.
     */
    private void resetIcon(Athan selectedAthan) {
        for (Athan athan : athanArrayList) {
            if (athan != selectedAthan) {
                athan.setIsPlayed(false);
            } else {
                Log.e("selected", selectedAthan.toString());
            }
        }
    }

    /**
     * The host implements this to play the chosen athan, receiving the entry's value string.
     */
    public interface AthanInterface {
        void playAdhan(String item);
    }
}
