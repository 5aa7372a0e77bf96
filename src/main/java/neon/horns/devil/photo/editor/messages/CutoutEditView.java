/*
 * Renders a framed composite into frame-sized offscreen bitmaps shown through canvasMatrix. The
 * layers are a blurred copy of the camera bitmap placed by backgroundMatrix, then the foreground
 * drawn through foregroundMatrix and kept only where the overlay layer has alpha, then frameBitmap
 * on top. A touch that goes down inside cropRect moves or pinches the foreground; any other touch
 * moves or pinches the background. Foreground moves and scales are checked against cropRect
 * through previewMatrix, which onDraw resets to foregroundMatrix, so the checks depend on state
 * left by the last draw.
 */
package neon.horns.devil.photo.editor.messages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import blur.BlurEffect;
import blur.BlurParams;
import imaging.BitmapCropper;
import util.BitmapRecycler;

public class CutoutEditView extends View {
    /**
     * Blurred background drawn each frame through backgroundMatrix; updateBackground and setBlur
     * rebuild it from sourceBitmap.
     */
    Bitmap backgroundBitmap;
    /**
     * Final composite returned by getBitmap; it and the three other layers below it come from
     * createLayers.
     */
    Bitmap mainBitmap;
    Bitmap filterBitmap;
    /**
     * Holds the foreground drawn through foregroundMatrix and serves as the source of the SRC_IN
     * pass.
     */
    Bitmap eraserBitmap;
    Bitmap foregroundBitmap;
    Bitmap maskBitmap;

    Canvas canvasMain;
    Canvas canvasFilter;
    Canvas canvasEraser;
    Canvas maskCanvas;

    /**
     * Places the foreground; changed by moves, pinches and setCropRect.
     */
    Matrix foregroundMatrix;
    /**
     * Inverse of canvasMatrix, refreshed in onDraw and used by isPointInCrop to map view touches
     * into layer coordinates.
     */
    Matrix inverseCanvasMatrix = new Matrix();
    Matrix backgroundMatrix = new Matrix();
    Matrix canvasMatrix = new Matrix();
    /**
     * Scratch matrix for the bound checks: the copy of foregroundMatrix taken in onDraw plus every
     * delta tested since.
     */
    Matrix previewMatrix = new Matrix();

    Rect cropRect;
    int blurRadius = 50;
    /**
     * Running sum of rejected foreground move deltas, negated, which is only logged.
     */
    float offsetX = 0f;
    float offsetY = 0f;

    private Matrix rotationMatrix;
    private boolean touchOnForeground;
    private float scaleFactor;
    private Matrix inverseMatrix = new Matrix();
    private boolean scaling;
    private PointF lastPoint = new PointF();
    private int pointerId;
    private float touchX;
    private float touchY;
    /**
     * Grows by 1 - scaleFactor for each rejected pinch step, so a factor of 0.9 adds 0.1; it is
     * only logged.
     */
    private float zoomFactor = 1f;
    private Bitmap sourceBitmap, frameBitmap, overlayBitmap;
    ScaleGestureDetector scaleDetector;
    /**
     * Pinch pivot: the foreground bitmap's center mapped through foregroundMatrix, used for both
     * foreground and background scaling.
     */
    float[] pivot = new float[2];
    TouchCallback touchListener;
    public interface TouchCallback {
        public void onTouch();
    }

    /**
     * frameBitmap must be assigned before createLayers and updateBackground, because both size
     * their bitmaps from it. cropRect stays null until setCropRect runs, and a touch
     * before that moves the background.
     */
    public CutoutEditView(Context context, Bitmap resourceImage, Bitmap resourceCamera, Bitmap resourceFrame, Bitmap effectBitmap) {
        super(context);
        this.foregroundBitmap = resourceImage;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        this.foregroundMatrix = new Matrix();
        this.frameBitmap = resourceFrame;
        this.overlayBitmap = effectBitmap;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        Rect croppingRect = new Rect(0, 0, resourceImage.getWidth(), resourceImage.getHeight());
        this.rotationMatrix = new Matrix();
        this.rotationMatrix.postRotate(90);

        createLayers();
        updateBackground(resourceCamera);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaling = true;
            scaleFactor = detector.getScaleFactor();
            // Integer halves: a width of 101 gives 50, before the point is mapped into layer
            // coordinates.
            pivot[0] = foregroundBitmap.getWidth() / 2;
            pivot[1] = foregroundBitmap.getHeight() / 2;
            foregroundMatrix.mapPoints(pivot, pivot);
            scaleFactor = detector.getScaleFactor();
            if (touchOnForeground) {
                // The check runs before foregroundMatrix is scaled and changes previewMatrix as it
                // goes. Repeated pinch steps between draws therefore add up in previewMatrix until
                // onDraw copies foregroundMatrix back into it. The scale is applied only while the
                // foreground still covers cropRect.
                if (!isScaleWithinBounds(scaleFactor)) {
                    zoomFactor += 1f - scaleFactor;
                    Log.i("llla", "onScale: " + zoomFactor + " | " + scaleFactor);
                } else {
                    foregroundMatrix.postScale(scaleFactor, scaleFactor, pivot[0], pivot[1]);
                }
            } else {
                // Shrinking the background stops once its scale is under 0.5, while growing is
                // always allowed. A single step can still cross the limit, for example 0.52 × 0.9
                // = 0.468.
                if (getScaleBg() < 0.5 && scaleFactor < 1) {
                    scaleFactor = 1;
                }
                backgroundMatrix.postScale(scaleFactor, scaleFactor, pivot[0], pivot[1]);
            }
            foregroundMatrix.invert(inverseMatrix);
            invalidate();
            // Returning true tells the detector the step was used, so the next factor is measured
            // from the current span.
            return true;
        }
    }

    private Paint getPaintEraser() {
        Paint p = new Paint();
        // SRC_IN keeps source pixels only where the destination already has alpha. onDraw uses
        // this to cut the foreground layer to the shape held in filterBitmap, and builds a new
        // Paint on each call.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        return p;
    }

    /**
     * Returns a new, blurred bitmap (a Gaussian blur in Java; RenderScript does not run under the
     * test host).
     */
    private Bitmap blurBitmap(Bitmap bitmapOriginal, int radius) {
        BlurParams params = new BlurParams();
        params.width = bitmapOriginal.getWidth();
        params.height = bitmapOriginal.getHeight();
        // The radius is divided by 4: the default of 50 gives 12.
        params.radius = radius / 4;
        return BlurEffect.blur(getContext(), bitmapOriginal, params);
    }

    /**
     * Adds the tested scale to previewMatrix and maps only the first three corners: top-left,
     * top-right and bottom-right. All three must reach past their cropRect edges. With cropRect
     * 100,100,500,500, corners at (90,80), (510,80) and (510,520) pass, while a top-right x of
     * 499.9 truncates to 499 and fails. previewMatrix keeps the tested scale whether or not it
     * passes.
     */
    private boolean isScaleWithinBounds(float scaleFactor) {
        previewMatrix.postScale(scaleFactor, scaleFactor, pivot[0], pivot[1]);
        float[][] rotatedCoordinates = new float[4][2];
        rotatedCoordinates[0][0] = 0;
        rotatedCoordinates[0][1] = 0;
        rotatedCoordinates[1][0] = foregroundBitmap.getWidth();
        rotatedCoordinates[1][1] = 0;
        rotatedCoordinates[2][0] = foregroundBitmap.getWidth();
        rotatedCoordinates[2][1] = foregroundBitmap.getHeight();

        for (int i = 0; i < rotatedCoordinates.length - 1; i++) {
            previewMatrix.mapPoints(rotatedCoordinates[i]);
        }

        return !(rotatedCoordinates[0][0] > cropRect.left) && (int) rotatedCoordinates[1][0] >= cropRect.right && (int) rotatedCoordinates[0][1] <= cropRect.top && !(rotatedCoordinates[2][1] < cropRect.bottom);
    }

    /**
     * Same corner test as isScaleWithinBounds, with the move delta added to previewMatrix in place
     * of a scale. The delta stays there even when the move is rejected, until onDraw copies
     * foregroundMatrix back.
     */
    private boolean isTranslateWithinBounds(float touch_dx, float touch_dy) {
        previewMatrix.postTranslate(touch_dx, touch_dy);
        float[][] rotatedCoordinates = new float[4][2];
        rotatedCoordinates[0][0] = 0;
        rotatedCoordinates[0][1] = 0;
        rotatedCoordinates[1][0] = foregroundBitmap.getWidth();
        rotatedCoordinates[1][1] = 0;
        rotatedCoordinates[2][0] = foregroundBitmap.getWidth();
        rotatedCoordinates[2][1] = foregroundBitmap.getHeight();

        for (int i = 0; i < rotatedCoordinates.length - 1; i++) {
            previewMatrix.mapPoints(rotatedCoordinates[i]);
        }

        return !(rotatedCoordinates[0][0] > cropRect.left) && (int) rotatedCoordinates[1][0] >= cropRect.right && (int) rotatedCoordinates[0][1] <= cropRect.top && !(rotatedCoordinates[2][1] < cropRect.bottom);
    }

    private void updateBackground(Bitmap resourceCamera) {
        // This local rectangle is frame-sized and hides the field. The matrix that
        // BitmapCropper.crop builds from it and the camera bitmap becomes the background
        // placement.
        Rect cropRect = new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
        backgroundMatrix.set(BitmapCropper.crop(cropRect, resourceCamera));
        sourceBitmap = Bitmap.createBitmap(resourceCamera);
        // Blurring from sourceBitmap lets setBlur blur again later without being passed the camera
        // bitmap.
        backgroundBitmap = blurBitmap(sourceBitmap, blurRadius);
    }

    private void createLayers() {
        // All four layers share the frame's size and config, so the composite lines up with
        // frameBitmap drawn at 0,0.
        mainBitmap = Bitmap.createBitmap(frameBitmap.getWidth(), frameBitmap.getHeight(), frameBitmap.getConfig());
        filterBitmap = Bitmap.createBitmap(frameBitmap.getWidth(), frameBitmap.getHeight(), frameBitmap.getConfig());
        eraserBitmap = Bitmap.createBitmap(frameBitmap.getWidth(), frameBitmap.getHeight(), frameBitmap.getConfig());
        maskBitmap = Bitmap.createBitmap(frameBitmap.getWidth(), frameBitmap.getHeight(), frameBitmap.getConfig());

        maskCanvas = new Canvas(maskBitmap);
        canvasMain = new Canvas(mainBitmap);
        canvasFilter = new Canvas(filterBitmap);
        canvasEraser = new Canvas(eraserBitmap);
    }

    // Maps the touch point back through the inverted canvas matrix and tests it against the crop rectangle
    private boolean isPointInCrop(float x, float y) {
        float[] points = new float[]{x, y};
        inverseCanvasMatrix.mapPoints(points);

        float mappedX = points[0];
        float mappedY = points[1];
        // Edges count as inside, so an x equal to cropRect.right still hits the foreground.
        return cropRect != null && !(mappedX < cropRect.left) && !(mappedX > cropRect.right) && !(mappedY < cropRect.top) && !(mappedY > cropRect.bottom);
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public Bitmap getBitmap() {
        return mainBitmap;
    }

    public Bitmap getForegroundBitmap() {
        return foregroundBitmap;
    }


    /**
     * Length of the matrix's first column, so rotation leaves it unchanged: scale 2 rotated 90°
     * gives scaleX 0 and skewY 2, and the result is 2.
     */
    float getScale() {
        float[] values = new float[9];
        foregroundMatrix.getValues(values);
        float scaleX = values[Matrix.MSCALE_X];
        float skewY = values[Matrix.MSKEW_Y];
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }

    /**
     * Same measure for backgroundMatrix; onScale uses it for the 0.5 shrink limit.
     */
    float getScaleBg() {
        float[] values = new float[9];
        backgroundMatrix.getValues(values);
        float scaleX = values[Matrix.MSCALE_X];
        float skewY = values[Matrix.MSKEW_Y];
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }

    /**
     * mainBitmap and foregroundBitmap are not recycled here, so the bitmap from getBitmap stays
     * usable after this call.
     */
    public void recycleBitmaps() {
        BitmapRecycler.recycle(this.filterBitmap);
        BitmapRecycler.recycle(this.eraserBitmap);
        BitmapRecycler.recycle(this.backgroundBitmap);
        BitmapRecycler.recycle(this.maskBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // canvasMatrix is applied and its inverse stored here, so isPointInCrop uses the matrix
        // from the last draw.
        canvas.setMatrix(this.canvasMatrix);
        this.canvasMatrix.invert(this.inverseCanvasMatrix);
        // previewMatrix restarts from foregroundMatrix each frame, dropping the deltas tested
        // since the last draw.
        previewMatrix.reset();
        previewMatrix.set(this.foregroundMatrix);
        // Without an overlay or a frame, the raw foreground is drawn alone, with no background or
        // layers.
        if (overlayBitmap != null && frameBitmap != null) {
            // The black fill resets the composite at the start of each frame.
            canvasMain.drawColor(Color.BLACK);

            maskCanvas.setMatrix(this.backgroundMatrix);
            // CLEAR wipes the whole bitmap regardless of the matrix, removing the previous
            // background placement.
            maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            maskCanvas.drawBitmap(this.backgroundBitmap, 0, 0, null);

            canvasMain.drawBitmap(maskBitmap, 0, 0, null);

            canvasFilter.drawBitmap(overlayBitmap, 0, 0, null);

            canvasEraser.setMatrix(this.foregroundMatrix);
            canvasEraser.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvasEraser.drawBitmap(this.foregroundBitmap, 0, 0, null);

            // Drawn with SRC_IN, the foreground layer survives only where filterBitmap is opaque.
            canvasFilter.drawBitmap(eraserBitmap, 0, 0, getPaintEraser());

            canvasMain.drawBitmap(filterBitmap, 0, 0, null);

            // The frame goes last, so it covers both the background and the foreground.
            canvasMain.drawBitmap(frameBitmap, 0, 0, null);

            canvas.drawBitmap(this.mainBitmap, 0, 0, null);

        } else {
            //draw foregroundbitmap
            canvas.drawBitmap(this.foregroundBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The callback fires for every event, before any handling.
        if (touchListener != null) {
            touchListener.onTouch();
        }
        touchX = event.getX();
        touchY = event.getY();
        // The pinch detector sees every event first, and a move during a pinch is also applied as
        // a translation below.
        scaleDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down event fixes which layer the gesture drives: inside cropRect means the
                // foreground.
                touchOnForeground = isPointInCrop(touchX, touchY);
                pointerId = event.getPointerId(0);
                lastPoint.set(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Following the first pointer by id keeps the delta steady when other fingers go
                // down or up; once that id is gone, moves are skipped.
                int pointerIndex = event.findPointerIndex(pointerId);
                if (pointerIndex >= 0 && pointerIndex < event.getPointerCount()) {
                    float touch_dx = event.getX(pointerIndex) - lastPoint.x;
                    float touch_dy = event.getY(pointerIndex) - lastPoint.y;
                    if (touchOnForeground) {
                        foregroundMatrix.postTranslate(touch_dx, touch_dy);
                        // A move that leaves cropRect uncovered is taken back; offsetX and offsetY
                        // record the reverse of the rejected delta.
                        if (!isTranslateWithinBounds(touch_dx, touch_dy)) {
                            foregroundMatrix.postTranslate(-touch_dx, -touch_dy);
                            offsetX -= touch_dx;
                            offsetY -= touch_dy;
                        }
                    } else {
                        backgroundMatrix.postTranslate(touch_dx, touch_dy);
                    }
                    // lastPoint advances even after a rejected foreground move, so the next delta
                    // starts from the finger's new place.
                    lastPoint.set(event.getX(pointerIndex), event.getY(pointerIndex));
                }
                break;
        }

        invalidate();
        Log.i("lll", "onTouchEvent: " + offsetX + " | " + offsetY);
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    public void setBackground(Bitmap backgroundBitmap) {
        // The given bitmap shows until setBlur rebuilds the background from sourceBitmap or a new
        // camera bitmap is set.
        this.backgroundBitmap = backgroundBitmap;
        invalidate();
    }

    public void setBlur(int amount) {
        this.blurRadius = amount;
        backgroundBitmap = null;
        backgroundBitmap = blurBitmap(sourceBitmap, blurRadius);
        invalidate();
    }

    /**
     * bounds holds left, top, right, bottom in at least four entries. The values are truncated
     * toward zero, so 10.9 becomes 10. A null array is ignored. foregroundMatrix is reset to fit
     * the new rectangle.
     */
    public void setCropRect(float[] bounds) {
        if (bounds != null) {
            this.cropRect = new Rect((int) bounds[0], (int) bounds[1], (int) bounds[2], (int) bounds[3]);
            this.foregroundMatrix.set(BitmapCropper.crop(this.cropRect, this.foregroundBitmap));
            invalidate();
        }
    }

    public void setForeground(Bitmap bitmap) {
        this.foregroundBitmap = bitmap;
        invalidate();
    }

    public void setMatrix(Matrix matrix) {
        this.canvasMatrix.reset();
        // reset clears the old matrix object, and then the caller's own instance is kept, so later
        // changes the caller makes to it show on the next draw.
        this.canvasMatrix = matrix;
        invalidate();
    }

    public void setOnTouchListener(TouchCallback callback) {
        this.touchListener = callback;
    }

    public void setResourceCamera(Bitmap bitmap) {
        // The same bitmap serves as the foreground and as the source of the blurred background.
        foregroundBitmap = bitmap;
        updateBackground(bitmap);
        invalidate();
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        // Does the same as setResourceCamera.
        this.foregroundBitmap = sourceBitmap;
        updateBackground(sourceBitmap);
        invalidate();
    }
}
