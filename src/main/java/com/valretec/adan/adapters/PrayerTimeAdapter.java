/*
 * Shows prayers as ListView rows with name, time and an alarm icon, and turns taps into calls on a
 * PrayerTimesInterface supplied by the host. Tapping the alarm icon flips that PrayerTime's alarm
 * flag in place and reports the position with the new value. Tapping either the time text or the
 * settings icon asks the host to open the offset dialog for that position. The adapter itself
 * changes only the flag and does nothing else on these taps. Rows alternate gray and white.
 */
package com.valretec.adan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valretec.adan.R;
import com.valretec.adan.models.PrayerTime;

import java.util.ArrayList;

public class PrayerTimeAdapter extends BaseAdapter {
    /**
     * setPrayerAlarm receives the row position and the flag value after toggling; openOffsetDialog
     * receives the row position.
     */
    public interface PrayerTimesInterface {
        void setPrayerAlarm(int position, boolean isSet);

        void openOffsetDialog(int position);
    }

    private final ArrayList<PrayerTime> prayerTimes;
    private LayoutInflater inflater;
    private Context mContext;
    private PrayerTimesInterface prayerTimesInterface;

    public PrayerTimeAdapter(Context context, ArrayList<PrayerTime> prayerTimesList, PrayerTimesInterface prayerTimesInterface) {
        inflater = LayoutInflater.from(context);
        prayerTimes = prayerTimesList;
        mContext = context;
        this.prayerTimesInterface = prayerTimesInterface;
    }

    @Override
    public int getCount() {
        return prayerTimes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the PrayerTime at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses convertView when given; every view and listener is set again below, because a
        // reused row would otherwise act for its old position.
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_item_prayer_time, null);
        }

        TextView textViewPrayerName = view.findViewById(R.id.tv_prayer_name);
        TextView textViewPrayerTime = view.findViewById(R.id.tv_prayer_time);
        ImageView imageViewAlarm = view.findViewById(R.id.iv_prayer_alarm);
        ImageView imageViewSetting = view.findViewById(R.id.iv_prayer_time_setting);


        // Declared final so the listeners below can capture it; each bind installs fresh
        // listeners, so a recycled row acts on its current PrayerTime and position.
        final PrayerTime current = prayerTimes.get(position);

        textViewPrayerName.setText(current.getPrayerName());
        textViewPrayerTime.setText(current.getPrayerTime());

        // Sets the icon from the flag on every bind; a tap changes the flag, but the icon changes
        // only when the row is bound again.
        if (current.isAlarm()) {
            imageViewAlarm.setImageResource(R.drawable.ic_sound_on);
        } else {
            imageViewAlarm.setImageResource(R.drawable.ic_sound_off);
        }

        imageViewAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Flips the flag; for example, an entry with the alarm on becomes off, and then
                // setPrayerAlarm(position, false) is called.
                if (current.isAlarm()) {
                    current.setIsAlarm(false);
                } else {
                    current.setIsAlarm(true);
                }
                // With no callback the flag still toggles, but the tap is not reported.
                if (prayerTimesInterface != null) {
                    prayerTimesInterface.setPrayerAlarm(position, current.isAlarm());
                }
            }
        });
        // The time text and the settings icon both open the same offset dialog for this position.
        textViewPrayerTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (prayerTimesInterface != null) {
                    prayerTimesInterface.openOffsetDialog(position);
                }
            }
        });
        imageViewSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (prayerTimesInterface != null) {
                    prayerTimesInterface.openOffsetDialog(position);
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
