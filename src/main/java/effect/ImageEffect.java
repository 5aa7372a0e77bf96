package effect;

import android.graphics.Bitmap;

/**
 * One step of a filter.BlurFilter: changes the pixels of a bitmap and returns it.
 */
public interface ImageEffect {
    Bitmap process(Bitmap bitmap);
}
