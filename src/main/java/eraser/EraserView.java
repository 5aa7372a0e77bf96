package eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

import neon.horns.devil.photo.editor.integration.home.pojo.StickerView;
import neon.horns.devil.photo.editor.trailing.server.reflection.CutActivity;

import undo.UndoStateListener;

/**
 * Shows the cut-out in a StickerView at CutActivity.imageMatrix and erases or restores its alpha
 * along finger strokes with a round, optionally soft brush. Restoring paints back the bitmap the
 * view was given. With an outline, strokes are clipped to it. Each stroke can be undone and redone.
 */
public class EraserView extends FrameLayout {

    public interface OnEraserChangeListener {
        void onEraserChange(Bitmap bitmap);
    }

    private final StickerView stickerView;
    private final Path clipPath;
    private final Bitmap sourceBitmap;
    private Bitmap resultBitmap;
    protected final ArrayList<Bitmap> undoStack = new ArrayList<>();
    protected final ArrayList<Bitmap> redoStack = new ArrayList<>();
    private Bitmap strokeStart;
    private final Path strokePath = new Path();
    private final Matrix inverse = new Matrix();

    protected int strokeWidth = 50;
    protected int blurRadius = 50;
    private boolean restore = false;

    private OnEraserChangeListener eraserChangeListener;
    private UndoStateListener undoStateListener;

    public EraserView(Context context, StickerView stickerView) {
        this(context, stickerView, null);
    }

    public EraserView(Context context, StickerView stickerView, Path path) {
        super(context);
        this.stickerView = stickerView;
        this.clipPath = path;
        // Restoring paints from an untouched copy; the sticker shows the copy being erased.
        sourceBitmap = stickerView.stickerBitmap.copy(Bitmap.Config.ARGB_8888, false);
        resultBitmap = stickerView.stickerBitmap.copy(Bitmap.Config.ARGB_8888, true);
        stickerView.stickerBitmap = resultBitmap;
        // The sticker only shows the bitmap; this view takes the touches.
        stickerView.editable = false;
        addView(stickerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The image may have been moved in the mask view while this view was away.
        stickerView.setStickerMatrix(imageMatrix());
    }

    /**
     * Places the bitmap on screen: the cut screen's image matrix.
     */
    protected Matrix imageMatrix() {
        return CutActivity.imageMatrix;
    }

    public void setOnEraserChange(OnEraserChangeListener listener) {
        eraserChangeListener = listener;
    }

    public void setOnUndoStateListener(UndoStateListener listener) {
        undoStateListener = listener;
    }

    public View.OnClickListener getOnUndoClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                undo();
            }
        };
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * Hardness of the brush, 0 to 100; only values strictly between them soften its edge.
     */
    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    public void setRestore(boolean restore) {
        this.restore = restore;
    }

    public Bitmap getCropBitmap() {
        return resultBitmap;
    }

    public void release() {
        sourceBitmap.recycle();
        for (Bitmap bitmap : undoStack) {
            bitmap.recycle();
        }
        undoStack.clear();
        for (Bitmap bitmap : redoStack) {
            bitmap.recycle();
        }
        redoStack.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches arrive in view pixels; strokes are drawn in bitmap pixels.
        imageMatrix().invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                strokeStart = resultBitmap.copy(Bitmap.Config.ARGB_8888, false);
                strokePath.reset();
                strokePath.moveTo(point[0], point[1]);
                // A tap erases a dot.
                strokePath.lineTo(point[0], point[1] + 0.1f);
                drawStroke();
                return true;
            case MotionEvent.ACTION_MOVE:
                strokePath.lineTo(point[0], point[1]);
                drawStroke();
                return true;
            case MotionEvent.ACTION_UP:
                undoStack.add(strokeStart);
                for (Bitmap bitmap : redoStack) {
                    bitmap.recycle();
                }
                redoStack.clear();
                onHistoryChanged();
                if (eraserChangeListener != null) {
                    eraserChangeListener.onEraserChange(resultBitmap);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    // Redraws the whole stroke so far over the bitmap as it was when the finger went down.
    private void drawStroke() {
        resultBitmap.eraseColor(0);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(strokeStart, 0, 0, null);
        if (clipPath != null) {
            canvas.clipPath(clipPath);
        }
        canvas.drawPath(strokePath, createPaint());
        stickerView.invalidate();
    }

    private Paint createPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        if (blurRadius > 0 && blurRadius < 100) {
            paint.setMaskFilter(new BlurMaskFilter(strokeWidth * (100 - blurRadius) * 1.8f / 200, BlurMaskFilter.Blur.NORMAL));
        }
        if (restore) {
            // Paints the untouched bitmap back, pixel for pixel.
            paint.setShader(new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }
        return paint;
    }

    public void undo() {
        step(undoStack, redoStack);
    }

    public void redo() {
        step(redoStack, undoStack);
    }

    // Brings back the last bitmap of from; the bitmap it replaces goes onto to.
    private void step(ArrayList<Bitmap> from, ArrayList<Bitmap> to) {
        if (from.isEmpty()) {
            return;
        }
        Bitmap previous = from.remove(from.size() - 1);
        to.add(resultBitmap.copy(Bitmap.Config.ARGB_8888, false));
        resultBitmap.eraseColor(0);
        new Canvas(resultBitmap).drawBitmap(previous, 0, 0, null);
        previous.recycle();
        stickerView.invalidate();
        onHistoryChanged();
        if (eraserChangeListener != null) {
            eraserChangeListener.onEraserChange(resultBitmap);
        }
    }

    protected void onHistoryChanged() {
        if (undoStateListener != null) {
            undoStateListener.onUndoStateChanged(!undoStack.isEmpty());
        }
    }
}
