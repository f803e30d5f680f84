/*
 * Handles the more-apps button: clears the activity's finishOnPause flag, then asks that activity
 * to open its more-apps page.
 */
package com.cyredor.ghostsandspiritspro;

import android.view.View;

class MoreAppsButtonListener implements View.OnClickListener {
    final MoreAppsActivity activity;
    MoreAppsButtonListener(MoreAppsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishOnPause = false;
        activity.openMoreApps();
    }
}
