package com.photo.frame.ads;

import android.app.Activity;

/**
 * Stand-in for the app's ad manager (its ad network is served by no registry): no ad is shown
 * before the next screen, and the action that follows the ad runs at once.
 */
public class AdManager {

    public static void runAfterAd(Activity activity, Runnable action) {
        action.run();
    }
}
