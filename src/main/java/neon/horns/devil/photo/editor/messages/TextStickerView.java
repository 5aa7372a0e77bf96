/*
 * Draws its TextData through TextRenderer under the data's canvas matrix, and maps touches back
 * through the inverse of that matrix to test hits against the same box. A drag writes its
 * translation straight into textData.canvasMatrix, so the move is kept in the data that gets saved
 * and exported. Selection changes only whether the white frame is drawn.
 */
package neon.horns.devil.photo.editor.messages;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.photo.frame.collageFunction.textsticker.BaseData;
import com.photo.frame.collageFunction.textsticker.MyMatrix;

/**
 * Shows one TextData at its canvas matrix. A drag moves it; a tap without a drag clicks it (the
 * text renderer then opens it in the editor).
 */
public class TextStickerView extends DeletableDecorateView {

    public interface StickerListener {
        void onSelected(DeletableDecorateView view);

        void onDataChanged(BaseData data);
    }

    private TextData textData;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * selected controls the frame; moved tells a drag from a tap once the finger lifts.
     */
    private boolean selected;
    private boolean moved;
    /**
     * The last touch position that was applied; each move delta is measured from here.
     */
    private float lastX, lastY;

    public TextStickerView(Context context, TextData textData) {
        super(context);
        this.textData = textData;
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
    }

    public TextData getTextData() {
        return textData;
    }

    public void setTextData(TextData textData) {
        this.textData = textData;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.concat(textData.getCanvasMatrix());
        // getWidth is passed as the wrap width, the same value getBounds uses, so the frame fits
        // the drawn text.
        TextRenderer.draw(canvas, textData, getWidth());
        if (selected) {
            // The frame is drawn inside the same matrix, so it turns and scales with the text.
            canvas.drawRect(getBounds(), framePaint);
        }
        canvas.restore();
    }

    private RectF getBounds() {
        return TextRenderer.bounds(textData, getWidth());
    }

    @Override
    public boolean containsPoint(float x, float y) {
        Matrix inverse = new Matrix();
        // If the matrix cannot be inverted, inverse stays the identity. For example, with a matrix
        // that translates by (50, 20), a touch at (60, 30) maps to (10, 20) and is then tested
        // against the text's bounds.
        textData.getCanvasMatrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return getBounds().contains(point[0], point[1]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!containsPoint(x, y)) {
                    // A touch outside the text is not consumed, so the rest of that gesture is not
                    // delivered to this view.
                    return false;
                }
                moved = false;
                lastX = x;
                lastY = y;
                setDecorateViewSelected(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Jitter within 4 px is ignored. Because lastX and lastY do not change until the
                // drag starts, a finger that first moves 3 px and then 5 px applies the whole 5 px
                // at once; after that, every move applies.
                if (Math.hypot(x - lastX, y - lastY) > 4 || moved) {
                    moved = true;
                    // postTranslate moves the text in view coordinates, after any rotation or
                    // scale already in the matrix.
                    textData.canvasMatrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (touchUpListener != null) {
                    // Called on every lift, whether the gesture was a drag or a tap.
                    touchUpListener.onTouchUp(textData);
                }
                if (!moved) {
                    // Only a tap clicks, which in TextRenderer opens the editor.
                    performClick();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public BaseData getData() {
        return textData;
    }

    @Override
    public void setMatrix(MyMatrix matrix) {
        // The values are copied into the data's own matrix, and the passed object is not kept.
        textData.canvasMatrix.set(matrix);
        invalidate();
    }

    @Override
    public void setDecorateViewSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    @Override
    public void clearSelection() {
        setDecorateViewSelected(false);
    }

    public boolean isTextSelected() {
        return selected;
    }
}
