package com.cyredor.ghostsandspiritspro;

class GaussMeterListener implements ScenarioListener {
    final GaussMeterFragment fragment;

    GaussMeterListener(GaussMeterFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onStart() {


        if (MainFragmentActivity.ticker != null
                && MainFragmentActivity.ticker.ghostScenario != null) {
            if (fragment.gaussMeterView.isActive()) {
                MainFragmentActivity.ticker.ghostScenario.start();
            } else {
                MainFragmentActivity.ticker.ghostScenario.pause();
            }
        }
    }

    @Override
    public void onStop() {

        if (MainFragmentActivity.ticker != null
                && MainFragmentActivity.ticker.ghostScenario != null) {
            MainFragmentActivity.ticker.ghostScenario.stop();
        }
    }
}
