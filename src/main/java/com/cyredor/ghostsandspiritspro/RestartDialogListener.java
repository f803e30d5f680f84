package com.cyredor.ghostsandspiritspro;

import android.content.DialogInterface;

class RestartDialogListener implements DialogInterface.OnClickListener {
    final MainFragmentActivity activity;

    RestartDialogListener(MainFragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the store page and marks the app as rated, whatever button index was pressed.
     */
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {

        activity.openMarketPage();
        MainFragmentActivity.rated = true;
    }
}
