package history;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.fragment.app.FragmentActivity;

import beauty.picshop.neon.horns.devil.photo.editor.R;

/**
 * The watermark over the photo: the app's name at the photo's lower right corner, which the user
 * can drag. The photo lies at (offsetX, offsetY) in this view, drawn at scale. A tap on the
 * watermark calls the listener. The export draws the same text, position and paint.
 */
public class ActionHistory extends View {

    public interface OnWatermarkClickListener {
        void onClick();
    }

    private Bitmap bitmap;
    private float offsetX;
    private float offsetY;
    private float scale;
    // Once done, the dashed frame around the watermark is no longer drawn.
    private boolean done;
    private boolean active = true;
    private boolean hidden;
    private OnWatermarkClickListener listener;

    private String text;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float positionX;
    private float positionY;

    private float lastX;
    private float lastY;
    private float moved;
    private boolean dragging;

    public ActionHistory(FragmentActivity activity, Bitmap bitmap, float offsetX, float offsetY, float scale, boolean done, OnWatermarkClickListener listener) {
        super(activity);
        this.bitmap = bitmap;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scale = scale;
        this.done = done;
        this.listener = listener;
        text = activity.getString(R.string.app_name);
        textPaint.setColor(Color.WHITE);
        textPaint.setShadowLayer(2, 1, 1, Color.BLACK);
        // A twelfth of the shown photo's width, at least 12 px.
        textPaint.setTextSize(Math.max(12, bitmap.getWidth() * scale / 12));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setPathEffect(new DashPathEffect(new float[]{8, 6}, 0));
        placeAtCorner();
    }

    private void placeAtCorner() {
        float margin = textPaint.getTextSize() / 2;
        positionX = offsetX + bitmap.getWidth() * scale - textPaint.measureText(text) - margin;
        positionY = offsetY + bitmap.getHeight() * scale - margin;
    }

    private RectF getBounds() {
        Rect rect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), rect);
        RectF bounds = new RectF(rect);
        bounds.offset(positionX, positionY);
        bounds.inset(-8, -8);
        return bounds;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hidden) {
            return;
        }
        canvas.drawText(text, positionX, positionY, textPaint);
        if (!done) {
            canvas.drawRect(getBounds(), framePaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!active || hidden) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touches beside the watermark go on to the views below.
                if (!getBounds().contains(event.getX(), event.getY())) {
                    return false;
                }
                dragging = true;
                moved = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    positionX += event.getX() - lastX;
                    positionY += event.getY() - lastY;
                    moved += Math.abs(event.getX() - lastX) + Math.abs(event.getY() - lastY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging && moved < ViewConfiguration.get(getContext()).getScaledTouchSlop() && listener != null) {
                    listener.onClick();
                }
                dragging = false;
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return dragging || event.getActionMasked() == MotionEvent.ACTION_UP;
    }

    public boolean isDone() {
        return done;
    }

    public void finish() {
        done = true;
        invalidate();
    }

    // An inactive watermark ignores touches.
    public void setActive(boolean active) {
        this.active = active;
    }

    // Shows the watermark again; without keepPosition it goes back to the photo's corner.
    public void refresh(boolean keepPosition) {
        hidden = false;
        if (!keepPosition) {
            placeAtCorner();
        }
        invalidate();
    }

    // Removes the watermark from the photo and from the export.
    public void clear() {
        hidden = true;
        invalidate();
    }

    public boolean isWatermarkHidden() {
        return hidden;
    }

    public String getWaterMarkText() {
        return text;
    }

    public float getWaterMarkPositionX() {
        return positionX;
    }

    public float getWaterMarkPositionY() {
        return positionY;
    }

    public Paint getWaterMarkTextPaint() {
        return textPaint;
    }
}
