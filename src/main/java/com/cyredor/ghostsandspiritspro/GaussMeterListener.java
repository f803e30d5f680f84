/*
 * Relays gauss meter view events to the shared ticker's audio player. A power change starts or
 * stops the scanner sound depending on whether the fragment's meter reports isEncendido, and each
 * beep plays one scanner beep. Both handlers do nothing while the ticker or its audio player is
 * null.
 */
package com.cyredor.ghostsandspiritspro;

class GaussMeterListener implements GaussMeterEventListener {
    final GaussMeterFragment fragment;

    GaussMeterListener(GaussMeterFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onPowerChanged() {


        if (MainFragmentActivity.ticker != null
                && MainFragmentActivity.ticker.audioPlayer != null) {
            if (fragment.gaussMeterView.isEncendido()) {
                MainFragmentActivity.ticker.audioPlayer.startScannerSound();
            } else {
                MainFragmentActivity.ticker.audioPlayer.stopScannerSound();
            }
        }
    }

    @Override
    public void onBeep() {

        if (MainFragmentActivity.ticker != null
                && MainFragmentActivity.ticker.audioPlayer != null) {
            MainFragmentActivity.ticker.audioPlayer.playScannerBeep();
        }
    }
}
