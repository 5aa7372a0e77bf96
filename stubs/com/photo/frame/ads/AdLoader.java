package com.photo.frame.ads;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for the app's banner loader (its ad network is served by no registry): no banner is
 * loaded, so the slot it is given stays empty.
 */
public class AdLoader {

    public static void showBanner(Activity activity, FrameLayout container, int type) {
        container.removeAllViews();
    }
}
