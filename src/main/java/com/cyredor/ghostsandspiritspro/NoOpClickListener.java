/*
 * Dialog click listener whose onClick does nothing, whatever button is pressed; the context it
 * keeps is never read.
 */
package com.cyredor.ghostsandspiritspro;

import android.content.Context;
import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    private final Context context;

    NoOpClickListener(Context context) {
        this.context = context;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
