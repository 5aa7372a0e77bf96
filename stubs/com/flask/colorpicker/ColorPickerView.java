/*
 * Draws and hit-tests its own dot wheel from density rings at full brightness; the library's view
 * also takes lightness and alpha values and draws through a renderer chosen by wheel type, none of
 * which this stub has.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the QuadFlask colour picker library (not served by any registry): a wheel of
 * colour dots, hue around the centre and saturation outwards, `density` rings from white at the
 * centre. A touch selects the nearest dot. Both wheel types draw the same dots.
 */
public class ColorPickerView extends View {

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int density = 10;
    private int selectedColor = Color.WHITE;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        markPaint.setColor(Color.BLACK);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setInitialColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    // Dot `k` of ring `ring`: its colour and centre (x, y, radius) in this view.
    private int dotColor(int ring, int k) {
        return Color.HSVToColor(new float[]{360f * k / dotsIn(ring), (float) ring / (density - 1), 1f});
    }

    private int dotsIn(int ring) {
        return ring == 0 ? 1 : ring * 6;
    }

    private float[] dotCenter(int ring, int k) {
        float step = Math.min(getWidth(), getHeight()) / 2f / density;
        double angle = 2 * Math.PI * k / dotsIn(ring);
        return new float[]{getWidth() / 2f + (float) Math.cos(angle) * ring * step,
                getHeight() / 2f + (float) Math.sin(angle) * ring * step, step / 2f};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int ring = 0; ring < density; ring++) {
            for (int k = 0; k < dotsIn(ring); k++) {
                float[] c = dotCenter(ring, k);
                paint.setColor(dotColor(ring, k));
                canvas.drawCircle(c[0], c[1], c[2], paint);
                if (dotColor(ring, k) == selectedColor) {
                    canvas.drawCircle(c[0], c[1], c[2], markPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float best = Float.MAX_VALUE;
        for (int ring = 0; ring < density; ring++) {
            for (int k = 0; k < dotsIn(ring); k++) {
                float[] c = dotCenter(ring, k);
                float d = (float) Math.hypot(event.getX() - c[0], event.getY() - c[1]);
                if (d < best) {
                    best = d;
                    selectedColor = dotColor(ring, k);
                }
            }
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            listener.onColorSelected(selectedColor);
        }
        invalidate();
        return true;
    }
}
