/*
 * Dialog click handler whose onClick does nothing; the activity reference it stores is never read
 * by it.
 */
package com.cyredor.ghostsandspiritspro;

import android.content.DialogInterface;

class EmptyDialogListener implements DialogInterface.OnClickListener {
    final MainFragmentActivity activity;

    EmptyDialogListener(MainFragmentActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {

    }
}
