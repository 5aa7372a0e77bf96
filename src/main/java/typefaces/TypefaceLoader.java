package typefaces;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from asset paths, each loaded once. Returns null when the asset cannot be read. Not
 * in package "fonts": a "fonts/" folder on the class path hides the fonts of Robolectric's native
 * graphics (it looks them up as the resource "fonts/").
 */
public class TypefaceLoader {

    private static final HashMap<String, Typeface> cache = new HashMap<>();

    public static Typeface load(Context context, String assetPath) {
        Typeface typeface = cache.get(assetPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            } catch (RuntimeException e) {
                return null;
            }
            cache.put(assetPath, typeface);
        }
        return typeface;
    }
}
