package display;

import android.content.res.Resources;

public class DisplayInfo {
    // Width of the screen in pixels.
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

    // Height of a sticker page: two rows of cells, each half this tall and 1.3 times that wide
    // (StickerAdapter), so that five cells fit across the screen.
    public static int getPanelHeight() {
        return screenWidth * 2 / 7;
    }
}
