/*
 * Cancels the Wi-Fi dialog on its negative button; since that dialog is built non-cancelable,
 * back-press cannot dismiss it instead.
 */
package com.cyredor.ghostsandspiritspro;

import android.content.DialogInterface;

// Cancela la redirección 
class WifiCancelClickListener implements DialogInterface.OnClickListener
{
	final SensorTracker owner;
	
	WifiCancelClickListener(SensorTracker sensortracker) {
		owner = sensortracker;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
