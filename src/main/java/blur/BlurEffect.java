/*
 * Scales the bitmap to the size in the params and works on a mutable ARGB_8888 copy of it. A
 * radius below 1 returns that copy unblurred. Otherwise a normalised kernel is built and convolve
 * runs twice: once along rows into a scratch array, then along columns back into the pixel array,
 * which is written into the copy.
 */
package blur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A Gaussian blur in plain Java: one horizontal and one vertical pass of a kernel that reaches
 * radius pixels each way (sigma = radius / 3). Edge pixels repeat past the border.
 */
public class BlurEffect {

    public static Bitmap blur(Context context, Bitmap bitmap, BlurParams params) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, params.width, params.height, true);
        // The mutable copy is needed for setPixels, and it also stops the caller's bitmap from
        // being changed when createScaledBitmap hands back its source unscaled.
        Bitmap result = scaled.copy(Bitmap.Config.ARGB_8888, true);
        if (params.radius < 1) {
            return result;
        }
        int w = params.width;
        int h = params.height;
        int[] pixels = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        float[] kernel = kernel(params.radius);
        int[] pass = new int[w * h];
        convolve(pixels, pass, w, h, kernel, 1, w);
        convolve(pass, pixels, h, w, kernel, w, 1);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private static float[] kernel(int radius) {
        // The sigma floor of 0.5 keeps small radii from collapsing: radius 1 gives 1/3, raised to
        // 0.5. Radius 6 gives sigma 2 and a kernel of 13 weights.
        float sigma = Math.max(radius / 3f, 0.5f);
        float[] kernel = new float[2 * radius + 1];
        float sum = 0;
        for (int i = -radius; i <= radius; i++) {
            kernel[i + radius] = (float) Math.exp(-i * i / (2 * sigma * sigma));
            sum += kernel[i + radius];
        }
        // Dividing by the sum makes the weights add up to 1, so an area of flat colour keeps its
        // value.
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        return kernel;
    }

    // Blurs every line of length pixels: lines are lineStep apart, pixels in a line step apart.
    private static void convolve(int[] in, int[] out, int length, int lines, float[] kernel, int step, int lineStep) {
        int radius = kernel.length / 2;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                float a = 0, r = 0, g = 0, b = 0;
                for (int k = -radius; k <= radius; k++) {
                    // The index is clamped to the line, so near the edges the end pixel repeats.
                    // At i = 0 with k = -2, pixel 0 is read again.
                    int c = in[base + Math.min(length - 1, Math.max(0, i + k)) * step];
                    float weight = kernel[k + radius];
                    a += (c >>> 24) * weight;
                    r += (c >> 16 & 0xff) * weight;
                    g += (c >> 8 & 0xff) * weight;
                    b += (c & 0xff) * weight;
                }
                // Alpha is blurred like the colour channels, and each channel is rounded and
                // packed back into ARGB.
                out[base + i * step] = Math.round(a) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
            }
        }
    }
}
