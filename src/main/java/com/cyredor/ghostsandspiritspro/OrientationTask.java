package com.cyredor.ghostsandspiritspro;

/**
 * Turns the map opposite to the azimuth so north stays aligned with the device heading.
 */
class OrientationTask implements Runnable {
	final MapRadarFragment self;

	OrientationTask(MapRadarFragment fragment) {
		self = fragment;
	}

	@Override
	public void run() {
		self.mapView.setMapOrientation(-self.orientation);
	}

}
