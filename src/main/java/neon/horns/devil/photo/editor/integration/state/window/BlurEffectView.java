/*
 * Setters store a parameter and call changed, which marks the cached result dirty and invalidates,
 * and onDraw calls getBitmap, so several changes before the next frame cost one render. render
 * works on int pixel arrays of the scaled source: it builds a fully blurred array for the current
 * mode, then mixes it into the original pixel by pixel, by focal weight times fade in focal mode
 * and by fade alone otherwise. The display matrix places the result on screen, and its inverse
 * maps touches back to bitmap pixels.
 */
package neon.horns.devil.photo.editor.integration.state.window;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import effect.BlurEffect;

/**
 * The photo with one of three blurs: 0 focal (sharp circle, blurred outside), 1 motion (along an
 * angle) or 2 radial (zoom from the centre). Fade is the blur's opacity, 0..255. A touch moves
 * the focal and radial centre. getBitmap renders at once, at the given width and height.
 */
public class BlurEffectView extends View {
    private final Bitmap source;
    private final int width;
    private final int height;
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap result;
    private boolean dirty = true;
    private int mode;
    private float centerX;
    private float centerY;
    private float fade = 178.5f;
    private float sizeFocal = 75f;
    private float hardness = 25f;
    private float blurFocal = 0.0005f;
    private float motionValue = 0.25f;
    private float angleMotion;
    private float blurRadius = 0.05f;

    /**
     * The source is scaled to width by height here, so every pixel array and coordinate below uses
     * that size, and the centre starts in the middle.
     */
    public BlurEffectView(Context context, Bitmap source, int width, int height) {
        super(context);
        this.source = Bitmap.createScaledBitmap(source, width, height, true);
        this.width = width;
        this.height = height;
        centerX = width / 2f;
        centerY = height / 2f;
    }

    /**
     * The argument is copied and inverted; touches go through the inverse, so a centre set by
     * touch lands on the bitmap pixel under the finger wherever the matrix puts the image.
     */
    public void setMatrixSetup(Matrix matrix) {
        this.matrix.set(matrix);
        matrix.invert(inverse);
        invalidate();
    }

    public void setModeView(int mode) {
        this.mode = mode;
        changed();
    }

    public void setFadeFocal(float fade) {
        this.fade = fade;
        changed();
    }

    // The sharp circle's radius as a share of the longer side: 300 is the whole side.
    public void setSizeFocal(float size) {
        sizeFocal = size;
        changed();
    }

    // 100 is a hard edge; lower values widen the soft band inside the circle.
    public void setHardness(float hardness) {
        this.hardness = hardness;
        changed();
    }

    // Blur radius as a share of the longer side, times ten (0.002 gives 2 %).
    public void setBlurFocal(float blur) {
        blurFocal = blur;
        changed();
    }

    // Motion length as a tenth of the longer side at 1.
    public void setMotionValue(float value, int progress) {
        motionValue = value;
        changed();
    }

    // 0 is horizontal; half the motion distance turns the motion by 180 degrees.
    public void setAngleMotion(float angle) {
        angleMotion = angle;
        changed();
    }

    // Zoom of the radial blur: 0.1 samples down to 90 % of the distance from the centre.
    public void setValueBlurRadius(float radius) {
        blurRadius = radius;
        changed();
    }

    /**
     * At the default 0.25 and a longer side of 1000 this is 25 pixels.
     */
    public float getDistanceMotion() {
        return motionValue * Math.max(width, height) / 10f;
    }

    /**
     * The cached bitmap is reused until a setter or a touch marks it dirty; the first call
     * renders.
     */
    public Bitmap getBitmap() {
        if (dirty || result == null) {
            result = render();
            dirty = false;
        }
        return result;
    }

    private void changed() {
        dirty = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(getBitmap(), matrix, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In motion mode touches change nothing but are still consumed; in the other modes each
        // down, move and up moves the centre.
        if (mode != 1) {
            float[] point = {event.getX(), event.getY()};
            inverse.mapPoints(point);
            centerX = point[0];
            centerY = point[1];
            changed();
        }
        return true;
    }

    private Bitmap render() {
        int[] src = new int[width * height];
        source.getPixels(src, 0, width, 0, 0, width, height);
        int[] blur;
        float[] weight = null;
        if (mode == 0) {
            // Example: at the default 0.0005 and a longer side of 1000 the radius is 5 pixels. The
            // blur is run on a mutable copy, so the source stays unchanged.
            int radius = Math.round(blurFocal * 10 * Math.max(width, height));
            Bitmap blurred = new BlurEffect(radius).process(source.copy(Bitmap.Config.ARGB_8888, true));
            blur = new int[width * height];
            blurred.getPixels(blur, 0, width, 0, 0, width, height);
            weight = focalWeights();
        } else if (mode == 1) {
            blur = motionBlur(src);
        } else {
            blur = radialBlur(src);
        }
        // Fade is clamped so the mix factor stays in 0..1; the default 178.5 gives 0.7.
        float alpha = Math.max(0f, Math.min(255f, fade)) / 255f;
        int[] out = new int[width * height];
        for (int i = 0; i < out.length; i++) {
            out[i] = mix(src[i], blur[i], weight != null ? weight[i] * alpha : alpha);
        }
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
    }

    // 0 inside the sharp core, rising to 1 at the circle's edge and beyond.
    private float[] focalWeights() {
        // Example: size 75, hardness 25 and a longer side of 1200 give outer 300 and inner 75, so
        // a pixel 187.5 from the centre weighs 0.5. At hardness 100 inner equals outer, and the
        // two checks on d settle every pixel before the division, so it never divides by zero.
        float outer = sizeFocal / 300f * Math.max(width, height);
        float inner = outer * Math.max(0f, Math.min(100f, hardness)) / 100f;
        float[] weight = new float[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float d = (float) Math.hypot(x - centerX, y - centerY);
                weight[y * width + x] = d <= inner ? 0f : d >= outer ? 1f : (d - inner) / (outer - inner);
            }
        }
        return weight;
    }

    private int[] motionBlur(int[] src) {
        float distance = getDistanceMotion();
        double angle = distance > 0 ? Math.PI * angleMotion / (distance / 2f) : 0;
        // Example: distance 25 at angle 0 gives 25 samples one pixel apart, from 12.5 before the
        // pixel to 11.5 after it; the count is capped at 32, so longer distances spread the
        // samples further apart.
        int steps = Math.max(1, Math.min(32, Math.round(distance)));
        float dx = (float) Math.cos(angle) * distance / steps;
        float dy = (float) Math.sin(angle) * distance / steps;
        int[] out = new int[src.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = 0; k < steps; k++) {
                    int c = sample(src, x + dx * (k - steps / 2f), y + dy * (k - steps / 2f));
                    a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                }
                // Channels are averaged with integer division, which rounds down.
                out[y * width + x] = (a / steps) << 24 | (r / steps) << 16 | (g / steps) << 8 | (b / steps);
            }
        }
        return out;
    }

    private int[] radialBlur(int[] src) {
        int steps = 16;
        int[] out = new int[src.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = 0; k < steps; k++) {
                    // Samples run from the pixel itself toward the centre; at the default 0.05 the
                    // last of the 16 sits at 1 - 0.05 * 15 / 16, about 95.3 % of the distance.
                    float scale = 1f - blurRadius * k / steps;
                    int c = sample(src, centerX + (x - centerX) * scale, centerY + (y - centerY) * scale);
                    a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                }
                out[y * width + x] = (a / steps) << 24 | (r / steps) << 16 | (g / steps) << 8 | (b / steps);
            }
        }
        return out;
    }

    private int sample(int[] src, float x, float y) {
        // Coordinates are rounded and clamped, so points past an edge repeat the border pixel.
        int sx = Math.max(0, Math.min(width - 1, Math.round(x)));
        int sy = Math.max(0, Math.min(height - 1, Math.round(y)));
        return src[sy * width + sx];
    }

    /**
     * Per-channel linear blend: t 0 gives c1, t 1 gives c2, 0.5 the midpoint.
     */
    private static int mix(int c1, int c2, float t) {
        int a = Math.round((c1 >>> 24) + ((c2 >>> 24) - (c1 >>> 24)) * t);
        int r = Math.round(((c1 >> 16) & 0xff) + (((c2 >> 16) & 0xff) - ((c1 >> 16) & 0xff)) * t);
        int g = Math.round(((c1 >> 8) & 0xff) + (((c2 >> 8) & 0xff) - ((c1 >> 8) & 0xff)) * t);
        int b = Math.round((c1 & 0xff) + ((c2 & 0xff) - (c1 & 0xff)) * t);
        return a << 24 | r << 16 | g << 8 | b;
    }
}
