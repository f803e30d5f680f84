package com.cyredor.ghostsandspiritspro;

/**
 * Centres the map on the fragment's latest currentPoint.
 */
class LocationUpdateTask implements Runnable {
	final MapRadarFragment self;

	LocationUpdateTask(MapRadarFragment fragment) {
		self = fragment;
	}

	@Override
	public void run() {
		self.mapController.setCenter(self.currentPoint);
	}

}
