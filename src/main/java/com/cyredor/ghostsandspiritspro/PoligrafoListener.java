/*
 * Saves the poligrafo fragment's switch state to the ticker on each custom event from the view.
 */
package com.cyredor.ghostsandspiritspro;

class PoligrafoListener implements PoligrafoEventListener {
	final PoligrafoFragment fragment;

	PoligrafoListener(PoligrafoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCustomEvent() {
		fragment.saveOnOffState();
	}

}
