package com.cyredor.ghostsandspiritspro;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

// Listener de las localizaciones del proveedor de precisión gruesa; calcula la declinación y la envía al modelo
class CoarseLocationListener implements LocationListener {
/**
 * Receives coarse fixes from the provider set up in initLocation.
 */
final SensorTracker owner;

	CoarseLocationListener(SensorTracker sensortracker) {
		owner = sensortracker;
	}

	@Override
	public void onLocationChanged(Location location) {
		owner.coarseLocation = location; 
		// Solo se usa si la precisión no es peor de 50 metros o no hay datos de precisión
		if (!(location.getAccuracy() > 50.0F) || !location.hasAccuracy()) {
			owner.declination = owner.computeDeclination(location);
			owner.callback.setGpsLocation(location, owner.declination);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	// Comprueba si el proveedor está disponible
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// No default: unknown statuses leave coarseAvailable unchanged.
		switch (status) {
		case LocationProvider.OUT_OF_SERVICE:
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
				owner.coarseAvailable = false;
			break;
		case LocationProvider.AVAILABLE:   // El servicio está disponible 
				owner.coarseAvailable = true;
		}
	}

}
