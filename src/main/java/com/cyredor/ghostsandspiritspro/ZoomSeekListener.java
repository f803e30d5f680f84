/*
 * Maps the map fragment's seek bar to zoom levels; only progress changes have an effect, and the
 * touch callbacks do nothing.
 */
package com.cyredor.ghostsandspiritspro;

import android.widget.SeekBar;

class ZoomSeekListener implements SeekBar.OnSeekBarChangeListener {
	final MapRadarFragment fragment;

	ZoomSeekListener(MapRadarFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress 0 gives zoom 11, and progress 7 gives 18, the map's maximum. The value is read
		// from seekBar.getProgress() rather than from the progress argument.
		int zoom = seekBar.getProgress() + 11;
		fragment.mapController.setZoom(zoom);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
