package com.cyredor.ghostsandspiritspro;

import com.google.android.gms.ads.AdListener;

/**
 * Shows the manager's interstitial as soon as it has loaded.
 */
class InterstitialAdListener extends AdListener {
    final InterstitialAdManager manager;

    InterstitialAdListener(InterstitialAdManager manager) {
        this.manager = manager;
    }

    /**
     * Every completed load shows the ad at once; nothing waits for a later moment.
     */
    @Override
    public void onAdLoaded() {
        manager.showAd();
    }
}
