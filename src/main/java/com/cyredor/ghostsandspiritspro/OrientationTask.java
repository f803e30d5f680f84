/*
 * Runnable that sets the map orientation to the negated latest azimuth. onOrientationChanged posts
 * it.
 */
package com.cyredor.ghostsandspiritspro;

class OrientationTask implements Runnable {
	final MapRadarFragment fragment;

	OrientationTask(MapRadarFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.mapView.setMapOrientation(-fragment.orientation);
	}

}
