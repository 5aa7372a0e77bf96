package neon.horns.devil.photo.editor.services.animation.template;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;
import beauty.picshop.neon.horns.devil.photo.editor.R;
import com.photo.frame.collageFunction.helper.Parameter;

import analytics.EventLogger;
import blur.BlurFragment;
import app.brush.BrushFragment;
import callbacks.EditorCallback;
import app.crop.CropFragment;
import app.cutout.ui.CutoutFragment;
import app.effect.blur.BlurEffectFragment;
import eraser.EraserController;
import frames.FrameImageFragment;
import glitch.GlitchFragment;
import history.ActionHistory;
import imaging.BitmapLoader;
import imaging.ImagePicker;
import items.BrushItem;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import loading.LoadingIndicator;
import neon.horns.devil.photo.editor.integration.home.pojo.StickerView;
import neon.horns.devil.photo.editor.messages.BorderColorFragment;
import neon.horns.devil.photo.editor.messages.CircleSizePaint;
import neon.horns.devil.photo.editor.messages.FilterFragment;
import neon.horns.devil.photo.editor.messages.OverlayEditorFragment;
import neon.horns.devil.photo.editor.messages.TextRenderer;
import neon.horns.devil.photo.editor.trailing.server.reflection.CutActivity;
import overlay.OverlayFragment;
import progress.ProgressListener;
import app.cutout.view.QuadCropView;
import shop.ShopFragment;
import sticker.StickerPanel;

@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements EditorCallback {
    public Bitmap sourceBitmap;
    Bitmap alternateBitmap;
    public Matrix imageMatrix;
    ImageButton redrawCutButton;
    private boolean blurEnabled;
    Button[] toolButtons;
    BlurEraserView frameView;
    int currentTool;
    private int selectedIndex;
    ViewFlipper viewFlipper;
    private StickerView activeSticker;
    private QuadCropView drawPanel;
    private View backgroundButton;
    FrameLayout stickerContainer2;
    Bitmap deleteIcon;
    Bitmap stickerOverlayBitmap;
    private EraserController eraserController;
    private ShopFragment frameDataHelper;
    private CircleSizePaint circleSizePaint;
    BorderColorFragment borderFragment;
    private OverlayEditorFragment effectPanel;
    private boolean hasOverlays;
    private LinearLayout mainPanel;
    private CutoutFragment blurEraserFragment;
    private BlurEffectFragment adjustmentFragment;
    private ProgressListener colorPickerHelper;
    private TextView titleText;
    private TextView hardnessCountText;
    private View footerView;
    private StickerView selectedSticker;
    private ActionHistory brushFragment;
    private CropFragment cropFragment;
    private BlurFragment blurFragment;
    private FilterFragment frameFragment;
    private LoadingIndicator collageCallback;
    private FrameImageFragment frameImageFragment;
    private boolean isDrawMode = false;
    private boolean isEraserMode = false;
    private boolean blurApplied = false;
    private boolean isFilterMode = false;
    private boolean hasBackground = false;
    FragmentActivity activity = this;
    private boolean firstLaunch = true;
    private List<BrushItem> frameItems2 = new ArrayList<>();
    private boolean isLoadingPack = false;
    private boolean eraserActive = false;
    private boolean isLocked = false;
    private ArrayList<View> overlayViews = new ArrayList<>();
    /**
     * 0 and 2 are the modes in which showBlurFragment may use alternateBitmap.
     */
    int cropMode = 2;
    Matrix baseMatrix = new Matrix();
    Matrix offsetMatrix = new Matrix();
    StickerPanel popupHelper;
    TextRenderer stickerFrameHelper;
    private OverlayFragment frameLoader;
    BrushFragment blendFragment2;

    /**
     * Passed to saveAndNavigate when saving without pending changes.
     */
    int mode = 3;
    int pipFragmentContainerId = R.id.pip_text_view_fragment_container;
    boolean needsGpuInit = true;
    private int toolIndex;
    private ImagePicker imagePicker;
    private Parameter frameParameter;
    private boolean hasUnsavedChanges = false;
    private ImageView backFrameOverlayView;
    private GlitchFragment filterHelper;
    private int frameType;
    private Bitmap cachedBitmap;
    private static final int[] frameResIds;

    /**
     * Returns a new opaque black ARGB_8888 bitmap with the same width and height as the input. The
     * input's pixels are never read or changed.
     */
    public Bitmap createBlackBitmap(Bitmap bitmap) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // -16777216 is 0xFF000000, opaque black, drawn over the whole bitmap.
        new Canvas(createBitmap).drawColor(-16777216);
        return createBitmap;
    }

    @Override
    public void addSticker(BrushItem item, int position) {
        // The delete and zoom icons are decoded once and shared by every sticker added later.
        if (deleteIcon == null) {
            deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.wic_delete);
        }
        if (stickerOverlayBitmap == null) {
            stickerOverlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wic_zoom);
        }
        // Type 0 loads from an asset path and type 2 from a file path; any other type uses the
        // item's own bitmap. A null bitmap shows a toast and adds no sticker.
        if (item.getType() == 0) {
            Bitmap b2 = BitmapLoader.loadAsset(this, item.assetPath, -1);
            if (b2 != null) {
                this.activeSticker = new StickerView(this, b2, null, deleteIcon, stickerOverlayBitmap, item.stickerFlag, null);
                this.activeSticker.setTextAndStickerSelectedListner(StickerPanel.createStickerListener(this.stickerContainer2));
                this.activeSticker.setStickerViewEditModeListener(this.stickerViewCallback);
                selectSticker(this.activeSticker);
                this.stickerContainer2.addView(this.activeSticker);
                fitStickerToScreen(this.activeSticker);
            } else {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            }
        } else if (item.getType() == 2) {
            Bitmap c2 = BitmapLoader.loadFile(item.filePath, -1);
            if (c2 != null) {
                this.activeSticker = new StickerView(this, c2, null, deleteIcon, stickerOverlayBitmap, item.stickerFlag, item.filePath);
                this.activeSticker.setTextAndStickerSelectedListner(StickerPanel.createStickerListener(this.stickerContainer2));
                this.activeSticker.setStickerViewEditModeListener(this.stickerViewCallback);
                // File stickers are not auto-selected when currentTool is -1 or -2.
                if (!(this.currentTool == -1 || this.currentTool == -2)) {
                    selectSticker(this.activeSticker);
                }
                this.stickerContainer2.addView(this.activeSticker);
                fitStickerToScreen(this.activeSticker);
            } else {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            }
        } else {
            Bitmap decodeResource = item.getBitmap();
            if (decodeResource != null) {
                this.activeSticker = new StickerView(this, decodeResource, null, deleteIcon, stickerOverlayBitmap, item.stickerFlag, null);
                this.activeSticker.setTextAndStickerSelectedListner(StickerPanel.createStickerListener(this.stickerContainer2));
                this.activeSticker.setStickerViewEditModeListener(this.stickerViewCallback);
                // Stickers of other types are not auto-selected when toolIndex is -3. Here the
                // sticker is fitted before it is added to the container.
                if (this.toolIndex != -3) {
                    selectSticker(this.activeSticker);
                }
                fitStickerToScreen(this.activeSticker);
                this.stickerContainer2.addView(this.activeSticker);
            } else {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            }
        }
        // This is set whether or not a sticker was added.
        this.hasUnsavedChanges = true;
        showStickerToolbar();
    }

    /**
     * Both matrices are reset on every call, so the offset is always identity here and the result
     * equals a copy of imageMatrix. The same baseMatrix instance is returned each time and
     * overwritten by the next call, so callers that keep it must copy it.
     */
    Matrix getCombinedMatrix() {
        this.baseMatrix.reset();
        this.offsetMatrix.reset();
        this.baseMatrix.set(this.imageMatrix);
        this.baseMatrix.postConcat(this.offsetMatrix);
        return this.baseMatrix;
    }

    /**
     * The fragment is looked up by the tag "blur_fragment" and is only built when that lookup
     * finds nothing.
     */
    public void showBlurFragment(String str, Bitmap bitmap, Bitmap bitmap2) {
        ((FrameLayout) findViewById(R.id.blur_fragment_container)).bringToFront();
        this.blurFragment = (BlurFragment) t().d("blur_fragment");
        if (this.blurFragment == null) {
            this.blurFragment = BlurFragment.newInstance(str);
            this.blurFragment.setCallback(this.focalZoomCallback);
            // The mode name is compared case-insensitively. This callback replaces the one set
            // just above, so the two setCallback calls must stay in this order.
            if (str.equalsIgnoreCase("eraser_sticker")) {
                this.blurFragment.setSticker(this.selectedSticker);
                this.blurFragment.setOffset(this.frameView.getOffsetX(), this.frameView.getOffsetY());
                this.blurFragment.setCallback(new BlurFragment.Callback() {
                    @Override
                    public void onApply(Bitmap bitmap) {
                        FrameEditorActivity.this.isEraserMode = false;
                        FrameEditorActivity.this.activeSticker.setBitmapSticker(bitmap);
                        // The fragment's bitmap reference is cleared before the transaction on
                        // both apply and close.
                        FrameEditorActivity.this.blurFragment.setBitmap(null);
                        FrameEditorActivity.this.t().a().o(FrameEditorActivity.this.blurFragment).g();
                    }

                    @Override
                    public void onClose(boolean z) {
                        FrameEditorActivity.this.blurFragment.setBitmap(null);
                        FrameEditorActivity.this.t().a().o(FrameEditorActivity.this.blurFragment).g();
                    }
                });
            }
            if (bitmap2 != null) {
                this.blurFragment.setMaskBitmap(bitmap2);
            }
            this.blurFragment.setBitmap(bitmap);
            t().a().c(R.id.blur_fragment_container, this.blurFragment, "blur_fragment").h();
            return;
        }
        // When the fragment already exists, only the default callback and the bitmap are
        // refreshed. str, bitmap and bitmap2 are ignored in this case.
        this.blurFragment.setCallback(this.focalZoomCallback);
        // alternateBitmap is used only when it exists, is not recycled and cropMode is 0 or 2. In
        // every other case the fragment gets sourceBitmap.
        if (this.alternateBitmap == null || this.alternateBitmap.isRecycled() || (this.cropMode != 0 && this.cropMode != 2)) {
            this.blurFragment.setBitmap(this.sourceBitmap);
        } else {
            this.blurFragment.setBitmap(this.alternateBitmap);
        }
    }

    public void myClickHandler(View sender) {
        // Every click first closes the eraser without applying it and deselects the current
        // sticker.
        closeEraser(false);
        if (selectedSticker != null) {
            selectedSticker.setViewSelected(false);
        }

        // Tapping the button that opened the current panel toggles back to panel 10. selectedIndex
        // -1 means no toolbar button is selected.
        if (selectedIndex == sender.getId()) {
            showPanel(10);
            selectedIndex = -1;
            return;
        }

        if (sender.getId() == R.id.button_frame_overlay) {
            showPanel(10);
            selectedIndex = -1;
            showFrameImageFragment();
        } else if (sender.getId() == R.id.button_overlay) {
            showPanel(8);
            selectedIndex = sender.getId();
        } else if (sender.getId() == R.id.button_pip_sticker) {
            if (this.firstLaunch) {
                setupStickerPanel(0, null, null);
            }
            showPanel(3);
            selectedIndex = sender.getId();
            EventLogger.logEvent(this, "Frame-Sticker");
            this.frameView.prepareStickerMode();
        } else if (sender.getId() == R.id.button_pip_text) {
            showPanel(10);
            if (stickerFrameHelper != null) {
                stickerFrameHelper.showTextEditor(activity, stickerContainer2, pipFragmentContainerId);
            }
            selectedIndex = -1;
            EventLogger.logEvent(this, "Frame-Text");
        } else if (sender.getId() == R.id.button_pip_adj) {
            showPanel(10);
            openFilterFragment();
            selectedIndex = -1;
            EventLogger.logEvent(this, "Frame-Adjustment");
        } else if (sender.getId() == R.id.button_pip) {
            showPanel(1);
            selectedIndex = sender.getId();
            EventLogger.logEvent(this, "Frame-FrameBtn");
        } else if (sender.getId() == R.id.button_save_pip_image) {
            // After the first launch the unsaved flag is cleared, so this path always goes
            // straight to saveAndNavigate.
            if (!this.firstLaunch) {
                this.hasUnsavedChanges = false;
            }
            if (hasUnsavedChanges) {
                // The matrix is restored and watermark stickers are removed before saving, so the
                // saved frame excludes them.
                frameView.restoreMatrix();
                hasUnsavedChanges = false;
                removeWatermarkStickers();
                saveFrame(true);
            } else {
                saveAndNavigate(mode);
            }
        } else if (sender.getId() == R.id.button_cancel_pip_image) {
            // This mirrors the save branch: after the first launch, cancel always goes to
            // confirmDiscard.
            if (!this.firstLaunch) {
                this.hasUnsavedChanges = false;
            }
            if (hasUnsavedChanges) {
                frameView.restoreMatrix();
                resetEditState();
            } else {
                confirmDiscard();
            }
        } else if (sender.getId() == R.id.button_pip_layout) {
            showPanel(2);
            selectedIndex = sender.getId();
            EventLogger.logEvent(this, "Frame-Tool");
        } else {
            // The rotate and flip buttons only send codes 3, 2, 5 and 4 to the frame view. They
            // leave the panel and the selection unchanged.
            if (sender.getId() == R.id.button_straighten_rotate_left) {
                frameView.setScaleMatrix(3);
            } else if (sender.getId() == R.id.button_straighten_rotate_right) {
                frameView.setScaleMatrix(2);
            } else if (sender.getId() == R.id.button_straighten_flip_horizontal) {
                frameView.setScaleMatrix(5);
            } else if (sender.getId() == R.id.button_straighten_flip_vertical) {
                frameView.setScaleMatrix(4);
            } else {
                if (sender.getId() == R.id.button_pip_crop) {
                    showPanel(10);
                    this.showCropFragment();
                    selectedIndex = -1;
                    EventLogger.logEvent(this, "Frame-Crop");
                    return;
                }
                if (sender.getId() == R.id.button_pip_blur) {
                    applyBlurEffect();
                    return;
                }
                if (sender.getId() == R.id.button_pip_brush) {
                    showBrushFragment();
                    return;
                }
                if (sender.getId() == R.id.btnFrameEditorBorderBitmap) {
                    showBorderFragment();
                    return;
                }
                if (sender.getId() == R.id.button_pip_blender) {
                    showPanel(4);
                    selectedIndex = sender.getId();
                    return;
                }
                if (sender.getId() == R.id.btn_sticker_shop) {
                    // 2311 is the request code that onActivityResult handles for sticker packs.
                    openShop(2311);
                    return;
                }
                if (sender.getId() == R.id.button_pip_cut) {
                    showPanel(10);
                    selectedIndex = -1;
                    // 9 is the request code whose result is passed on to the cut screen.
                    pickImageFromGallery(9);
                    return;
                }
                if (sender.getId() == R.id.button_pip_dispersion) {
                    showPanel(10);
                    selectedIndex = -1;
                    return;
                }
                if (sender.getId() == R.id.button_pip_motion) {
                    resetEditMode();
                    return;
                }
                if (sender.getId() == R.id.button_pip_watermark) {
                    showPanel(6);
                    selectedIndex = sender.getId();
                    return;
                }
                if (sender.getId() == R.id.button_pip_pip) {
                    showPipFragment();
                    return;
                }
                if (sender.getId() == R.id.button_pip_glitch) {
                    showGlitchFragment();
                    return;
                }
                if (sender.getId() == R.id.button_pip_color) {
                    applyColorSplash();
                    return;
                }
                if (sender.getId() == R.id.button_pip_blur_effect) {
                    showEffectFragment();
                    return;
                }
                if (sender.getId() == R.id.btn_sticker_echo) {
                    showPanel(9);
                    selectedIndex = sender.getId();
                    return;
                }
                // Ids that are not matched above are forwarded to the filter fragment.
                if (frameFragment != null && frameFragment.m0()) {
                    frameFragment.myClickHandler(sender);
                }
            }
        }
    }


    /**
     * The filter container is brought to the front on every call, whether showing or hiding.
     */
    void setFrameFragmentVisible(boolean show) {
        if (show && frameFragment.e0()) {
            t().a().s(frameFragment).h();
        }
        if (!show && frameFragment.m0()) {
            t().a().m(frameFragment).h();
        }
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }


    /**
     * The filter image is updated from sourceBitmap before the fragment is shown.
     */
    public void openFilterFragment() {
        frameFragment.updateFilterImage(sourceBitmap, frameParameter);
        setFrameFragmentVisible(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every branch requires RESULT_OK, so cancelled results are ignored.
        if (requestCode == 2311 && resultCode == RESULT_OK) {
            String useSticker;
            if (intent != null) {
                useSticker = intent.getStringExtra("is_use_sticker");
                if (intent.getBooleanExtra("is_download_completed", false)) {
                    if (this.frameDataHelper != null) {
                        // The pack index is read before the packs are refreshed, and the pack at
                        // that index is selected afterwards. A null or empty "is_use_sticker" is
                        // ignored.
                        int packIndex = this.frameDataHelper.indexOfPack(useSticker);
                        this.frameDataHelper.refreshPacks();
                        this.frameDataHelper.selectPack(packIndex);
                    }
                } else if (useSticker != null && !useSticker.equals("") && this.frameDataHelper != null) {
                    this.frameDataHelper.usePack(useSticker);
                }
            }
        } else if (requestCode == 9 && resultCode == RESULT_OK) {
            // The orientation is read before the picker runs so it can be forwarded to the cut
            // screen. The cut result returns with request code 10.
            final int orientation = readImageOrientation(intent.getData());
            final ImagePicker picker = new ImagePicker(this);
            picker.setListener(new ImagePicker.Listener() {
                @Override
                public void onPicked() {
                    Intent intent = new Intent(getApplicationContext(), CutActivity.class);
                    intent.putExtra("path", picker.imagePath);
                    intent.putExtra("orientationImage", orientation);
                    intent.putExtra("from", -2);
                    startActivityForResultSafely(FrameEditorActivity.this, intent, 10);
                }

                @Override
                public void onLoadingStarted() {
                    colorPickerHelper.showProgress();
                }

                @Override
                public void onLoadingFinished() {
                    colorPickerHelper.hideProgress();
                }
            });
            picker.handleResult(intent, 9);
        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            try {
                // The app-private file is decoded into a new sticker. If the file is missing, only
                // the stack trace is printed.
                Bitmap openImageFromInput = BitmapFactory.decodeStream(openFileInput("tmp191119"));
                addBitmapSticker(openImageFromInput, true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            if (imagePicker != null) {
                imagePicker.handleResult(intent, 1);
            }
        } else if (requestCode == 216 && resultCode == RESULT_OK) {
            // The bitmap is replaced first, so the sticker fit and the matrix recompute below work
            // on the new image.
            Bitmap bitmap = loadBitmapFromIntent(intent);
            replaceBitmap(bitmap);
            if (activeSticker != null) {
                fitStickerToScreen(activeSticker);
            }
            if (collageCallback != null) {
                collageCallback.setState(-1);
            }
            if (frameView != null) {
                frameView.computeInitialMatrix();
                frameView.invalidate();
            }
            setTransparentMode(true);
            addCropView(bitmap);
        } else if (requestCode == 2312 && resultCode == RESULT_OK) {
            String useSticker;
            if (intent != null) {
                // The frame fragment is found by tag. Frames are refreshed before useFrame so a
                // frame that was just downloaded can be found.
                frameImageFragment = (FrameImageFragment) t().d("frameImageFragment");
                if (frameImageFragment != null && frameImageFragment.m0()) {
                    if (intent.getBooleanExtra("is_download_completed", false)) {
                        frameImageFragment.refreshFrames();
                    }
                    useSticker = intent.getStringExtra("is_use_sticker");
                    if (useSticker != null && !useSticker.equals("")) {
                        frameImageFragment.useFrame(useSticker);
                    }
                }
            }
        } else if (requestCode == 2313 && resultCode == RESULT_OK) {
            String useSticker;
            if (intent != null) {
                if (intent.getBooleanExtra("is_download_completed", false)) {
                    // Background items are reloaded after a download so selectFrameByName can
                    // match the new name.
                    this.frameItems2 = loadBackgroundItems();
                }
                useSticker = intent.getStringExtra("is_use_sticker");
                if (useSticker != null && !useSticker.equals("")) {
                    selectFrameByName(useSticker);
                }
            }
        } else if (requestCode == 8181 && resultCode == RESULT_OK) {
            if (this.effectPanel != null) {
                this.effectPanel.setBitmap(loadBitmapFromIntent(intent));
            }
        } else if (requestCode == 8228 && resultCode == RESULT_OK && effectPanel != null) {
            effectPanel.addSticker(loadBitmapFromIntent(intent), null);
        }
    }

    /**
     * Each press performs at most one close action, chosen by the first matching condition below.
     */
    @Override
    public void onBackPressed() {
        // After the first launch, the unsaved flag is always cleared. The first open mode is then
        // closed, in the order draw, eraser, blur, filter, background.
        if (!this.firstLaunch) {
            this.hasUnsavedChanges = false;
            if (this.isDrawMode) {
                if (this.drawPanel != null) {
                    closeDrawMode(false);
                }
                return;
            } else if (this.isEraserMode) {
                // Each mode flag is cleared before its close call, so the next press moves on to
                // the next condition.
                this.isEraserMode = false;
                if (this.eraserController != null) {
                    closeEraser(false);
                }
                return;
            } else if (this.blurApplied) {
                this.blurApplied = false;
                closeBlur();
                return;
            } else if (this.isFilterMode) {
                this.isFilterMode = false;
                closeFilterPanel();
                return;
            } else if (this.hasBackground) {
                this.hasBackground = false;
                closeBackgroundPanel();
                return;
            }
        }
        // On the first launch with unsaved changes, the matrix is restored first. Here eraser is
        // checked before draw, and resetEditState is the fallback.
        if (this.hasUnsavedChanges) {
            frameView.restoreMatrix();
            if (this.isEraserMode) {
                this.isEraserMode = false;
                closeEraser(false);
            } else if (this.isDrawMode) {
                closeDrawMode(false);
            } else if (this.blurApplied) {
                this.blurApplied = false;
                closeBlur();
            } else if (this.isFilterMode) {
                this.isFilterMode = false;
                closeFilterPanel();
            } else if (this.hasBackground) {
                this.hasBackground = false;
                closeBackgroundPanel();
            } else {
                resetEditState();
            }
        } else {
            // Created lazily so the text and popup checks further down have a non-null helper.
            if (this.popupHelper == null) {
                this.popupHelper = new StickerPanel();
            }
            if (this.stickerFrameHelper == null) {
                this.stickerFrameHelper = new TextRenderer();
            }
            // Open fragments are asked to close in this fixed order. Only the first one matched
            // receives the back press.
            if (this.cropFragment != null && this.cropFragment.m0()) {
                this.cropFragment.cancelCrop();
            } else if (this.blurEraserFragment != null && this.blurEraserFragment.m0()) {
                this.blurEraserFragment.requestClose();
            } else if (this.filterHelper != null && this.filterHelper.m0()) {
                this.filterHelper.exitGlitch();
            } else if (frameLoader != null && frameLoader.m0()) {
                frameLoader.exitOverlay();
            } else if (this.frameImageFragment != null && this.frameImageFragment.m0()) {
                this.frameImageFragment.exitFrameImage();
            } else if (this.blurFragment != null && this.blurFragment.m0()) {
                this.blurFragment.exitBlur();
            } else if (this.stickerFrameHelper != null && this.stickerFrameHelper.closeTextEditor(this.activity)) {
                return;
            } else {
                if (this.adjustmentFragment != null && this.adjustmentFragment.m0()) {
                    this.adjustmentFragment.exitEffect();
                } else if (this.borderFragment != null && this.borderFragment.m0()) {
                    this.borderFragment.exitBorder();
                } else if (this.blendFragment2 != null && this.blendFragment2.m0()) {
                    this.blendFragment2.exitBrush();
                } else if (this.effectPanel != null && this.effectPanel.m0()) {
                    this.effectPanel.exitEditor();
                } else if (frameFragment != null && frameFragment.m0()) {
                    if (!frameFragment.hasChanges()) {
                        setFrameFragmentVisible(false);
                    } else if (frameFragment != null && frameFragment.m0()) {
                        frameFragment.confirmExit();
                    }
                } else if (viewFlipper.getDisplayedChild() != 10) {
                    showPanel(10);
                    selectedIndex = -1;
                } else if (this.stickerFrameHelper != null && this.stickerFrameHelper.closeTextPanel(this.activity)) {
                    return;
                } else {
                    if (this.popupHelper == null || !this.popupHelper.handleBack()) {
                        // Deselecting texts only hides the main panel. The discard prompt is
                        // reached only when nothing else handled the press.
                        if (this.stickerFrameHelper != null && this.stickerContainer2 != null && TextRenderer.deselectTexts(this.stickerContainer2)) {
                            if (this.mainPanel.getVisibility() == View.VISIBLE) {
                                this.mainPanel.setVisibility(View.GONE);
                            }
                        } else {
                            confirmDiscard();
                        }
                    }
                }
            }
        }
    }
}
