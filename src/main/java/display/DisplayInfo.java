package display;

import android.content.res.Resources;

public class DisplayInfo {
    // Width of the screen in pixels.
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

    // Height of the screen in pixels.
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    // Height of the sticker pages' panel: a third of the screen.
    public static int getPanelHeight() {
        return getScreenHeight() / 3;
    }
}
