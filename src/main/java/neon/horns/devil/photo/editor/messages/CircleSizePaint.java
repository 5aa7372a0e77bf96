package neon.horns.devil.photo.editor.messages;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Preview of the brush while its sliders move: a circle of the brush size in the middle of the
 * view, its edge softened by (100 - hardness), at the brush alpha.
 */
public class CircleSizePaint extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean show;
    private int size = 50;
    private int hardness = 100;

    public CircleSizePaint(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        outline.setColor(Color.BLACK);
        outline.setStyle(Paint.Style.STROKE);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setShow(boolean show) {
        this.show = show;
        invalidate();
    }

    /** Diameter in pixels. */
    public void setSize(int size) {
        this.size = size;
        invalidate();
    }

    /** 0 to 100; below 100 the edge is soft. */
    public void setHardness(int hardness) {
        this.hardness = hardness;
        invalidate();
    }

    public void setAlphaPaint(int alpha) {
        paint.setAlpha(alpha);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!show || size <= 0) {
            return;
        }
        float radius = size / 2f;
        float soft = radius * (100 - hardness) / 100f;
        paint.setMaskFilter(soft >= 1 ? new BlurMaskFilter(soft, BlurMaskFilter.Blur.NORMAL) : null);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, outline);
    }
}
