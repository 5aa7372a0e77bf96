package com.photo.frame.ads;

import android.app.Activity;

/**
 * Stand-in for the app's interstitial ad helper (its ad network is served by no registry): no ad
 * is shown, and the action that waits for the ad to close runs at once.
 */
public class AdHelper {

    public static void showInterstitial(Activity activity, Runnable onAdClosed) {
        onAdClosed.run();
    }
}
