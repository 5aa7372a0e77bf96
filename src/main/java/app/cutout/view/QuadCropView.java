/*
 * Shows a bitmap warped by a four-corner perspective mapping and lets the user drag the corners.
 * The source rectangle is the whole bitmap and the dragged corners form the destination; onDraw
 * maps one onto the other with Matrix.setPolyToPoly to render the warped image into resultBitmap.
 * Touches are mapped into bitmap coordinates through the inverse of the StickerView's canvas
 * matrix, while the outline and handles are drawn in screen coordinates through that matrix. Each
 * move, and restoreCorners, passes the source and destination points to the StickerView through
 * setSkewSrc and setSkewDst.
 */
package app.cutout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import neon.horns.devil.photo.editor.integration.home.pojo.StickerView;

public class QuadCropView extends View {
    Bitmap bitmap;
    /**
     * Read once from the StickerView in the constructor and used only to size the corner hit
     * radius.
     */
    float scale;

    StickerView motionView;
    /**
     * The hit tests set these on each ACTION_DOWN, and they keep their values until the next down.
     */
    private boolean draggingFirst, draggingSecond, draggingThird, draggingFourth;
    /**
     * Fixed corners of the bitmap rectangle as x,y pairs, in the order top-left, top-right,
     * bottom-right, bottom-left.
     */
    private float[] srcPoints;
    /**
     * Current destination corners in the same order; when this is null, onDraw draws nothing.
     */
    private float[] dstPoints;
    private RectF bounds;
    float left, top, right, bottom;
    private float[][] srcCorners = new float[4][2];
    /**
     * Live corner positions in bitmap coordinates, edited by dragging; dstPoints is rebuilt from
     * them.
     */
    private float[][] corners = new float[4][2];
    private float[] touchPoint = new float[2];
    /**
     * Turns screen touches into bitmap coordinates; onDraw refreshes it on every draw.
     */
    private Matrix inverseMatrix = new Matrix();

    Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint linesPaint;

    public QuadCropView(Context context, StickerView motionView, Bitmap bitmap) {
        super(context);
        this.motionView = motionView;
        this.bitmap = bitmap;
        motionView.canvasState.canvasMatrix.invert(inverseMatrix);
        pointPaint.setColor(Color.WHITE);
        linesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linesPaint.setColor(Color.RED);
        linesPaint.setStyle(Paint.Style.STROKE);
        linesPaint.setStrokeWidth(2);

        scale = motionView.getScale();

        initBounds();
        resetCornersToBounds();

        // Same size and config as the source, so the warp is drawn in bitmap-sized space that
        // onDraw then places through the canvas matrix.
        resultBitmap = Bitmap.createBitmap(this.bitmap.getWidth(), this.bitmap.getHeight(), this.bitmap.getConfig());
        resultCanvas = new Canvas(resultBitmap);

        corners[0][0] = srcCorners[0][0];
        corners[0][1] = srcCorners[0][1];
        corners[1][0] = srcCorners[1][0];
        corners[1][1] = srcCorners[1][1];
        corners[2][0] = srcCorners[2][0];
        corners[2][1] = srcCorners[2][1];
        corners[3][0] = srcCorners[3][0];
        corners[3][1] = srcCorners[3][1];

        // Source and destination start equal, so the first draw maps the bitmap onto itself
        // unchanged.
        srcPoints = new float[] {
                srcCorners[0][0], srcCorners[0][1],
                srcCorners[1][0], srcCorners[1][1],
                srcCorners[2][0], srcCorners[2][1],
                srcCorners[3][0], srcCorners[3][1]
        };
        dstPoints = new float[] {
                srcCorners[0][0], srcCorners[0][1],
                srcCorners[1][0], srcCorners[1][1],
                srcCorners[2][0], srcCorners[2][1],
                srcCorners[3][0], srcCorners[3][1]
        };
    }


    /**
     * setPolyToPoly pairs points by index, so source and destination must list corners in this
     * same clockwise order.
     */
    private void resetCornersToBounds() {

        srcCorners[0][0] = bounds.left;
        srcCorners[0][1] = bounds.top;
        srcCorners[1][0] = bounds.right;
        srcCorners[1][1] = bounds.top;
        srcCorners[2][0] = bounds.right;
        srcCorners[2][1] = bounds.bottom;
        srcCorners[3][0] = bounds.left;
        srcCorners[3][1] = bounds.bottom;
    }

    private void updateBounds() {
        bounds = new RectF(left, top, right, bottom);
    }
    /**
     * Bounds cover the whole bitmap from the origin; an 800 by 600 bitmap gives corners (0,0),
     * (800,0), (800,600) and (0,600).
     */
    private void initBounds() {
        left = 0; top = 0;
        right = bitmap.getWidth(); bottom = bitmap.getHeight();
        updateBounds();
    }

    /**
     * A touch hits when its squared distance is below 900 / scale², i.e. within 30 / scale units;
     * with scale 2 the limit is 225, a radius of 15.
     */
    public boolean hitFirstCorner(float x, float y) {
        float dx = x - corners[0][0];
        float dy = y - corners[0][1];
        float distanceSquared = dx * dx + dy * dy;
        return !(distanceSquared >= POINT_HIT_THRESHOLD_SQ / (scale * scale));
    }
    public boolean hitSecondCorner(float x, float y) {
        float dx = x - corners[1][0];
        float dy = y - corners[1][1];
        float distanceSquared = dx * dx + dy * dy;
        return !(distanceSquared >= POINT_HIT_THRESHOLD_SQ / (scale * scale));
    }
    public boolean hitThirdCorner(float x, float y) {
        float dx = x - corners[2][0];
        float dy = y - corners[2][1];
        float distanceSquared = dx * dx + dy * dy;
        return !(distanceSquared >= POINT_HIT_THRESHOLD_SQ / (scale * scale));
    }
    public boolean hitFourthCorner(float x, float y) {
        float dx = x - corners[3][0];
        float dy = y - corners[3][1];
        float distanceSquared = dx * dx + dy * dy;
        return !(distanceSquared >= POINT_HIT_THRESHOLD_SQ / (scale * scale));
    }

    /**
     * Returns the warped output from the latest draw, not the bitmap passed to the constructor.
     */
    public Bitmap getSourceBitmap() {
        return resultBitmap;
    }

    Bitmap resultBitmap;
    Canvas resultCanvas;
    private Matrix polyMatrix = new Matrix();

    /**
     * Takes the destination corners last stored in the StickerView; if it has none, dstPoints
     * stays null and nothing is drawn until a move rebuilds it.
     */
    public void restoreCorners(){
        dstPoints = null;
        dstPoints = motionView.getSkewSrc();
        if(dstPoints != null){
            corners[0][0] = dstPoints[0];
            corners[0][1] = dstPoints[1];
            corners[1][0] = dstPoints[2];
            corners[1][1] = dstPoints[3];
            corners[2][0] = dstPoints[4];
            corners[2][1] = dstPoints[5];
            corners[3][0] = dstPoints[6];
            corners[3][1] = dstPoints[7];

            // The same array is stored back, so the StickerView and this view share it until the
            // next move replaces dstPoints.
            motionView.setSkewSrc(srcPoints);
            motionView.setSkewDst(dstPoints);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(dstPoints == null){
            return;
        }

        // The count is 8 >> 1 = 4 point pairs, a full perspective mapping from the bitmap
        // rectangle to the dragged quad.
        polyMatrix.setPolyToPoly(srcPoints, 0, dstPoints, 0, srcPoints.length >> 1);

        // Refreshes inverseMatrix in case the canvas matrix has changed since the last draw, then
        // clears the canvas matrix so the outline is drawn in screen pixels.
        canvas.setMatrix(motionView.canvasState.canvasMatrix);
        motionView.canvasState.canvasMatrix.invert(inverseMatrix);
        canvas.setMatrix(null);

        // Corners are mapped to screen space by hand, so the 2 px line and the 10 px handle radius
        // keep their size whatever the canvas matrix.
        float[] p0 = new float[] { dstPoints[0], dstPoints[1] };
        float[] p1 = new float[] { dstPoints[2], dstPoints[3] };
        float[] p2 = new float[] { dstPoints[4], dstPoints[5] };
        float[] p3 = new float[] { dstPoints[6], dstPoints[7] };
        motionView.canvasState.canvasMatrix.mapPoints(p0);
        motionView.canvasState.canvasMatrix.mapPoints(p1);
        motionView.canvasState.canvasMatrix.mapPoints(p2);
        motionView.canvasState.canvasMatrix.mapPoints(p3);

        // draw lines
        Path path = new Path();
        path.moveTo(p0[0], p0[1]);
        path.lineTo(p1[0], p1[1]);
        path.lineTo(p2[0], p2[1]);
        path.lineTo(p3[0], p3[1]);
        path.lineTo(p0[0], p0[1]);
        canvas.drawPath(path, linesPaint);

        // draw points
        canvas.drawCircle(p0[0], p0[1], 10, pointPaint);
        canvas.drawCircle(p1[0], p1[1], 10, pointPaint);
        canvas.drawCircle(p2[0], p2[1], 10, pointPaint);
        canvas.drawCircle(p3[0], p3[1], 10, pointPaint);

        // Clearing first removes the previous warp, leaving transparent pixels wherever the new
        // quad does not cover.
        resultCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        resultCanvas.drawBitmap(bitmap, polyMatrix, null);

        // The result is drawn in bitmap coordinates through the canvas matrix, after the outline
        // and handles.
        canvas.setMatrix(motionView.canvasState.canvasMatrix);
        canvas.drawBitmap(resultBitmap, 0, 0, null);
    }

    /**
     * Squared hit radius of 30; the hit tests divide it by scale squared.
     */
    private static final float POINT_HIT_THRESHOLD_SQ = 30 * 30;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // convert touch points to zoomed/panned view
        float x = event.getX();
        float y = event.getY();
        touchPoint[0] = x;
        touchPoint[1] = y;
        // Maps in place into bitmap coordinates, the same space the corner values use.
        inverseMatrix.mapPoints(touchPoint, touchPoint);

        // Only ACTION_DOWN and ACTION_MOVE change state; every other action falls to default and
        // only redraws.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // All four flags are tested, so when corners lie close together several may be
                // set, and the move branch then favours the lowest-numbered corner.
                draggingFirst = hitFirstCorner(touchPoint[0], touchPoint[1]);
                draggingSecond = hitSecondCorner(touchPoint[0], touchPoint[1]);
                draggingThird = hitThirdCorner(touchPoint[0], touchPoint[1]);
                draggingFourth = hitFourthCorner(touchPoint[0], touchPoint[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                if (draggingFirst) {
                    corners[0][0] = touchPoint[0];
                    corners[0][1] = touchPoint[1];
                } else if (draggingSecond) {
                    corners[1][0] = touchPoint[0];
                    corners[1][1] = touchPoint[1];
                } else if (draggingThird) {
                    corners[2][0] = touchPoint[0];
                    corners[2][1] = touchPoint[1];
                } else if(draggingFourth){
                    corners[3][0] = touchPoint[0];
                    corners[3][1] = touchPoint[1];
                }


                // Rebuilt as a new array on every move, even when no corner is being dragged.
                dstPoints = new float[]{
                        corners[0][0], corners[0][1],
                        corners[1][0], corners[1][1],
                        corners[2][0], corners[2][1],
                        corners[3][0], corners[3][1]
                };
                motionView.setSkewSrc(srcPoints);
                motionView.setSkewDst(dstPoints);
                break;
            default:
                break;
        }
        invalidate();
        // Returning true keeps the later events of the gesture coming to this view.
        return true;
    }




}
