package util;

import android.content.Context;
import android.util.TypedValue;

// Bitmap and screen helpers shared by the cut screen, the gallery and the collage.
public class BitmapRecycler {

    // A size in the given TypedValue unit (1 = dp) converted to pixels of this screen.
    public static int getMaxSize(Context context, int unit, float size) {
        return (int) TypedValue.applyDimension(unit, size, context.getResources().getDisplayMetrics());
    }
}
