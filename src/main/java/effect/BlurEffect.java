package effect;

import android.graphics.Bitmap;

/**
 * Box blur of the given radius in pixels, one horizontal and one vertical pass, done twice.
 */
public class BlurEffect implements ImageEffect {
    private final int radius;

    public BlurEffect(int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        if (radius < 1) {
            return bitmap;
        }
        Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth();
        int h = out.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            blurLine(pixels, temp, w, h, w, 1);
            blurLine(temp, pixels, h, w, 1, w);
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    // Averages each run of `length` pixels (step `step`) over a window of 2 * radius + 1; `lines`
    // runs start `lineStep` apart. Edges repeat the end pixel.
    private void blurLine(int[] in, int[] out, int length, int lines, int lineStep, int step) {
        int r = Math.min(radius, length - 1);
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int c = in[base + Math.min(Math.max(i, 0), length - 1) * step];
                a += c >>> 24;
                red += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[base + i * step] = (a / window) << 24 | (red / window) << 16 | (g / window) << 8 | (b / window);
                int cOut = in[base + Math.max(i - r, 0) * step];
                int cIn = in[base + Math.min(i + r + 1, length - 1) * step];
                a += (cIn >>> 24) - (cOut >>> 24);
                red += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
                g += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
                b += (cIn & 0xff) - (cOut & 0xff);
            }
        }
    }
}
