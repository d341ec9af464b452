package com.valretec.adan.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.valretec.adan.R;
import com.valretec.adan.utils.AdsHelper;

/**
 * Asks before leaving the app, with a native ad above the buttons. Cancel only dismisses the
 * dialog; exit dismisses it and hands over to the caller through ExitInterface.exit().
 */
public class ExitDialogActivity extends Dialog {

    /**
     * Implemented by the screen that shows the dialog; exit() is called once leaving is confirmed.
     */
    public interface ExitInterface {
        void exit();
    }

    private Activity mActivity;
    private ExitInterface exitInterface;

    public ExitDialogActivity(Activity activity, ExitInterface exitInterface) {
        super(activity);
        this.mActivity = activity;
        this.exitInterface = exitInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exit_dialog);
        new AdsHelper(mActivity).showNativeFacebookAds(findViewById(R.id.adsBanner));

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                exitInterface.exit();
            }
        });
    }
}
