/*
 * Draws the photo and a same-sized transparent layer through one photo-to-view matrix, and maps
 * each touch back through its inverse, so all paint lands on the layer in photo pixels. A line
 * stroke snapshots the layer at touch down and redraws its whole path over that snapshot on every
 * move. A stamp stroke instead adds brush bitmaps spaced along each move. Line strokes read
 * colour, alpha, widths, blur and eraser state at every redraw, so changing them mid-stroke
 * restyles the whole current line. The listener hears of each finished stroke at touch up.
 */
package neon.horns.devil.photo.editor.configs.utility.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Paints on a layer over the photo. Modes: 1 stamps the brush bitmaps along the stroke, 2 a solid
 * line, 3 a thin pencil line, 4 a glowing line (coloured halo, white core). In eraser mode a
 * stroke takes the paint off again. getSourceBitmap gives the photo with the paint on it.
 */
public class BrushView extends View {

    public interface BrushTouchListener {
        void onBrush();
    }

    /**
     * The photo itself is never painted on; the eraser clears only the layer, so it cannot remove
     * the photo.
     */
    private final Bitmap source;
    private final Bitmap layer;
    private final Canvas layerCanvas;
    /**
     * The layer as it was when the current line stroke began; null between strokes, and then moves
     * are ignored for lines.
     */
    private Bitmap strokeStart;
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private BrushTouchListener listener;
    private List<Bitmap> bitmaps = new ArrayList<>();
    private int mode = 1;
    private boolean eraserMode;
    private int color = Color.RED;
    private float alphaPaint = 255;
    private int strokeWidth = 50;
    private int sizeBitmap = 50;
    private float strokeWidthSolid = 20;
    private int blurRadiusLight = 20;
    /**
     * Distance the finger has gone past the last stamp, carried across events so the spacing stays
     * even.
     */
    private float lastX, lastY, stampDistance;
    /**
     * Counts every stamp; stamp() takes it modulo the list size, so the brush bitmaps take turns.
     */
    private int stampIndex;

    public BrushView(Context context, Bitmap source) {
        super(context);
        this.source = source;
        layer = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layer);
    }

    public void setOnBrushListener(BrushTouchListener listener) {
        this.listener = listener;
    }

    // The view keeps this matrix (photo to view) and reads it at every draw and touch.
    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
        invalidate();
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    // The eraser's width.
    public void setStrokeWidth(int width) {
        strokeWidth = width;
    }

    public void setSizeBitmap(int size) {
        sizeBitmap = size;
    }

    public int getSizeBitmap() {
        return sizeBitmap;
    }

    public void setColor(int color) {
        this.color = color;
    }

    // 0..255
    public void setAlphaPaint(float alpha) {
        alphaPaint = alpha;
    }

    public int getAlphaPaint() {
        return (int) alphaPaint;
    }

    public void setStrokeWidthSolid(int width) {
        strokeWidthSolid = width;
    }

    public float getStrokeWidthSolid() {
        return strokeWidthSolid;
    }

    public void setBlurRadiusLight(int radius) {
        blurRadiusLight = radius;
    }

    public int getBlurRadiusLight() {
        return blurRadiusLight;
    }

    public void setEraserMode(boolean eraserMode) {
        this.eraserMode = eraserMode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public Bitmap getSourceBitmap() {
        // Made mutable so the layer can be drawn onto it; the photo and layer stay unchanged.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(layer, 0, 0, null);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(source, 0, 0, null);
        canvas.drawBitmap(layer, 0, 0, null);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] point = {event.getX(), event.getY()};
        // Inverted at every event because setMatrix may have replaced the matrix; if it cannot be
        // inverted, inverse keeps its last value.
        matrix.invert(inverse);
        inverse.mapPoints(point);
        float x = point[0];
        float y = point[1];
        // The eraser overrides mode 1, so erasing always draws a path.
        boolean stamping = mode == 1 && !eraserMode;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (stamping) {
                    stampDistance = 0;
                    stamp(x, y);
                } else {
                    strokeStart = layer.copy(Bitmap.Config.ARGB_8888, false);
                    path.reset();
                    path.moveTo(x, y);
                    // Gives the path a tiny length so a tap without movement still leaves a dot.
                    path.lineTo(x + 0.1f, y);
                    drawStroke();
                }
                break;
            case MotionEvent.ACTION_MOVE:
            // UP also adds the finger's last point before the stroke ends.
            case MotionEvent.ACTION_UP:
                if (stamping) {
                    stampAlong(x, y);
                } else if (strokeStart != null) {
                    path.lineTo(x, y);
                    drawStroke();
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    strokeStart = null;
                    if (listener != null) {
                        listener.onBrush();
                    }
                }
                break;
        }
        // Kept in photo coordinates, as stampAlong measures from them.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    // Redraws the whole path over the layer as it was when the stroke began, so a stroke never
    // darkens where it crosses itself.
    private void drawStroke() {
        // The layer is cleared first because drawing the snapshot over it would not remove the
        // previous pass of this stroke.
        layer.eraseColor(Color.TRANSPARENT);
        layerCanvas.drawBitmap(strokeStart, 0, 0, null);
        // paint is shared with stamp(), so its bitmap or blur settings are cleared here.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (eraserMode) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setStrokeWidth(strokeWidth);
            layerCanvas.drawPath(path, paint);
            return;
        }
        paint.setColor(color);
        paint.setAlpha((int) alphaPaint);
        if (mode == 3) {
            paint.setStrokeCap(Paint.Cap.SQUARE);
            // A quarter of the solid width, at least 1: width 20 gives 5, width 2 gives 1.
            paint.setStrokeWidth(Math.max(1f, strokeWidthSolid / 4f));
            layerCanvas.drawPath(path, paint);
        } else if (mode == 4) {
            paint.setStrokeWidth(strokeWidthSolid);
            // BlurMaskFilter needs a radius above zero, so a radius of 0 draws the halo unblurred.
            if (blurRadiusLight > 0) {
                paint.setMaskFilter(new BlurMaskFilter(blurRadiusLight, BlurMaskFilter.Blur.NORMAL));
            }
            layerCanvas.drawPath(path, paint);
            // The filter comes off so the white core, a third as wide (20 gives about 6.7), stays
            // sharp.
            paint.setMaskFilter(null);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(Math.max(1f, strokeWidthSolid / 3f));
            layerCanvas.drawPath(path, paint);
        } else {
            paint.setStrokeWidth(strokeWidthSolid);
            layerCanvas.drawPath(path, paint);
        }
    }

    // One stamp every half brush size along the line from the last point.
    private void stampAlong(float x, float y) {
        float dx = x - lastX;
        float dy = y - lastY;
        float length = (float) Math.hypot(dx, dy);
        // With sizeBitmap 50, spacing is 25; a stampDistance of 10 and a move of 60 stamps at 15
        // and 40, leaving 20 for the next event.
        float spacing = Math.max(1f, sizeBitmap / 2f);
        float t = spacing - stampDistance;
        while (t <= length) {
            stamp(lastX + dx * t / length, lastY + dy * t / length);
            t += spacing;
        }
        // This stays below spacing, so t starts above zero and a zero-length move stamps nothing
        // rather than dividing by zero.
        stampDistance = length - (t - spacing);
    }

    private void stamp(float x, float y) {
        // With no brush bitmaps a stamp stroke leaves no paint, though touch up still calls the
        // listener.
        if (bitmaps == null || bitmaps.isEmpty()) {
            return;
        }
        Bitmap brush = bitmaps.get(stampIndex++ % bitmaps.size());
        paint.reset();
        paint.setFilterBitmap(true);
        paint.setAlpha((int) alphaPaint);
        float half = sizeBitmap / 2f;
        // The whole brush is stretched into a sizeBitmap square centred on the point.
        layerCanvas.drawBitmap(brush, null, new RectF(x - half, y - half, x + half, y + half), paint);
    }
}
