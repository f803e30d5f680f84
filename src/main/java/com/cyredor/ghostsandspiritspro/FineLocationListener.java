package com.cyredor.ghostsandspiritspro;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

// Listener de las localizaciones del proveedor de precisión fina; calcula la declinación y la envía al modelo
class FineLocationListener implements LocationListener {
	/**
	 * Receives fine fixes; it stops itself after one very poor fix.
	 */
	final SensorTracker owner;

	FineLocationListener(SensorTracker sensortracker) {
		owner = sensortracker;
	}

	@Override
	public void onLocationChanged(Location location) {
		owner.fineLocation = location;
		// The poor fix that triggers removal is still used below, and nothing
		// re-registers this listener until the next start().
		if (location.getAccuracy() > 1000.0F  && location.hasAccuracy()) { //si la precisión es peor de 1 km deja de recibir actualizaciones
			owner.locationManager.removeUpdates(this);
		}
		owner.declination = owner.computeDeclination(location);
		owner.callback.setNetworkLocation(location, owner.declination);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	// Comprueba si el proveedor está disponible
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// No default: unknown statuses leave fineAvailable unchanged.
		switch (status) {
		case LocationProvider.OUT_OF_SERVICE:
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
				owner.fineAvailable = false;
			break;
		case LocationProvider.AVAILABLE:   // El servicio está disponible 
				owner.fineAvailable = true;
		}
	}
}
