package com.cyredor.ghostsandspiritspro;

/**
 * Forwards view events to the fragment so each toggle is saved to the ticker at once.
 */
class MagnetophoneListener implements RefreshCallback {
	final MagnetophoneFragment self;

	MagnetophoneListener(MagnetophoneFragment fragment) {
		this.self = fragment;
	}

	@Override
	public void refresh() {
		self.sendReading();
	}

}
