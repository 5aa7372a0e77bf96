/*
 * The constructor computes each pixel's distance to the shape once; width and colour setters only
 * drop the cached final bitmap, which getFinalBitmap rebuilds from that distance field as an
 * outline layer with the source drawn over it. The screen size setters only affect measuring,
 * which fits the bitmap into both limits keeping its aspect, and onDraw stretches the final bitmap
 * over the measured view.
 */
package neon.horns.devil.photo.editor.messages;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * A cut-out with an outline of the chosen colour and width around its opaque shape, shown fitted
 * into widthScreen x heightScreen. getFinalBitmap gives it at the bitmap's own size.
 */
public class BorderDrawView extends View {
    private final Bitmap source;
    private final float[] distance;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int widthScreen;
    private int heightScreen;
    private float strokeWidth;
    private int colorFill = Color.WHITE;
    private Bitmap finalBitmap;

    public BorderDrawView(FragmentActivity activity, Bitmap source) {
        super(activity);
        this.source = source;
        distance = distanceToShape(source);
    }

    public void setHeightScreen(int heightScreen) {
        this.heightScreen = heightScreen;
        requestLayout();
    }

    public void setWidthScreen(int widthScreen) {
        this.widthScreen = widthScreen;
        requestLayout();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        changed();
    }

    public void setColorFill(int colorFill) {
        this.colorFill = colorFill;
        changed();
    }

    public Bitmap getFinalBitmap() {
        if (finalBitmap == null) {
            int w = source.getWidth();
            int h = source.getHeight();
            int[] pixels = new int[w * h];
            // Example: width 3 gives full colour up to distance 3, half alpha at 3.5 and none from
            // 4 on. Pixels on the shape get full cover but the source is drawn over them; with no
            // half-opaque pixel in the source every distance stays huge and the layer is
            // transparent.
            int rgb = colorFill & 0xffffff;
            int alpha = Color.alpha(colorFill);
            for (int i = 0; i < pixels.length; i++) {
                // One pixel of soft edge at the outline's outer border.
                float cover = Math.max(0f, Math.min(1f, strokeWidth + 1f - distance[i]));
                pixels[i] = Math.round(alpha * cover) << 24 | rgb;
            }
            // The bitmap built from the int array is copied into a mutable one because a Canvas
            // can only draw into a mutable bitmap.
            finalBitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
            new Canvas(finalBitmap).drawBitmap(source, 0, 0, null);
        }
        return finalBitmap;
    }

    private void changed() {
        finalBitmap = null;
        invalidate();
    }

    private float scale() {
        // Until both screen sizes are set the view takes the bitmap's own size. Example: 1080 by
        // 1920 for a 540 by 1200 source gives min(2, 1.6) = 1.6, so 864 by 1920.
        if (widthScreen <= 0 || heightScreen <= 0) {
            return 1f;
        }
        return Math.min((float) widthScreen / source.getWidth(), (float) heightScreen / source.getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the size comes only from the bitmap and the scale.
        setMeasuredDimension(Math.round(source.getWidth() * scale()), Math.round(source.getHeight() * scale()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(getFinalBitmap(), null, new RectF(0, 0, getWidth(), getHeight()), paint);
    }

    // Distance in pixels from each pixel to the nearest half-opaque one (two-pass chamfer, 1 and
    // 1.4 for diagonal steps); 0 on the shape.
    private static float[] distanceToShape(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        float[] d = new float[w * h];
        for (int i = 0; i < d.length; i++) {
            // Alpha 128 or more counts as shape. Starting at half the float maximum keeps sums
            // with a step finite.
            d[i] = (pixels[i] >>> 24) >= 128 ? 0f : Float.MAX_VALUE / 2;
        }
        // This pass takes distances from the left and the three pixels above, already updated; the
        // backward pass then brings in the right and the row beneath, so all eight neighbours
        // count.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                if (x > 0) d[i] = Math.min(d[i], d[i - 1] + 1f);
                if (y > 0) {
                    d[i] = Math.min(d[i], d[i - w] + 1f);
                    if (x > 0) d[i] = Math.min(d[i], d[i - w - 1] + 1.4f);
                    if (x < w - 1) d[i] = Math.min(d[i], d[i - w + 1] + 1.4f);
                }
            }
        }
        for (int y = h - 1; y >= 0; y--) {
            for (int x = w - 1; x >= 0; x--) {
                int i = y * w + x;
                if (x < w - 1) d[i] = Math.min(d[i], d[i + 1] + 1f);
                if (y < h - 1) {
                    d[i] = Math.min(d[i], d[i + w] + 1f);
                    if (x < w - 1) d[i] = Math.min(d[i], d[i + w + 1] + 1.4f);
                    if (x > 0) d[i] = Math.min(d[i], d[i + w - 1] + 1.4f);
                }
            }
        }
        return d;
    }
}
