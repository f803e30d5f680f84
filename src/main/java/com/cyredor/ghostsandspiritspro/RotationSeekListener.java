package com.cyredor.ghostsandspiritspro;

import android.widget.SeekBar;

/**
 * Maps seek progress to zoom with an offset of 11, e.g. progress 0 gives 11 and progress 7 gives
 * 18.
 */
class RotationSeekListener implements SeekBar.OnSeekBarChangeListener {
	final MapRadarFragment self;

	RotationSeekListener(MapRadarFragment obj) {
		this.self = obj;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int zoom = seekBar.getProgress() + 11;
		self.mapController.setZoom(zoom);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
