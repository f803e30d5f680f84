package com.cyredor.ghostsandspiritspro;

import android.view.View;

class MoreAppsPrimaryListener implements View.OnClickListener {
    final MoreAppsActivity activity;
    MoreAppsPrimaryListener(MoreAppsActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.resumed = false;
        activity.shareApp();
    }
}
