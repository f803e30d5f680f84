package com.cyredor.ghostsandspiritspro;

class GaussMeterListener implements ScenarioListener {
    final GaussMeterFragment fragment;

    GaussMeterListener(GaussMeterFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onStart() {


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
    public void onStop() {

        if (MainFragmentActivity.ticker != null
                && MainFragmentActivity.ticker.audioPlayer != null) {
            MainFragmentActivity.ticker.audioPlayer.playScannerBeep();
        }
    }
}
