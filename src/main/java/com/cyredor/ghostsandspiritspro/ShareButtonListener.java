/*
 * Handles the share button: clears the activity's finishOnPause flag, then calls shareApp on the
 * same activity.
 */
package com.cyredor.ghostsandspiritspro;

import android.view.View;

class ShareButtonListener implements View.OnClickListener {
    final MoreAppsActivity activity;
    ShareButtonListener(MoreAppsActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.finishOnPause = false;
        activity.shareApp();
    }
}
