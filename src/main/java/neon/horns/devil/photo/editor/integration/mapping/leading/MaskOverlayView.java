package neon.horns.devil.photo.editor.integration.mapping.leading;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import neon.horns.devil.photo.editor.trailing.server.reflection.CutActivity;

/**
 * Shows the cut screen's image at CutActivity.imageMatrix. By default the finger traces an
 * outline; lifting it closes the outline, and the host gets the outline and the image made
 * transparent outside it. In blur state it shows the image with its edge feathered by the blur
 * level, and in translate state one finger moves the image and two fingers zoom it.
 */
public class MaskOverlayView extends View {

    private final CutActivity host;
    private final Bitmap bitmap;
    private Bitmap blurredBitmap;
    private Path path;
    private final Path tracePath = new Path();
    private final Paint tracePaint = new Paint();
    private final Matrix inverse = new Matrix();
    private boolean stateBlur = false;
    private boolean translate = false;
    private float lastX, lastY, lastSpan;

    public MaskOverlayView(CutActivity host, Bitmap bitmap) {
        super(host);
        this.host = host;
        this.bitmap = bitmap;
        tracePaint.setAntiAlias(true);
        tracePaint.setStyle(Paint.Style.STROKE);
        tracePaint.setStrokeWidth(4);
        tracePaint.setColor(Color.RED);
    }

    /**
     * The closed outline in bitmap pixels, or null while none has been drawn or set.
     */
    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public void setStateBlur(boolean stateBlur) {
        this.stateBlur = stateBlur;
        invalidate();
    }

    public void setTranslate(boolean translate) {
        this.translate = translate;
    }

    /**
     * Feathers the edge: the image's alpha is blurred by radius pixels and the image is kept only
     * as far as that softened alpha reaches. The host saves the result.
     */
    public void setBlurLevel(int radius) {
        Bitmap feathered = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        feather(feathered, radius);
        if (blurredBitmap != null) {
            blurredBitmap.recycle();
        }
        blurredBitmap = feathered;
        host.setCurrentBitmap(feathered);
        invalidate();
    }

    public void release() {
        if (blurredBitmap != null) {
            blurredBitmap.recycle();
            blurredBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap shown = stateBlur && blurredBitmap != null ? blurredBitmap : bitmap;
        canvas.drawBitmap(shown, CutActivity.imageMatrix, null);
        if (!stateBlur && !translate) {
            canvas.save();
            canvas.concat(CutActivity.imageMatrix);
            canvas.drawPath(tracePath, tracePaint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (translate) {
            return moveImage(event);
        }
        if (stateBlur) {
            return false;
        }
        // The outline is kept in bitmap pixels, whatever the image's place on screen.
        CutActivity.imageMatrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracePath.reset();
                tracePath.moveTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                tracePath.lineTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_UP:
                tracePath.close();
                path = new Path(tracePath);
                host.setMaskPath(path);
                host.onImageSelected(cutOut());
                break;
        }
        invalidate();
        return true;
    }

    // The image with everything outside the outline made transparent, at the image's own size.
    private Bitmap cutOut() {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    private boolean moveImage(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
            float midX = (event.getX(0) + event.getX(1)) / 2;
            float midY = (event.getY(0) + event.getY(1)) / 2;
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && lastSpan > 0) {
                CutActivity.imageMatrix.postScale(span / lastSpan, span / lastSpan, midX, midY);
            }
            lastSpan = span;
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                // The finger that stays goes on moving the image from where it is.
                int stays = 1 - event.getActionIndex();
                lastX = event.getX(stays);
                lastY = event.getY(stays);
            }
        } else {
            lastSpan = 0;
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                CutActivity.imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            }
            lastX = event.getX();
            lastY = event.getY();
        }
        invalidate();
        return true;
    }

    // Keeps the bitmap only as far as its alpha, blurred by radius pixels, reaches: an alpha-only
    // copy is drawn through the paint's mask filter, which blurs it.
    public static void feather(Bitmap bitmap, float radius) {
        if (radius < 1) {
            return;
        }
        Bitmap alpha = bitmap.extractAlpha();
        Bitmap softAlpha = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint blurPaint = new Paint();
        blurPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        new Canvas(softAlpha).drawBitmap(alpha, 0, 0, blurPaint);
        Paint maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        new Canvas(bitmap).drawBitmap(softAlpha, 0, 0, maskPaint);
        alpha.recycle();
        softAlpha.recycle();
    }
}
