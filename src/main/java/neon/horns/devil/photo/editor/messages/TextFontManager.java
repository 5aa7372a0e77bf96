/*
 * Holds one shared typeface loaded from a bundled font asset, created on the first request.
 */
package neon.horns.devil.photo.editor.messages;

import android.content.Context;
import android.graphics.Typeface;

public class TextFontManager {

    private static TextFontManager instance;
    public Typeface typeface;

    private TextFontManager(Context context) {
        typeface = Typeface.createFromAsset(context.getAssets(), "font_text/Grand Hotel.otf");
    }

    /**
     * The first caller's context loads the font; later calls ignore their context and return the
     * same instance.
     */
    public static TextFontManager getInstance(Context context) {
        if (instance == null) {
            instance = new TextFontManager(context);
        }
        return instance;
    }
}
