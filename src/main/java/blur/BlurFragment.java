/*
 * Runs the editor's brush-to-reveal tool. The mode comes from the arguments set by newInstance,
 * and the caller supplies the photo (and, for the mask mode, the mask) before the view is created,
 * because onCreateView builds the processed copy straight away. BrushView draws that copy, and
 * each touch paints the original's pixels into a transparent overlay through a bitmap shader.
 * Apply sends the copy with the overlay drawn on top to the callback at the photo's resolution.
 * The cancel button reports onClose(false), and exitBlur reports onClose(true).
 */
package blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import beauty.picshop.neon.horns.devil.photo.editor.R;
import imaging.BitmapCropper;
import neon.horns.devil.photo.editor.integration.home.pojo.StickerView;

/**
 * The editor's blur tool (the cut screen's feather panel is FeatherFragment). It shows a processed
 * copy of the photo, and where the user brushes the original photo shows through. The mode says
 * what the copy is: "blur" blurred, "colorSplash" grey, "effect" the mask bitmap it is given.
 */
public class BlurFragment extends Fragment {

    public interface Callback {
        void onApply(Bitmap bitmap);

        void onClose(boolean cancelled);
    }

    private Callback callback;
    private Bitmap bitmap;
    /**
     * Read only by processedCopy when the mode is neither "blur" nor "colorSplash", and then it
     * must be set.
     */
    private Bitmap maskBitmap;
    private StickerView sticker;
    private float offsetX, offsetY;
    private BrushView brushView;

    /**
     * The mode is kept in the arguments bundle, and processedCopy reads it each time a copy is
     * built.
     */
    public static BlurFragment newInstance(String mode) {
        BlurFragment fragment = new BlurFragment();
        Bundle args = new Bundle();
        args.putString("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setSticker(StickerView sticker) {
        this.sticker = sticker;
    }

    // Where the editor's photo view is shifted on screen.
    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setMaskBitmap(Bitmap maskBitmap) {
        this.maskBitmap = maskBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Once the view exists, a new photo rebuilds both images, which also replaces the overlay
        // and discards earlier strokes. Before that, the photo is only stored.
        if (brushView != null && bitmap != null) {
            brushView.setImages(bitmap, processedCopy());
        }
    }

    // Back: closes the tool without applying.
    public void exitBlur() {
        if (callback != null) {
            callback.onClose(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wfragment_blur, container, false);
        SeekBar sizeBar = view.findViewById(R.id.blur_brush_size);
        brushView = new BrushView(getContext());
        // Starts from the seek bar's current value so the brush and the bar agree before the first
        // drag.
        brushView.brushSize = sizeBar.getProgress();
        // Requires bitmap to be set already, because processedCopy reads its size.
        brushView.setImages(bitmap, processedCopy());
        ((FrameLayout) view.findViewById(R.id.blur_container)).addView(brushView);
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                brushView.brushSize = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        view.findViewById(R.id.button_apply_action).setOnClickListener(v -> {
            if (callback != null) {
                // getResult works at the photo's own size, not the size shown on screen.
                callback.onApply(brushView.getResult());
            }
        });
        view.findViewById(R.id.button_cancel_action).setOnClickListener(v -> {
            if (callback != null) {
                callback.onClose(false);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a setBitmap after the view is gone only stores the photo.
        brushView = null;
    }

    // The copy for this fragment's mode, at the photo's size.
    private Bitmap processedCopy() {
        // Any mode other than "blur" or "colorSplash", compared ignoring case, falls through to
        // the mask branch at the end.
        String mode = getArguments().getString("mode");
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (mode.equalsIgnoreCase("blur")) {
            // Blurred at a quarter of the size, so a wide blur stays quick, then drawn back full size.
            BlurParams params = new BlurParams();
            // A 1000x800 photo is blurred at 250x200. Radius 6 there spreads about 24 pixels once
            // scaled back. Math.max keeps sides under 4 pixels from becoming 0.
            params.width = Math.max(1, w / 4);
            params.height = Math.max(1, h / 4);
            params.radius = 6;
            return Bitmap.createScaledBitmap(BlurEffect.blur(getContext(), bitmap, params), w, h, true);
        }
        if (mode.equalsIgnoreCase("colorSplash")) {
            Bitmap grey = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 keeps brightness but removes colour, giving the grey copy.
            matrix.setSaturation(0);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            new Canvas(grey).drawBitmap(bitmap, 0, 0, paint);
            return grey;
        }
        // The mask is stretched to the photo's width and height, whatever its own aspect.
        return Bitmap.createScaledBitmap(maskBitmap, w, h, true);
    }

    /**
     * The copy with, over it, the original painted in along the brush strokes. The photo is fitted
     * to the view; the brush size is in screen pixels.
     */
    static class BrushView extends View {
        int brushSize;
        private Bitmap processed;
        /**
         * Same size as the original and transparent at first; strokes copy the original's pixels
         * into it at the same coordinates.
         */
        private Bitmap revealed;
        private Canvas revealCanvas;
        private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Matrix matrix = new Matrix();
        private final Matrix inverse = new Matrix();
        private float lastX, lastY;

        BrushView(Context context) {
            super(context);
            brushPaint.setStyle(Paint.Style.STROKE);
            brushPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        void setImages(Bitmap original, Bitmap processed) {
            this.processed = processed;
            revealed = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
            revealCanvas = new Canvas(revealed);
            // Because the overlay and the original share a size, the shader paints each pixel of
            // the original exactly where it lies; CLAMP only matters outside the photo's bounds.
            brushPaint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            fit();
            invalidate();
        }

        Bitmap getResult() {
            // Works on a copy, so the view's bitmaps stay as they are and painting can go on after
            // apply.
            Bitmap result = processed.copy(Bitmap.Config.ARGB_8888, true);
            new Canvas(result).drawBitmap(revealed, 0, 0, null);
            return result;
        }

        private void fit() {
            // Before layout the width is 0 and nothing is fitted; onSizeChanged calls this again
            // once the view has a size.
            if (getWidth() > 0 && processed != null) {
                matrix.set(BitmapCropper.computeFitMatrix(processed, getWidth(), getHeight()));
                // The inverse maps touch points from view coordinates back into photo pixels.
                matrix.invert(inverse);
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            fit();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Both layers use the same matrix, so strokes line up with the copy underneath.
            canvas.drawBitmap(processed, matrix, null);
            canvas.drawBitmap(revealed, matrix, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float[] point = {event.getX(), event.getY()};
            inverse.mapPoints(point);
            // On a down event the start point is the touch itself, so the first drawLine paints a
            // single round dot.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lastX = point[0];
                lastY = point[1];
            }
            // mapRadius turns the screen-pixel size into photo pixels. If the photo is shown at
            // half size, a brush size of 40 paints a stroke 80 pixels wide in the bitmap.
            brushPaint.setStrokeWidth(inverse.mapRadius(brushSize));
            revealCanvas.drawLine(lastX, lastY, point[0], point[1], brushPaint);
            lastX = point[0];
            lastY = point[1];
            invalidate();
            return true;
        }
    }
}
