package display;

import android.content.res.Resources;

public class DisplayInfo {
    // Width of the screen in pixels.
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
}
