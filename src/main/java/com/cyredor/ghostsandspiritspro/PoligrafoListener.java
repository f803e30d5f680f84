package com.cyredor.ghostsandspiritspro;

/**
 * Saves each polygraph view event to the ticker right away.
 */
class PoligrafoListener implements PoligrafoEventListener {
	final PoligrafoFragment self;

	PoligrafoListener(PoligrafoFragment fragment) {
		this.self = fragment;
	}

	@Override
	public void onCustomEvent() {
		self.sendReading();
	}

}
