package neon.horns.devil.photo.editor.services.animation.template;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.photo.frame.ads.AdLoader;
import com.photo.frame.collageFunction.helper.Parameter;

import adconfig.AdConfig;
import beauty.picshop.neon.horns.devil.photo.editor.R;
import bitmaputil.BitmapRecycler;
import brush.BrushItem;
import callback.EditorCallback;
import app.cutout.view.QuadCropView;
import app.cutout.ui.CutoutFragment;
import eraser.EraserController;
import framepicker.FrameImageFragment;
import history.ActionHistory;
import premium.PremiumChecker;
import prefs.MessageUtil;
import progress.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import neon.horns.devil.photo.editor.integration.home.pojo.StickerView;
import neon.horns.devil.photo.editor.messages.BorderColorFragment;
import neon.horns.devil.photo.editor.messages.FilterEditFragment;
import neon.horns.devil.photo.editor.messages.OverlayEditorFragment;
import neon.horns.devil.photo.editor.messages.SaveAndShareActivity;
import neon.horns.devil.photo.editor.messages.TextViewMainFont;

@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements EditorCallback {

    // Tool button icons: normal state and selected state
    private static final int[] frameResIds;
    /**
     * Selected-state icons, indexed by the TOOL_ constants in the same order as frameResIds; its
     * length also bounds which tool index selectTool will highlight.
     */
    private static final int[] colorValues;

    private String TAG = "Editor";

    // Tool states
    private static final int TOOL_FRAME_OVERLAY = 0;
    private static final int TOOL_PIP = 1;
    private static final int TOOL_PIP_LAYOUT = 2;
    private static final int TOOL_PIP_STICKER = 3;
    private static final int TOOL_PIP_BLENDER = 4;
    private static final int TOOL_PIP_BLUR = 5;
    private static final int TOOL_PIP_WATERMARK = 6;
    private static final int TOOL_PIP_CARTOON = 7;
    private static final int TOOL_OVERLAY = 8;
    private static final int TOOL_STICKER_ECHO = 9;
    private static final int TOOL_COUNT = 10;

    // Panel modes
    private static final int PANEL_PIP = 1;
    private static final int PANEL_PIP_WATERMARK = 6;
    private static final int PANEL_MAIN = 10;

    int spanCount = 3;

    // Views
    private ImageView backFrameOverlayView;
    private LinearLayout mainPanel, pipFooterLayout,
            pipBlurLayout, stickerBlurLayout, hairColorLayout;
    LinearLayout optionsLayout, eraserLayout;
    private RelativeLayout pipHeaderLayout;
    private View headerView;
    private View footerView;
    private View decorationView;
    private View backgroundButton;
    RelativeLayout pipMainLayout;
    ViewFlipper viewFlipper;
    private HorizontalScrollView footerScroll;


    // State management
    private int currentToolIndex = -1;
    private int selectedIndex;
    private boolean
            isDrawMode = false,
            isEraserMode = false,
            blurApplied = false,
            isFilterMode = false,
            hasBackground = false,
            firstLaunch = true,
            isLoadingPack = false;
    private boolean brushEnabled;
    private int pendingIndex = -1;
    private boolean footerVisible;
    private float bottomOffset;
    private Parameter frameParameter;


    // UI Components
    private SeekBar opacitySeekBar, sizeSeekBar, hardnessSeekBar, intensitySeekBar;
    private BorderColorFragment borderFragment;
    private FilterEditFragment blendFragment;
    private ActionHistory brushFragment;
    private EraserController eraserController;
    private QuadCropView drawPanel;
    FrameLayout stickerContainer2;
    private FrameLayout eraserStickerFrame;
    private CutoutFragment blurEraserFragment;
    private FrameImageFragment frameImageFragment;
    private RecyclerView recentRecycler;
    private ProgressListener colorPickerHelper;
    ImageButton eraserCutButton, redrawCutButton, actionButton;
    private StickerView selectedSticker;
    Button[] toolButtons;
    float bottomInset;
    private Bitmap cachedBitmap;  // Cache current frame/background bitmap

    /**
     * Fully opaque, and copied to each new frame view's paint.
     */
    private int alpha = 255;
    int viewHeight = 0;
    int viewWidth = 0;

    /**
     * Holds the frame type while a frame is applied, and -1 while none is.
     */
    int rotationDegrees = -1;
    private int layoutMode;
    private int imageCount;

    private Bundle extras;
    private List<BrushItem> frameItems = new ArrayList<BrushItem>();
    Bitmap frameBitmap, originalBitmap, alternateBitmap;
    /**
     * Values of 0 or less mean no sticker frame.
     */
    private int activeStickerIndex = -1;
    FragmentActivity activity = this;
    Context context = this;
    private float blurAlpha = 0.4f;
    private boolean isBitmapReady = false;
    private boolean isBitmapSaved = false;
    private boolean isBitmapChanged = false;
    public Matrix imageMatrix;
    GPUImage blurGpuImage;
    private boolean hasFrameOverlay, hideFrame;
    private ArrayList<View> overlayViews = new ArrayList<>();

    OverlayEditorFragment effectPanel;

    public Bitmap sourceBitmap;
    BlurEraserView frameView;

    private boolean hasOverlays;
    private boolean cropVisible;

    /**
     * finish() does not return early, so a caller must stop using sourceBitmap itself once this
     * has run with a null value.
     */
    private void checkSourceLoaded() {
        if (sourceBitmap == null) {
            Toast toast = Toast.makeText(context, getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
        }
    }

    private void initEraserTool() {
        eraserCutButton.setSelected(true);
        actionButton.setSelected(false);
        redrawCutButton.setSelected(false);

        // Both values default to 50 when nothing has been saved.
        int size = MessageUtil.getInt(this, "sizeEraserSticker", 50);
        int hardness = MessageUtil.getInt(this, "hardnessEraser", 50);

        sizeSeekBar.setProgress(size);
        hardnessSeekBar.setProgress(hardness);
        // The stored slider value is passed with a range of 0 to a fifth of the sticker bitmap
        // width, so a 500 px wide sticker gives an upper bound of 100.
        eraserController.setSizeEraser((int) interpolateValue(size, 0, selectedSticker.stickerBitmap.getWidth() / 5));
        eraserController.setHardnessEraser(hardness);
    }

    private void setMainMargins(int left, int top, int right, int bottom) {
        setViewMargins(pipFooterLayout, left, top, right, bottom);
        setViewMargins(mainPanel, left, top, right, bottom);
        setViewMargins(pipBlurLayout, left, top, right, bottom);
        setViewMargins(stickerBlurLayout, left, top, right, bottom);
        setViewMargins(hairColorLayout, left, top, right, bottom);
    }

    private void addStickerFromBitmap(Bitmap source) {
        addBitmapSticker(source, true);
    }

    /**
     * Views whose layout params carry no margins are left untouched.
     */
    private void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    private void onShopClick(View v) {
        openShop(2313);
    }

    /**
     * A listing failure counts as having no cutout assets.
     */
    private boolean hasCutoutAssets() {
        try {
            return getAssets().list("cut").length > 0;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void onBackgroundPanelClick(View v) {
        setupPatternList(loadBackgroundItems(), true);
    }

    /**
     * Creates the button array on first use. It then restores the previous tool's normal icon and
     * colour and gives the new tool its selected icon. An index outside colorValues, such as -1,
     * only clears the old highlight.
     */
    private void selectTool(int newIndex) {
        if (toolButtons == null) {
            initToolButtons();
        }

        if (currentToolIndex >= 0) {
            Button prev = toolButtons[currentToolIndex];
            prev.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(this, frameResIds[currentToolIndex]), null, null);
            prev.setTextColor(ContextCompat.b(this, R.color.main_title_text));
        }

        if (newIndex >= 0 && newIndex < colorValues.length) {
            Button curr = toolButtons[newIndex];
            curr.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(this, colorValues[newIndex]), null, null);
            curr.setTextColor(ContextCompat.b(this, com.ironsource.sdk.mediation.R.color.colorAccent));
        }
        currentToolIndex = newIndex;
    }

    private void updatePipStickerButton() {
        try {
            String[] cartoonAssets = getAssets().list("stickers");
            String[] regularAssets = getAssets().list("stickerDefault");
            File rootDir = BitmapRecycler.getStickerRoot(this, "/s/", "");
            File[] files = rootDir.listFiles();

            boolean show = false;

            // The sticker button appears if either bundled sticker folder has entries, or a
            // downloaded frame folder holds more than one file. On an IOException its visibility
            // is left unchanged.
            if (cartoonAssets != null && cartoonAssets.length > 0) {
                show = true;
            } else if (regularAssets != null && regularAssets.length > 0) {
                show = true;
            } else if (files != null && files.length > 0) {
                // Check if any directory is a frame folder with more than 1 file
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory() && BitmapRecycler.isFrameFolder(files[i].getName()) &&
                            files[i].listFiles().length > 1) {
                        show = true;
                        break;
                    }
                }
            }

            findViewById(R.id.button_pip_sticker).setVisibility(show ? View.VISIBLE : View.GONE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void onStickerPanelClick(View v) {
        updateStickerList(loadFrameFolders(), true);
    }

    private void resetPanels() {
        showShopFragment();
        showFullFragment();
    }

    private void resetStickerViews() {
        for (int i = 0; i < stickerContainer2.getChildCount(); i++) {
            View child = stickerContainer2.getChildAt(i);
            if (child instanceof StickerView) {
                ((StickerView) child).resetHandles();
            }
        }
    }

    private void initViews() {
        firstLaunch = true;

        colorPickerHelper = new ProgressListener(this);
        colorPickerHelper.setProgressVisible(false);

        float density = getResources().getDisplayMetrics().density;
        // 140 dp in pixels, for example 280 px at density 2.
        bottomInset = density * 140.0f;
        WindowManager wm = getWindowManager();

        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            viewWidth = size.x;
            viewHeight = size.y;
        } else {
            Display display = wm.getDefaultDisplay();
            viewWidth = display.getWidth();
            viewHeight = display.getHeight();
        }

        pipMainLayout = findViewById(R.id.layout_pip_main);


        // With ads disabled the banner container collapses to zero height and no bottom offset is
        // reserved.
        if (AdConfig.isAdEnabled()) {
            bottomOffset = AdSize.SMART_BANNER.getHeightInPixels(this);
        } else {
            bottomOffset = 0.0f;
            FrameLayout adContainer = findViewById(R.id.fml_frame_sponsored);
            ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
            layoutParams.height = 0;
        }

        // Premium users never get a banner, even when ads are enabled.
        if (PremiumChecker.isPremium(this.context)) {
            FrameLayout adContainer = findViewById(R.id.fml_frame_sponsored);
            adContainer.setVisibility(View.GONE);
        } else if (AdConfig.isAdEnabled()) {
            FrameLayout adContainer = findViewById(R.id.fml_frame_sponsored);
            AdLoader.showBanner(this, adContainer, 1);
        }

        // TAG is overwritten with the localised title and shown in the header.
        TAG = getString(R.string.edit_button_name);
        TextViewMainFont title = findViewById(R.id.textView_header);
        title.setText(TAG);
    }

    /**
     * The null bitmaps passed to setFrame clear any frame and reset rotationDegrees to -1.
     */
    private void onFrameLoaded(int frameType) {
        rotationDegrees = -1;
        applyBitmapToFrame(cachedBitmap);
        setFrame(frameType, null, null);
        setTransparentMode(true);
    }

    /**
     * A zero-length animation first moves the footer down by its own height, then it slides back
     * up over 200 ms.
     */
    private void animatePanels() {
        footerScroll.animate().translationY(footerScroll.getHeight()).setDuration(0).start();
        footerScroll.animate().translationY(0).setDuration(200).start();
        viewFlipper.animate().translationY(0).setDuration(200).start();
    }

    /**
     * Rebuilds the frame view on every call and inserts it at child index 0, so it draws beneath
     * the other children of pipMainLayout. The current alpha is carried over to the new view.
     */
    private void applyBitmapToFrame(Bitmap bitmap) {
        setSourceBitmaps(bitmap);

        if (blendFragment != null) {
            blendFragment.setSourceBitmap(sourceBitmap);

            Parameter p = frameParameter;
            // Texture and overlay settings are only reapplied when either differs from index 0.
            if (p.selectedTextureIndex != 0 || p.selectedOverlayIndex != 0) {
                blendFragment.applyParameter(p);
            }

            blendFragment.applyBeautyFilter(pendingIndex, frameParameter);

            // An index of 0 or less, including the initial -1, means no sticker frame is applied
            // to the blend fragment.
            if (activeStickerIndex > 0) {
                blendFragment.setFrameResource(blendFragment.isFrameMode(), activeStickerIndex);
                blendFragment.startRender();
            }
        }
        pipMainLayout.removeView(frameView);
        frameView = new BlurEraserView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        frameView.bitmapPaint.setAlpha(alpha);
        pipMainLayout.addView(frameView, 0, params);
        applyCurrentFrame();
    }

    /**
     * Type 3 loads from assets and type 0 from a file path. Any other type leaves cachedBitmap
     * holding the previous bitmap. Applying the result is posted to the main looper, so this
     * method can run off the UI thread.
     */
    private void loadFrameBitmap(BrushItem item, final int index) {
        // Load bitmap based on type
        if (item.getType() == 3) {
            cachedBitmap = loadAssetBitmap(item.getPath());
        } else if (item.getType() == 0) {
            cachedBitmap = BitmapFactory.decodeFile(item.getPath());
        }

        // Apply to UI on main thread
        new Handler(Looper.getMainLooper()).post(() -> onFrameLoaded(index));
    }

    private void stopBrush() {
        if (brushEnabled && brushFragment != null) {
            brushFragment.setActive(false);
        }
    }

    /**
     * Each slot follows a TOOL_ constant, so frameResIds and colorValues must list their icons in
     * this same order.
     */
    private void initToolButtons() {
        toolButtons = new Button[TOOL_COUNT];
        toolButtons[TOOL_FRAME_OVERLAY] = findViewById(R.id.button_frame_overlay);
        toolButtons[TOOL_PIP] = findViewById(R.id.button_pip);
        toolButtons[TOOL_PIP_LAYOUT] = findViewById(R.id.button_pip_layout);
        toolButtons[TOOL_PIP_STICKER] = findViewById(R.id.button_pip_sticker);
        toolButtons[TOOL_PIP_BLENDER] = findViewById(R.id.button_pip_blender);
        toolButtons[TOOL_PIP_BLUR] = findViewById(R.id.button_pip_blur);
        toolButtons[TOOL_PIP_WATERMARK] = findViewById(R.id.button_pip_watermark);
        toolButtons[TOOL_PIP_CARTOON] = findViewById(R.id.button_pip_cartoon);
        toolButtons[TOOL_OVERLAY] = findViewById(R.id.button_overlay);
        toolButtons[TOOL_STICKER_ECHO] = findViewById(R.id.btn_sticker_echo);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }


    private void clearStickerSelection() {
        if (stickerContainer2 != null && stickerContainer2.getChildCount() > 0) {
            for (int i = 0; i < stickerContainer2.getChildCount(); i++) {
                View child = stickerContainer2.getChildAt(i);
                if (child == null) continue;
                if (child instanceof StickerView) {
                    ((StickerView) child).setViewSelected(false);
                }
            }
        }
    }


    private void hideBlurPanel() {
        hasBackground = false;
        mainPanel.setVisibility(View.VISIBLE);
        stickerBlurLayout.setVisibility(View.GONE);
    }


    /**
     * Mode 2 pairs with the cut button, which is also the default selection in initEraserTool.
     */
    private void onModeTwoClick(View v) {
        if (eraserController != null) {
            eraserController.setMode(2);
        }
        eraserCutButton.setSelected(true);
        redrawCutButton.setSelected(false);
        actionButton.setSelected(false);
    }


    private void setSourceBitmaps(Bitmap bitmap) {
        sourceBitmap = Bitmap.createBitmap(bitmap);
        alternateBitmap = Bitmap.createBitmap(bitmap);
    }

    private void hideHairColorPanel() {
        blurApplied = false;
        mainPanel.setVisibility(View.VISIBLE);
        hairColorLayout.setVisibility(View.GONE);
    }

    private void onModeThreeClick(View v) {
        if (eraserController != null) {
            eraserController.setMode(3);
        }
        eraserCutButton.setSelected(false);
        actionButton.setSelected(false);
        redrawCutButton.setSelected(true);
    }

    /**
     * A frame needs both bitmaps. With either one null, both fields are cleared and
     * rotationDegrees goes back to -1. With both present, the previous frameBitmap and
     * originalBitmap are recycled first, so a caller must not keep using the old instances.
     */
    private void setFrame(int frameType, Bitmap frame, Bitmap background) {
        if (frameType < 0) frameType = 0;

        if (frame != null && background != null) {
            rotationDegrees = frameType;
            if (frameBitmap != null) frameBitmap.recycle();
            frameBitmap = frame;
            if (originalBitmap != null) originalBitmap.recycle();
            originalBitmap = background;
            if (frameView != null) {
                frameView.computeInitialMatrix();
                frameView.invalidate();
            }

            BitmapRecycler.clearBitmapCache(this.context);
        } else {
            frameBitmap = null;
            originalBitmap = null;
            rotationDegrees = -1;
            if (frameView != null) {
                frameView.computeInitialMatrix();
                frameView.invalidate();
            }
        }
    }


    private void onModeFourClick(View v) {
        eraserCutButton.setSelected(false);
        actionButton.setSelected(true);
        redrawCutButton.setSelected(false);
        if (eraserController != null) {
            eraserController.setMode(4);
        }
    }

    /**
     * Expects selectedSticker to be set. Even when the edit is discarded, the controller is
     * committed and its bitmap alpha is copied back to the sticker before the controller view is
     * removed.
     */
    private void finishEraser(boolean applyEdit) {
        if (eraserController == null) return;
        if (applyEdit) {
            selectedSticker.setBitmapSticker(eraserController.getSourceBitmap());
            selectedSticker.setTransform(0.0f, 0.0f, 0, 0, 0);
        }
        eraserController.commit();
        resetStickerViews();
        selectedSticker.setBitmapAlpha(eraserController.getBitmapAlpha());
        eraserStickerFrame.removeView(eraserController);
        eraserController = null;
        pipHeaderLayout.setVisibility(View.GONE);
        mainPanel.setVisibility(View.VISIBLE);
        // The brush is left alone on the first launch; initViews sets this flag.
        if (!firstLaunch) {
            stopBrush();
        }
    }

    /**
     * The sticker's alpha was set to 0 while the crop view covered it. It is restored to fully
     * opaque whether or not the edit is kept.
     */
    private void finishSticker(boolean applyToSticker) {
        if (drawPanel == null) return;
        if (applyToSticker) {
            selectedSticker.setStickerSource(drawPanel.getSourceBitmap());
            selectedSticker.setTransform(0.0f, 0.0f, 0, 0, 0);
        }
        selectedSticker.setBitmapAlpha(0xFF);
        eraserStickerFrame.removeView(drawPanel);
        drawPanel = null;
        pipFooterLayout.setVisibility(View.GONE);
        mainPanel.setVisibility(View.VISIBLE);
        isDrawMode = false;
    }

    /**
     * Needs extras to contain a "package" entry.
     */
    private void applyFrameFromExtras() {
        String pkg = extras.getString("package");
        selectFrameByName(pkg);
        selectPatternAt(0);
    }

    private void hideColorPanel() {
        isFilterMode = false;
        mainPanel.setVisibility(View.VISIBLE);
        pipBlurLayout.setVisibility(View.GONE);
    }

    private void restoreFrameImageFragment() {
        String pkg = extras.getString("package");
        frameImageFragment = (FrameImageFragment) getSupportFragmentManager().findFragmentByTag("frameImageFragment");
        FrameImageFragment fragment = this.frameImageFragment;
        // The package is only reloaded when the fragment is found and m0() returns true.
        if (fragment != null && fragment.m0()) {
            fragment.loadPackage(pkg);
            fragment.setSelectedPosition(0);
        }
    }

    /**
     * The sticker's current blur is converted into a seek bar position so the slider opens at the
     * existing value.
     */
    private void showBlurPanel() {
        hasBackground = true;
        mainPanel.setVisibility(View.GONE);
        stickerBlurLayout.setVisibility(View.VISIBLE);
        int blurProgress = BitmapRecycler.blurToProgress(selectedSticker.getBlurSticker());
        intensitySeekBar.setProgress(blurProgress);
    }


    private void applyPackageFrame() {
        addFrameSticker(extras.getString("package"));
    }

    private void showHairColorPanel() {
        blurApplied = true;
        mainPanel.setVisibility(View.GONE);
        hairColorLayout.setVisibility(View.VISIBLE);
    }


    private void selectPipTool() {
        showPanel(PANEL_PIP);
        // selectedIndex stores a view id, not a TOOL_ index.
        selectedIndex = R.id.button_pip;
    }


    /**
     * Only sets up the controller; initEraserTool is queued on the controller view before that
     * view is added to eraserStickerFrame below, so the tool state is applied once it has joined
     * the hierarchy, and no earlier than 50 ms.
     */
    private void startBitmapEraser() {
        isEraserMode = true;
        eraserController = null;
        eraserController = new EraserController(this, selectedSticker);
        eraserController.setBitmapAlpha(selectedSticker.getBitmapAlpha());
        eraserController.setUndoRedoStageChangeListener(eraserCallback);
        eraserController.setPipMatrix(imageMatrix);
        eraserController.setPipView(frameView);

        eraserController.postDelayed(() -> initEraserTool(), 50L);

        eraserStickerFrame.addView(eraserController);
        refreshStickers();
        pipHeaderLayout.setVisibility(View.VISIBLE);
        pipHeaderLayout.bringToFront();
        // INVISIBLE rather than GONE keeps the main panel's space in the layout while the tool is
        // open.
        mainPanel.setVisibility(View.INVISIBLE);

        // The crop overlay is only toggled after the first launch.
        if (!firstLaunch) {
            toggleCropOverlay();
        }
    }

    private void scrollToLayout(LinearLayout layout) {
        // Without overlays the offset is the width of the second child, so the layout must then
        // have at least two children.
        int offset = layout.getChildAt(!hasOverlays ? 1 : 0).getMeasuredWidth();
        footerScroll.scrollTo(offset, 0);
    }

    private void startStickerEditor() {
        isDrawMode = true;
        drawPanel = new QuadCropView(this, selectedSticker, selectedSticker.getSavedStickerBitmap());
        // Hides the original sticker so only the crop view's copy is visible while editing.
        selectedSticker.setBitmapAlpha(0);
        eraserStickerFrame.addView(drawPanel);
        pipFooterLayout.setVisibility(View.VISIBLE);
        mainPanel.setVisibility(View.INVISIBLE);
    }

    private void scrollToStart() {
        // 17 is View.FOCUS_LEFT, which scrolls the footer back to its left edge.
        footerScroll.fullScroll(17);
    }

    private void showFilterPanel() {
        isFilterMode = true;
        mainPanel.setVisibility(View.GONE);
        pipBlurLayout.setVisibility(View.VISIBLE);
        // The slider starts at the sticker's current alpha.
        opacitySeekBar.setProgress(selectedSticker.getBitmapAlpha());
    }

    /**
     * Ignored while the header is showing. selectedIndex holds a view id here, or -1 when no tool
     * is selected.
     */
    private void toggleWatermarkPanel() {
        if (headerView != null && headerView.getVisibility() == View.VISIBLE) {
            return;
        }

        if (footerView.getVisibility() == View.VISIBLE) {
            footerView.setVisibility(View.INVISIBLE);
            showPanel(PANEL_MAIN);
            selectedIndex = -1;
        } else {
            footerView.setVisibility(View.VISIBLE);
            showPanel(PANEL_PIP_WATERMARK);
            selectedIndex = R.id.button_pip_watermark;
        }
    }

    /**
     * First looks for a matching cutout file directly under "cut". Failing that, it returns the
     * first entry of "cut/<theme>", given relative to "cut". Returns null when nothing matches or
     * listing fails.
     */
    private String findCutoutAsset(String theme) {
        try {
            String[] files = getAssets().list("cut");
            for (int i = 0; i < files.length; i++) {
                if (BitmapRecycler.isCutoutFile(files[i]) && files[i].contains(theme)) {
                    return files[i];
                }
            }
            files = getAssets().list("cut" + "/" + theme);
            if (files.length > 0) {
                return theme + "/" + files[0];
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    private boolean skipNextFilterMode;

    /**
     * A null Uri does nothing. The Uri travels as a string under "KEY_CHOOSE".
     */
    private void shareImage(Uri imageUri) {
        if (imageUri != null) {
            Intent intent = new Intent(context, SaveAndShareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("KEY_CHOOSE", imageUri.toString());
            intent.putExtras(bundle);
            safeStartActivity(this, intent);
        }
    }
}
