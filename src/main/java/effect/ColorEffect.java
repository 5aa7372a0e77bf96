/*
 * Recolours a bitmap one pixel at a time: process reads every pixel into an int array, computes
 * each output channel as a weighted sum of the input R, G, B and A plus an offset, clamps it to
 * 0..255 and writes the array back. It works in place when the bitmap is mutable, and otherwise on
 * an ARGB_8888 copy.
 */
package effect;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

/**
 * Maps every pixel through a 4x5 colour matrix (rows R, G, B, A; the last column is an offset).
 */
public class ColorEffect implements ImageEffect {
    private final float[] m;

    public ColorEffect(ColorMatrix matrix) {
        m = matrix.getArray();
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth();
        int h = out.getHeight();
        int[] pixels = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            pixels[i] = clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]) << 24
                    | clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]) << 16
                    | clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]) << 8
                    | clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Bounds the value before truncating it: 300.7 gives 255, -4 gives 0 and 127.9 gives 127.
     */
    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }
}
