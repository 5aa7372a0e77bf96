package neon.horns.devil.photo.editor.integration.home.pojo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.photo.frame.collageFunction.textsticker.BaseData;
import com.photo.frame.collageFunction.textsticker.MyMatrix;

import neon.horns.devil.photo.editor.integration.mapping.leading.MaskOverlayView;
import neon.horns.devil.photo.editor.messages.DeletableDecorateView;
import neon.horns.devil.photo.editor.messages.TextStickerView;
import neon.horns.devil.photo.editor.trailing.server.StickerData;

/**
 * A bitmap sticker drawn at its on-screen matrix. The cut screen's eraser edits stickerBitmap in
 * place and redraws it here. The handles (delete and zoom icons) and the pack source (flag,
 * filePath) are only used by the editor's sticker tools, which the cut screen does not show.
 */
public class StickerView extends DeletableDecorateView {

    public interface ItemRemovedListener {
        void onItemRemoved(StickerView stickerView);

        void onStickerAdded(Bitmap bitmap, Matrix matrix);

        void onItemSelected(StickerView stickerView);
    }

    public Bitmap stickerBitmap;
    /** The sticker's own colours, which the hair-colour tool's "none" puts back. */
    public Bitmap noColorBitmap;
    /** The view that shows the sticker. */
    public View contentView;
    /** Draws the saved bitmap; its alpha is the sticker's opacity. */
    public Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /** A sticker that is not editable ignores touches. */
    public boolean editable = true;
    /** Its on-screen matrix (bitmap to view) and the offset its saved bitmap is drawn at. */
    public StickerData canvasState = new StickerData();

    private final Bitmap deleteIcon;
    private final Bitmap zoomIcon;
    private Bitmap colorBitmap;
    private int colorStickerIndex;
    private int blurSticker;
    private int sizeBlur;
    private float motionBlurDistance, motionBlurAngle;
    private int focalZoomHorizontal, focalZoomVertical;
    private float[] skewSrc, skewDst;
    private Bitmap savedBitmap;
    private boolean selected;
    private boolean shown = true;

    private ItemRemovedListener editModeListener;
    private TextStickerView.StickerListener stickerListener;
    private final GestureDetector gestureDetector;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int touchMode;
    private float lastX, lastY;
    private static final int DRAG = 1, ZOOM = 2;

    /**
     * The matrix argument places the sticker (null keeps it at the origin). flag and filePath
     * tell where a pack sticker came from; the cut screen passes null for both.
     */
    public StickerView(Context context, Bitmap bitmap, Matrix initialMatrix, Bitmap deleteIcon, Bitmap zoomIcon, String flag, String filePath) {
        super(context);
        this.stickerBitmap = bitmap;
        if (initialMatrix != null) {
            canvasState.canvasMatrix.set(initialMatrix);
        }
        this.noColorBitmap = bitmap;
        this.deleteIcon = deleteIcon;
        this.zoomIcon = zoomIcon;
        this.contentView = this;
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
        // A double tap adds a copy of the sticker next to it.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (editModeListener != null) {
                    editModeListener.onStickerAdded(getSavedStickerBitmap().copy(Bitmap.Config.ARGB_8888, true), new Matrix(canvasState.canvasMatrix));
                }
                return true;
            }
        });
    }

    public void setStickerMatrix(Matrix matrix) {
        canvasState.canvasMatrix.set(matrix);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = getSavedStickerBitmap();
        if (shown && bitmap != null && !bitmap.isRecycled()) {
            canvas.save();
            canvas.concat(canvasState.canvasMatrix);
            canvas.drawBitmap(bitmap, canvasState.xPos, canvasState.yPos, paint);
            canvas.restore();
            if (selected) {
                float[] corners = getCorners(bitmap);
                for (int i = 0; i < 8; i += 2) {
                    canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], framePaint);
                }
                if (deleteIcon != null) {
                    canvas.drawBitmap(deleteIcon, corners[0] - deleteIcon.getWidth() / 2f, corners[1] - deleteIcon.getHeight() / 2f, null);
                }
                if (zoomIcon != null) {
                    canvas.drawBitmap(zoomIcon, corners[4] - zoomIcon.getWidth() / 2f, corners[5] - zoomIcon.getHeight() / 2f, null);
                }
            }
        }
    }

    // Top-left, top-right, bottom-right, bottom-left corners of the saved bitmap on screen.
    private float[] getCorners(Bitmap bitmap) {
        float l = canvasState.xPos, t = canvasState.yPos;
        float r = l + bitmap.getWidth(), b = t + bitmap.getHeight();
        float[] corners = {l, t, r, t, r, b, l, b};
        canvasState.canvasMatrix.mapPoints(corners);
        return corners;
    }

    private boolean hitsIcon(Bitmap icon, float cx, float cy, float x, float y) {
        return icon != null && Math.abs(x - cx) <= icon.getWidth() / 2f && Math.abs(y - cy) <= icon.getHeight() / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editable || !shown) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] corners = getCorners(getSavedStickerBitmap());
                if (selected && hitsIcon(deleteIcon, corners[0], corners[1], x, y)) {
                    showDeleteDialog(getContext(), this, editModeListener);
                    touchMode = 0;
                    return true;
                }
                if (selected && hitsIcon(zoomIcon, corners[4], corners[5], x, y)) {
                    touchMode = ZOOM;
                } else if (containsPoint(x, y)) {
                    touchMode = DRAG;
                } else {
                    return false;
                }
                lastX = x;
                lastY = y;
                if (stickerListener != null) {
                    stickerListener.onSelected(this);
                }
                if (editModeListener != null) {
                    editModeListener.onItemSelected(this);
                }
                setViewSelected(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == DRAG) {
                    canvasState.canvasMatrix.postTranslate(x - lastX, y - lastY);
                } else if (touchMode == ZOOM) {
                    // The handle follows the finger: the sticker scales by the change of its
                    // distance from the centre and turns by the change of its angle.
                    Bitmap bitmap = getSavedStickerBitmap();
                    float[] center = {canvasState.xPos + bitmap.getWidth() / 2f, canvasState.yPos + bitmap.getHeight() / 2f};
                    canvasState.canvasMatrix.mapPoints(center);
                    float before = (float) Math.hypot(lastX - center[0], lastY - center[1]);
                    float after = (float) Math.hypot(x - center[0], y - center[1]);
                    if (before > 0) {
                        canvasState.canvasMatrix.postScale(after / before, after / before, center[0], center[1]);
                    }
                    float angle = (float) Math.toDegrees(Math.atan2(y - center[1], x - center[0]) - Math.atan2(lastY - center[1], lastX - center[0]));
                    canvasState.canvasMatrix.postRotate(angle, center[0], center[1]);
                }
                lastX = x;
                lastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = 0;
                if (touchUpListener != null) {
                    touchUpListener.onTouchUp(getData());
                }
                if (stickerListener != null) {
                    stickerListener.onDataChanged(getData());
                }
                break;
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        Bitmap bitmap = getSavedStickerBitmap();
        Matrix inverse = new Matrix();
        canvasState.canvasMatrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return new RectF(canvasState.xPos, canvasState.yPos, canvasState.xPos + bitmap.getWidth(), canvasState.yPos + bitmap.getHeight())
                .contains(point[0], point[1]);
    }

    @Override
    public BaseData getData() {
        return canvasState;
    }

    @Override
    public void setMatrix(MyMatrix matrix) {
        setStickerMatrix(matrix);
    }

    @Override
    public void clearSelection() {
        setViewSelected(false);
    }

    public void setStickerListener(TextStickerView.StickerListener listener) {
        this.stickerListener = listener;
    }

    public void setStickerViewEditModeListener(ItemRemovedListener listener) {
        this.editModeListener = listener;
    }

    /** A selected sticker shows its frame and handles. */
    public void setViewSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    /** Fresh settings: shown, opaque, with no effect. */
    public void init() {
        shown = true;
        paint.setAlpha(255);
        colorBitmap = null;
        setTransform(0.0f, 0.0f, 0, 0, 0);
    }

    /** Hides the sticker and stops taking touches while a tool (the eraser) shows it instead. */
    public void release() {
        shown = false;
        invalidate();
    }

    /** Shows the sticker and its handles again after release. */
    public void resetHandles() {
        shown = true;
        invalidate();
    }

    public int getBitmapAlpha() {
        return paint.getAlpha();
    }

    public void setBitmapAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidate();
    }

    /** Blur radius in pixels. */
    public int getBlurSticker() {
        return blurSticker;
    }

    public void setBlurSticker(int radius) {
        blurSticker = radius;
        changed();
    }

    /** Softens the sticker's edge, 0 to 100 (100 feathers by a quarter of its short side). */
    public void setSizeBlur(int size) {
        sizeBlur = size;
        changed();
    }

    public int getColorStickerIndex() {
        return colorStickerIndex;
    }

    public void setColorStickerIndex(int index) {
        colorStickerIndex = index;
    }

    /** Shows the sticker in these colours instead of its own. */
    public void setColorBitmap(Bitmap bitmap) {
        colorBitmap = bitmap;
        changed();
    }

    public int getFocalZoomHorizontal() {
        return focalZoomHorizontal;
    }

    public int getFocalZoomVertical() {
        return focalZoomVertical;
    }

    /** Zoom blur out of the centre, 0 to 100 along each axis. */
    public void setFocalZoom(int horizontal, int vertical) {
        focalZoomHorizontal = horizontal;
        focalZoomVertical = vertical;
        changed();
    }

    public float getMotionBlurDistance() {
        return motionBlurDistance;
    }

    public float getMotionBlurAngle() {
        return motionBlurAngle;
    }

    /** Smears the sticker distance pixels along angle degrees. */
    public void setMotionBlur(float distance, float angle) {
        motionBlurDistance = distance;
        motionBlurAngle = angle;
        changed();
    }

    /** Sets the motion blur, blur and focal zoom at once; zeros clear them. */
    public void setTransform(float distance, float angle, int blur, int focalHorizontal, int focalVertical) {
        motionBlurDistance = distance;
        motionBlurAngle = angle;
        blurSticker = blur;
        focalZoomHorizontal = focalHorizontal;
        focalZoomVertical = focalVertical;
        changed();
    }

    public float getScale() {
        float[] values = new float[9];
        canvasState.canvasMatrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /** The skew tool's original corners (8 values), null before its first drag. */
    public float[] getSkewSrc() {
        return skewSrc;
    }

    public void setSkewSrc(float[] skewSrc) {
        this.skewSrc = skewSrc;
    }

    public void setSkewDst(float[] skewDst) {
        this.skewDst = skewDst;
    }

    /** Takes an edited bitmap (from the eraser or the blur tool) in place of the sticker's own. */
    public void setBitmapSticker(Bitmap bitmap) {
        stickerBitmap = bitmap;
        noColorBitmap = bitmap;
        colorBitmap = null;
        changed();
    }

    /** Takes the skewed bitmap; its corners become the skew tool's new starting rectangle. */
    public void setStickerSource(Bitmap bitmap) {
        setBitmapSticker(bitmap);
        if (skewSrc != null) {
            skewDst = skewSrc.clone();
        }
    }

    public StickerData getStickerData() {
        return canvasState;
    }

    /** Renders the effects now rather than at the next draw. */
    public void applyChanges() {
        getSavedStickerBitmap();
        invalidate();
    }

    /** Turns the sticker about its centre. */
    public void rotateBy(float degrees) {
        float[] center = getCenter();
        canvasState.canvasMatrix.postRotate(degrees, center[0], center[1]);
        invalidate();
    }

    /** Flips the sticker left to right about its centre. */
    public void mirror() {
        float[] center = getCenter();
        canvasState.canvasMatrix.postScale(-1.0f, 1.0f, center[0], center[1]);
        invalidate();
    }

    private float[] getCenter() {
        Bitmap bitmap = getSavedStickerBitmap();
        float[] center = {canvasState.xPos + bitmap.getWidth() / 2f, canvasState.yPos + bitmap.getHeight() / 2f};
        canvasState.canvasMatrix.mapPoints(center);
        return center;
    }

    private void changed() {
        if (savedBitmap != null) {
            savedBitmap.recycle();
            savedBitmap = null;
        }
        invalidate();
    }

    /**
     * The sticker as drawn: its bitmap (or colour bitmap) with edge feather, blur, motion blur
     * and focal zoom. Effects that grow the bitmap move canvasState.xPos/yPos up and left. With
     * no effect it is the bitmap itself, so edits made in place show at once.
     */
    public Bitmap getSavedStickerBitmap() {
        Bitmap base = colorBitmap != null ? colorBitmap : stickerBitmap;
        if (sizeBlur == 0 && blurSticker == 0 && motionBlurDistance == 0 && focalZoomHorizontal == 0 && focalZoomVertical == 0) {
            canvasState.xPos = 0;
            canvasState.yPos = 0;
            return base;
        }
        if (savedBitmap == null) {
            canvasState.xPos = 0;
            canvasState.yPos = 0;
            Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
            if (sizeBlur > 0) {
                MaskOverlayView.feather(result, sizeBlur * Math.min(result.getWidth(), result.getHeight()) / 400f);
            }
            if (blurSticker > 0) {
                result = blur(result, blurSticker);
            }
            if (motionBlurDistance > 0) {
                double angle = Math.toRadians(motionBlurAngle);
                result = smear(result, (float) Math.cos(angle) * motionBlurDistance, (float) Math.sin(angle) * motionBlurDistance, 0, 0);
            }
            if (focalZoomHorizontal > 0 || focalZoomVertical > 0) {
                result = smear(result, 0, 0, focalZoomHorizontal * 0.003f, focalZoomVertical * 0.003f);
            }
            savedBitmap = result;
        }
        return savedBitmap;
    }

    // Pads the bitmap so the blur can spread, then shrinks it by the radius and scales it back
    // up with filtering.
    private Bitmap blur(Bitmap bitmap, int radius) {
        Bitmap padded = pad(bitmap, radius, radius);
        int w = Math.max(1, padded.getWidth() / radius), h = Math.max(1, padded.getHeight() / radius);
        Bitmap small = Bitmap.createScaledBitmap(padded, w, h, true);
        Bitmap result = Bitmap.createScaledBitmap(small, padded.getWidth(), padded.getHeight(), true);
        small.recycle();
        padded.recycle();
        return result;
    }

    // Averages ten copies of the bitmap, shifted up to (dx, dy) and scaled up to (1 + sx, 1 + sy)
    // about the centre.
    private Bitmap smear(Bitmap bitmap, float dx, float dy, float sx, float sy) {
        int padX = (int) Math.ceil(Math.abs(dx) / 2 + bitmap.getWidth() * sx / 2);
        int padY = (int) Math.ceil(Math.abs(dy) / 2 + bitmap.getHeight() * sy / 2);
        Bitmap padded = pad(bitmap, padX, padY);
        Bitmap result = Bitmap.createBitmap(padded.getWidth(), padded.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint copyPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        float cx = padded.getWidth() / 2f, cy = padded.getHeight() / 2f;
        int steps = 10;
        for (int i = 0; i < steps; i++) {
            float t = i / (float) (steps - 1);
            Matrix step = new Matrix();
            step.postScale(1 + sx * t, 1 + sy * t, cx, cy);
            step.postTranslate(dx * (t - 0.5f), dy * (t - 0.5f));
            // Copy i covers 1 / (i + 1) of what is there, so all copies end up equal.
            copyPaint.setAlpha(255 / (i + 1));
            canvas.drawBitmap(padded, step, copyPaint);
        }
        padded.recycle();
        return result;
    }

    private Bitmap pad(Bitmap bitmap, int padX, int padY) {
        Bitmap padded = Bitmap.createBitmap(bitmap.getWidth() + 2 * padX, bitmap.getHeight() + 2 * padY, Bitmap.Config.ARGB_8888);
        new Canvas(padded).drawBitmap(bitmap, padX, padY, null);
        canvasState.xPos -= padX;
        canvasState.yPos -= padY;
        bitmap.recycle();
        return padded;
    }
}
