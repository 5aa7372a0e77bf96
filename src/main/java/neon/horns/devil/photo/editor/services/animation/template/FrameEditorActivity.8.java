package neon.horns.devil.photo.editor.services.animation.template;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import callbacks.EditorCallback;
import app.effect.blur.BlurEffectFragment;
import imaging.BitmapTransformer;
import storage.BitmapDecoder;
import utils.BitmapRecycler;
import watermark.ActionHistory;
import java.util.ArrayList;
import java.util.List;
import neon.horns.devil.photo.editor.integration.home.pojo.StickerView;
import neon.horns.devil.photo.editor.messages.TextData;
import neon.horns.devil.photo.editor.messages.TextRenderer;
import neon.horns.devil.photo.editor.messages.RotationDetector;
import neon.horns.devil.photo.editor.messages.TextStickerView;
import neon.horns.devil.photo.editor.trailing.server.StickerData;

@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements EditorCallback {

    private static final int[] PRESET_VALUES;
    public Bitmap sourceBitmap;
    public Matrix imageMatrix;
    Bitmap frameBitmap;
    Bitmap originalBitmap;
    Bitmap alternateBitmap;
    Matrix maskMatrix;
    BlurEraserView frameView;
    Button[] toolButtons;
    int padding = 4;
    int fallbackScale = 5;
    int mode = 3;
    FragmentActivity activity = this;
    Context context = this;
    Matrix baseMatrix2;
    int alignMode = 2;
    Matrix baseMatrix = new Matrix();
    Matrix offsetMatrix = new Matrix();
    FrameLayout stickerContainer2;
    int currentTool;
    RelativeLayout overlayLayout;
    private LinearLayoutManager layoutManager;
    int viewHeight = 0;
    int viewWidth = 0;
    int rotationDegrees = -1;
    private boolean hasFrameOverlay;
    private int frameType;
    private String logTag = "Editor";
    private View headerView, footerView;
    private BlurEffectFragment adjustmentFragment;
    private ActionHistory brushFragment;
    private int selectedIndex;
    private List<String> frameNameList = new ArrayList<>();
    private boolean isLoadingPack = false;
    private int pendingIndex = -1;
    private boolean isBitmapReady = false;
    private float bottomOffset;

    public class BlurEraserView extends View {
        private float availableHeight;
        float lastTouchY;
        float offsetX;
        float offsetY;
        float boundsHeight;
        float boundsWidth;
        float frameScale;
        int maxWidth = 1280;
        RectF imageBounds = new RectF(), fitRect = new RectF(), imageBounds2 = new RectF();
        Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        float[] maskCenter = new float[2];
        RectF clipRect = new RectF();
        Paint blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        float[] imageCenterPoints = new float[2];
        PointF imageCenter = new PointF();
        Path clipPath = new Path();
        Path blurPath = new Path();
        boolean pointerDown = false;
        private RectF savedRect = new RectF();
        float currentAngle = 0;
        float maxScale = 4f;

        private class PanGestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                return super.onDoubleTap(event);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The scroll distances are previous minus current position, so they are negated to
                // move the image with the finger.
                imageMatrix.postTranslate(-distanceX, -distanceY);

                // The bounds are recomputed after every change so the stickers follow the image.
                refreshBounds();
                invalidate();
                return true;
            }
        }

        RotationDetector.RotationListener rotationListener = new RotationDetector.RotationListener() {
            @Override
            public void onRotate(RotationDetector detector) {

                final float newAngle = detector.getAngle();

                float shangleOf = angleOf(imageMatrix);
                // near a right angle the guide lines are shown instead of rotating further
                if (shangleOf == 0 || shangleOf == 90 || shangleOf == 180 || shangleOf == -180 || shangleOf == -90) {
                    if (Math.abs(currentAngle - newAngle) < maxScale) {
                        pointerDown = true;
                        return;
                    }
                }
                // shangleOf - currentAngle + newAngle is the angle the image is about to reach.
                // Each of the checks below compares it with a right angle, using a tolerance of
                // maxScale degrees (4 by default).
                if (Math.abs(shangleOf - currentAngle + newAngle) < maxScale) {
                    pointerDown = true;
                }
                if (Math.abs(90 - (shangleOf - currentAngle + newAngle)) < maxScale) {
                    pointerDown = true;
                }
                if (Math.abs(180 - (shangleOf - currentAngle + newAngle)) < maxScale) {
                    pointerDown = true;
                }
                if (Math.abs(-180 - (shangleOf - currentAngle + newAngle)) < maxScale) {
                    pointerDown = true;
                }
                if (Math.abs(-90 - (shangleOf - currentAngle + newAngle)) < maxScale) {
                    pointerDown = true;
                } else {
                    pointerDown = false;
                }

                PointF center = getCenterOfImage();

                // Only the change since the last callback is applied, about the image's current
                // on-screen centre, so the picture turns in place. Storing newAngle afterwards
                // makes the next callback relative to this one.
                imageMatrix.postRotate(currentAngle - newAngle, center.x, center.y);
                currentAngle = newAngle;

                invalidate();
            }
        };
        Paint brushPaint = new Paint();
        public int touchMode = 0;
        private int lastTouchMode = 0;
        private float pinchX = 0, pinchY = 0;
        private Matrix savedMatrix = new Matrix();
        Path outlinePath = new Path();
        Path horizontalGuide = new Path();
        float containerWidth;
        private ScaleGestureDetector scaleDetector;
        private GestureDetector gestureDetector;
        float imageWidth;
        float imageHeight;
        private RotationDetector rotationDetector;

        public BlurEraserView(Context context) {
            super(context);

            // SRC_IN keeps the photo only where the layer already has pixels. The mask
            // (originalBitmap) must therefore be drawn before the photo inside the same saved
            // layer.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            containerWidth = FrameEditorActivity.this.viewWidth;
            updateBounds();
            computeInitialMatrix();

            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
            gestureDetector = new GestureDetector(context, new PanGestureListener());

            imageWidth = FrameEditorActivity.this.sourceBitmap.getWidth();
            imageHeight = FrameEditorActivity.this.sourceBitmap.getHeight();
            rotationDetector = new RotationDetector(rotationListener);
            savedRect.set(0, 0, imageWidth, imageHeight);
            // The dash length is 1/40 of the view width and the stroke is a sixth of it. For
            // example, a 1080 px width gives 27 px dashes and gaps with a 4.5 px stroke. A width
            // of 0 falls back to 5 px dashes.
            float h = FrameEditorActivity.this.viewWidth / 40.0f;
            h = h > 0 ? h : 5.0f;
            float w = h / 6;
            w = w > 0 ? w : 5.0f;
            brushPaint.setStrokeWidth(w);
            brushPaint.setPathEffect(new DashPathEffect(new float[]{h, h}, 0));
            brushPaint.setStyle(Paint.Style.STROKE);
            resetGuides();
        }

        private void refreshBounds() {
            // imageBounds is the photo's on-screen rectangle, while fitRect keeps its unmapped
            // size.
            imageBounds.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            imageMatrix.mapRect(imageBounds);
            fitRect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());

            applyMatrixToStickers(getCombinedMatrix());
        }

        /**
         * Shared by on-screen drawing and both exports, so anything added here also appears in
         * saved images.
         */
        private void drawContent(Canvas canvas) {
            // A rotationDegrees of -1 selects the plain path: only the photo is drawn, with no
            // mask layer and no frame.
            if (rotationDegrees != -1) {
                clipRect.set(0, 0, viewWidth, viewHeight);

                if (originalBitmap != null && !originalBitmap.isRecycled()) {
                    // The separate layer makes SRC_IN combine only with the mask, not with
                    // whatever is already on the canvas. restoreToCount merges the result back,
                    // and the frame is then drawn on top of it.
                    int layer = canvas.saveLayer(clipRect, null, Canvas.ALL_SAVE_FLAG);

                    canvas.drawBitmap(originalBitmap, maskMatrix, blurPaint);

                    if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                        if (alternateBitmap != null && !alternateBitmap.isRecycled()) {

                            if (alignMode == 0 || alignMode == 2) {
                                canvas.drawBitmap(alternateBitmap, imageMatrix, maskPaint);
                            } else {
                                canvas.drawBitmap(sourceBitmap, imageMatrix, maskPaint);
                            }
                        } else {
                            canvas.drawBitmap(sourceBitmap, imageMatrix, maskPaint);
                        }
                    }

                    canvas.restoreToCount(layer);
                }

                if (frameBitmap != null && !frameBitmap.isRecycled()) {
                    canvas.drawBitmap(frameBitmap, baseMatrix2, bitmapPaint);
                }
            } else if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                if (alternateBitmap != null && !alternateBitmap.isRecycled()) {
                    if (alignMode == 0 || alignMode == 2) {
                        canvas.drawBitmap(alternateBitmap, imageMatrix, bitmapPaint);
                    } else {
                        canvas.drawBitmap(sourceBitmap, imageMatrix, bitmapPaint);
                    }
                } else {
                    canvas.drawBitmap(sourceBitmap, imageMatrix, bitmapPaint);
                }
            }

            if (pointerDown) {
                // The guides are transformed into separate paths so that outlinePath and
                // horizontalGuide stay in image space.
                outlinePath.transform(imageMatrix, clipPath);
                horizontalGuide.transform(imageMatrix, blurPath);
                canvas.drawPath(clipPath, brushPaint);
                canvas.drawPath(blurPath, brushPaint);
            }
        }

        /**
         * draw content, stickers, texts and watermark to a bitmap and save it
         */
        private Uri saveImage() {
            int size = BitmapRecycler.getMaxDimension(FrameEditorActivity.this.context, maxWidth);

            Bitmap bitmap;
            Canvas canvas;
            Matrix canvasMatrix;
            float distX, distY, scale;
            int scaledWidth;
            int targetWidth;
            int scaledHeight;
            int targetHeight;
            if (rotationDegrees == -1) {

                int originWidth = FrameEditorActivity.this.sourceBitmap.getWidth();
                int originHeight = FrameEditorActivity.this.sourceBitmap.getHeight();

                if (fitsWidth(FrameEditorActivity.this.sourceBitmap)) {
                    float ratio = containerWidth / (float) FrameEditorActivity.this.sourceBitmap.getWidth();

                    // When the image fills the container width, distX is its left edge and distY
                    // is its top edge, centred in viewHeight + bottomOffset. These must match
                    // where the image sits on screen, or the export is shifted.
                    distX = (int) ((FrameEditorActivity.this.viewWidth - boundsWidth) / 2.0f);
                    distY = (FrameEditorActivity.this.viewHeight + bottomOffset) / 2.0f - (FrameEditorActivity.this.sourceBitmap.getHeight() * ratio / 2.0f);
                    scaledWidth = (int) (originWidth * ratio);
                    scaledHeight = (int) (originHeight * ratio);

                } else {
                    // When the image is too tall to fit at full width, it is scaled to
                    // availableHeight and centred horizontally instead.
                    float ratio = availableHeight / (float) FrameEditorActivity.this.sourceBitmap.getHeight();
                    distX = FrameEditorActivity.this.viewWidth / 2.0f - (FrameEditorActivity.this.sourceBitmap.getWidth() * ratio / 2.0f);
                    distY = (FrameEditorActivity.this.viewHeight + bottomOffset) / 2.0f - (FrameEditorActivity.this.sourceBitmap.getHeight() * ratio / 2.0f);
                    scaledWidth = (int) (originWidth * ratio);
                    scaledHeight = (int) (originHeight * ratio);
                }

                // The longer side of the on-screen image is scaled to size. For example, a 720x540
                // image with size 1280 gives scale ≈1.778 and a 1280x960 bitmap.
                scale = size / (float) Math.max(scaledHeight, scaledWidth);
                targetWidth = (int) (scaledWidth * scale);
                targetHeight = (int) (scaledHeight * scale);

                // Bitmap.createBitmap rejects a zero width or height, so a product that truncates
                // to 0 falls back to the on-screen size.
                targetWidth = targetWidth > 0 ? targetWidth : scaledWidth;
                targetHeight = targetHeight > 0 ? targetHeight : scaledHeight;

                bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                canvasMatrix = new Matrix();
                canvasMatrix.reset();
                // Translate comes before scale, so the view point (distX, distY) becomes the
                // bitmap origin and everything after it is enlarged by scale. Swapping the two
                // calls would leave the offset unscaled.
                canvasMatrix.postTranslate(-distX, -distY);
                canvasMatrix.postScale(scale, scale);
                canvas.setMatrix(canvasMatrix);
            } else {
                // In frame mode the export origin is the frame's offset, and its size comes from
                // the frame bitmap rather than the photo.
                distX = offsetX;
                distY = offsetY;
                int originWidth = frameBitmap.getWidth();
                int originHeight = frameBitmap.getHeight();

                if (fitsWidth(frameBitmap)) {
                    float ratio = Math.min(boundsWidth / originWidth, boundsHeight / originHeight);
                    scaledWidth = (int) (originWidth * ratio);
                    scaledHeight = (int) (originHeight * ratio);
                } else {
                    scaledWidth = (int) (originWidth * frameScale);
                    scaledHeight = (int) (originHeight * frameScale);
                }

                scale = size / (float) Math.max(scaledHeight, scaledWidth);
                targetWidth = (int) (scaledWidth * scale);
                targetHeight = (int) (scaledHeight * scale);

                targetWidth = targetWidth > 0 ? targetWidth : scaledWidth;
                targetHeight = targetHeight > 0 ? targetHeight : scaledHeight;

                bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                canvasMatrix = new Matrix();
                canvasMatrix.reset();
                canvasMatrix.postTranslate(-distX, -distY);
                canvasMatrix.postScale(scale, scale);
                canvas.setMatrix(canvasMatrix);
            }

            // draw bitmap to canvas
            drawContent(canvas);
            canvas.save();

            // draw each sticker and text to canvas
            StickerData stickerData;
            StickerView stickerView;
            for (int i = 0; i < FrameEditorActivity.this.stickerContainer2.getChildCount(); i++) {
                Matrix stickerMatrix = new Matrix();

                View view = FrameEditorActivity.this.stickerContainer2.getChildAt(i);
                if (view instanceof StickerView) {

                    stickerView = (StickerView) view;
                    stickerData = stickerView.getStickerData();
                    stickerMatrix.set(stickerData.getCanvasMatrix());

                    // Each sticker gets a fresh copy of its on-screen matrix followed by the same
                    // export translate and scale. This keeps it in the same place relative to the
                    // image.
                    canvasMatrix = stickerMatrix;
                    canvasMatrix.postTranslate(-distX, -distY);
                    canvasMatrix.postScale(scale, scale);
                    canvas.setMatrix(canvasMatrix);

                    Bitmap savedStickerBitmap = stickerView.getSavedStickerBitmap();
                    if (savedStickerBitmap != null && !savedStickerBitmap.isRecycled()) {
                        canvas.drawBitmap(savedStickerBitmap, stickerData.xPos, stickerData.yPos, stickerView.paint);

                    }
                } else if (view instanceof TextStickerView) {
                    TextStickerView tv = (TextStickerView) view;
                    final TextData textData = tv.getTextData();
                    // In snap mode the matrix stays identity, so the text is drawn with only the
                    // export translate and scale.
                    if (!textData.getSnapMode()) {
                        stickerMatrix.set(textData.getCanvasMatrix());
                    }
                    canvasMatrix = stickerMatrix;
                    canvasMatrix.postTranslate(-distX, -distY);
                    canvasMatrix.postScale(scale, scale);
                    canvas.setMatrix(canvasMatrix);
                    TextRenderer.draw(canvas, textData, FrameEditorActivity.this.viewWidth);
                }
            }

            // This brings back the export matrix saved before the sticker loop, so the watermark
            // is not drawn with the last sticker's matrix.
            canvas.restore();
            if (brushFragment != null && !brushFragment.isWatermarkHidden()) {
                canvas.drawText(brushFragment.getWaterMarkText(), brushFragment.getWaterMarkPositionX(), brushFragment.getWaterMarkPositionY(), brushFragment.getWaterMarkTextPaint());
            }

            String timestamp = String.valueOf(System.currentTimeMillis());
            String fileName = timestamp + ".jpg";
            // Any translucency in the image or mask paint switches the output to PNG so the alpha
            // is kept; JPEG has no alpha channel.
            if (frameView.bitmapPaint.getAlpha() < 255 || frameView.blurPaint.getAlpha() < 255) {
                fileName = timestamp + ".png";
                isBitmapReady = true;
            }

            Uri uri = BitmapDecoder.saveBitmap(FrameEditorActivity.this, bitmap, fileName,
                    "/" + FrameEditorActivity.this.getString(beauty.picshop.neon.horns.devil.photo.editor.R.string.directory),
                    isBitmapReady);

            // The bitmap is recycled once it is saved, and only the returned Uri refers to the
            // result.
            bitmap.recycle();
            return uri;
        }

        /**
         * The guides are built in image coordinates and reach a fifth past each edge. For example,
         * on a 1000x800 image the vertical guide runs at x 500 from y -160 to 960. drawContent
         * maps them through imageMatrix so they follow pan and rotation.
         */
        private void resetGuides() {
            outlinePath.reset();
            horizontalGuide.reset();
            outlinePath.moveTo(imageWidth / 2, -imageHeight / 5);
            outlinePath.lineTo(imageWidth / 2, imageHeight * 6 / 5);

            horizontalGuide.moveTo(-imageWidth / 5, imageHeight / 2);
            horizontalGuide.lineTo(imageWidth * 6 / 5, imageHeight / 2);
        }

        /**
         * Returns the same PointF every call, overwritten each time, so a caller that keeps the
         * value must copy it.
         */
        PointF getCenterOfImage() {
            if (imageCenter == null) imageCenter = new PointF();
            if (imageCenterPoints == null) imageCenterPoints = new float[2];

            float dy = imageHeight / 2;
            float dx = imageWidth / 2;
            imageCenterPoints[0] = dx;
            imageCenterPoints[1] = dy;

            imageMatrix.mapPoints(imageCenterPoints);
            imageCenter.set(imageCenterPoints[0], imageCenterPoints[1]);
            return imageCenter;
        }

        /**
         * Requires originalBitmap and maskMatrix to be set, and returns a shared array that is
         * overwritten each call.
         */
        float[] getCenterOfMask() {
            maskCenter[0] = originalBitmap.getWidth() / 2.0f;
            maskCenter[1] = originalBitmap.getHeight() / 2.0f;
            maskMatrix.mapPoints(maskCenter);
            return maskCenter;
        }

        public float getOffsetX() {
            return offsetX;
        }

        public float getOffsetY() {
            return offsetY;
        }

        float angleOf(Matrix m) {
            float[] v = new float[9];
            m.getValues(v);

            // 57.29577951308232 is 180/π, converting the atan2 result from radians to degrees.
            // Rounding to whole degrees lets the exact checks against 0, ±90 and ±180 in the
            // rotation listener succeed. The result lies in -180..180, and a uniform scale cancels
            // out because both entries carry the same factor.
            return Math.round(Math.atan2(v[1], v[0]) * 57.29577951308232);
        }

        /**
         * detect image fits width of container or not
         */
        public boolean fitsWidth(Bitmap bitmap) {
            float scaleContainer = containerWidth / bitmap.getWidth();

            // The image fits the width when scaling it to the container width keeps its height
            // within availableHeight. For example, a 1080 container and a 2000x1500 bitmap give a
            // height of 810.
            return availableHeight >= bitmap.getHeight() * scaleContainer;
        }

        /**
         * savedMatrix starts as identity, so restoring before anything has been saved resets the
         * image transform.
         */
        public void restoreMatrix() {
            imageMatrix.set(savedMatrix);
            refreshBounds();
            invalidate();
        }

        void cropBitmap(final Matrix matrix) {
            // The matrix is applied while copying, with filtering, and the new bitmap takes the
            // size of the transformed bounds.
            Bitmap bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
            Bitmap finalBitmap = bitmap;
            applyCroppedBitmap(finalBitmap);
        }

        /**
         * Same layout as saveImage, but it returns the bitmap instead of writing it, and it draws
         * no text or watermark.
         */
        public Bitmap renderBitmap() {
            int size = BitmapRecycler.getMaxDimension(FrameEditorActivity.this.context, maxWidth);

            Bitmap bitmap;
            Canvas canvas;
            Matrix canvasMatrix;
            float distX, distY, scale;
            int scaledWidth;
            int targetWidth;
            int scaledHeight;
            int targetHeight;
            if (rotationDegrees == -1) {

                int originWidth = FrameEditorActivity.this.sourceBitmap.getWidth();
                int originHeight = FrameEditorActivity.this.sourceBitmap.getHeight();

                if (fitsWidth(FrameEditorActivity.this.sourceBitmap)) {
                    float ratio = containerWidth / (float) FrameEditorActivity.this.sourceBitmap.getWidth();

                    distX = (int) ((FrameEditorActivity.this.viewWidth - boundsWidth) / 2.0f);
                    distY = (FrameEditorActivity.this.viewHeight + bottomOffset) / 2.0f - (FrameEditorActivity.this.sourceBitmap.getHeight() * ratio / 2.0f);
                    scaledWidth = (int) (originWidth * ratio);
                    scaledHeight = (int) (originHeight * ratio);

                } else {
                    float ratio = availableHeight / (float) FrameEditorActivity.this.sourceBitmap.getHeight();
                    distX = FrameEditorActivity.this.viewWidth / 2.0f - (FrameEditorActivity.this.sourceBitmap.getWidth() * ratio / 2.0f);
                    distY = (FrameEditorActivity.this.viewHeight + bottomOffset) / 2.0f - (FrameEditorActivity.this.sourceBitmap.getHeight() * ratio / 2.0f);
                    scaledWidth = (int) (originWidth * ratio);
                    scaledHeight = (int) (originHeight * ratio);
                }

                scale = size / (float) Math.max(scaledHeight, scaledWidth);
                targetWidth = (int) (scaledWidth * scale);
                targetHeight = (int) (scaledHeight * scale);

                targetWidth = targetWidth > 0 ? targetWidth : scaledWidth;
                targetHeight = targetHeight > 0 ? targetHeight : scaledHeight;

                // The margin is 850 output pixels, which is 850 / scale in view units. For
                // example, with scale 2 and distX 30 the margin is 425 and distX becomes -395.
                // After the translate and scale, view x 30 lands at (30 + 395) * 2 = 850.
                if (FrameEditorActivity.this.frameType == -6) {
                    // this frame type gets an extra margin of 850 px on every side
                    targetWidth += 1700;
                    targetHeight += 1700;
                    bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                    float margin = 850 / scale;
                    distX = -(margin - distX);
                    distY = -(margin - distY);
                } else {
                    bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                }
                canvas = new Canvas(bitmap);
                canvasMatrix = new Matrix();
                canvasMatrix.reset();
                canvasMatrix.postTranslate(-distX, -distY);
                canvasMatrix.postScale(scale, scale);
                canvas.setMatrix(canvasMatrix);
            } else {
                distX = offsetX;
                distY = offsetY;
                int originWidth = frameBitmap.getWidth();
                int originHeight = frameBitmap.getHeight();

                if (fitsWidth(frameBitmap)) {
                    float ratio = Math.min(boundsWidth / originWidth, boundsHeight / originHeight);
                    scaledWidth = (int) (originWidth * ratio);
                    scaledHeight = (int) (originHeight * ratio);
                } else {
                    scaledWidth = (int) (originWidth * frameScale);
                    scaledHeight = (int) (originHeight * frameScale);
                }

                scale = size / (float) Math.max(scaledHeight, scaledWidth);
                targetWidth = (int) (scaledWidth * scale);
                targetHeight = (int) (scaledHeight * scale);

                targetWidth = targetWidth > 0 ? targetWidth : scaledWidth;
                targetHeight = targetHeight > 0 ? targetHeight : scaledHeight;

                // Same margin as the unframed branch: 850 output pixels added on each side,
                // shifting the origin by 850 / scale view units.
                if (FrameEditorActivity.this.frameType == -6) {
                    // this frame type gets an extra margin of 850 px on every side
                    targetWidth += 1700;
                    targetHeight += 1700;
                    bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                    float margin = 850 / scale;
                    distX = -(margin - distX);
                    distY = -(margin - distY);
                } else {
                    bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                }
                canvas = new Canvas(bitmap);
                canvasMatrix = new Matrix();
                canvasMatrix.reset();
                canvasMatrix.postTranslate(-distX, -distY);
                canvasMatrix.postScale(scale, scale);
                canvas.setMatrix(canvasMatrix);
            }

            // draw bitmap to canvas
            drawContent(canvas);
            canvas.save();

            // draw each sticker to canvas
            StickerData stickerData;
            StickerView stickerView;
            for (int i = 0; i < FrameEditorActivity.this.stickerContainer2.getChildCount(); i++) {
                Matrix stickerMatrix = new Matrix();

                View view = FrameEditorActivity.this.stickerContainer2.getChildAt(i);
                if (view instanceof StickerView) {

                    stickerView = (StickerView) view;
                    stickerData = stickerView.getStickerData();
                    stickerMatrix.set(stickerData.getCanvasMatrix());

                    canvasMatrix = stickerMatrix;
                    canvasMatrix.postTranslate(-distX, -distY);
                    canvasMatrix.postScale(scale, scale);
                    canvas.setMatrix(canvasMatrix);

                    Bitmap savedStickerBitmap = stickerView.getSavedStickerBitmap();
                    if (savedStickerBitmap != null && !savedStickerBitmap.isRecycled()) {
                        canvas.drawBitmap(savedStickerBitmap, stickerData.xPos, stickerData.yPos, stickerView.paint);
                    }
                }
            }

            canvas.restore();
            if (FrameEditorActivity.this.frameType == -6) {
                // For frame type -6 the transformed bitmap is returned instead of the one drawn
                // here.
                return BitmapTransformer.transform(bitmap);
            }
            return bitmap;
        }

    }

}
