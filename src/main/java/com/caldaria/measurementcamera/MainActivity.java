/*
 * Creates an interstitial ad, starts it loading, keeps it in a public static field for other
 * screens, and at once starts Measurement.
 */
package com.caldaria.measurementcamera;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The launcher: sets up the interstitial ad that Measurement shows, then opens Measurement.
 */
public class MainActivity extends AppCompatActivity {

    public static InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // MainActivity is not finished, so it stays under Measurement on the back stack.
        startActivity(new Intent(this, Measurement.class));
    }
}
