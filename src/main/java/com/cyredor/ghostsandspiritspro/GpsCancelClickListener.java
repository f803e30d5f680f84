/*
 * Closes the GPS dialog when its negative button is pressed, by cancelling it, without opening any
 * settings screen.
 */
package com.cyredor.ghostsandspiritspro;

import android.content.DialogInterface;

// Cancela la redirección 
class GpsCancelClickListener implements DialogInterface.OnClickListener
{
	final SensorTracker owner;
	
	GpsCancelClickListener(SensorTracker sensortracker) {
		owner = sensortracker;
	}
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
