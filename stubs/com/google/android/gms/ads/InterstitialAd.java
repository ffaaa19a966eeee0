// Stand-in for Google Mobile Ads' interstitial: an ad service is not rebuilt, so no ad ever loads
// and there is nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        // Always false in this stub, unlike the library, where it turns true once an ad has
        // loaded.
        return false;
    }

    public void show() {
    }
}
