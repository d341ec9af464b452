// Stand-in for com.rampo:updatechecker's com.rampo.updatechecker.UpdateChecker (not served here),
// which compares the installed version with the Play Store page. There is no store to ask, so
// start() finds no newer version and shows nothing.
package com.rampo.updatechecker;

import android.app.Activity;

public class UpdateChecker {

    public UpdateChecker(Activity activity) {
    }

    public void start() {
    }
}
