package cutoutview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The motion tool's canvas, one view pixel per bitmap pixel. A first stroke draws a lasso around
 * the subject; once it is closed, a drag moves the cut-out and imageCount copies of it are spread
 * along the way from where it was cut to where it is now, fading towards the start.
 */
public class CutoutView extends View {

    public interface CutoutCallback {
        void showEraserControls();
    }

    private final Bitmap bitmap;
    private final CutoutCallback callback;
    private final ArrayList<Point> points = new ArrayList<>();
    private final Path lassoPath = new Path();
    private final Paint lassoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint copyPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private Bitmap croppedBitmap;
    private Rect bounds;
    private int imageCount = 5;
    private float moveX, moveY;
    private float lastX, lastY;

    public CutoutView(Context context, Bitmap bitmap, CutoutCallback callback) {
        super(context);
        this.bitmap = bitmap;
        this.callback = callback;
        lassoPaint.setStyle(Paint.Style.STROKE);
        lassoPaint.setStrokeWidth(4);
        lassoPaint.setColor(Color.WHITE);
    }

    public void setImageCount(int count) {
        imageCount = count;
        invalidate();
    }

    public Bitmap getCroppedBitmap() {
        return croppedBitmap;
    }

    public void setCroppedBitmap(Bitmap croppedBitmap) {
        this.croppedBitmap = croppedBitmap;
        invalidate();
    }

    // The lasso in bitmap pixels.
    public List<Point> getPointsList() {
        return points;
    }

    public ArrayList<Point> getListPoint() {
        return points;
    }

    public int getBoundLeft() {
        return bounds.left;
    }

    public int getBoundTop() {
        return bounds.top;
    }

    public boolean hasSelection() {
        return croppedBitmap != null;
    }

    public void reset() {
        points.clear();
        lassoPath.reset();
        croppedBitmap = null;
        bounds = null;
        moveX = moveY = 0;
        invalidate();
    }

    // The photo with the trail of copies, at the bitmap's size.
    public Bitmap createResultBitmap() {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        drawTrail(new Canvas(result));
        return result;
    }

    // Copy i of n sits i/n of the way along the move, with alpha i/n: the last one is the cut-out.
    private void drawTrail(Canvas canvas) {
        for (int i = 1; i <= imageCount; i++) {
            copyPaint.setAlpha(255 * i / imageCount);
            canvas.drawBitmap(croppedBitmap, bounds.left + moveX * i / imageCount, bounds.top + moveY * i / imageCount, copyPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (croppedBitmap != null) {
            drawTrail(canvas);
        } else {
            canvas.drawPath(lassoPath, lassoPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (croppedBitmap != null) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                moveX += x - lastX;
                moveY += y - lastY;
                invalidate();
            }
            lastX = x;
            lastY = y;
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                points.clear();
                lassoPath.reset();
                lassoPath.moveTo(x, y);
                points.add(new Point((int) x, (int) y));
                break;
            case MotionEvent.ACTION_MOVE:
                lassoPath.lineTo(x, y);
                points.add(new Point((int) x, (int) y));
                break;
            case MotionEvent.ACTION_UP:
                lassoPath.close();
                cutSelection();
                break;
        }
        invalidate();
        return true;
    }

    // Keeps the lasso's part of the photo, transparent outside the lasso, cropped to its bounds.
    private void cutSelection() {
        RectF area = new RectF();
        lassoPath.computeBounds(area, true);
        Rect rect = new Rect();
        area.roundOut(rect);
        if (points.size() < 3 || !rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || rect.isEmpty()) {
            reset();
            return;
        }
        bounds = rect;
        croppedBitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(croppedBitmap);
        canvas.translate(-rect.left, -rect.top);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(lassoPath, fill);
        fill.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, fill);
        callback.showEraserControls();
    }
}
