/*
 * Dialog click listener that passes its stored Context to MainFragmentActivity.openPlayStorePage
 * on every click, whichever button was pressed.
 */
package com.cyredor.ghostsandspiritspro;

import android.content.Context;
import android.content.DialogInterface;

class ActivityLaunchClickListener implements DialogInterface.OnClickListener {
    private final Context context;

    ActivityLaunchClickListener(Context context) {
        this.context = context;
    }

    public void onClick(DialogInterface dialog, int which) {
        MainFragmentActivity.openPlayStorePage(this.context);
    }
}
