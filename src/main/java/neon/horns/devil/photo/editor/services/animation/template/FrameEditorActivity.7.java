package neon.horns.devil.photo.editor.services.animation.template;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import beauty.picshop.neon.horns.devil.photo.editor.R;
import app.brush.BrushFragment;
import callback.EditorCallback;
import com.photo.frame.async.MyAsyncTask;
import com.photo.frame.collageFunction.helper.Parameter;
import com.safedk.android.utils.Logger;
import app.crop.CropFragment;
import app.cutout.view.QuadCropView;
import effect.BlurEffect;
import eraser.EraserController;
import gpufilter.BlendFilter;
import gpufilter.GpuImageFilter;
import item.BrushItem;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import neon.horns.devil.photo.editor.integration.home.pojo.StickerView;
import neon.horns.devil.photo.editor.messages.FilterEditFragment;
import neon.horns.devil.photo.editor.messages.FilterFragment;
import neon.horns.devil.photo.editor.messages.OverlayEditorFragment;
import neon.horns.devil.photo.editor.messages.TextRenderer;
import neon.horns.devil.photo.editor.popup.ShopActivity;
import overlay.OverlayFragment;
import processing.BlurFilter;
import progress.ProgressListener;
import shop.ShopFragment;
import sticker.StickerPanel;

@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements EditorCallback {

    /**
     * padding, fallbackScale and mode also act as SaveImageTask action codes: 4 saves and
     * finishes, 5 shares, 3 hands the URI to showAdThenLoad.
     */
    int padding = 4;
    int fallbackScale = 5;
    int mode = 3;
    Context context = this;
    Button[] toolButtons;
    int cropMode = 2;
    FrameLayout stickerContainer2;
    FrameLayout overlayContainer;
    private LinearLayout mainPanel;
    LinearLayout bottomPanel;
    LinearLayout optionsLayout;
    ImageButton backButton;
    Bitmap originalBitmap;
    Bitmap frameBitmap;
    public Bitmap sourceBitmap;
    Bitmap alternateBitmap;
    int currentTool;
    FragmentActivity activity = this;
    StickerPanel popupHelper;
    TextRenderer textRenderer;
    boolean needsGpuInit = true;

    private StickerView selectedSticker;

    private TextView titleText;
    private View footerView;
    private View backgroundButton;
    private ShopFragment frameDataHelper;
    BlurEraserView frameView;
    private RelativeLayout focalZoomPanel;
    private RelativeLayout motionBlurPanel;

    private SeekBar focalZoomHorizontalBar;
    private SeekBar focalZoomVerticalBar;
    private SeekBar motionBlurDistanceBar;
    private SeekBar motionBlurAngleBar;

    private boolean hasBlur;
    private boolean blurEnabled;

    GPUImage blurGpuImage;
    private Bitmap cachedBitmap;
    private Bitmap colorBitmap;
    private boolean isEraserMode = false;
    private boolean blurApplied = false;
    private boolean firstLaunch = true;

    private QuadCropView drawPanel;
    private StickerView activeSticker;
    private CropFragment cropFragment;
    private FilterFragment frameFragment;
    private FilterEditFragment blendFragment;
    int pipFragmentContainerId = R.id.pip_text_view_fragment_container;
    private OverlayEditorFragment effectPanel;
    private OverlayFragment frameLoader;
    private Parameter frameParameter;
    private EraserController eraserController;
    private SeekBar sizeSeekBar;

    private LinearLayoutManager colorLayoutManager;
    BrushFragment blendFragment2;

    private List<BrushItem> packFrameItems = new ArrayList<>();
    private List<BrushItem> pipStickers = new ArrayList<>();
    private MyAsyncTask loadTask;
    private int selectedIndex;
    private int pendingIndex = -1;
    private ProgressListener colorPickerHelper;
    private int frameType;
    private boolean eraserActive = false;
    private boolean isLocked = false;
    private ArrayList<View> overlayViews = new ArrayList<>();
    private int activeStickerIndex = -1;
    private float blurAlpha = .4f;
    private boolean isBitmapReady = false;

    // Maps a 0..100 progress onto the range [min, max]
    public float interpolateValue(int progress, float min, float max) {
        // Worked example: progress 50 with min 0 and max 10 gives 5. Nothing is clamped, so a
        // progress outside 0..100 extrapolates past the range.
        return (max - min) * (float)progress / 100.0F + min;
    }

    public class BlurEraserView extends View{
        float scale;
        float offsetX, offsetY;
        float currentAngle = 0;

        float imageCenter[] = new float[2];
        float lastTouchX, lastTouchY;
        float boundsWidth, boundsHeight;
        private int activePointerId = -1;

        RectF sourceRect = new RectF();
        RectF destRect = new RectF();

        float[] transCenter = new float[2];

        RectF fitRect = new RectF();
        Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        int maxWidth = 1280;
        RectF borderRect = new RectF();
        boolean dragDisabled = true;
        Paint blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        PointF tempCenter = new PointF();
        Path eraserPath = new Path();
        Path blurPath = new Path();
        float maxScale = 4f;
        private float centerOffsetX;
        private float centerOffsetY;
        private float scaledTranslateX;
        private float scaledTranslateY;
        boolean pointerDown = false;
        private RectF savedRect = new RectF();

    }

    private class SaveImageTask extends com.photo.frame.async.MyAsyncTask<Object, Object, Object> {
        long startTime;

        int action = 0;
        Uri savedUri = null;

        private void hideSaveProgress() {
            // The delayed hide can run after finish() in the save branch, so it does nothing once
            // the activity is finishing.
            if (isFinishing()) return;
            try {
                findViewById(R.id.pgb_frame_save).setVisibility(View.GONE);
                findViewById(R.id.button_save_pip_image).setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }

        @Override
        public Object doInBackground(Object... params) {
            // The first parameter must be an Integer, or the cast throws. With no parameters the
            // action stays 0, which matches no branch below.
            if (params != null) action = (Integer) params[0];
            savedUri = frameView.saveImage();
            return null;
        }

        @Override
        public void onPostExecute(Object data) {
            // Keep the progress visible for at least one second
            if (System.currentTimeMillis() - startTime < 1000) {
                // The hide is delayed by a full second from now, not by the time remaining.
                new Handler(Looper.getMainLooper()).postDelayed(() -> hideSaveProgress(), 1000);
            } else {
                findViewById(R.id.pgb_frame_save).setVisibility(View.GONE);
                findViewById(R.id.button_save_pip_image).setVisibility(View.VISIBLE);
            }

            // The action codes are the current values of padding (4), fallbackScale (5) and mode
            // (3), so changing any of those fields changes which branch runs. Any other action,
            // including the default 0, only restores the save button.
            if (action == padding) {

                super.onPostExecute(data);
                Toast toast = Toast.makeText(context, String.format(getString(R.string.save_image_message), getString(R.string.directory)), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                finish();
            } else if (action == fallbackScale) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    if (android.os.Build.VERSION.SDK_INT >= 24) {
                        // On API 24 and above, the receiving app can read the content URI only
                        // with this grant. setFlags replaces any flags set earlier.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, savedUri);
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.hashtag_twitter) + " ");
                    // The share goes only to this package. If that package is missing,
                    // startActivity throws, and the catch shows the no-app toast and falls back to
                    // showAdThenLoad.
                    intent.setPackage("com.instagram.android");
                    startActivityChecked(FrameEditorActivity.this, intent);
                } catch (Exception e) {
                    Toast noAppToast = Toast.makeText(context, getString(R.string.no_instagram_app_install), Toast.LENGTH_LONG);
                    noAppToast.setGravity(Gravity.CENTER, noAppToast.getXOffset() / 2, noAppToast.getYOffset() / 2);
                    noAppToast.show();
                    showAdThenLoad(savedUri);
                }
            } else if (action == mode) {
                showAdThenLoad(savedUri);
            }
        }

        @Override
        public void onPreExecute() {
            findViewById(R.id.pgb_frame_save).setVisibility(View.VISIBLE);
            findViewById(R.id.button_save_pip_image).setVisibility(View.GONE);
            startTime = System.currentTimeMillis();
        }

        public static void startActivityChecked(Activity activity, Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
            // A null intent is ignored. Any exception from startActivity goes to the caller, and
            // the share branch relies on that.
            if (intent == null) {
                return;
            }
            activity.startActivity(intent);
        }
    }

    public class BlurEraserTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... voids) {
            return frameView.renderBitmap();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            colorPickerHelper.showProgress();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            colorPickerHelper.hideProgress();
            // Every child is removed, and only views in overlayViews are added back, so other
            // sticker views are dropped before the rendered bitmap is shown.
            stickerContainer2.removeAllViews();
            if (!overlayViews.isEmpty()) {
                addOverlayViews();
            }
            // Clears the active sticker because its view is no longer in the container.
            activeSticker = null;
            frameView.setBlurEraserBitmap(result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, or setContentView fails.
        // This is why it comes before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wactivity_frame);
        initDefaults();
        initStickerViews();
        readExtras();
        bindStickerEditViews();
        setupViews();
        initEditorState();
        initViews();
        showBlendFragment();
        initContainers();
        setupOverlayList();
        setupBackFrame();
        initWatermarkViews();
        setupListeners();
        // State restoration runs after all views and containers are initialised. The tool is
        // applied last.
        restoreViews(savedInstanceState);
        applyInitialTool();
    }

    @Override
    public void onDestroy() {
        // Each bitmap is recycled at most once, and its field is cleared so later reads see null
        // rather than a recycled bitmap.
        if (originalBitmap != null) {
            originalBitmap.recycle();
        }
        originalBitmap = null;
        if (frameBitmap != null) {
            frameBitmap.recycle();
        }
        frameBitmap = null;
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
        }
        sourceBitmap = null;
        if (colorBitmap != null) {
            colorBitmap.recycle();
        }
        super.onDestroy();
    }

    public void onEditStickerBtnClick(View view) {
        switch (view.getId()) {
            case R.id.apply_skew:
                finishSkew(true);
                break;
            case R.id.btn_blur_sticker_done:
                finishBlurSticker();
                break;
            case R.id.btn_eraser_redo:
                eraserController.redo();
                break;
            case R.id.btn_eraser_sticker_done:
                finishEraserSticker(true);
                break;
            case R.id.btn_eraser_undo:
                eraserController.undo();
                break;
            case R.id.btn_focal_zoom_sticker_done:
                mainPanel.setVisibility(View.VISIBLE);
                focalZoomPanel.setVisibility(View.GONE);
                break;
            case R.id.btn_frame_hair_color:
                showHairColorPanel();
                break;
            case R.id.btn_frame_hair_color_back:
                closeHairColorPanel();
                break;
            case R.id.btn_frame_hair_color_none:
                // This case and the focal-zoom and motion-blur cases need selectedSticker to be
                // non-null.
                selectedSticker.setColorBitmap(selectedSticker.noColorBitmap);
                break;
            case R.id.btn_motion_blur_sticker_done:
                mainPanel.setVisibility(View.VISIBLE);
                motionBlurPanel.setVisibility(View.GONE);
                break;
            case R.id.btn_sticker_blur:
                showBlurPanel();
                break;
            case R.id.btn_sticker_eraser:
                showEraserPanel();
                break;

            case R.id.btn_sticker_focal_zoom:
                mainPanel.setVisibility(View.GONE);
                focalZoomPanel.setVisibility(View.VISIBLE);
                focalZoomHorizontalBar.setProgress(selectedSticker.getFocalZoomHorizontal());
                focalZoomVerticalBar.setProgress(selectedSticker.getFocalZoomVertical());
                return;
            case R.id.btn_sticker_motion_blur:
                mainPanel.setVisibility(View.GONE);
                motionBlurPanel.setVisibility(View.VISIBLE);
                // The distance and angle are truncated to int and used directly as progress. Each
                // bar's max is then fixed at 100.
                int progress = (int) ((1.0f * this.selectedSticker.getMotionBlurDistance()));
                motionBlurDistanceBar.setProgress(progress);
                motionBlurDistanceBar.setMax(100);
                int progress2 = (int) ((1.0f * this.selectedSticker.getMotionBlurAngle()));
                motionBlurAngleBar.setProgress(progress2);
                motionBlurAngleBar.setMax(100);
                return;
            case R.id.btn_sticker_skew:
                showSkewPanel();
                break;
            case R.id.btn_sticker_transparent:
                showTransparentPanel();
                break;
            case R.id.btn_transparent_sticker_done:
                finishTransparentSticker();
                break;
            case R.id.resetSkew:
                this.drawPanel.restoreCorners();
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Each helper or container is created or looked up only when missing, so instances made in
        // onCreate are kept.
        if (textRenderer == null) {
            textRenderer = new TextRenderer();
        }
        if (popupHelper == null) {
            this.popupHelper = new StickerPanel();
        }
        if (stickerContainer2 == null) {
            stickerContainer2 = findViewById(R.id.sticker_view_container);
            // Both containers are brought to the front so they draw above their siblings.
            stickerContainer2.bringToFront();
        }
        if (overlayContainer == null) {
            overlayContainer = findViewById(R.id.watermark_view_container);
            overlayContainer.bringToFront();
        }
        if (textRenderer != null) {
            textRenderer.restoreState(activity, bundle, stickerContainer2, pipFragmentContainerId, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (textRenderer != null) {
            // Text state is written into outState before super saves the view hierarchy.
            textRenderer.saveState(outState, stickerContainer2,null);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.loadTask != null) {
            // A running load is cancelled when the activity is no longer visible. Passing true
            // allows its thread to be interrupted.
            this.loadTask.cancel(true);
        }
    }

    public Bitmap buildColorBitmap(Bitmap sourceBitmap, int color) {
        blurGpuImage.f(sourceBitmap);
        // colorBitmap has the source's size and is overwritten on every call. The result is
        // blended with the solid color, then blurred with radius 50.
        colorBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas rectCanvas = new Canvas(colorBitmap);
        GpuImageFilter filter = new BlendFilter();
        filter.setBitmap(colorBitmap);
        blurGpuImage.setFilter(filter);
        rectCanvas.drawColor(color);
        // drawColor must run before this call, because the blend filter reads colorBitmap when the
        // image is rendered here, not when setFilter is called.
        Bitmap filteredBitmap = blurGpuImage.getBitmapWithFilterApplied().copy(Bitmap.Config.ARGB_8888, true).copy(Bitmap.Config.ARGB_8888, true);
        BlurFilter blurFilter = new BlurFilter();
        blurFilter.add(new BlurEffect(50));
        return blurFilter.apply(filteredBitmap.copy(Bitmap.Config.ARGB_8888, true));
    }

    public void pickImageFromGallery(int code) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResultSafely(this, Intent.createChooser(intent, "Select Picture"), code);
        } catch (ActivityNotFoundException e) {
            // Shown when no activity can handle the chooser. The request code is passed through so
            // the result can be matched to the caller.
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    void showCropFragment() {
        FrameLayout preView = findViewById(R.id.crop_fragment_container);
        preView.bringToFront();
        cropFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");
        if (cropFragment == null) {
            cropFragment = new CropFragment();
            cropFragment.setCropListener(stickerCallback);
            // The alternate bitmap is used only when it exists, is not recycled, and cropMode is 0
            // or 2. Otherwise crop gets sourceBitmap. With the default cropMode 2, a filtered
            // result from showFullFragment is preferred.
            if (alternateBitmap == null || alternateBitmap.isRecycled()) {
                cropFragment.setBitmap(sourceBitmap);
            } else if (cropMode == 0 || cropMode == 2) {
                cropFragment.setBitmap(alternateBitmap);
            } else {
                cropFragment.setBitmap(sourceBitmap);
            }
            // Intent extras are loaded only when the fragment is first created. A fragment found
            // by tag keeps its earlier arguments.
            cropFragment.loadArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().c(R.id.crop_fragment_container, cropFragment, "crop_fragment").h();
        } else {
            cropFragment.setCropListener(stickerCallback);
            if (alternateBitmap == null || alternateBitmap.isRecycled()) {
                cropFragment.setBitmap(sourceBitmap);
            } else if (cropMode == 0 || cropMode == 2) {
                cropFragment.setBitmap(alternateBitmap);
            } else {
                cropFragment.setBitmap(sourceBitmap);
            }

        }
    }

    public void openShop(int request) {
        Intent main = new Intent(FrameEditorActivity.this, ShopActivity.class);
        main.putExtra("request", request);
        // The request value is sent both as an extra and as the request code for the result.
        startActivityForResultSafely(this, main, request);
    }

    void showFullFragment() {
        // After the first call this method does nothing, because frameFragment stays set. The tag
        // lookup picks up a fragment the FragmentManager kept after recreation.
        if (frameFragment == null) {
            frameFragment = (FilterFragment) getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
            if (frameFragment == null) {
                frameFragment = new FilterFragment();
                frameFragment.loadArguments(getIntent().getExtras());
                frameFragment.setOriginalBitmap(sourceBitmap);
                try {
                    getSupportFragmentManager().beginTransaction().c(R.id.pip_effect_fragment_container, frameFragment, "FULL_FRAGMENT").h();
                } catch (Exception e) {
                }
            } else {
                // An existing fragment is refreshed with the current frameParameter. A new one
                // gets only the source bitmap.
                frameFragment.updateFilterImage(sourceBitmap, frameParameter);
            }

            try {
                getSupportFragmentManager().beginTransaction().m(frameFragment).h();
            } catch (Exception e) {
            }
            frameFragment.setResultListener(new FilterFragment.FilterResultListener() {
                @Override
                public void onApply(Bitmap bitmap, Parameter parameter) {
                    // This result becomes the bitmap that showCropFragment prefers in crop modes 0
                    // and 2.
                    alternateBitmap = bitmap;
                    if (blendFragment != null) {
                        blendFragment.setFrameMode(false);
                    }
                    frameView.applyParameter(parameter);
                    frameView.postInvalidate();
                    getSupportFragmentManager().beginTransaction().m(frameFragment).h();
                }

                @Override
                public void onSelectionSaved(int index) {
                    // pendingIndex stays -1 until a selection is saved.
                    pendingIndex = index;
                }

                @Override
                public void onCancel() {
                    setFrameFragmentVisible(false);
                    frameView.postInvalidate();
                }
            });
            runOnUiThread(() -> bringPipContainerToFront());
        }
    }

    void showShopFragment() {
        // The shop fragment is created at most once. An existing one is found by its tag before a
        // new one is added.
        if (frameDataHelper == null) {
            frameDataHelper = (ShopFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTab");
            if (frameDataHelper == null) {
                frameDataHelper = ShopFragment.newInstance(getIntent().getExtras(), false);
                getSupportFragmentManager().beginTransaction().c(R.id.fml_sticker_shop_container, frameDataHelper, "ShopFragmentTab").h();
            }
        }
    }

    private void setupListeners() {
    }

    private void updateStickerList(List<BrushItem> items, boolean animate) {
    }

    private void clearStickerSelection() {
    }

    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored. The log line only records the call.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    public static void startActivityForResultSafely(FragmentActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent is ignored. Otherwise the result comes back through onActivityResult with
        // requestCode.
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
