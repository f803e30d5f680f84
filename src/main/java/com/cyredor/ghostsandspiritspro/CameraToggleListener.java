/*
 * Starts the ticker's Geiger sound when the camera overlay reports itself active and stops it
 * otherwise. It does nothing while the ticker or its audio player is null.
 */
package com.cyredor.ghostsandspiritspro;

class CameraToggleListener implements CustomEventListener {
	final CameraPreviewFragment fragment;

	CameraToggleListener(CameraPreviewFragment frag) {
		fragment = frag;
	}

	@Override
	public void onStateChanged() {
		if (MainFragmentActivity.ticker != null && MainFragmentActivity.ticker.audioPlayer != null) {
			if (fragment.overlayView.isActive()) {
				MainFragmentActivity.ticker.audioPlayer.startGeigerSound();
			}
			else { 
				MainFragmentActivity.ticker.audioPlayer.stopGeigerSound();
			}
		}
	}

}
