/*
 * Opens the system Wi-Fi settings screen when the Wi-Fi dialog's positive button is pressed.
 */
package com.cyredor.ghostsandspiritspro;

import android.content.DialogInterface;
import android.content.Intent;

// Redirige al menú de configuración de Wifi si fuese necesario
class WifiSettingsClickListener implements DialogInterface.OnClickListener
{
	final SensorTracker owner;
	
	WifiSettingsClickListener(SensorTracker sensortracker) {
		owner = sensortracker;
	}
	
       @Override
       public void onClick(DialogInterface dialog, int which)
       {
           Intent settingsIntent = 
                                   new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
           // Started from the tracker's activity, which its constructor assigns before initSensors
           // can show this dialog.
           owner.activity.startActivity(settingsIntent);
       }
}
