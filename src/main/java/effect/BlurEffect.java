package effect;

import android.graphics.Bitmap;

import blur.BlurParams;

/**
 * Blur of the given radius in pixels, a sub-effect of a filter chain: the Gaussian of blur.BlurEffect
 * at the bitmap's own size.
 */
public class BlurEffect implements ImageEffect {
    private final int radius;

    public BlurEffect(int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        BlurParams params = new BlurParams();
        params.width = bitmap.getWidth();
        params.height = bitmap.getHeight();
        params.radius = radius;
        return blur.BlurEffect.blur(null, bitmap, params);
    }
}
