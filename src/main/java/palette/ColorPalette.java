package palette;

import android.graphics.Color;

/**
 * The tints of the sticker hair-colour tool, in swatch order.
 */
public class ColorPalette {

    public static int[] values = {
            Color.rgb(20, 20, 20), Color.rgb(90, 56, 37), Color.rgb(150, 90, 50),
            Color.rgb(230, 190, 120), Color.rgb(200, 60, 30), Color.rgb(180, 20, 60),
            Color.rgb(230, 80, 160), Color.rgb(140, 60, 200), Color.rgb(40, 90, 220),
            Color.rgb(30, 170, 160), Color.rgb(60, 170, 60), Color.rgb(200, 200, 200)
    };
}
