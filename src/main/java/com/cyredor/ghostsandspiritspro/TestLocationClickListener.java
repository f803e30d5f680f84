package com.cyredor.ghostsandspiritspro;

import android.location.Location;
import android.view.View;

/**
 * Sends a fixed coordinate through the normal location path, so the refresh checkbox still
 * applies.
 */
class TestLocationClickListener implements View.OnClickListener {
	final MapRadarFragment self;

	TestLocationClickListener(MapRadarFragment obj) {
		self = obj;
	}

	@Override
	public void onClick(View view) {
		Location location = new Location("");
		location.setLatitude(45.5150100);
		location.setLongitude(25.367111);
		self.onLocationChanged(location);
		self.mapView.invalidate();

	}

}
