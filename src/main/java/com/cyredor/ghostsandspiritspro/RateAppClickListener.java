/*
 * Dialog click handler that opens the app's market page through the activity, then sets the static
 * MainFragmentActivity.rated flag.
 */
package com.cyredor.ghostsandspiritspro;

import android.content.DialogInterface;

class RateAppClickListener implements DialogInterface.OnClickListener {
    final MainFragmentActivity activity;

    RateAppClickListener(MainFragmentActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {

        activity.openMarketPage();
        MainFragmentActivity.rated = true;
    }
}
