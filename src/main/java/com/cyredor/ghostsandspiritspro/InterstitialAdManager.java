/*
 * Wraps one Google Mobile Ads interstitial. The constructor sets the ad unit id and an
 * InterstitialAdListener that is given this manager, then requests the first ad. showAd displays
 * the ad only once it has loaded and otherwise just logs, leaving any reload to loadAd.
 */
package com.cyredor.ghostsandspiritspro;

import android.content.Context;
import android.util.Log;

public class InterstitialAdManager {
    private com.google.android.gms.ads.InterstitialAd interstitial;
Context context;

public InterstitialAdManager(Context context,String id) {
        this.context = context;
        interstitial = new com.google.android.gms.ads.InterstitialAd(context);
        interstitial.setAdUnitId(id);
        // Set before the first loadAd so that request's events reach the listener.
        interstitial.setAdListener(new InterstitialAdListener(this));

        // Begin loading your interstitial.
        loadAd();
        }

        // Load a new interstitial
        public void loadAd() {
            if (interstitial != null) {
                interstitial.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            }
        }

        // Show your interstitial
        public void showAd() {
            if (interstitial != null && interstitial.isLoaded()) {
               interstitial.show();
            } else {
                Log.d("SplashBanner2", "Interstitial ad was not ready to be shown.");
            }
        }

}
