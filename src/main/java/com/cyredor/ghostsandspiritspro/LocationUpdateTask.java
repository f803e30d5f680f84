/*
 * Runnable that recentres the map on the fragment's currentPoint. onLocationChanged posts it to
 * the UI thread.
 */
package com.cyredor.ghostsandspiritspro;

class LocationUpdateTask implements Runnable {
	final MapRadarFragment fragment;

	LocationUpdateTask(MapRadarFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.mapController.setCenter(fragment.currentPoint);
	}

}
