/*
 * Opens the system location source settings when the GPS dialog's positive button is pressed.
 */
package com.cyredor.ghostsandspiritspro;

import android.content.DialogInterface;
import android.content.Intent;

// Redirige al menú de configuración de GPS si fuese necesario
class GpsSettingsClickListener implements DialogInterface.OnClickListener
{
	final SensorTracker owner;
	
	GpsSettingsClickListener(SensorTracker sensortracker) {
		owner = sensortracker;
	}
	
       @Override
       public void onClick(DialogInterface dialog, int which)
       {
           Intent settingsIntent = 
                                   new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
           // Launched through the tracker's activity, which its constructor sets before any dialog
           // is built.
           owner.activity.startActivity(settingsIntent);
       }
}
