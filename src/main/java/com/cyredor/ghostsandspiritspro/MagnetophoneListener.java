/*
 * Saves the magnetophone fragment's on/off switch to the ticker each time the view calls refresh.
 */
package com.cyredor.ghostsandspiritspro;

class MagnetophoneListener implements RefreshCallback {
	final MagnetophoneFragment fragment;

	MagnetophoneListener(MagnetophoneFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void refresh() {
		fragment.saveOnOffState();
	}

}
