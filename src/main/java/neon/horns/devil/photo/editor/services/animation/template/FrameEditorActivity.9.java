package neon.horns.devil.photo.editor.services.animation.template;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import blur.BlurEffect;
import blur.BlurParams;
import blurtool.BlurFragment;
import brush.BrushItem;
import callback.EditorCallback;
import com.photo.frame.collageFunction.helper.Parameter;
import com.photo.frame.collageFunction.textsticker.BaseData;
import app.effect.blur.BlurEffectFragment;
import history.ActionHistory;
import java.util.ArrayList;
import java.util.List;
import neon.horns.devil.photo.editor.integration.home.pojo.StickerView;
import neon.horns.devil.photo.editor.messages.BorderColorFragment;
import neon.horns.devil.photo.editor.messages.DeletableDecorateView;
import neon.horns.devil.photo.editor.messages.FilterEditFragment;
import neon.horns.devil.photo.editor.messages.RotationDetector;
import sticker.StickerPanel;

@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements EditorCallback {
    Bitmap alternateBitmap;
    RelativeLayout rootLayout;
    public Matrix imageMatrix;
    Matrix baseMatrix2;
    Matrix maskMatrix;
    BlurEraserView frameView;
    private Animation animationIn;
    private Animation animationOut;
    private LinearLayoutManager layoutManager;
    private Animation animationRight;
    private Animation animationLeft;
    StickerPanel popupHelper;
    Button[] buttons;
    FrameLayout stickerContainer2;
    float bottomInset;
    private StickerView activeSticker;
    private View headerView;
    private FilterEditFragment blendFragment;
    private View footerView;
    private int selectedIndex;
    private HorizontalScrollView footerScroll;
    private BlurFragment blurFragment;
    private ActionHistory brushFragment;
    BorderColorFragment borderFragment;
    private BlurEffectFragment adjustmentFragment;
    private float bottomOffset;
    Bitmap originalBitmap;
    private int headerHeight;
    Bitmap frameBitmap;
    private int frameType;
    public Bitmap sourceBitmap;
    private Parameter frameParameter;
    private String logTag = "Editor";
    int padding = 4;
    int columnCount = 5;
    int rowCount = 3;
    Context context = this;
    Matrix baseMatrix = new Matrix();
    Matrix offsetMatrix = new Matrix();
    int viewHeight = 0;
    int viewWidth = 0;
    int rotationDegrees = -1;
    private int alpha = 255;
    private boolean hasUnsavedChanges = false;
    private boolean firstLaunch = true;
    private List<BrushItem> frameItems2 = new ArrayList<>();
    private boolean frameVisible = false;
    private int pendingIndex = -1;
    private int activeStickerIndex = -1;
    private boolean isLoadingPack = false;

    /**
     * Custom view that lays out the source bitmap and frame, and turns touches into pan, pinch and
     * drag changes on imageMatrix. After each change, the stickers get the combined matrix so they
     * follow the image.
     */
    public class BlurEraserView extends View {
        private float availableHeight;
        private float scale1;
        private float scale3;
        private float scale2;
        float lastTouchX;
        float lastTouchY;
        float offsetX;
        float offsetY;
        float boundsHeight;
        float boundsWidth;
        float scale;
        int maxWidth = 1280;
        RectF imageBounds = new RectF();
        RectF fitRect = new RectF();
        private int activePointerId = -1;
        RectF imageBounds2 = new RectF();
        /**
         * Flag 3 is ANTI_ALIAS_FLAG (1) plus FILTER_BITMAP_FLAG (2), so scaled bitmaps are drawn
         * smoothed.
         */
        Paint bitmapPaint = new Paint(3);
        RectF clipRect = new RectF();
        boolean dragDisabled = true;
        Paint blurPaint = new Paint(3);
        Path clipPath = new Path();
        Path blurPath = new Path();
        boolean pointerDown = false;
        private RectF savedRect = new RectF();
        float currentAngle = 0.0F;
        float maxScale = 4.0F;
        Paint brushPaint = new Paint();
        // current blur radius
        public int bitmapSize = 0;
        private int rotation = 0;
        private float pinchX = 0.0F;
        private float pinchY = 0.0F;
        private Matrix savedMatrix = new Matrix();
        Path outlinePath = new Path();
        float containerWidth;
        private ScaleGestureDetector scaleDetector;
        private GestureDetector gestureDetector;
        float imageWidth;
        float imageHeight;
        private RotationDetector rotationDetector;

        BlurEraserView() {
            super(context);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
            gestureDetector = new GestureDetector(context, new PanGestureListener());
        }

        // Crops the source bitmap to the given rectangle, clamped to the image size.
        public void cropToBounds(int left, int top, int right, int bottom) {
            FrameEditorActivity activity = FrameEditorActivity.this;
            Bitmap previous = activity.sourceBitmap;
            float width = imageWidth;
            if (right > width) {
                right = (int) width;
            }
            float bottomF = bottom;
            float height = imageHeight;
            if (bottomF > height) {
                bottom = (int) height;
            }
            int cropWidth = right - left;
            if (cropWidth > 0) {
                int cropHeight = bottom - top;
                if (cropHeight > 0) {
                    activity.sourceBitmap = Bitmap.createBitmap(previous, left, top, cropWidth, cropHeight);
                    FrameEditorActivity activity1 = FrameEditorActivity.this;
                    activity1.alternateBitmap = activity1.sourceBitmap;
                    // The blend fragment is rebuilt from the cropped bitmap. Texture or overlay is
                    // reapplied only when one of them is selected, then the filter, then the
                    // adjustment only when activeStickerIndex is above 0.
                    if (activity1.blendFragment != null) {
                        blendFragment.setSourceBitmap(sourceBitmap);
                        if (frameParameter.selectedTextureIndex != 0
                                || frameParameter.selectedOverlayIndex != 0) {
                            blendFragment.applyTextureOverlay(frameParameter);
                        }
                        blendFragment.applyFilter(pendingIndex, frameParameter);
                        if (activeStickerIndex > 0) {
                            blendFragment.applyAdjustment(blendFragment.getAdjustmentType(), activeStickerIndex);
                            blendFragment.startRender();
                        }
                    }
                    FrameEditorActivity activity2 = FrameEditorActivity.this;
                    activity2.frameView.bitmapPaint.setAlpha(activity2.alpha);
                    // Bitmap.createBitmap can return the same object when the crop covers the
                    // whole bitmap. Recycling it then would destroy the bitmap now in use.
                    if (previous != sourceBitmap) {
                        previous.recycle();
                    }
                    imageHeight = sourceBitmap.getHeight();
                    float newWidth = imageWidth = sourceBitmap.getWidth();
                    // imageWidth, imageHeight and savedRect must hold the new size before
                    // setScaleMatrix(0) rebuilds the layout from them.
                    savedRect.set(0.0F, 0.0F, newWidth, imageHeight);
                    updateBounds();
                    resetGuides();
                    setScaleMatrix(0);
                }
            }
        }

        /**
         * Builds the layout matrices from the view size. Returns without change while sourceBitmap
         * is null.
         */
        public void computeInitialMatrix() {
            if (sourceBitmap == null) return;
            updateBounds();
            rotation = 0;
            containerWidth = viewWidth;

            float frameW;
            int frameHeight;
            if (originalBitmap == null) {
                frameW = sourceBitmap.getWidth();
                frameHeight = sourceBitmap.getHeight();
            } else {
                frameW = originalBitmap.getWidth();
                frameHeight = originalBitmap.getHeight();
            }
            float frameH = frameHeight;
            float bitmapW = sourceBitmap.getWidth();
            float bitmapH = sourceBitmap.getHeight();
            // Cover scale for the frame. For a 1000x1000 frame and a 500x250 bitmap, max(2, 4) = 4
            // gives 2000x1000, which fills the frame.
            float frameScale = Math.max(frameW / bitmapW, frameH / bitmapH);

            // While headerHeight is still 0, the header_height dimension is used in its place.
            float headerOffsetY = headerHeight == 0
                    ? getResources().getDimension(beauty.picshop.neon.horns.devil.photo.editor.R.dimen.header_height)
                    : headerHeight;
            availableHeight = viewHeight
                    - getResources().getDimension(beauty.picshop.neon.horns.devil.photo.editor.R.dimen.frame_editor_padding_bitmap)
                    - bottomOffset
                    - getResources().getDimension(beauty.picshop.neon.horns.devil.photo.editor.R.dimen.header_height)
                    - headerOffsetY;

            boolean fits;
            int widthForScale;
            int heightForScale;
            if (frameBitmap == null) {
                fits = fitsWidth(sourceBitmap);
                widthForScale = sourceBitmap.getWidth();
                heightForScale = sourceBitmap.getHeight();
            } else {
                fits = fitsWidth(frameBitmap);
                widthForScale = frameBitmap.getWidth();
                heightForScale = frameBitmap.getHeight();
            }

            // Fit by width when the bitmap fits, otherwise by the available height and center
            // horizontally. updateBounds() has just set boundsWidth to viewWidth, so offsetX is 0
            // in the width case.
            if (fits) {
                scale = containerWidth / widthForScale;
                offsetX = (int) ((viewWidth - boundsWidth) / 2.0F);
            } else {
                float layoutScale = scale = availableHeight / heightForScale;
                offsetX = viewWidth / 2.0F - widthForScale * layoutScale / 2.0F;
            }
            // Centers on (viewHeight + bottomOffset) / 2 rather than on the view's own middle.
            offsetY = (viewHeight + bottomOffset) / 2.0F - heightForScale * scale / 2.0F;

            // With no rotation set (-1), imageMatrix fits sourceBitmap by itself. scale2 and
            // scale3 hold its x and y translation, not scales.
            if (rotationDegrees == -1) {
                if (imageMatrix == null) imageMatrix = new Matrix();
                imageMatrix.reset();
                if (fitsWidth(sourceBitmap)) {
                    scale1 = containerWidth / sourceBitmap.getWidth();
                    scale2 = (int) ((viewWidth - boundsWidth) / 2.0F);
                } else {
                    scale1 = availableHeight / sourceBitmap.getHeight();
                    scale2 = viewWidth / 2.0F - sourceBitmap.getWidth() * scale1 / 2.0F;
                }
                float centerY = (viewHeight + bottomOffset) / 2.0F;
                float sourceH = sourceBitmap.getHeight();
                float sourceScale = scale1;
                scale3 = centerY - sourceH * sourceScale / 2.0F;
                imageMatrix.postScale(sourceScale, sourceScale);
                imageMatrix.postTranslate(scale2, scale3);
            } else {
                if (imageMatrix == null) imageMatrix = new Matrix();
                scale1 = scale;
                imageMatrix.reset();
                // Otherwise imageMatrix starts from the frame cover scale. The layout scale and
                // offsets are post-applied below, so the cover scale is applied first.
                imageMatrix.postScale(frameScale, frameScale);
            }

            // Half the overflow past the frame, used to center the covering bitmap. In the example
            // above, dx = -(2000 - 1000) / 2 = -500 and dy = 0.
            float dx = -(bitmapW * frameScale - frameW) / 2.0F;
            float dy = -(frameScale * bitmapH - frameH) / 2.0F;

            baseMatrix2 = new Matrix();
            baseMatrix2.reset();
            baseMatrix2.postScale(scale, scale);
            baseMatrix2.postTranslate(offsetX, offsetY);

            maskMatrix = new Matrix();
            maskMatrix.reset();
            maskMatrix.postScale(scale, scale);
            if (rotationDegrees != -1) {
                imageMatrix.postScale(scale, scale);
            }
            float translateX = offsetX;
            float translateY = offsetY;
            maskMatrix.postTranslate(translateX, translateY);

            // imageBounds2 is the screen area of originalBitmap and serves as the drag hit area.
            // This branch requires originalBitmap to be non-null.
            if (rotationDegrees != -1) {
                imageMatrix.postTranslate(translateX + dx, translateY + dy);
                imageBounds2.set(0.0F, 0.0F, originalBitmap.getWidth(), originalBitmap.getHeight());
                maskMatrix.mapRect(imageBounds2);
            }

            applyMatrixToStickers(getCombinedMatrix());
        }

        @Override
        public void onDraw(Canvas canvas) {
            drawContent(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Both detectors see every event before any early return.
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);

            // In this mode every event is consumed, and a two-finger event only records the pinch
            // midpoint that onScale uses as its pivot.
            if (hasUnsavedChanges && firstLaunch) {
                if (event.getPointerCount() == 2) {
                    pinchX = (event.getX(0) + event.getX(1)) / 2f;
                    pinchY = (event.getY(0) + event.getY(1)) / 2f;
                    return true;
                }
                return true;
            }

            rotationDetector.handleTouch(event);
            int action = event.getAction();

            // Without a rotation set, dragging is not handled and the event is not consumed.
            if (rotationDegrees == -1) return false;

            switch (action & 255) {
                case 0: { // ACTION_DOWN
                    float x = event.getX();
                    float y = event.getY();
                    lastTouchX = x;
                    lastTouchY = y;
                    activePointerId = event.getPointerId(0);
                    // A drag starts only when the finger lands inside imageBounds2. Otherwise
                    // later moves are ignored until the next down.
                    if (x >= imageBounds2.left && x <= imageBounds2.right
                            && y >= imageBounds2.top && y <= imageBounds2.bottom) {
                        dragDisabled = false;
                    } else {
                        dragDisabled = true;
                    }
                    break;
                }
                case 1: // ACTION_UP
                case 3: // ACTION_CANCEL
                    activePointerId = -1;
                    pointerDown = false;
                    break;

                case 2: { // ACTION_MOVE
                    if (dragDisabled) return false;
                    int idx = event.findPointerIndex(activePointerId);
                    float x = event.getX(idx);
                    float y = event.getY(idx);
                    float dx = x - lastTouchX;
                    float dy = y - lastTouchY;
                    imageMatrix.postTranslate(dx, dy);
                    refreshBounds();
                    lastTouchX = x;
                    lastTouchY = y;
                    invalidate();
                    break;
                }

                case 6: { // ACTION_POINTER_UP
                    currentAngle = 0.0f;
                    pointerDown = false;
                    // Masks out the pointer index. For action 0x0106, the index is 1.
                    int pointerIdx = (action & 65280) >> 8;
                    if (event.getPointerId(pointerIdx) == activePointerId) {
                        // Hands tracking to the other of the first two pointers so the drag
                        // continues without a jump.
                        int newIdx = pointerIdx == 0 ? 1 : 0;
                        lastTouchX = event.getX(newIdx);
                        lastTouchY = event.getY(newIdx);
                        activePointerId = event.getPointerId(newIdx);
                    }
                    break;
                }
            }

            applyMatrixToStickers(getCombinedMatrix());
            postInvalidate();
            return true;
        }

        /**
         * Cover-fits the image into the bounds, offset by offsetX and offsetY. For 1080x1600
         * bounds and a 2000x1000 image, s = max(0.54, 1.6) = 1.6, giving 3200x1600 and dx =
         * offsetX - 1060.
         */
        void fitMatrix(Matrix matrix, float imgW, float imgH) {
            matrix.reset();
            float s = Math.max(boundsWidth / imgW, boundsHeight / imgH);
            float dx = offsetX + (boundsWidth - imgW * s) / 2.0f;
            float dy = offsetY + (boundsHeight - imgH * s) / 2.0f;
            matrix.postScale(s, s);
            matrix.postTranslate(dx, dy);
        }

        public void saveMatrix() {
            savedMatrix.set(imageMatrix);
        }

        void updateBounds() {
            boundsWidth = viewWidth;
            // The usable height leaves out bottomInset.
            boundsHeight = viewHeight - bottomInset;
            resetGuides();
        }

        /**
         * Negative radii become 0. The blur is recomputed only when the radius differs from the
         * last one, so repeated calls with the same value do no work.
         */
        public void setBlurBitmap(int radius) {
            if (radius < 0) radius = 0;
            if (bitmapSize != radius) {
                BlurParams params = new BlurParams();
                params.width = sourceBitmap.getWidth();
                params.height = sourceBitmap.getHeight();
                params.radius = radius;
                alternateBitmap = BlurEffect.blur(context, sourceBitmap, params);
                bitmapSize = radius;
                postInvalidate();
            }
        }

        /**
         * Clears the blurred copy so the new bitmap is shown unblurred. Requires blendFragment to
         * be set.
         */
        public void setBlurEraserBitmap(Bitmap bmp) {
            alternateBitmap = null;
            sourceBitmap = bmp;
            blendFragment.setSourceBitmap(sourceBitmap);

            imageHeight = sourceBitmap.getHeight();
            imageWidth = sourceBitmap.getWidth();
            setScaleMatrix(0);
        }

        public void setBrushesBitmap(Bitmap bmp) {
            sourceBitmap = bmp;
            blendFragment.setSourceBitmap(sourceBitmap);
            blendFragment.startRender();

            imageHeight = sourceBitmap.getHeight();
            imageWidth = sourceBitmap.getWidth();
            setScaleMatrix(0);
        }

        public void setDispersionBitmap(Bitmap bmp) {
            sourceBitmap = bmp;
            blendFragment.setSourceBitmap(sourceBitmap);
            blendFragment.startRender();

            imageHeight = sourceBitmap.getHeight();
            imageWidth = sourceBitmap.getWidth();
            setScaleMatrix(0);
        }

        // mode: 0 reset, 1 fit, 2 rotate right, 3 rotate left, 4 mirror horizontally, 5 mirror vertically
        public void setScaleMatrix(int mode) {
            getCenterOfImage();
            Matrix matrix3 = new Matrix();

            if (mode == 0) {
                // Undoes the sticker's accumulated rotation before computeInitialMatrix resets
                // rotation to 0.
                if (FrameEditorActivity.this.activeSticker != null) {
                    FrameEditorActivity.this.activeSticker.rotateBy(-rotation);
                }
                computeInitialMatrix();
                brushFragment.refresh();
            } else if (mode == 1) {
                // Uses originalBitmap's size, so it must be non-null for mode 1.
                fitMatrix(imageMatrix, originalBitmap.getWidth(), originalBitmap.getHeight());
            } else if (mode == 3) {
                rotation -= 90;
                // Rotates about the bitmap center. The sticker turns by the opposite sign.
                matrix3.postRotate(-90.0f, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
                cropBitmap(matrix3);
                if (FrameEditorActivity.this.activeSticker != null) {
                    FrameEditorActivity.this.activeSticker.rotateBy(90.0f);
                }
            } else if (mode == 2) {
                rotation += 90;
                matrix3.postRotate(90.0f, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
                cropBitmap(matrix3);
                if (FrameEditorActivity.this.activeSticker != null) {
                    FrameEditorActivity.this.activeSticker.rotateBy(-90.0f);
                }
            } else if (mode == 4) {
                matrix3.postScale(-1.0f, 1.0f, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
                cropBitmap(matrix3);
                if (FrameEditorActivity.this.activeSticker != null) {
                    FrameEditorActivity.this.activeSticker.mirror();
                }
            } else if (mode == 5) {
                matrix3.postScale(1.0f, -1.0f, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
                cropBitmap(matrix3);
                if (FrameEditorActivity.this.activeSticker != null) {
                    FrameEditorActivity.this.activeSticker.mirror();
                }
            }
            // Any other mode value only reapplies the sticker matrix and redraws.
            applyMatrixToStickers(getCombinedMatrix());
            postInvalidate();
        }

        void applyParameter(Parameter param) {
            // Stores a new Parameter built from param, not param itself.
            frameParameter = new Parameter(param);
        }

        private class PanGestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Scroll distances are last minus current position, so they are negated to move
                // the image with the finger.
                imageMatrix.postTranslate(-dx, -dy);
                refreshBounds();
                invalidate();
                return true;
            }
        }

        private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float sc = detector.getScaleFactor();

                // In this mode the pivot is the recorded pinch midpoint and the factor is not
                // clamped.
                if (hasUnsavedChanges && firstLaunch) {
                    imageMatrix.postScale(sc, sc, pinchX, pinchY);
                    refreshBounds();
                    invalidate();
                    return true;
                }

                if (detector.isInProgress()) {
                    float[] center = getCenterOfMask();
                    // Limits each event's factor to 0.1 to 5 around the mask center. The total
                    // zoom is not bounded here.
                    sc = Math.max(0.1f, Math.min(sc, 5.0f));
                    imageMatrix.postScale(sc, sc, center[0], center[1]);
                } else {
                    float[] center2 = getCenterOfMask();
                    sc = Math.max(0.1f, Math.min(sc, 5.0f));
                    imageMatrix.postScale(sc, sc, center2[0], center2[1]);
                }
                refreshBounds();
                invalidate();
                return true;
            }
        }
    }

    /**
     * Gives each added decorate view a touch-up listener that stores the current combined matrix
     * in its data.
     */
    class ChildDecorationListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            if (child instanceof DeletableDecorateView) {
                ((DeletableDecorateView) child).setOnDecorateViewTouchUp(new DeletableDecorateView.OnDecorateTouchUpListener() {
                    @Override
                    public void onTouchUp(BaseData data) {
                        data.setImageSaveMatrix(getCombinedMatrix());
                    }
                });
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }
}
