/*
 * Fits the image into width x height by one scale that keeps its aspect, and keeps crop in view
 * coordinates inside bounds. setMode resets crop to the largest centred rectangle of the chosen
 * ratio. On ACTION_DOWN a touch decides which edges move, or whether the whole rectangle moves;
 * ACTION_MOVE then applies the finger's delta through moveEdges or a clamped offset. The getters
 * divide by scale to turn view coordinates back into bitmap pixels.
 */
package cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * The bitmap (or the image at imagePath) fitted into width x height with a crop rectangle over it.
 * Mode 0 is free; modes 1..10 keep the ratio in RATIOS. Dragging near an edge moves that edge,
 * dragging inside moves the rectangle. The edge getters are in bitmap pixels.
 */
public class CropImageView extends View {
    /**
     * Rows are indexed by mode as width, height; row 0 is never read, because free mode skips the
     * ratio code.
     */
    private static final float[][] RATIOS = {{0, 0}, {1, 1}, {4, 3}, {3, 4}, {16, 9}, {9, 16},
            {3, 2}, {2, 3}, {5, 4}, {4, 5}, {2, 1}};

    private final Bitmap bitmap;
    /**
     * This is view pixels per bitmap pixel: a 2000x1000 bitmap in 1000x1000 gets min(0.5, 1.0) =
     * 0.5, so bounds is 1000x500.
     */
    private final float scale;
    private final RectF bounds;
    private final RectF crop = new RectF();
    private final Paint shadePaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchSlop;
    private int mode;
    private boolean dragLeft, dragTop, dragRight, dragBottom, dragMove;
    private float lastX, lastY;

    // lineWidth is the frame's line width in dp.
    public CropImageView(Context context, String imagePath, int width, int height, Bitmap bitmap, int lineWidth) {
        super(context);
        this.bitmap = imagePath != null ? BitmapFactory.decodeFile(imagePath) : bitmap;
        scale = Math.min((float) width / this.bitmap.getWidth(), (float) height / this.bitmap.getHeight());
        bounds = new RectF(0, 0, this.bitmap.getWidth() * scale, this.bitmap.getHeight() * scale);
        float density = context.getResources().getDisplayMetrics().density;
        // The edge grab distance is 24dp; twice this is also the smallest crop side that moveEdges
        // allows.
        touchSlop = 24 * density;
        shadePaint.setColor(0x99000000);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth * density);
        crop.set(bounds);
    }

    // The largest rectangle of the mode's ratio, centred; free mode takes the whole image.
    public void setMode(int mode) {
        this.mode = mode;
        crop.set(bounds);
        if (mode > 0) {
            // Mode 4 (16:9) on 1000x500 bounds: w 1000 gives h 562.5, which is too tall, so h
            // becomes 500 and w 888.9, centred.
            float ratio = RATIOS[mode][0] / RATIOS[mode][1];
            float w = bounds.width();
            float h = w / ratio;
            if (h > bounds.height()) {
                h = bounds.height();
                w = h * ratio;
            }
            crop.set(bounds.centerX() - w / 2, bounds.centerY() - h / 2, bounds.centerX() + w / 2, bounds.centerY() + h / 2);
        }
        invalidate();
    }

    public int getLeftPos() {
        // With scale 0.5, a crop.left of 100 view pixels is bitmap column 200.
        return Math.round(crop.left / scale);
    }

    public int getTopPos() {
        return Math.round(crop.top / scale);
    }

    public int getRightPos() {
        return Math.round(crop.right / scale);
    }

    public int getBottomPos() {
        return Math.round(crop.bottom / scale);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes the fitted image size and ignores the measure specs.
        setMeasuredDimension(Math.round(bounds.width()), Math.round(bounds.height()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, bounds, null);
        // Four shade rectangles cover bounds outside crop: full-width bands above and below it,
        // then side pieces between crop.top and crop.bottom.
        canvas.drawRect(0, 0, bounds.right, crop.top, shadePaint);
        canvas.drawRect(0, crop.bottom, bounds.right, bounds.bottom, shadePaint);
        canvas.drawRect(0, crop.top, crop.left, crop.bottom, shadePaint);
        canvas.drawRect(crop.right, crop.top, bounds.right, crop.bottom, shadePaint);
        canvas.drawRect(crop, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Left wins over right, and top over bottom, when both are within the slop, as on
                // a narrow crop; one horizontal and one vertical flag can both be set, which drags
                // a corner.
                dragLeft = Math.abs(x - crop.left) < touchSlop;
                dragRight = !dragLeft && Math.abs(x - crop.right) < touchSlop;
                dragTop = Math.abs(y - crop.top) < touchSlop;
                dragBottom = !dragTop && Math.abs(y - crop.bottom) < touchSlop;
                // The whole rectangle moves only when no edge was grabbed and the touch is inside;
                // otherwise ACTION_MOVE goes to moveEdges with whatever edge flags are set.
                dragMove = !(dragLeft || dragRight || dragTop || dragBottom) && crop.contains(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                float dy = y - lastY;
                if (dragMove) {
                    // The delta is clamped so the rectangle stops at the image's edges instead of
                    // leaving bounds.
                    dx = Math.max(bounds.left - crop.left, Math.min(bounds.right - crop.right, dx));
                    dy = Math.max(bounds.top - crop.top, Math.min(bounds.bottom - crop.bottom, dy));
                    crop.offset(dx, dy);
                } else {
                    moveEdges(dx, dy);
                }
                invalidate();
                break;
        }
        // These are stored on every event, DOWN included, so the first MOVE measures from the
        // touch-down point.
        lastX = x;
        lastY = y;
        return true;
    }

    private void moveEdges(float dx, float dy) {
        // Each dragged edge stays inside bounds and at least 2 * touchSlop from the opposite edge.
        float min = 2 * touchSlop;
        if (dragLeft) crop.left = Math.max(bounds.left, Math.min(crop.right - min, crop.left + dx));
        if (dragRight) crop.right = Math.min(bounds.right, Math.max(crop.left + min, crop.right + dx));
        if (dragTop) crop.top = Math.max(bounds.top, Math.min(crop.bottom - min, crop.top + dy));
        if (dragBottom) crop.bottom = Math.min(bounds.bottom, Math.max(crop.top + min, crop.bottom + dy));
        if (mode > 0) {
            // The dragged width sets the height (or the height the width), within the image.
            float ratio = RATIOS[mode][0] / RATIOS[mode][1];
            float w = crop.width();
            float h = crop.height();
            if (dragLeft || dragRight) {
                // Mode 1 (1:1) with the right edge dragged to width 300: the height becomes 300
                // and the bottom moves with it.
                h = w / ratio;
            } else {
                w = h * ratio;
            }
            // The edge opposite a dragged one stays fixed; when neither edge of a pair is dragged,
            // that pair grows from top or left.
            if (dragTop) crop.top = crop.bottom - h; else crop.bottom = crop.top + h;
            if (dragLeft) crop.left = crop.right - w; else crop.right = crop.left + w;
            if (!bounds.contains(crop)) {
                // This shrinks the rectangle by one factor so it fits both ways with its ratio
                // kept; a crop 600 tall in bounds 500 tall gives fit 0.833.
                float fit = Math.min(Math.min(1f, bounds.width() / crop.width()), bounds.height() / crop.height());
                crop.right = crop.left + crop.width() * fit;
                crop.bottom = crop.top + crop.height() * fit;
                // The rectangle shifts right by any overhang on the left and left by any overhang
                // on the right, and likewise vertically.
                crop.offset(Math.max(0, bounds.left - crop.left) - Math.max(0, crop.right - bounds.right),
                        Math.max(0, bounds.top - crop.top) - Math.max(0, crop.bottom - bounds.bottom));
            }
        }
    }
}
