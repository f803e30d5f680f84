package com.cyredor.ghostsandspiritspro;

import android.view.View;

class MoreAppsSecondaryListener implements View.OnClickListener {
    final MoreAppsActivity activity;
    MoreAppsSecondaryListener(MoreAppsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.resumed = false;
        activity.openMoreApps();
    }
}
