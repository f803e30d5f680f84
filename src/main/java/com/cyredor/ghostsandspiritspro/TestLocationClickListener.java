/*
 * Feeds a fixed position with an empty provider name into the map fragment and then forces a
 * redraw. Like a real fix, it is ignored unless the refresh checkbox is ticked.
 */
package com.cyredor.ghostsandspiritspro;

import android.location.Location;
import android.view.View;

class TestLocationClickListener implements View.OnClickListener {
	final MapRadarFragment fragment;

	TestLocationClickListener(MapRadarFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		Location location = new Location("");
		location.setLatitude(45.5150100);
		location.setLongitude(25.367111);
		fragment.onLocationChanged(location);
		fragment.mapView.invalidate();

	}

}
