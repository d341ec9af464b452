/*
 * Lets the user adjust one prayer's time offset in minutes. onCreate reads the prayer index, name
 * and starting offset from the launching intent. The plus and minus buttons change the offset one
 * minute at a time and redisplay it. Validate stores it through savePref and returns RESULT_OK,
 * while cancel finishes with nothing stored.
 */
package com.valretec.adan.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valretec.adan.R;
import com.valretec.adan.utils.LocaleHelper;
import com.valretec.adan.utils.PreferencesHelper;

public class OffsetPrayerDialogActivity extends Activity {

    private PreferencesHelper preferencesHelper;
    private int prayerIndex;
    private int offsetValue;
    private TextView valueTextView;
    private TextView prayerNameTextView;


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        preferencesHelper = new PreferencesHelper(this.getApplicationContext());
        setContentView(R.layout.activity_offset_prayer_dialog);

        // Listeners are wired before the intent values are read; they use offsetValue and
        // prayerIndex only when clicked, by which time onCreate has set both.
        initLayout();

        // Missing extras fall back to index 0 and an offset of 0.
        prayerIndex = this.getIntent().getIntExtra("prayerIndex", 0);
        final String prayerName = this.getIntent().getStringExtra("prayerName");
        offsetValue = this.getIntent().getIntExtra("offsetValue", 0);

        valueTextView.setText(getResources().getString(R.string.title_time_min, offsetValue));
        prayerNameTextView.setText(prayerName);
    }


    /**
     * Initialazing the layout components.
     */
    private void initLayout() {

        valueTextView = findViewById(R.id.prayer_time_adjust);
        prayerNameTextView = findViewById(R.id.tv_alert_prayer_name);

        final Button plusButton = findViewById(R.id.btn_plus);
        final Button minusButton = findViewById(R.id.btn_moins);
        final Button validateButton = findViewById(R.id.popup_btn_validate);
        final Button cancelButton = findViewById(R.id.popup_btn_cancel);

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Plus stops at 60 and minus at -60: from 59 a plus press gives 60, and at 60 it
                // does nothing. A starting value outside that range is shown as given, and only
                // the button toward the range changes it, e.g. from 70 only minus works.
                if (offsetValue < 60) {
                    offsetValue++;
                    valueTextView.setText(getResources().getString(R.string.title_time_min, offsetValue));
                }
            }
        });

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (offsetValue > -60) {
                    offsetValue--;
                    valueTextView.setText(getResources().getString(R.string.title_time_min, offsetValue));
                }
            }
        });

        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stores the offset currently shown, even if it equals the intent's starting
                // value.
                savePref(prayerIndex, offsetValue);

                final Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }


    /**
     * Save the selected prayer offset.
     *
     * @param index the prayer index.
     * @param value the offset value.
     */
    public void savePref(final int index, final int value) {
        // Indexes 0, 2, 3, 4 and 5 each write one prayer's offset; any other index, including 1,
        // stores nothing, while validate still returns RESULT_OK.
        switch (index) {
            case 0:
                preferencesHelper.setOffsetFajr(value);
                break;
            case 2:
                preferencesHelper.setOffsetDohr(value);
                break;
            case 3:
                preferencesHelper.setOffsetAsr(value);
                break;
            case 4:
                preferencesHelper.setOffsetMaghrib(value);
                break;
            case 5:
                preferencesHelper.setOffsetIchae(value);
                break;
        }

    }
}
