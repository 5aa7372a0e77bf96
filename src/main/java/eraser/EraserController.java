/*
 * Extends EraserView so that the sticker's copy is placed by the sticker's canvas matrix followed
 * by an extra zoom matrix, and reports undo and redo availability to a TemplateDecorator. In any
 * mode but 4, touches go to EraserView's stroke handling; in mode 4 they only change the zoom.
 * Every zoom change goes through zoomBy, which updates the copy's matrix and applies the same
 * delta to the photo's matrix. This lets finishEditing take the whole zoom back off with one
 * inverse.
 */
package eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import neon.horns.devil.photo.editor.integration.home.pojo.StickerView;

/**
 * The editor's sticker eraser: an EraserView over a copy of the sticker, drawn at the sticker's
 * on-screen matrix. Mode 2 erases, 3 restores, 4 zooms (one finger pans, two pinch) the copy
 * and the photo behind it together. Strokes can be undone and redone; getSourceBitmap is the
 * edited sticker.
 */
public class EraserController extends EraserView {

    public interface TemplateDecorator {
        void onRedoEnabled();

        void onRedoDisabled();

        void onUndoEnabled();

        void onUndoDisabled();
    }

    private final StickerView sticker;
    private final StickerView copy;
    private final Matrix displayMatrix = new Matrix();
    /**
     * The accumulated pan and pinch of mode 4, identity until the first move; it is applied after
     * the sticker's own matrix.
     */
    private final Matrix zoom = new Matrix();
    private Matrix pipMatrix;
    private View pipView;
    private TemplateDecorator decorator;
    /**
     * Starts in erase mode; setMode(3) turns EraserView's restore on, and every other mode turns
     * it off.
     */
    private int mode = 2;
    private int bitmapAlpha = 255;
    private float lastX, lastY, lastSpacing;

    public EraserController(Context context, StickerView sticker) {
        // EraserView then points the copy at its own mutable copy of the bitmap; this assigns a
        // field of the copy only, so the sticker's own bitmap field stays as it was.
        this(context, sticker, new StickerView(context, sticker.stickerBitmap, null, null, null, null, null));
    }

    private EraserController(Context context, StickerView sticker, StickerView copy) {
        super(context, copy);
        this.sticker = sticker;
        this.copy = copy;
    }

    @Override
    protected Matrix imageMatrix() {
        // Rebuilt on every call from the sticker's current matrix. EraserView inverts this same
        // matrix to map touches to bitmap pixels, so strokes follow the zoom.
        displayMatrix.set(sticker.canvasState.canvasMatrix);
        displayMatrix.postConcat(zoom);
        return displayMatrix;
    }

    public void setBitmapAlpha(int alpha) {
        bitmapAlpha = alpha;
        copy.setBitmapAlpha(alpha);
    }

    public int getBitmapAlpha() {
        return bitmapAlpha;
    }

    public void setUndoRedoStageChangeListener(TemplateDecorator decorator) {
        this.decorator = decorator;
        // Reports the current history at once so that the decorator's buttons start in the right
        // state.
        onHistoryChanged();
    }

    /** The photo's matrix, zoomed together with the sticker in mode 4. */
    public void setPipMatrix(Matrix matrix) {
        pipMatrix = matrix;
    }

    /** The view that draws the photo, redrawn when the zoom changes. */
    public void setPipView(View view) {
        pipView = view;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Only mode 3 restores; mode 4 leaves restore off, and its touches never reach the stroke
        // code anyway.
        setRestore(mode == 3);
    }

    public void setSizeEraser(int size) {
        setStrokeWidth(size);
    }

    public int getSizeEraser() {
        return strokeWidth;
    }

    public void setHardnessEraser(int hardness) {
        setBlurRadius(hardness);
    }

    public int getHardness() {
        return blurRadius;
    }

    public Bitmap getSourceBitmap() {
        return getCropBitmap();
    }

    /** Takes the zoom back off the photo and frees the history. */
    public void finishEditing() {
        Matrix inverse = new Matrix();
        // Applying the inverse through zoomBy brings zoom back to identity and removes the same
        // total change from pipMatrix, because both received the same deltas.
        zoom.invert(inverse);
        zoomBy(inverse);
        // release recycles EraserView's untouched copy and every history bitmap, so undo, redo and
        // restore are not to be used afterwards.
        release();
    }

    @Override
    protected void onHistoryChanged() {
        // super informs the UndoStateListener as well.
        super.onHistoryChanged();
        if (decorator != null) {
            if (undoStack.isEmpty()) {
                decorator.onUndoDisabled();
            } else {
                decorator.onUndoEnabled();
            }
            if (redoStack.isEmpty()) {
                decorator.onRedoDisabled();
            } else {
                decorator.onRedoEnabled();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode != 4) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            // Resets the pan origin and clears lastSpacing, so moves after a finger lifts pan
            // rather than scale by an old spacing.
            case MotionEvent.ACTION_POINTER_UP:
                lastSpacing = 0;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpacing = spacing(event);
                break;
            case MotionEvent.ACTION_MOVE:
                Matrix delta = new Matrix();
                // A pinch scales about the midpoint of the first two pointers by the change in
                // their spacing: fingers moving from 200 to 240 pixels apart scale by 1.2.
                if (event.getPointerCount() >= 2 && lastSpacing > 0) {
                    float spacing = spacing(event);
                    float scale = spacing / lastSpacing;
                    delta.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    // Each move scales relative to the previous move, not to where the pinch
                    // began.
                    lastSpacing = spacing;
                } else if (event.getPointerCount() == 1) {
                    delta.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                zoomBy(delta);
                break;
        }
        return true;
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private void zoomBy(Matrix delta) {
        // postConcat applies delta in screen space, after the zoom already held.
        zoom.postConcat(delta);
        copy.setStickerMatrix(imageMatrix());
        if (pipMatrix != null) {
            // The caller's matrix is changed in place so that the photo stays lined up with the
            // sticker.
            pipMatrix.postConcat(delta);
        }
        if (pipView != null) {
            pipView.invalidate();
        }
    }
}
