package neon.horns.devil.photo.editor.services.animation.template;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.photo.frame.async.MyAsyncTask2;
import com.photo.frame.collageFunction.helper.Parameter;
import adapters.BrushAdapter;
import util.BitmapRecycler;
import blur.BlurFragment;
import callbacks.EditorCallback;
import dialogs.DialogHelper;
import eraser.EraserController;
import frame.FrameImageFragment;
import glitch.GlitchFragment;
import history.ActionHistory;
import java.util.ArrayList;
import java.util.List;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import adapter.LoadingIndicator;
import items.BrushItem;
import neon.horns.devil.photo.editor.integration.home.pojo.StickerView;
import neon.horns.devil.photo.editor.messages.BorderColorFragment;
import neon.horns.devil.photo.editor.messages.CircleSizePaint;
import neon.horns.devil.photo.editor.messages.FilterFragment;
import neon.horns.devil.photo.editor.messages.OverlayEditorFragment;
import neon.horns.devil.photo.editor.messages.TextRenderer;
import overlay.OverlayFragment;
import progress.ProgressListener;
import shop.ShopFragment;
import sticker.StickerPanel;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import com.photo.frame.ads.AdHelper;
import com.photo.frame.collageFunction.textsticker.BaseData;
import beauty.picshop.neon.horns.devil.photo.editor.R;
import colors.ColorAdapter;
import app.stickers.edit.HiddenEditAdapter;
import neon.horns.devil.photo.editor.messages.DeletableDecorateView;
import neon.horns.devil.photo.editor.messages.TextStickerView;
import neon.horns.devil.photo.editor.messages.TextViewMainFont;
import app.watermark.WatermarkProvider;
import u3.ActivityCleaner;
import sticker.StickerCatalog;
import app.cutout.ui.CutoutFragment;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.google.android.gms.ads.AdSize;
import com.photo.frame.ads.AdLoader;
import adconfig.AdConfig;
import app.cutout.view.QuadCropView;
import premium.PremiumChecker;
import utils.MessageUtil;
import java.io.File;
import java.io.IOException;
import neon.horns.devil.photo.editor.messages.SaveAndShareActivity;
import android.content.res.AssetManager;
import java.io.FileInputStream;
import java.io.InputStream;
import app.brush.BrushFragment;
import bitmap.BitmapDecoder;
import gallery.GalleryHelper;
import loader.BitmapLoader;
import storage.ExternalDirProvider;
import uripath.UriPathResolver;
import android.os.AsyncTask;
import com.photo.frame.ads.AdManager;
import com.photo.frame.collageFunction.textsticker.MyMatrix;
import analytics.EventLogger;
import app.effect.blur.BlurEffectFragment;
import palette.ColorPalette;
import startup.SdkInitializer;
import imaging.BitmapCropper;
import neon.horns.devil.photo.editor.messages.FilterEffectsFragment;
import android.graphics.Canvas;
import android.graphics.Color;
import app.crop.CropFragment;
import background.BackgroundImagePicker;
import neon.horns.devil.photo.editor.trailing.server.reflection.CutActivity;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.Window;
import com.safedk.android.utils.Logger;
import effect.BlurEffect;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import neon.horns.devil.photo.editor.popup.ShopActivity;
import filter.BlurFilter;
import app.bitmaps.BitmapUtils;
import android.graphics.DashPathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import neon.horns.devil.photo.editor.messages.TextData;
import neon.horns.devil.photo.editor.messages.RotationDetector;
import neon.horns.devil.photo.editor.trailing.server.StickerData;
import blur.BlurParams;
import editor.EditorHost;

/**
 * Template editor screen for applying frames and stickers.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameEditorActivity extends FragmentActivity implements EditorCallback {

    /**
     * Unselected tool-bar icons, one per tool button in the order of the TOOL_ constants.
     * setPanelIndex puts entry i back on toolButtons[i] when tool i loses the highlight, so the
     * order here must match initToolButtons.
     */
    private static final int[] tabIconsNormal = {
            beauty.picshop.neon.horns.devil.photo.editor.R.drawable.wic_add_frame,
            beauty.picshop.neon.horns.devil.photo.editor.R.drawable.wbackground,
            beauty.picshop.neon.horns.devil.photo.editor.R.drawable.wmagic_wand,
            beauty.picshop.neon.horns.devil.photo.editor.R.drawable.wlike,
            beauty.picshop.neon.horns.devil.photo.editor.R.drawable.wtransparency_white,
            beauty.picshop.neon.horns.devil.photo.editor.R.drawable.wblur_white,
            beauty.picshop.neon.horns.devil.photo.editor.R.drawable.wwatermark,
            beauty.picshop.neon.horns.devil.photo.editor.R.drawable.weraser_nomal,
            beauty.picshop.neon.horns.devil.photo.editor.R.drawable.wic_overlay,
            beauty.picshop.neon.horns.devil.photo.editor.R.drawable.ic_echo_select
    };
    /**
     * Highlighted counterparts of tabIconsNormal, in the same order and of the same length (ten).
     * setPanelIndex only highlights an index below this length, so -1 and larger values just clear
     * the old highlight.
     */
    private static final int[] tabIconsSelected = {
            beauty.picshop.neon.horns.devil.photo.editor.R.drawable.wic_add_frame_sel,
            beauty.picshop.neon.horns.devil.photo.editor.R.drawable.wbackground_blue,
            beauty.picshop.neon.horns.devil.photo.editor.R.drawable.wmagic_wand_blue,
            beauty.picshop.neon.horns.devil.photo.editor.R.drawable.wlike_blue,
            beauty.picshop.neon.horns.devil.photo.editor.R.drawable.wtransparency,
            beauty.picshop.neon.horns.devil.photo.editor.R.drawable.wblur_blue,
            beauty.picshop.neon.horns.devil.photo.editor.R.drawable.wwatermark_blue,
            beauty.picshop.neon.horns.devil.photo.editor.R.drawable.weraser_selected,
            beauty.picshop.neon.horns.devil.photo.editor.R.drawable.wic_overlay_blue,
            beauty.picshop.neon.horns.devil.photo.editor.R.drawable.ic_echo
    };

    /**
     * Bottom option panels. showPanel switches its displayed child by number, and child 10 is the
     * default state that showPanel(10) returns to with no tool button highlighted.
     */
    ViewFlipper viewFlipper;
    private RecyclerView toolRecycler;
    private RecyclerView frameRecycler;
    private RecyclerView recentRecycler;
    private RelativeLayout pipHeaderLayout;
    private LinearLayout pipBlurLayout;
    private LinearLayout hairColorLayout;
    private FrameLayout stickerContainer;
    private FrameLayout eraserStickerFrame;
    private LinearLayout mainPanel;
    private LinearLayout toolOptionsLayout;
    FrameLayout overlayContainer;
    FrameLayout frameContainer;
    private ImageView backFrameOverlayView;
    private ImageView backFrameView;
    /**
     * Draws and transforms the photo. applyBitmapToFrame replaces this field with a new instance,
     * so other code reads the field each time and does not keep its own reference to the view.
     */
    BlurEraserView frameView;

    /**
     * Container that TextRenderer uses both when the text button opens its editor and when text
     * stickers are restored from saved state.
     */
    int pipFragmentContainerId = beauty.picshop.neon.horns.devil.photo.editor.R.id.pip_text_view_fragment_container;
    int currentMode;
    /**
     * Frame image drawn on top of the photo. setFrame sets it together with originalBitmap and
     * recycles the previous one; it is null when no frame is chosen.
     */
    Bitmap frameBitmap;
    public Bitmap resultBitmap;
    Context context = this;
    /**
     * Scratch matrix returned by getCombinedMatrix. Each call resets and overwrites it, so a
     * caller must use the result before the next call.
     */
    Matrix baseMatrix = new Matrix();
    Matrix drawMatrix = new Matrix();
    int frameIndex = 0;
    int backgroundIndex = 0;
    int lastPosition = -1;
    float scale;
    private int selectedTool = -1;
    boolean canEdit = true;
    /**
     * Last foreground opacity from skb_pip_foreground, 0..255. It is put back on bitmapPaint
     * whenever frameView is recreated or the photo is cropped, because a new Paint starts fully
     * opaque.
     */
    private int alpha = 255;
    /**
     * Measured height of the footer scroll, set once by the layout listener in restoreViews. It
     * stays 0 until then, and computeInitialMatrix uses the header_height dimension in its place
     * while it is 0.
     */
    private int headerHeight;
    Bitmap stickerOverlayBitmap;
    private HorizontalScrollView footerScroll;
    /**
     * Filter settings last applied. BlurEraserView.applyParameter replaces it, and
     * applyBitmapToFrame and cropToBounds hand it back to blendFragment whenever the photo
     * changes.
     */
    private Parameter frameParameter;
    /**
     * Folder names under frames/ as last listed by loadFrameFolders. A folder tap at list position
     * i opens assetNames[i - 1], because the list starts with a "no frame" entry.
     */
    private String[] assetNames;
    private String framePath;
    private int eraserSize;
    /**
     * View id of the tool button whose panel is open, or -1. When the same button is tapped again,
     * myClickHandler closes the panel back to child 10.
     */
    private int selectedIndex;

    /**
     * Launch extras, stored by readExtras. Most later setup steps read their keys from this field,
     * so readExtras must run before them in onCreate.
     */
    private Bundle extras;
    /**
     * Sticker panel helper. restoreViews creates it, and onBackPressed and onRestoreInstanceState
     * create it again if it is missing.
     */
    StickerPanel popupHelper;
    Button[] toolButtons;
    /**
     * True when the cut asset folder lists any entry (isInitialLaunch). It decides whether the
     * -3/-6 launch path loads the first cut image, and whether addBitmapSticker also applies the
     * photo blur.
     */
    private boolean hasBlur;
    /**
     * True when StickerCatalog has items. Besides gating the overlay list, it picks which footer
     * child scrollFooterTo measures.
     */
    private boolean hasOverlays;
    /**
     * Text sticker helper. It saves and restores text stickers across recreation and opens or
     * closes the text editor and text panel.
     */
    TextRenderer stickerFrameHelper;
    private Animation animationIn;
    private Animation animationOut;
    private Animation animationLeft;
    private Animation animationRight;
    /**
     * Holds the orientationImage extra. It is passed as the orientation to decodeScaledBitmap, and
     * the value -3 keeps an in-memory bitmap sticker from being selected in onItemClick.
     */
    private int toolIndex;
    /**
     * Sticker created most recently. setScaleMatrix rotates or mirrors it along with the photo,
     * and it is refitted when a new photo arrives; BlurEraserTask clears it after burning the
     * stickers in.
     */
    private StickerView activeSticker;
    /**
     * Photo-to-screen matrix. computeInitialMatrix builds it, and every drag, pinch and rotation
     * changes it. The eraser controller receives the same object.
     */
    public Matrix imageMatrix;
    /**
     * Maps frameBitmap onto the screen: the layout scale, then the layout offset.
     * computeInitialMatrix creates a new one each time.
     */
    Matrix baseMatrix2;
    /**
     * Maps originalBitmap onto the screen with the same scale and offset as baseMatrix2. Pinch
     * zoom is centred on the mapped centre of this mask.
     */
    Matrix maskMatrix;
    /**
     * True when frames/ assets or the /f/ directory hold anything. It shows the frame button, and
     * when no selectedFrameType extra is given applyInitialTool opens the frame image fragment at
     * start.
     */
    private boolean hasFrameOverlay;
    /**
     * Adapter of the background pattern list. applyFrameAsync marks the tapped item through it,
     * and a newly picked photo clears its selection to -1.
     */
    private LoadingIndicator backgroundAdapter;
    private CircleSizePaint circleSizePaint;
    private LinearLayoutManager layoutManager;
    private LinearLayoutManager colorLayoutManager;
    /**
     * Receives sourceBitmap on a worker thread in setupColorSelector.
     */
    private GPUImage gpuImage;
    GPUImage filterGpuImage;
    /**
     * Solid colour layer made by the last buildColorBitmap call. Each call overwrites it, and
     * onDestroy recycles it.
     */
    private Bitmap colorBitmap;
    /**
     * Sticker being edited through the sticker option panels. onItemSelected sets it and removal
     * clears it. The eraser, skew, blur, transparency and colour actions dereference it directly,
     * so they require a selected sticker.
     */
    private StickerView selectedSticker;
    /**
     * Holds the openOverlay extra. When true, applyInitialTool opens the overlay editor, and
     * showOverlayFragment passes the value on as the editor's frame-editing flag.
     */
    private boolean blurEnabled;
    private float blurRadiusRatio = 0.4F;
    /**
     * From the hideFrame extra, and forced true on the -3/-6 path. When true, setupBackFrame hides
     * the frame button and builds no frame list.
     */
    private boolean hideFrame = false;
    /**
     * Set for frame type -6 once the stored image becomes the photo. saveImage then writes PNG,
     * and once a save has chosen PNG it sets this flag too, so later saves stay PNG.
     */
    private boolean isBitmapReady = false;
    /**
     * Sticker eraser overlay, alive only between showEraserPanel and closeEraser. The size and
     * hardness bars do nothing while it is null.
     */
    private EraserController eraserController;
    /**
     * Set when the launch extras ask for a sticker from the shop. It stops applyInitialTool from
     * opening the frame image fragment over the sticker panel.
     */
    private boolean eraserActive = false;
    private RelativeLayout motionBlurPanel;
    private RelativeLayout focalZoomPanel;
    private SeekBar motionBlurDistanceBar;
    private SeekBar motionBlurAngleBar;
    private SeekBar hardnessSeekBar;
    private SeekBar focalZoomHorizontalBar;
    private SeekBar focalZoomVerticalBar;
    LinearLayout eraserLayout;
    LinearLayout bottomPanel;
    LinearLayout brushLayout;
    private LinearLayout frameTransparentLayout;
    private TextView frameTransparentText;
    private View decorationView;
    private SeekBar intensitySeekBar;
    private SeekBar opacitySeekBar;
    private SeekBar sizeSeekBar;
    private TextView hardnessCountText;
    private TextView sizeCountText;
    private View backgroundButton;
    private View topBarView;
    private View bottomBarView;
    ImageButton redrawCutButton;
    ImageButton eraserCutButton;
    ImageButton manualCutButton;
    ImageButton autoCutButton;
    private ArrayList<View> toolViews = new ArrayList<>();
    private int lastToolIndex = -1;
    private BrushAdapter brushAdapter;
    private BrushAdapter frameAdapter;
    /**
     * Cancelled in onStop when it is set.
     */
    private MyAsyncTask2 loadTask;
    private boolean isSaved;
    private FrameImageFragment frameImageFragment;
    private BlurFragment blurFragment;
    /**
     * Crop fragment listener. Cancel only removes the fragment; apply crops the photo, detaches
     * this listener, removes the fragment and rebuilds the watermark layer.
     */
    CropFragment.CropListener stickerCallback = new CropFragment.CropListener() {
        @Override
        public void onCancel() {
            FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(FrameEditorActivity.this.cropFragment).commit();
        }

        // Order matters: the frame is updated first, then the listener is detached, then the
        // fragment chain runs, and applyCurrentFrame comes last.
        @Override
        public void onApply(int left, int top, int right, int bottom) {
            // cropToBounds replaces sourceBitmap and alternateBitmap with the cropped bitmap and
            // recycles the old photo when a new bitmap was produced.
            FrameEditorActivity.this.frameView.cropToBounds(left, top, right, bottom);
            FrameEditorActivity.this.cropFragment.setCropListener(null);
            FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(FrameEditorActivity.this.cropFragment).commit();
            FrameEditorActivity.this.applyCurrentFrame();
        }
    };
    /**
     * Copies the eraser controller's undo and redo availability onto the two eraser buttons, so
     * each is enabled only while there is a step to undo or redo.
     */
    private EraserController.TemplateDecorator eraserCallback = new EraserController.TemplateDecorator() {
        @Override
        public void onRedoEnabled() {
            findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.btn_eraser_redo).setEnabled(true);
        }

        @Override
        public void onRedoDisabled() {
            findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.btn_eraser_redo).setEnabled(false);
        }

        @Override
        public void onUndoEnabled() {
            findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.btn_eraser_undo).setEnabled(true);
        }

        @Override
        public void onUndoDisabled() {
            findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.btn_eraser_undo).setEnabled(false);
        }
    };
    private ShopFragment frameDataHelper;
    /**
     * Handles sticker removal, sticker creation from a bitmap and sticker selection. Every sticker
     * created in this class gets this listener as its edit-mode listener.
     */
    private StickerView.ItemRemovedListener stickerViewCallback = new StickerView.ItemRemovedListener() {
        @Override
        public void onItemRemoved(StickerView stickerView) {
            // The removed sticker can no longer be edited, so the option panels close.
            FrameEditorActivity.this.selectedSticker = null;
            FrameEditorActivity.this.stickerContainer.setVisibility(View.GONE);
            FrameEditorActivity.this.mainPanel.setVisibility(View.GONE);

            // When no bitmap sticker is left, the pending edit is dropped: the flag is cleared,
            // and saveFrame(false) only closes the sticker panel and restores the toolbar, with no
            // render.
            if (!FrameEditorActivity.this.hasStickers()) {
                FrameEditorActivity.this.hasUnsavedChanges = false;
                FrameEditorActivity.this.saveFrame(false);
            }
            FrameEditorActivity.this.clearStickerSelection();
        }

        // The listeners are attached before the sticker is selected and added to stickerViewContainer,
        // so the first selection already reaches stickerViewCallback.
        @Override
        public void onStickerAdded(Bitmap bitmap, Matrix matrix) {
            FrameEditorActivity.this.activeSticker = new StickerView(
                    FrameEditorActivity.this, bitmap, null,
                    FrameEditorActivity.this.deleteIcon,
                    FrameEditorActivity.this.stickerOverlayBitmap, "", ""
            );
            FrameEditorActivity.this.activeSticker.setStickerListener(StickerPanel.createStickerListener(FrameEditorActivity.this.stickerViewContainer));
            FrameEditorActivity.this.activeSticker.setStickerViewEditModeListener(FrameEditorActivity.this.stickerViewCallback);
            // The new sticker is placed 100 px to the right of the matrix it was given.
            matrix.postTranslate(100.0f, 0.0f);
            FrameEditorActivity.this.activeSticker.setStickerMatrix(matrix);
            FrameEditorActivity.this.selectSticker(FrameEditorActivity.this.activeSticker);
            FrameEditorActivity.this.stickerViewContainer.addView(FrameEditorActivity.this.activeSticker);
        }

        @Override
        public void onItemSelected(StickerView stickerView) {
            // Selecting a sticker marks the editor as dirty. This changes what save and cancel do
            // in myClickHandler, what back does, and how touches on the photo behave on the first
            // launch.
            FrameEditorActivity.this.hasUnsavedChanges = true;
            // The tool panel closes and the sticker option panel comes to the front. Every
            // sub-panel is hidden so that only the main option row shows.
            FrameEditorActivity.this.showPanel(10);
            FrameEditorActivity.this.selectedIndex = -1;
            FrameEditorActivity.this.selectedSticker = stickerView;
            FrameEditorActivity.this.stickerContainer.setVisibility(View.VISIBLE);
            FrameEditorActivity.this.mainPanel.setVisibility(View.VISIBLE);
            FrameEditorActivity.this.pipHeaderLayout.setVisibility(View.GONE);
            FrameEditorActivity.this.pipBlurLayout.setVisibility(View.GONE);
            FrameEditorActivity.this.hairColorLayout.setVisibility(View.GONE);
            FrameEditorActivity.this.stickerContainer.bringToFront();
            FrameEditorActivity.this.motionBlurPanel.setVisibility(View.GONE);
            FrameEditorActivity.this.stickerBlurLayout.setVisibility(View.GONE);
            FrameEditorActivity.this.focalZoomPanel.setVisibility(View.GONE);
            // Highlights, in the colour list, the colour this sticker already uses.
            FrameEditorActivity.this.applyStickerColor();
        }
    };
    /**
     * Shared bar listener. Sticker opacity and blur and the photo's foreground and mask opacities
     * change live on every move. Sticker motion blur and focal zoom are applied only when the
     * finger lifts.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar.getId() == beauty.picshop.neon.horns.devil.photo.editor.R.id.seekbar_sticker_opacity) {
                if (FrameEditorActivity.this.selectedSticker != null) {
                    FrameEditorActivity.this.selectedSticker.setBitmapAlpha(progress);
                }
            } else if (seekBar.getId() == beauty.picshop.neon.horns.devil.photo.editor.R.id.seekbar_sticker_blur) {
                if (FrameEditorActivity.this.selectedSticker != null) {
                    int blurRadius = (int) BitmapRecycler.toBlurRadius(progress);
                    FrameEditorActivity.this.selectedSticker.setBlurSticker(blurRadius);
                }
            } else if (seekBar.getId() == beauty.picshop.neon.horns.devil.photo.editor.R.id.skb_pip_foreground) {
                // alpha keeps the value so that a recreated frameView can get it back.
                FrameEditorActivity.this.alpha = progress;
                FrameEditorActivity.this.frameView.bitmapPaint.setAlpha(progress);
                FrameEditorActivity.this.frameView.postInvalidate();
            } else if (seekBar.getId() == beauty.picshop.neon.horns.devil.photo.editor.R.id.skb_pip_background) {
                // Opacity of the mask layer (originalBitmap) under the photo. A value below 255
                // also switches saves to PNG.
                FrameEditorActivity.this.frameView.blurPaint.setAlpha(progress);
                FrameEditorActivity.this.frameView.postInvalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int id = seekBar.getId();
            // This listener ignores the photo blur bar; refreshBlurState reads that bar's progress
            // directly.
            if (id != beauty.picshop.neon.horns.devil.photo.editor.R.id.pip_blur_seek_bar) {
                if (id == beauty.picshop.neon.horns.devil.photo.editor.R.id.seekbar_sticker_motion_blur_distance
                        || id == beauty.picshop.neon.horns.devil.photo.editor.R.id.seekbar_sticker_motion_blur_angle) {

                    if (FrameEditorActivity.this.selectedSticker != null) {
                        float distance = FrameEditorActivity.this.motionBlurDistanceBar.getProgress();
                        // The angle bar's maximum is 100, so its progress is scaled by 3.6 to
                        // cover 0..360 degrees. For example, progress 25 gives 90 degrees.
                        float angle = FrameEditorActivity.this.motionBlurAngleBar.getProgress() * 3.6f;
                        FrameEditorActivity.this.selectedSticker.setMotionBlur(distance, angle);
                    }
                } else if ((id == beauty.picshop.neon.horns.devil.photo.editor.R.id.seekbar_sticker_focal_zoom_vertical
                        || id == beauty.picshop.neon.horns.devil.photo.editor.R.id.seekbar_sticker_focal_zoom_horizontal)
                        && FrameEditorActivity.this.selectedSticker != null) {

                    // Both focal-zoom bars are read and passed together, whichever one moved.
                    FrameEditorActivity.this.selectedSticker.setFocalZoom(
                            FrameEditorActivity.this.focalZoomHorizontalBar.getProgress(),
                            FrameEditorActivity.this.focalZoomVerticalBar.getProgress()
                    );
                }
            }
        }
    };
    /**
     * Listener of the motion cutout fragment. Apply makes the result the photo, detaches itself,
     * removes the fragment and rebuilds the watermark layer. Close only removes the fragment.
     */
    CutoutFragment.CutoutListener blurEraserCallback = new CutoutFragment.CutoutListener() {
        @Override
        public void onApply(Bitmap bitmap) {
            FrameEditorActivity.this.frameView.setBlurEraserBitmap(bitmap);
            FrameEditorActivity.this.blurEraserFragment.setListener(null);
            FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(FrameEditorActivity.this.blurEraserFragment).commit();
            FrameEditorActivity.this.applyCurrentFrame();
        }

        @Override
        public void onClose(boolean cancelled) {
            FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(FrameEditorActivity.this.blurEraserFragment).commit();
        }
    };
    /**
     * Its result goes through adjustmentFragment, not blurEraserFragment, and its listener is left
     * attached.
     */
    CutoutFragment.CutoutListener blurCallback = new CutoutFragment.CutoutListener() {
        @Override
        public void onApply(Bitmap bitmap) {
            FrameEditorActivity.this.frameView.setBlurEraserBitmap(bitmap);
            FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(FrameEditorActivity.this.adjustmentFragment).commit();
            FrameEditorActivity.this.applyCurrentFrame();
        }

        @Override
        public void onClose(boolean cancelled) {
            FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(FrameEditorActivity.this.adjustmentFragment).commit();
        }
    };
    /**
     * Finishing the blur also runs the chain on adjustmentFragment when one exists. No applyCurrentFrame
     * call follows here, unlike the erase listeners.
     */
    BlurFragment.Callback focalZoomCallback = new BlurFragment.Callback() {
        @Override
        public void onApply(Bitmap bitmap) {
            FrameEditorActivity.this.frameView.setBlurEraserBitmap(bitmap);
            FrameEditorActivity.this.blurFragment.setCallback(null);
            FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(FrameEditorActivity.this.blurFragment).commit();
            if (FrameEditorActivity.this.adjustmentFragment != null) {
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(FrameEditorActivity.this.adjustmentFragment).commit();
            }
        }

        @Override
        public void onClose(boolean cancelled) {
            FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(FrameEditorActivity.this.blurFragment).commit();
        }
    };
    /**
     * Folder names kept in step with the background list built by loadBackgroundItems: entry i
     * names the folder of item i. onPatternSelected and selectFrameByName rely on that pairing.
     */
    private List<String> frameNameList = new ArrayList<>();
    /**
     * True while a sticker is being placed or edited and has not been burnt in. Save, cancel, back
     * and the photo touch handler all branch on it.
     */
    private boolean hasUnsavedChanges = false;
    /**
     * Each of these flags marks one sticker sub-mode as open. onBackPressed closes the first one
     * it finds set.
     */
    private boolean isDrawMode = false;
    private boolean isEraserMode = false;
    private boolean watermarkEditing = false;
    private boolean hairColorPanelOpen = false;
    private boolean transparentPanelOpen = false;
    /**
     * Set true by initDefaults and readExtras, and cleared only on the -3/-6 launch path when cut
     * assets exist. While it is true, back and save keep the pending sticker edit, and during an
     * edit touches on the photo only pinch-zoom.
     */
    private boolean firstLaunch = true;
    /**
     * Set when the background list has a single folder, which is then opened straight away.
     * loadFrameItems then keeps the back arrow hidden.
     */
    private boolean isLoadingPack = false;
    /**
     * Filter selection last saved by the filter fragment, -1 until one is saved. It is reapplied
     * as the beauty filter whenever the photo changes.
     */
    private int pendingIndex = -1;

    /**
     * Processed copy of the photo (filter, blend or blur output). Drawing and every tool fragment
     * use it instead of sourceBitmap only while it is set, not recycled, and cropMode is 0 or 2.
     */
    Bitmap alternateBitmap;
    ImageButton actionButton;
    FragmentActivity activity = this;
    FrameLayout stickerViewContainer;
    ImageButton backButton;
    /**
     * Action codes for SaveImageTask; its onPostExecute compares the action against these fields.
     */
    int saveActionShow = 3;
    /**
     * Initialised to 2. With the value 0 or 2, drawing and the tool fragments prefer
     * alternateBitmap over sourceBitmap.
     */
    int cropMode = 2;
    LinearLayout optionsLayout;
    /**
     * Images of the background folder that is open. selectPatternAt indexes into it.
     */
    private List<BrushItem> packFrameItems = new ArrayList<>();
    private View headerView;
    private View footerView;
    private BrushAdapter stickerAdapter;
    private OverlayFragment frameLoader;
    private GlitchFragment filterHelper;
    public Bitmap sourceBitmap;
    private TextView titleText;
    private List<BrushItem> overlayFrames = new ArrayList<>();
    private boolean headerToggleEnabled = true;
    /**
     * Watermark view in overlayContainer. addWatermark replaces it, and saveImage draws its text
     * onto the output unless it is hidden.
     */
    private ActionHistory watermarkLayer;
    private ColorAdapter colorAdapter;
    /**
     * Text stickers lifted out of the sticker container before the bitmap stickers are burnt in.
     * BlurEraserTask puts them back once the render is done.
     */
    private ArrayList<View> overlayViews = new ArrayList<>();
    /**
     * Stays -1 until a non-zero overlay is picked. After that it holds that item's resId.
     */
    private int activeStickerIndex = -1;
    private LinearLayout pipFooterLayout;
    private LinearLayout stickerBlurLayout;
    private String logTag = "Editor";
    private LinearLayout frameOptionsLayout;

    // Tool button icons: normal state and selected state
    private static final int[] normalIcons = tabIconsNormal;
    /**
     * Selected-state icons, indexed by the TOOL_ constants in the same order as normalIcons; its
     * length also bounds which tool index setPanelIndex will highlight.
     */
    private static final int[] selectedIcons = tabIconsSelected;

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
    /**
     * Length of toolButtons; it must equal the length of both icon arrays.
     */
    private static final int TOOL_COUNT = 10;

    // Panel modes
    private static final int PANEL_PIP = 1;
    /**
     * PANEL_ values are showPanel arguments, which are also ViewFlipper child indexes:
     * PANEL_PIP_WATERMARK opens child 6 and PANEL_MAIN returns to child 10.
     */
    private static final int PANEL_PIP_WATERMARK = 6;
    private static final int PANEL_MAIN = 10;

    int spanCount = 3;
    RelativeLayout pipMainLayout;

    // State management
    private int currentToolIndex = -1;
    private boolean blurPanelOpen = false;
    private boolean watermarkLockable;
    private boolean footerVisible;
    /**
     * Smart banner height in pixels when ads are enabled, else 0. It is added to viewHeight when
     * the photo is centred vertically, and subtracted from the height available to it.
     */
    private float bottomOffset;
    /**
     * Skew editor over the selected sticker, alive between showSkewPanel and closeDrawMode.
     */
    private QuadCropView drawPanel;
    private CutoutFragment blurEraserFragment;
    private ProgressListener progressDialog;
    /**
     * 140 dp in pixels. updateBounds subtracts it from the display height to get boundsHeight.
     */
    float bottomInset;
    private Bitmap cachedBitmap;  // Cache current frame/background bitmap
    /**
     * Full display size read in initDefaults. BlurEraserView lays out against these values, not
     * against its own measured size.
     */
    int viewHeight = 0;
    int viewWidth = 0;

    /**
     * -1 while the photo is shown without a frame. Otherwise it is the list position of the
     * current frame: setFrame sets it, and applyCurrentFrame uses it as a frameAdapter index.
     */
    int rotationDegrees = -1;
    private int layoutMode;
    private int imageCount;
    private List<BrushItem> frameItems = new ArrayList<BrushItem>();
    Bitmap originalBitmap;
    /**
     * Factor applied about a new sticker's centre after it is fitted to the screen. With 0.4, a
     * sticker ends up at 40% of its fitted size.
     */
    private float blurAlpha = 0.4f;
    private boolean isBitmapSaved = false;
    private boolean isBitmapChanged = false;
    GPUImage blurGpuImage;

    OverlayEditorFragment effectPanel;
    private boolean skipNextFilterMode;
    private String frameTitle;
    BorderColorFragment borderFragment;
    BrushFragment brushFragment;
    int currentTool;
    /**
     * The fromFrame extra. Both -3 and -6 read the image stored in a private file: -6 makes it the
     * photo and renderBitmap adds an 850 px margin, while -3 adds it as a sticker and opens the
     * frame panel.
     */
    private int frameType;
    /**
     * Top-level background list. Entry i pairs with entry i of frameNameList.
     */
    private List<BrushItem> frameItems2 = new ArrayList<>();
    private boolean isLocked = false;
	int saveActionQuit = 4;

	private FilterEffectsFragment blendFragment;
	private BlurEffectFragment adjustmentFragment;
	boolean needsGpuInit = true;
	private List<BrushItem> packOverlayItems = new ArrayList<>();
    /**
     * Delete handle icon, decoded on the first onItemClick and shared by every sticker created
     * after that.
     */
    Bitmap deleteIcon;
    private CropFragment cropFragment;
    private FilterFragment frameFragment;
    /**
     * Reset to identity before each use in getCombinedMatrix, so the combined matrix equals
     * imageMatrix.
     */
    Matrix offsetMatrix = new Matrix();
    private BackgroundImagePicker imagePicker;
    int saveActionShare = 5;
    private List<BrushItem> pipStickers = new ArrayList<>();
    int columnCount = 5;
    int rowCount = 3;
    private boolean frameVisible = false;

    static {
        // Loads the native library once, when the class is initialised. If the library is missing,
        // an UnsatisfiedLinkError is thrown at that point.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Takes a zero-based frame index. The adapter holds one leading entry, so index 0 maps to
     * adapter position 1. A null adapter makes this a no-op.
     */
    private void removeFrameAt(int index) {
        BrushAdapter adapter = this.frameAdapter;
        if (adapter != null) {
            int adapterIndex = index + 1;
            BrushItem item = adapter.getItem(adapterIndex);
            this.setFrameFromResource(adapterIndex, item.resId);
            // Only positions 5 and beyond are scrolled into view; earlier ones are assumed to be
            // on screen already.
            if (adapterIndex > 4) {
                this.toolRecycler.getLayoutManager().scrollToPosition(adapterIndex);
            }
        }
    }

    /**
     * Binds the motion blur and focal zoom panels of the sticker editor. All four of their bars go
     * to seekBarListener, which applies them when the finger lifts.
     */
    private void bindStickerEditViews() {
        this.motionBlurPanel = (RelativeLayout) findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.ll_sticker_edit_motion_blur);
        this.focalZoomPanel = (RelativeLayout) findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.ll_sticker_edit_focal_zoom);
        this.motionBlurDistanceBar = (SeekBar) findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.seekbar_sticker_motion_blur_distance);
        this.motionBlurDistanceBar.setOnSeekBarChangeListener(seekBarListener);
        this.motionBlurAngleBar = (SeekBar) findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.seekbar_sticker_motion_blur_angle);
        this.motionBlurAngleBar.setOnSeekBarChangeListener(seekBarListener);
        this.focalZoomHorizontalBar = (SeekBar) findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.seekbar_sticker_focal_zoom_horizontal);
        this.focalZoomHorizontalBar.setOnSeekBarChangeListener(seekBarListener);
        this.focalZoomVerticalBar = (SeekBar) findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.seekbar_sticker_focal_zoom_vertical);
        this.focalZoomVerticalBar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * Finishes view setup once the photo and fragments exist. It orders the overlapping
     * containers, measures the footer once, creates the text and sticker helpers, restores text
     * stickers on recreation, and wires the photo opacity and blur bars. It also adds the sticker
     * shop and filter fragments from a worker thread, then builds the colour list and sets up the
     * sticker button.
     */
    private void restoreViews(Bundle savedInstanceState) {
        FrameLayout frameLayout = findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.fml_sticker_shop_container);
        ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The width matches the parent, while the height wraps the sticker strip (its pages are
        // bounded).
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        frameLayout.setLayoutParams(params);
        // Each bringToFront lifts a view above its siblings, so the order of these calls decides
        // which view ends on top.
        this.viewFlipper.bringToFront();
        findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.rlt_pip_decoration_line).bringToFront();
        this.footerScroll = (HorizontalScrollView) findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.pip_footer);
        // Reads the footer height after the first layout pass, then removes itself so it runs only
        // once. The API check picks the removal method that exists on older releases.
        this.footerScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    footerScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    footerScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // computeInitialMatrix reads this height; until the listener runs the value stays
                // 0 and a dimension is used in its place.
                headerHeight = footerScroll.getHeight();
            }
        });
        this.footerScroll.bringToFront();
        findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.pip_header).bringToFront();
        findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.rlt_collage_decoration).bringToFront();
        findViewById(this.pipFragmentContainerId).bringToFront();
        this.stickerFrameHelper = new TextRenderer();
        this.popupHelper = new StickerPanel();
        // Only on recreation with saved state: the text renderer restores into stickerViewContainer,
        // and the sticker panel's fragment is hidden.
        if (savedInstanceState != null) {
            if (this.stickerFrameHelper != null) {
                this.stickerFrameHelper.restoreState(this.activity, savedInstanceState, stickerViewContainer, pipFragmentContainerId, null);
            }

            if (this.popupHelper != null) {
                this.popupHelper.hideFragment(this.activity, stickerViewContainer);
            }
        }

        this.frameTransparentLayout = (LinearLayout) findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.ll_frame_transparent_photo);
        this.frameTransparentText = (TextView) findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.txt_frame_transparent_frame);
        this.frameOptionsLayout = (LinearLayout) findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.ll_frame_options);
        SeekBar intensityBar = (SeekBar) findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.skb_pip_foreground);
        intensityBar.setOnSeekBarChangeListener(seekBarListener);
        BitmapRecycler.setupSeekBar(this, intensityBar);

        SeekBar opacityBar = (SeekBar) findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.skb_pip_background);
        opacityBar.setOnSeekBarChangeListener(seekBarListener);
        BitmapRecycler.setupSeekBar(this, opacityBar);

        SeekBar blurBar = (SeekBar) findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.pip_blur_seek_bar);
        blurBar.setOnSeekBarChangeListener(seekBarListener);
        BitmapRecycler.setupSeekBar(this, blurBar);

        TextView textView = (TextView) findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.pip_blur_text_view);
        this.frameParameter = new Parameter();

        // Frame data is loaded off the UI thread.
        Thread th = new Thread() {
            public void run() {
                resetPanels();
            }
        };
        th.start();

        setupColorSelector();
        updatePipStickerButton();
    }

    /**
     * Drops the pending sticker edit. All bitmap stickers are removed, the sticker panel closes
     * without rendering, and the bottom flipper returns to child 10 if it is elsewhere.
     */
    private void resetEditState() {
        this.removeStickers();
        this.saveFrame(false);
        this.hasUnsavedChanges = false;
        if (this.viewFlipper.getDisplayedChild() != 10) {
            this.showPanel(10);
            this.selectedIndex = -1;
        }

        if (this.mainPanel.isShown()) {
            if (this.selectedSticker != null) {
                this.selectedSticker.setViewSelected(false);
            }
        }
    }

    /**
     * Attached to the sticker container. Each decorated view added to it records the photo matrix
     * when a touch on it ends, and applyMatrixToStickers only repositions views that have recorded
     * one.
     */
    class ChildDecorationListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            if (child instanceof DeletableDecorateView) {
                ((DeletableDecorateView) child).setOnDecorateViewTouchUp(new DeletableDecorateView.OnDecorateTouchUpListener() {
                    @Override
                    public void onTouchUp(BaseData data) {
                        // Records the photo matrix at touch-up time, so that applyMatrixToStickers
                        // moves this view with the photo from then on.
                        data.setImageSaveMatrix(getCombinedMatrix());
                    }
                });
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    /**
     * Binds the sticker option panels and eraser controls. The size bar starts at 25 and hardness
     * at 75 until initEraserTool loads the saved values.
     */
    private void initStickerViews() {
        stickerContainer = findViewById(R.id.fl_sticker_edit);
        eraserStickerFrame = findViewById(R.id.fl_eraser_sticker);
        mainPanel =  findViewById(R.id.ll_sticker_edit_option);
        pipHeaderLayout =  findViewById(R.id.ll_sticker_edit_eraser);
        pipBlurLayout =  findViewById(R.id.ll_sticker_edit_transparent);
        pipFooterLayout = findViewById(R.id.ll_sticker_skew);
        stickerBlurLayout = findViewById(R.id.ll_sticker_edit_blur);
        hairColorLayout = findViewById(R.id.ll_sticker_hair_color);
        titleText = findViewById(R.id.tvSizeCount);
        hardnessCountText = findViewById(R.id.tvHardnessCount);
        sizeSeekBar =  findViewById(R.id.seekbar_size_cut);
        hardnessSeekBar =  findViewById(R.id.seekbar_hardness_cut);
        sizeSeekBar.setProgress(25);
        hardnessSeekBar.setProgress(75);
        opacitySeekBar = findViewById(R.id.seekbar_sticker_opacity);
        intensitySeekBar = findViewById(R.id.seekbar_sticker_blur);
        circleSizePaint = findViewById(R.id.circleSize);
        circleSizePaint.setShow(false);
        backButton =  findViewById(R.id.btnBackEraser);
        eraserLayout =  findViewById(R.id.layout_eraser);
        optionsLayout =  findViewById(R.id.layout_redraw);
        bottomPanel =  findViewById(R.id.layout_zoom);
        actionButton =  findViewById(R.id.btn_zoom_cut);
        eraserCutButton =  findViewById(R.id.btn_eraser_cut);
        eraserCutButton.setSelected(true);
        redrawCutButton =  findViewById(R.id.btn_redraw_cut);
        bindSeekBars();
        bindToolClicks();
        BitmapRecycler.setupSeekBar(this, opacitySeekBar);
    }

    /**
     * Moves every TextStickerView out of the sticker container into overlayViews, so the burn-in
     * render draws only bitmap stickers and the texts can be added back afterwards. The views are
     * collected in a first pass and removed in a second, because removing while indexing would
     * skip the child after each removed one.
     */
    private void removeWatermarkStickers() {
        overlayViews.clear();
        for (int i = 0; i < stickerViewContainer.getChildCount(); i++) {
            View child = stickerViewContainer.getChildAt(i);
            if (child instanceof TextStickerView) {
                overlayViews.add(child);
            }
        }
        for (int i = 0; i < overlayViews.size(); i++) {
            View textView = overlayViews.get(i);
            for (int j = 0; j < stickerViewContainer.getChildCount(); j++) {
                View child = stickerViewContainer.getChildAt(j);
                if (textView == child) {
                    stickerViewContainer.removeView(textView);
                }
            }
        }
    }

    /**
     * Binds the watermark panel and fills its horizontal list from WatermarkProvider.
     */
    private void initWatermarkViews() {
        headerView =  findViewById(R.id.addTextWaterMarkView);
        colorLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        decorationView = findViewById(R.id.imvNone);
        footerView =  findViewById(R.id.watermarkView);
        recentRecycler =  findViewById(R.id.recyclerView_Watermark);
        recentRecycler.setLayoutManager(colorLayoutManager);
        frameItems = WatermarkProvider.getWatermarks(activity);
        setupWatermarkList();
    }

    /**
     * A null frame clears both bitmaps for this position and switches to transparent mode. It then
     * returns before addWatermark, so no watermark is added for it. A non-null frame is stored
     * together with a black bitmap derived from it.
     */
    private void applyFrameBitmap(Bitmap frameBitmap, int videoPosition) {
        if (frameBitmap == null) {
            setFrame(videoPosition, null, null);
            setTransparentMode(true);
            applyCurrentFrame();
            return;
        }
        // The copy is the same size as the frame and becomes originalBitmap. drawContent draws it
        // first and composites the photo with SRC_IN, so the photo is clipped to the frame's
        // rectangle before the frame is drawn over it.
        Bitmap blackFrame = createBlackBitmap(frameBitmap);
        setFrame(videoPosition, frameBitmap, blackFrame);
        setTransparentMode(false);
        addWatermark(frameBitmap);
    }

    /**
     * The hierarchy listener only sees children added after it is set, so it is installed before
     * restoreViews or any sticker can add views.
     */
    private void initContainers() {
        stickerViewContainer = findViewById(R.id.sticker_view_container);
        stickerViewContainer.bringToFront();
        stickerViewContainer.setOnHierarchyChangeListener(new ChildDecorationListener());
        overlayContainer = findViewById(R.id.watermark_view_container);
        overlayContainer.bringToFront();
    }

    /**
     * Highlights the frame overlay tool and opens panel 0, the frame list. Recording its id in
     * selectedIndex makes a second tap on the button close the panel.
     */
    private void selectFrameOverlayTool() {
        selectedIndex = R.id.button_frame_overlay;
        showPanel(0);
    }

    /**
     * Shows either the top-level background folders (packFrameUrl true, one thumbnail per folder)
     * or the images of one folder. A folder tap lists that folder's images; an image tap makes
     * that image the photo, without a frame.
     */
    private void setupPatternList(List<BrushItem> packFrameItems, boolean packFrameUrl) {
        LinearLayout frameContainer =  findViewById(R.id.pattern_container);
        int layoutId = packFrameUrl ? R.layout.witem_frame_03 : R.layout.witem_frame_02;
        backgroundAdapter = new LoadingIndicator(packFrameItems, activity, packFrameUrl, layoutId);
        if (packFrameUrl) {
            backgroundAdapter.setFolderNames(frameNameList);
        }
        // In folder mode, index is a position in frameNameList; in image mode it is a position in
        // the list passed here.
        backgroundAdapter.setOnItemClickListener((item, index) -> FrameEditorActivity.this.onPatternSelected(packFrameUrl, item, index));
        backgroundAdapter.setOnSelectionChangedListener(this::updatePatternSelection);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(this,
                        R.anim.wlayout_animation_fall_down);
        // The folder list shows the add button (the store); a folder's items hide it.
        if (packFrameUrl) {
            backgroundButton.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnAddBackground).setVisibility(View.GONE);
        }
        frameRecycler = findViewById(R.id.recyclerView_pattern);
        frameRecycler.setLayoutManager(layoutManager);
        frameRecycler.setLayoutAnimation(controller);
        frameRecycler.setAdapter(backgroundAdapter);
        frameRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Raises the filter fragment's container. showFullFragment posts this to the UI thread because
     * it runs on a worker thread.
     */
    private void bringPipContainerToFront() {
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    /**
     * Closes the tool panel and opens the motion cutout fragment.
     */
    private void resetEditMode() {
        showPanel(10);
        selectedIndex = -1;
        showMotionFragment();
    }

    private void finishEditor() {
        ActivityCleaner.clear(this);
        finish();
    }

    /**
     * Deselects every sticker and opens panel 3, the sticker panel, recording its button so a
     * second tap closes it.
     */
    private void selectPipSticker() {
        frameView.clearSelection();
        showPanel(3);
        selectedIndex = R.id.button_pip_sticker;
    }

    /**
     * Builds the overlay list only when StickerCatalog has items. Otherwise no adapter is made and
     * stickerAdapter stays null, which applyInitialTool checks before using it.
     */
    private void setupOverlayList() {
        List<BrushItem> stickerList = StickerCatalog.items;
        hasOverlays = stickerList != null && stickerList.size() > 0;
        if (!hasOverlays)
            return;
        Button overlaysButton = findViewById(R.id.button_overlay);
        overlaysButton.setVisibility(View.VISIBLE);
        LinearLayout overlayButtonsLayout = findViewById(R.id.ll_editor_overlay_transparent);
        stickerAdapter = new BrushAdapter(stickerList, this, R.layout.witem_overlay_pattern);
        stickerAdapter.setShowTitle(false);
        stickerAdapter.setShowLock(false);
        stickerAdapter.setFirstItemNone(true);
        // Position 0 is the "none" entry set by setFirstItemNone; onOverlaySelected treats it as
        // removing the overlay.
        stickerAdapter.setOnItemClickListener((item, index) -> FrameEditorActivity.this.onOverlaySelected(overlayButtonsLayout, item, index));
        layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        RecyclerView recyclerView =  findViewById(R.id.rcv_overlay_list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(stickerAdapter);
        SeekBar transparentSeekBar = findViewById(R.id.skb_overlay_transparent);
        BitmapRecycler.setupSeekBar(this, transparentSeekBar);
        transparentSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Blend opacity is applied once, when the finger lifts, not on every step of the bar.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int value = seekBar.getProgress();
                blendFragment.setFilterAlpha(value);
            }
        });
    }

    /**
     * Dialog confirm handler: the editor closes only after the interstitial helper runs its
     * callback.
     */
    private void confirmExitWithAd(DialogInterface dialog, int which) {
        AdHelper.showInterstitial(this, () -> FrameEditorActivity.this.finishEditor());
    }

    /**
     * Opens the frame image fragment. An existing one found by tag is reused, so no second copy is
     * added; either way its listener and source bitmap are refreshed. Apply makes the result the
     * photo and rebuilds the watermark layer, while finish only removes the fragment.
     */
    private void showFrameImageFragment() {
        FrameImageFragment.ImageListener listener = new FrameImageFragment.ImageListener() {
            @Override
            public void onApply(Bitmap maskBitmap) {
                frameView.setBlurEraserBitmap(maskBitmap);
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().remove(frameImageFragment).commit();
                applyCurrentFrame();
            }

            @Override
            public void onFinish(boolean applied) {
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().remove(frameImageFragment).commit();
            }
        };
        FrameLayout container = findViewById(R.id.frame_image_fragment_container);
        container.bringToFront();
        frameImageFragment = (FrameImageFragment) getSupportFragmentManager().findFragmentByTag("frameImageFragment");
        if (frameImageFragment == null) {
            frameImageFragment = new FrameImageFragment();
            // The alternate bitmap is only used in crop modes 0 and 2
            if (alternateBitmap == null || alternateBitmap.isRecycled() || cropMode != 0 && cropMode != 2) {
                frameImageFragment.setSourceBitmap(sourceBitmap);
            } else {
                frameImageFragment.setSourceBitmap(alternateBitmap);
            }
            frameImageFragment.setImageListener(listener);
            frameImageFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.frame_image_fragment_container, frameImageFragment, "frameImageFragment")
                    .commitAllowingStateLoss();
        } else {
            frameImageFragment.setImageListener(listener);
            if (alternateBitmap == null || alternateBitmap.isRecycled() || cropMode != 0 && cropMode != 2) {
                frameImageFragment.setSourceBitmap(sourceBitmap);
            } else {
                frameImageFragment.setSourceBitmap(alternateBitmap);
            }
        }
    }

    /**
     * The watermark list starts with its first entry selected. A tap selects another entry and
     * refreshes the watermark view; the "none" view clears both the selection and the watermark.
     */
    private void setupWatermarkList() {
        HiddenEditAdapter watermarkAdapter = new HiddenEditAdapter(frameItems, this, R.layout.witem_watermark);
        watermarkAdapter.setShowTitle(true);
        watermarkAdapter.setShowDownload(false);
        watermarkAdapter.setShowLock(false);
        watermarkAdapter.setSelectedPosition(0);
        BrushAdapter.OnItemClickListener listener = new BrushAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BrushItem frame, int index) {
                watermarkAdapter.setSelectedPosition(index);
                watermarkLayer.refresh(false);
            }
        };
        watermarkAdapter.setOnItemClickListener(listener);
        recentRecycler.setAdapter(watermarkAdapter);
        recentRecycler.setItemAnimator(new DefaultItemAnimator());
        // applyCurrentFrame creates watermarkLayer here, so it exists before the list's click
        // listener can call refresh on it.
        applyCurrentFrame();
        decorationView.setOnClickListener(view -> FrameEditorActivity.this.onWatermarkNoneClicked(watermarkAdapter, view));
    }

    /**
     * In folder mode the item's type tells where the folder lives (3 for assets, 0 for files), and
     * index maps into frameNameList; the list is then rebuilt with that folder's images.
     */
    private void onPatternSelected(boolean packFrameUrl, BrushItem item, int index) {
        if (packFrameUrl) {
            String folder = frameNameList.get(index);
            int frameCount = item.getType();
            packFrameItems = loadFrameItems(folder, frameCount);
            setupPatternList(packFrameItems, false);
        } else {
            applyFrameAsync(item, index);
        }
    }

    /**
     * Same find-or-create pattern as the other tool fragments, under the glitch_fragment tag in
     * the motion container. Its result becomes the photo.
     */
    private void showGlitchFragment() {
        CutoutFragment.CutoutListener listener = new CutoutFragment.CutoutListener() {
            @Override
            public void onApply(Bitmap mask) {
                frameView.setBlurEraserBitmap(mask);
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().remove(frameLoader).commit();
                applyCurrentFrame();
            }

            @Override
            public void onClose(boolean changed) {
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().remove(frameLoader).commit();
            }
        };
        FrameLayout container = findViewById(R.id.motion_fragment_container);
        container.bringToFront();
        frameLoader = (OverlayFragment) getSupportFragmentManager().findFragmentByTag("glitch_fragment");
        if (frameLoader == null) {
            frameLoader = new OverlayFragment();
            if (alternateBitmap == null || alternateBitmap.isRecycled() || cropMode != 0 && cropMode != 2) {
                frameLoader.setSourceBitmap(sourceBitmap);
            } else {
                frameLoader.setSourceBitmap(alternateBitmap);
            }
            frameLoader.setListener(listener);
            frameLoader.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.motion_fragment_container, frameLoader, "glitch_fragment")
                    .commitAllowingStateLoss();
        } else {
            frameLoader.setListener(listener);
            if (alternateBitmap == null || alternateBitmap.isRecycled() || cropMode != 0 && cropMode != 2) {
                frameLoader.setSourceBitmap(sourceBitmap);
            } else {
                frameLoader.setSourceBitmap(alternateBitmap);
            }
        }
    }

    /**
     * While a sticker is being placed, the header shows a done icon and "Sticker" and the tool bar
     * slides away. headerToggleEnabled gates both this and showDefaultToolbar, which undoes it.
     */
    private void showStickerToolbar() {
        if (headerToggleEnabled) {
            hideToolPanels();
            ImageButton button =  findViewById(R.id.button_save_pip_image);
            Drawable drawable = getResources().getDrawable(R.drawable.wic_done);
            button.setImageDrawable(drawable);
            TextViewMainFont header =  findViewById(R.id.textView_header);
            header.setText("Sticker");
            finishWatermarkEdit();
        }
    }

    /**
     * Moves the selection mark from one row to another. Rows that are not on screen have no holder
     * and are skipped.
     */
    private void updatePatternSelection(int oldIndex, int newIndex) {
        LoadingIndicator.ItemHolder oldHolder = (LoadingIndicator.ItemHolder) frameRecycler.findViewHolderForAdapterPosition(oldIndex);
        if (oldHolder != null) {
            oldHolder.selectionMark.setVisibility(View.INVISIBLE);
        }
        LoadingIndicator.ItemHolder holder = (LoadingIndicator.ItemHolder) frameRecycler.findViewHolderForAdapterPosition(newIndex);
        if (holder != null) {
            holder.selectionMark.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the tool panel, then opens the GlitchFragment under the pip_fragment tag in the
     * motion container, reusing one that already exists.
     */
    private void showPipFragment() {
        showPanel(10);
        selectedIndex = -1;
        CutoutFragment.CutoutListener listener = new CutoutFragment.CutoutListener() {
            @Override
            public void onApply(Bitmap mask) {
                frameView.setBlurEraserBitmap(mask);
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().remove(filterHelper).commit();
                applyCurrentFrame();
            }

            @Override
            public void onClose(boolean changed) {
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().remove(filterHelper).commit();
            }
        };
        FrameLayout container = findViewById(R.id.motion_fragment_container);
        container.bringToFront();
        filterHelper = (GlitchFragment) getSupportFragmentManager().findFragmentByTag("pip_fragment");
        if (filterHelper == null) {
            filterHelper = new GlitchFragment();
            if (alternateBitmap == null || alternateBitmap.isRecycled() || cropMode != 0 && cropMode != 2) {
                filterHelper.setSourceBitmap(sourceBitmap);
            } else {
                filterHelper.setSourceBitmap(alternateBitmap);
            }
            filterHelper.setListener(listener);
            filterHelper.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.motion_fragment_container, filterHelper, "pip_fragment")
                    .commitAllowingStateLoss();
        } else {
            filterHelper.setListener(listener);
            if (alternateBitmap == null || alternateBitmap.isRecycled() || cropMode != 0 && cropMode != 2) {
                filterHelper.setSourceBitmap(sourceBitmap);
            } else {
                filterHelper.setSourceBitmap(alternateBitmap);
            }
        }
    }

    /**
     * Restores the save icon and the editor title and slides the tool bar back in.
     */
    private void showDefaultToolbar() {
        if (headerToggleEnabled) {
            ImageButton button =  findViewById(R.id.button_save_pip_image);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wic_save);
            button.setImageBitmap(bitmap);
            TextViewMainFont header =  findViewById(R.id.textView_header);
            header.setText(logTag);
            showFrameToolbar();
        }
    }

    /**
     * Tapping the item that is already selected does nothing. Index 0 nulls alternateBitmap, which
     * makes every tool fragment fall back to sourceBitmap. Any other index passes the item's
     * resId to blendFragment and shows the transparency controls.
     */
    private void onOverlaySelected(LinearLayout overlayButtonsLayout, BrushItem item, int index) {
        if (stickerAdapter.getSelectedPosition() != index) {
            // Position 0 removes the overlay
            if (index == 0) {
                alternateBitmap = null;
                View view = frameView;
                if (view != null) {
                    view.postInvalidate();
                }
                overlayButtonsLayout.setVisibility(View.GONE);
            } else {
                activeStickerIndex = item.resId;
                // true puts blendFragment in frame mode with this resource. The rendered output
                // reaches alternateBitmap through the preview listener set in showBlendFragment.
                blendFragment.setFrameResource(true, activeStickerIndex);
                blendFragment.startRender();
                overlayButtonsLayout.setVisibility(View.VISIBLE);
            }
            stickerAdapter.setSelectedPosition(index);
        }
    }

    private void applyStickerColor() {
        if (selectedSticker != null && colorAdapter != null) {
            int currentIndex = selectedSticker.getColorStickerIndex();
            colorAdapter.setSelectedIndex(currentIndex);
        }
    }

    /**
     * Transparent mode means there is no frame: the frame options hide and the label reads
     * transparent_photo. Otherwise the options show and the label reads transparent_frame.
     */
    private void setTransparentMode(boolean isTransparent) {
        if (isTransparent) {
            frameOptionsLayout.setVisibility(View.GONE);
            String text = getString(R.string.transparent_photo);
            frameTransparentText.setText(text);
        } else {
            frameOptionsLayout.setVisibility(View.VISIBLE);
            String text = getString(R.string.transparent_frame);
            frameTransparentText.setText(text);
        }
    }

    private void onWatermarkNoneClicked(HiddenEditAdapter adapter, View view) {
        adapter.setSelectedPosition(-1);
        watermarkLayer.clear();
    }

    /**
     * packFrameItems must not be empty, because get(0) is reached even after an out-of-range index
     * is reset to 0.
     */
    private void selectPatternAt(int index) {
        if (index >= packFrameItems.size()) {
            index = 0;
        }
        BrushItem item = packFrameItems.get(index);
        applyFrameAsync(item, index);
    }

    /**
     * Closes the editor with a centred message when no photo could be decoded.
     */
    private void finishSetup() {
        if (sourceBitmap == null) {
            Toast toast = Toast.makeText(context, getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
        }
    }

    /**
     * Loads the saved eraser size and hardness, 50 each by default, and applies them. Size is a
     * percentage of one fifth of the sticker bitmap's width: progress 50 on a 1000 px sticker
     * gives interpolateValue(50, 0, 200) = 100 px.
     */
    private void initEraserTool() {
        eraserCutButton.setSelected(true);
        actionButton.setSelected(false);
        redrawCutButton.setSelected(false);

        int size = MessageUtil.getInt(this, "sizeEraserSticker", 50);
        int hardness = MessageUtil.getInt(this, "hardnessEraser", 50);

        sizeSeekBar.setProgress(size);
        hardnessSeekBar.setProgress(hardness);
        // The width is divided by 5 in integer arithmetic before it is converted, so a 1004 px
        // sticker still gives a maximum of 200.
        eraserController.setSizeEraser((int) interpolateValue(size, 0, selectedSticker.stickerBitmap.getWidth() / 5));
        eraserController.setHardnessEraser(hardness);
    }

    /**
     * Applies the same margins to the five sticker option panels. A view whose layout params carry
     * no margins is left unchanged.
     */
    private void applyMargins(int left, int top, int right, int bottom) {
        setViewMargins(pipFooterLayout, left, top, right, bottom);
        setViewMargins(mainPanel, left, top, right, bottom);
        setViewMargins(pipBlurLayout, left, top, right, bottom);
        setViewMargins(stickerBlurLayout, left, top, right, bottom);
        setViewMargins(hairColorLayout, left, top, right, bottom);
    }

    /**
     * Adds the bitmap as a sticker, then applies it and deselects it at once.
     */
    private void showBitmapPreview(Bitmap source) {
        addBitmapSticker(source, true);
    }

    private void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Opens the shop with request 2313; onActivityResult then reloads the backgrounds and opens
     * the one that was chosen.
     */
    private void onAddBackgroundClick(View v) {
        openShop(2313);
    }

    /**
     * True when the cut asset folder lists at least one entry. An IOException counts as false.
     */
    private boolean isInitialLaunch() {
        try {
            return getAssets().list("cut").length > 0;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Back arrow of the background list: returns to the folder level.
     */
    private void onBackFrameClick(View v) {
        setupPatternList(loadBackgroundItems(), true);
    }

    /**
     * Creates the button array on first use. It then restores the previous tool's normal icon and
     * colour and gives the new tool its selected icon. An index outside selectedIcons, such as -1,
     * only clears the old highlight.
     */
    private void setPanelIndex(int newIndex) {
        if (toolButtons == null) {
            initToolButtons();
        }

        if (currentToolIndex >= 0) {
            Button prev = toolButtons[currentToolIndex];
            prev.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(this, normalIcons[currentToolIndex]), null, null);
            prev.setTextColor(ContextCompat.getColor(this, R.color.main_title_text));
        }

        if (newIndex >= 0 && newIndex < selectedIcons.length) {
            Button curr = toolButtons[newIndex];
            curr.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(this, selectedIcons[newIndex]), null, null);
            curr.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        currentToolIndex = newIndex;
    }

    /**
     * Shows the sticker button only when there is something to pick: assets under stickers or
     * stickerDefault, or a downloaded frame folder under /s/ that holds more than one file. If
     * listing the assets fails, the button keeps its previous visibility.
     */
    private void updatePipStickerButton() {
        try {
            String[] cartoonAssets = getAssets().list("stickers");
            String[] regularAssets = getAssets().list("stickerDefault");
            File rootDir = BitmapRecycler.getDirectory(this, "/s/", "");
            File[] files = rootDir.listFiles();

            boolean show = false;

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

    /**
     * Back arrow of the frame list: shows the folder level again.
     */
    private void onBackFrameOverlayClick(View v) {
        updateStickerList(loadFrameFolders(), true);
    }

    /**
     * Runs on the worker thread started in restoreViews. It adds the sticker shop fragment and the
     * filter fragment, which showFullFragment hides.
     */
    private void resetPanels() {
        showShopFragment();
        showFullFragment();
    }

    private void resetStickerViews() {
        for (int i = 0; i < stickerViewContainer.getChildCount(); i++) {
            View child = stickerViewContainer.getChildAt(i);
            if (child instanceof StickerView) {
                ((StickerView) child).resetHandles();
            }
        }
    }

    /**
     * Reads the display size, reserves the banner height when ads are enabled, and shows or hides
     * the banner according to premium state.
     */
    private void initDefaults() {
        firstLaunch = true;

        progressDialog = new ProgressListener(this);
        progressDialog.setProgressVisible(false);

        float density = getResources().getDisplayMetrics().density;
        // At density 3 this is 420 px.
        bottomInset = density * 140.0f;
        WindowManager wm = getWindowManager();

        // Display.getSize needs API 13 (HONEYCOMB_MR2); older releases fall back to the deprecated
        // width and height getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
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


        if (AdConfig.isAdEnabled()) {
            bottomOffset = AdSize.SMART_BANNER.getHeightInPixels(this);
        } else {
            bottomOffset = 0.0f;
            FrameLayout adContainer = findViewById(R.id.fml_frame_sponsored);
            ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
            layoutParams.height = 0;
        }

        // Premium users get no banner. Otherwise a banner loads only when ads are enabled.
        if (PremiumChecker.isPremium(this.context)) {
            FrameLayout adContainer = findViewById(R.id.fml_frame_sponsored);
            adContainer.setVisibility(View.GONE);
        } else if (AdConfig.isAdEnabled()) {
            FrameLayout adContainer = findViewById(R.id.fml_frame_sponsored);
            AdLoader.showBanner(this, adContainer, 1);
        }

        // logTag is overwritten with the localised title and shown in the header.
        logTag = getString(R.string.edit_button_name);
        TextViewMainFont title = findViewById(R.id.textView_header);
        title.setText(logTag);
    }

    /**
     * Runs on the main thread after runFrameTask has decoded cachedBitmap. The pattern becomes the
     * photo, the frame is cleared (which also sets rotationDegrees to -1), and transparent mode is
     * shown.
     */
    private void onFrameLoaded(int frameType) {
        rotationDegrees = -1;
        applyBitmapToFrame(cachedBitmap);
        setFrame(frameType, null, null);
        setTransparentMode(true);
    }

    /**
     * A new photo (result 216) replaces the current one, without a frame.
     */
    private void replaceBitmap(Bitmap bitmap) {
        rotationDegrees = -1;
        applyBitmapToFrame(bitmap);
        setFrame(0, null, null);
    }

    /**
     * The footer first jumps one height down with no animation, then slides up over 200 ms, so it
     * always animates in from below.
     */
    private void showFrameToolbar() {
        footerScroll.animate().translationY(footerScroll.getHeight()).setDuration(0).start();
        footerScroll.animate().translationY(0).setDuration(200).start();
        viewFlipper.animate().translationY(0).setDuration(200).start();
    }

    /**
     * Makes bitmap the photo. setSourceBitmaps sets both photo fields from it. blendFragment gets
     * the new source with the saved texture or overlay, beauty filter and blend frame reapplied.
     * frameView is then recreated, so its constructor sizes everything for the new bitmap.
     */
    private void applyBitmapToFrame(Bitmap bitmap) {
        setSourceBitmaps(bitmap);

        if (blendFragment != null) {
            blendFragment.setSourceBitmap(sourceBitmap);

            Parameter p = frameParameter;
            if (p.selectedTextureIndex != 0 || p.selectedOverlayIndex != 0) {
                blendFragment.applyParameter(p);
            }

            blendFragment.applyBeautyFilter(pendingIndex, frameParameter);

            if (activeStickerIndex > 0) {
                blendFragment.setFrameResource(blendFragment.isFrameMode(), activeStickerIndex);
                blendFragment.startRender();
            }
        }
        // The new view goes in at child index 0, so it is drawn beneath the layout's other
        // children. It also gets back the remembered foreground opacity.
        pipMainLayout.removeView(frameView);
        frameView = new BlurEraserView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        frameView.bitmapPaint.setAlpha(alpha);
        pipMainLayout.addView(frameView, 0, params);
        // Rebuilds the watermark layer from the new view's offset and scale.
        applyCurrentFrame();
    }

    /**
     * Runs on a worker thread. It decodes the item from assets (type 3) or from a file (type 0)
     * into cachedBitmap, then posts onFrameLoaded to the main thread. Any other type leaves
     * cachedBitmap as it was.
     */
    private void runFrameTask(BrushItem item, final int index) {
        // Load bitmap based on type
        if (item.getType() == 3) {
            cachedBitmap = loadAssetBitmap(item.getPath());
        } else if (item.getType() == 0) {
            cachedBitmap = BitmapFactory.decodeFile(item.getPath());
        }

        // Apply to UI on main thread
        new Handler(Looper.getMainLooper()).post(() -> onFrameLoaded(index));
    }

    private void deactivateWatermark() {
        if (watermarkLockable && watermarkLayer != null) {
            watermarkLayer.setActive(false);
        }
    }

    /**
     * Each slot follows a TOOL_ constant, so normalIcons and selectedIcons must list their icons in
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

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void clearStickerSelection() {
        if (stickerViewContainer != null && stickerViewContainer.getChildCount() > 0) {
            for (int i = 0; i < stickerViewContainer.getChildCount(); i++) {
                View child = stickerViewContainer.getChildAt(i);
                if (child == null) continue;
                if (child instanceof StickerView) {
                    ((StickerView) child).setViewSelected(false);
                }
            }
        }
    }

    private void closeBlurPanel() {
        blurPanelOpen = false;
        mainPanel.setVisibility(View.VISIBLE);
        stickerBlurLayout.setVisibility(View.GONE);
    }

    /**
     * Sets eraser mode 2 and makes its button the only one of the three mode buttons that is
     * selected.
     */
    private void onEraserLayoutClicked(View v) {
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

    private void closeHairColorPanel() {
        hairColorPanelOpen = false;
        mainPanel.setVisibility(View.VISIBLE);
        hairColorLayout.setVisibility(View.GONE);
    }

    private void onOptionsClicked(View v) {
        if (eraserController != null) {
            eraserController.setMode(3);
        }
        eraserCutButton.setSelected(false);
        actionButton.setSelected(false);
        redrawCutButton.setSelected(true);
    }

    /**
     * Installs a frame together with its mask, or clears both. Installing needs both bitmaps to be
     * non-null; the replaced bitmaps are recycled, so nothing else may still draw them. A negative
     * type is treated as 0. Clearing sets both fields to null and rotationDegrees to -1.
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
                // Relays out the view: with a frame, the layout fits the frame and the photo is
                // scaled to cover the mask.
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

    private void onBottomPanelClicked(View v) {
        eraserCutButton.setSelected(false);
        actionButton.setSelected(true);
        redrawCutButton.setSelected(false);
        if (eraserController != null) {
            eraserController.setMode(4);
        }
    }

    /**
     * Ends the sticker eraser. With applyEdit, the erased bitmap replaces the sticker's bitmap and
     * its transform is reset. Either way the overlay is removed and the panels swap back. A null
     * controller makes this a no-op, which myClickHandler relies on, since it calls this on every
     * tap.
     */
    private void closeEraser(boolean applyEdit) {
        if (eraserController == null) return;
        if (applyEdit) {
            selectedSticker.setBitmapSticker(eraserController.getSourceBitmap());
            selectedSticker.setTransform(0.0f, 0.0f, 0, 0, 0);
        }
        eraserController.finishEditing();
        resetStickerViews();
        // Gives back the opacity that showEraserPanel handed to the controller.
        selectedSticker.setBitmapAlpha(eraserController.getBitmapAlpha());
        eraserStickerFrame.removeView(eraserController);
        eraserController = null;
        pipHeaderLayout.setVisibility(View.GONE);
        mainPanel.setVisibility(View.VISIBLE);
        // The watermark is left alone on the first launch; initDefaults sets this flag.
        if (!firstLaunch) {
            deactivateWatermark();
        }
    }

    /**
     * Ends the skew editor. showSkewPanel hid the sticker by setting its alpha to 0, so alpha 255
     * here shows it again whether or not the skew is applied.
     */
    private void closeDrawMode(boolean applyToSticker) {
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
     * Opens the background folder whose name contains the package extra, then applies its first
     * image.
     */
    private void applyBackgroundItem() {
        String pkg = extras.getString("package");
        selectFrameByName(pkg);
        selectPatternAt(0);
    }

    private void closeTransparentPanel() {
        transparentPanelOpen = false;
        mainPanel.setVisibility(View.VISIBLE);
        pipBlurLayout.setVisibility(View.GONE);
    }

    /**
     * Posted 100 ms after the frame fragment is opened from a shop result, so the fragment has had
     * time to attach.
     */
    private void showFrameItem() {
        String pkg = extras.getString("package");
        frameImageFragment = (FrameImageFragment) getSupportFragmentManager().findFragmentByTag("frameImageFragment");
        FrameImageFragment fragment = this.frameImageFragment;
        // The package is only reloaded when the fragment is found and isVisible() returns true.
        if (fragment != null && fragment.isVisible()) {
            fragment.loadPackage(pkg);
            fragment.setSelectedPosition(0);
        }
    }

    private void showBlurPanel() {
        blurPanelOpen = true;
        mainPanel.setVisibility(View.GONE);
        stickerBlurLayout.setVisibility(View.VISIBLE);
        int blurProgress = BitmapRecycler.blurToProgress(selectedSticker.getBlurSticker());
        intensitySeekBar.setProgress(blurProgress);
    }

    private void selectStickerItem() {
        addFrameSticker(extras.getString("package"));
    }

    private void showHairColorPanel() {
        hairColorPanelOpen = true;
        mainPanel.setVisibility(View.GONE);
        hairColorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Posted for frame type -3: opens panel 1 and records the frame button in selectedIndex.
     */
    private void applyFrameFromIntent() {
        showPanel(PANEL_PIP);
        selectedIndex = R.id.button_pip;
    }

    /**
     * Opens the eraser over the selected sticker. The controller receives the sticker's opacity,
     * the photo matrix and the photo view. refreshStickers calls release on every sticker view,
     * the eraser panel comes to the front, and the option row hides.
     */
    private void showEraserPanel() {
        isEraserMode = true;
        eraserController = null;
        eraserController = new EraserController(this, selectedSticker);
        eraserController.setBitmapAlpha(selectedSticker.getBitmapAlpha());
        eraserController.setUndoRedoStageChangeListener(eraserCallback);
        eraserController.setPipMatrix(imageMatrix);
        eraserController.setPipView(frameView);

        // initEraserTool runs 50 ms later through the controller's own message queue, not
        // immediately.
        eraserController.postDelayed(() -> initEraserTool(), 50L);

        eraserStickerFrame.addView(eraserController);
        refreshStickers();
        pipHeaderLayout.setVisibility(View.VISIBLE);
        pipHeaderLayout.bringToFront();
        mainPanel.setVisibility(View.INVISIBLE);

        // The watermark edit is only finished after the first launch.
        if (!firstLaunch) {
            finishWatermarkEdit();
        }
    }

    /**
     * Scrolls the footer right by the width of its first child, or of its second child when there
     * are no overlays.
     */
    private void scrollFooterTo(LinearLayout layout) {
        int offset = layout.getChildAt(!hasOverlays ? 1 : 0).getMeasuredWidth();
        footerScroll.scrollTo(offset, 0);
    }

    /**
     * Hides the sticker (alpha 0) while the skew view draws the sticker's saved bitmap;
     * closeDrawMode restores alpha 255.
     */
    private void showSkewPanel() {
        isDrawMode = true;
        drawPanel = new QuadCropView(this, selectedSticker, selectedSticker.getSavedStickerBitmap());
        selectedSticker.setBitmapAlpha(0);
        eraserStickerFrame.addView(drawPanel);
        pipFooterLayout.setVisibility(View.VISIBLE);
        mainPanel.setVisibility(View.INVISIBLE);
    }

    private void showFooter() {
        // Scrolls the footer back to its left edge.
        footerScroll.fullScroll(View.FOCUS_LEFT);
    }

    private void showTransparentPanel() {
        transparentPanelOpen = true;
        mainPanel.setVisibility(View.GONE);
        pipBlurLayout.setVisibility(View.VISIBLE);
        opacitySeekBar.setProgress(selectedSticker.getBitmapAlpha());
    }

    /**
     * Tap on the watermark. It is ignored while the add-text view is visible; otherwise it toggles
     * between the watermark list in panel 6 and the default panel.
     */
    private void onWatermarkClicked() {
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
     * Returns the first top-level cut asset that BitmapRecycler accepts and whose name contains
     * theme. Failing that, it returns the first file inside cut/theme with the folder prefixed,
     * else null. For theme "a" with a folder cut/a holding x.png and no matching top-level file,
     * the result is "a/x.png".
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

    /**
     * Opens the share screen for the saved image, passing its URI as a string under KEY_CHOOSE. A
     * null URI does nothing.
     */
    private void loadPickedImage(Uri imageUri) {
        if (imageUri != null) {
            Intent intent = new Intent(context, SaveAndShareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("KEY_CHOOSE", imageUri.toString());
            intent.putExtras(bundle);
            startActivitySafely(this, intent);
        }
    }

    /**
     * Builds the top-level background list. Each cut asset folder gives one item (type 3, shown by
     * the thumbnail from findCutoutAsset), and each folder in the /bg/ directory gives one item
     * (type 0, pointing at folder + ".dat"). frameNameList is rebuilt in the same order, so item i
     * and name i always match. Errors while listing assets are swallowed, and whatever was added
     * so far is kept.
     */
    private List<BrushItem> loadBackgroundItems() {
        backFrameView.setVisibility(View.GONE);
        frameNameList.clear();
        List<BrushItem> list = new ArrayList<>();
        try {
            String[] names = getAssets().list("cut");
            if (names != null && names.length > 0) {
                for (int i = 0; i < names.length; i++) {
                    if (!GalleryHelper.isIgnoredName(names[i])) {
                        try {
                            String[] sub = getAssets().list("cut/" + names[i]);
                            if (sub != null) {
                                // The item path is the folder's thumbnail, while frameNameList
                                // keeps the raw asset name.
                                String folderName = findCutoutAsset(names[i]);
                                BrushItem item = new BrushItem(-1, "cut/" + folderName);
                                item.setType(3);
                                list.add(item);
                                frameNameList.add(names[i]);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        // Downloaded folders follow the asset folders in the list.
        File bgDir = BitmapRecycler.getDirectory(this, "/bg/", "");
        String[] bgFolders = bgDir.list();
        if (bgFolders != null && bgFolders.length > 0) {
            for (int i = 0; i < bgFolders.length; i++) {
                File sub = new File(bgDir, bgFolders[i]);
                if (sub.list() != null) {
                    BrushItem item = new BrushItem(-1, bgDir.getAbsolutePath() + "/" + bgFolders[i] + ".dat");
                    item.setType(0);
                    list.add(item);
                    frameNameList.add(bgFolders[i]);
                }
            }
        }
        return list;
    }

    /**
     * Marks the tapped item at once and decodes it on a new thread; the result is applied on the
     * main thread when the decode finishes.
     */
    private void applyFrameAsync(BrushItem item, int index) {
        backgroundAdapter.setSelectedPosition(index);
        new Thread(() -> runFrameTask(item, index)).start();
    }

    /**
     * Returns null when the asset cannot be opened or decoded.
     */
    private Bitmap loadAssetBitmap(String assetPath) {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;

        try {
            InputStream inputStream = assetManager.open(assetPath);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            // a missing asset yields null
        }

        return bitmap;
    }

    /**
     * The back arrow calls onBackPressed, so it follows the same close order as the system back
     * key.
     */
    private void bindToolClicks() {
        backButton.setOnClickListener(v -> onBackClicked(v));
        eraserLayout.setOnClickListener(v -> onEraserLayoutClicked(v));
        optionsLayout.setOnClickListener(v -> onOptionsClicked(v));
        bottomPanel.setOnClickListener(v -> onBottomPanelClicked(v));
    }

    /**
     * Resolves the result URI to a file path, loads the file passing 1000, and rotates the bitmap
     * by its EXIF orientation. If EXIF cannot be read, the orientation stays 0.
     */
    private Bitmap loadBitmapFromIntent(Intent intent) {
        Uri uri = intent.getData();
        String filePath = UriPathResolver.resolvePath(this, uri);
        int orientation = 0;
        try {
            orientation = BitmapRecycler.getExifOrientation(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return BitmapRecycler.rotateToOrientation(BitmapLoader.loadFile(filePath, 1000), filePath, orientation);
    }

    /**
     * The eraser size and hardness bars act only while the eraser is open. Each change is stored
     * so the next eraser starts with it, and while dragging a preview circle shows the size and
     * hardness.
     */
    private void bindSeekBars() {
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (eraserController != null) {
                    // Size maps onto 0 to one fifth of the sticker content view's width: progress
                    // 25 on an 800 px view gives 40 px.
                    eraserController.setSizeEraser((int) interpolateValue(progress, 0.0f, selectedSticker.contentView.getWidth() / 5));
                    titleText.setText("" + progress);
                    circleSizePaint.setSize(progress);
                    MessageUtil.saveInt(FrameEditorActivity.this, "sizeEraserSticker", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (eraserController != null) {
                    circleSizePaint.setShow(true);
                    circleSizePaint.setHardness(eraserController.getHardness());
                    circleSizePaint.setSize(eraserController.getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(false);
            }
        });
        hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (eraserController != null) {
                    eraserController.setHardnessEraser(progress);
                    hardnessCountText.setText("" + progress);
                    circleSizePaint.setHardness(progress);
                    MessageUtil.saveInt(FrameEditorActivity.this, "hardnessEraser", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (eraserController != null) {
                    circleSizePaint.setShow(true);
                    circleSizePaint.setHardness(eraserController.getHardness());
                    circleSizePaint.setSize(eraserController.getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(false);
            }
        });

        opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);
        intensitySeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * File paths and content URIs go to different decoders; both get the orientation and 1500.
     */
    private Bitmap decodeScaledBitmap(String path, int orientation, boolean isFile) {
        return isFile
                ? BitmapDecoder.decodeFile(path, orientation, 1500)
                : BitmapDecoder.decode(this, Uri.parse(path), orientation, 1500);
    }

    private void setFrameFromResource(int index, int drawableRes) {
        if (frameAdapter != null) {
            frameAdapter.setSelectedPosition(index);
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableRes);
        applyFrameBitmap(bitmap, index);
    }

    /**
     * Decodes the photo according to frameType. Types -3 and -6 read the private file. Otherwise
     * the photo comes from frameTitle, decoded as a file or a URI depending on fromFile, and
     * images narrower than 500 px are upscaled. finishSetup then closes the editor if nothing was
     * decoded.
     */
    private void initEditorState() {
        boolean openFromFrame;
        hasBlur = isInitialLaunch();
        openFromFrame = getIntent().getExtras().getBoolean("fromFile");
        // typeItem is only read when shop is true, thanks to the short-circuit &&.
        boolean isBackgroundEdit = extras.getBoolean("shop", false) &&
                extras.getString("typeItem").equals("background");
        // frame types -3 and -6 reload the image stored in the "tmp191119" file
        if (frameType == -3 || frameType == -6) {

            if (hasBlur) {
                // A background chosen in the shop starts from a blank 500 x 500 bitmap; otherwise
                // the first cut image becomes the photo.
                setSourceBitmaps(isBackgroundEdit ? Bitmap.createBitmap(500, 500,
                        Bitmap.Config.ARGB_8888) : loadFirstCutBitmap());
                // This is the only place that clears firstLaunch, and it happens only when cut
                // assets exist on this path.
                firstLaunch = false;
                findViewById(R.id.button_pip).setVisibility(View.VISIBLE);

            } else {
                findViewById(R.id.button_pip).setVisibility(View.GONE);
            }
            hideFrame = true;
            FileInputStream fis;
            try {
                fis = openFileInput("tmp191119");
                Bitmap b = BitmapFactory.decodeStream(fis);
                fis.close();
                // -6 makes the stored image the photo, and isBitmapReady makes saves use PNG. -3
                // adds the image as a sticker in a post, which runs after onCreate has created the
                // view and the sticker container.
                if (frameType == -6) {
                    setSourceBitmaps(b);
                    isBitmapReady = true;
                } else new Handler().post(() -> showBitmapPreview(b));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (extras.getString("background") != null) {
                // -2: the picked background is the photo and the cut-out goes over it as a sticker.
                Bitmap cutOut = BitmapFactory.decodeFile(frameTitle);
                new Handler().post(() -> showBitmapPreview(cutOut));
                frameTitle = extras.getString("background");
                openFromFrame = true;
            }
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                sourceBitmap = decodeScaledBitmap(frameTitle, toolIndex, openFromFrame);
                // Photos under 500 px wide are enlarged by BitmapRecycler.upscale.
                if (sourceBitmap.getWidth() < 500) {
                    sourceBitmap = BitmapRecycler.upscale(sourceBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finishSetup();
    }

    /**
     * Opens the blur fragment on the processed copy when it is usable, otherwise on the photo. The
     * fragment reports back through focalZoomCallback.
     */
    private void applyBlurEffect() {
        showPanel(10);
        if (alternateBitmap != null && !alternateBitmap.isRecycled() && (cropMode == 0 || cropMode == 2)) {
            showBlurFragment("blur", alternateBitmap, null);
        } else {
            showBlurFragment("blur", sourceBitmap, null);
        }
        selectedIndex = -1;
    }

    /**
     * Same as applyBlurEffect but in colorSplash mode, and it changes neither the panel nor
     * selectedIndex.
     */
    private void applyColorSplash() {
        if (alternateBitmap != null && !alternateBitmap.isRecycled() && (cropMode == 0 || cropMode == 2)) {
            showBlurFragment("colorSplash", alternateBitmap, null);
        } else {
            showBlurFragment("colorSplash", sourceBitmap, null);
        }
    }

    private List<BrushItem> loadFrameItems(String folderName, int type) {
        if (!isLoadingPack) {
            backFrameView.setVisibility(View.VISIBLE);
        }

        List<BrushItem> list = new ArrayList<>();
        if (type == 3) {
            try {
                String[] files = getAssets().list("cut/" + folderName);
                for (String file : files) {
                    BrushItem item = new BrushItem(-1, "cut/" + folderName + "/" + file);
                    item.setType(3);
                    list.add(item);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (type == 0) {
            File folder = BitmapRecycler.getDirectory(this, "/bg/", folderName);
            String[] files = folder.list();
            for (String file : files) {
                if (!file.contains(".io")) {
                    BrushItem item = new BrushItem(-1, folder + "/" + file);
                    item.setType(0);
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Opens the tool the launch asked for. Shop results come first (background, frame or sticker
     * pack). Then exactly one of these runs, in this priority: motion, PiP, glitch, splash, brush,
     * crop, blur, overlay, frame image, sticker, and finally the selectedFrameType pack. The hide*
     * extras then remove tool buttons. Steps posted to a Handler run after onCreate returns.
     */
    private void applyInitialTool() {
        boolean openFrameFragment = false;
        if (extras.getBoolean("shop", false)) {
            String type2 = extras.getString("typeItem");
            if (type2.equals("background")) {
                new Handler().postDelayed(this::applyBackgroundItem, 0);
            } else if (type2.equals("frame")) {
                frameImageFragment = (FrameImageFragment) getSupportFragmentManager().findFragmentByTag("frameImageFragment");
                if (frameImageFragment == null || !frameImageFragment.isVisible()) {
                    showFrameImageFragment();
                }
                // 100 ms after the fragment is added, showFrameItem loads the package into it, but
                // only if it is visible by then.
                new Handler().postDelayed(this::showFrameItem, 100);
                openFrameFragment = true;
            } else if (type2.equals("sticker")) {
                eraserActive = true;
                new Handler().postDelayed(this::selectStickerItem, 50);
            }
        }
        // -3 also opens the frame panel, after a short delay.
        if (frameType == -3) {
            new Handler().postDelayed(this::applyFrameFromIntent, 100);
        }
        if (isLocked) {
            if (!openFrameFragment) {
                selectPipSticker();
            }
        }
        boolean autoOpenMotion = extras.getBoolean("openMotion", false);
        boolean autoOpenPIP = extras.getBoolean("openPIP", false);
        boolean autoOpenGlitch = extras.getBoolean("openGlitch", false);
        boolean autoOpenColor = extras.getBoolean("openSplash", false);
        boolean autoOpenBrush = extras.getBoolean("openBrush", false);
        boolean autoOpenScrub = extras.getBoolean("openCrop", false);
        boolean openBlur = extras.getBoolean("openBlur", false);
        // Kept in blurEnabled because showOverlayFragment reads it later.
        blurEnabled = extras.getBoolean("openOverlay", false);
        String selectedSticker = extras.getString("selectedSticker", null);
        if (autoOpenMotion) {
            resetEditMode();
        } else if (autoOpenPIP) {
            findViewById(R.id.button_pip_pip).setVisibility(View.VISIBLE);
            showPipFragment();
        } else if (autoOpenGlitch) {
            findViewById(R.id.button_pip_glitch).setVisibility(View.VISIBLE);
            showGlitchFragment();
        } else if (autoOpenColor) {
            findViewById(R.id.button_pip_color).setVisibility(View.VISIBLE);
            applyColorSplash();
        } else if (autoOpenBrush) {
            findViewById(R.id.button_pip_brush).setVisibility(View.VISIBLE);
            showBrushFragment();
        } else if (autoOpenScrub) {
            showCropFragment();
            selectPipSticker();
        } else if (openBlur) {
            applyBlurEffect();
        } else if (blurEnabled) {
            showOverlayFragment();
        } else if (hasFrameOverlay && !extras.containsKey("selectedFrameType")) {
            if (!eraserActive) {
                showPanel(10);
                selectedIndex = -1;
                showFrameImageFragment();
            }
        } else if (selectedSticker != null && !selectedSticker.equals("")) {
            // "_default_overlay" opens the overlay panel on the catalog item at
            // selectedStickerPos, but only when the overlay list exists. Any other value opens the
            // sticker panel.
            if (selectedSticker.equals("_default_overlay")) {
                if (stickerAdapter != null) {
                    showPanel(8);
                    int selectedPosSticker = extras.getInt("selectedStickerPos", -1);
                    if (selectedPosSticker >= 0 && StickerCatalog.items != null && StickerCatalog.items.size() > selectedPosSticker) {
                        BrushItem item = StickerCatalog.items.get(selectedPosSticker);
                        blendFragment.setFrameResource(true, item.resId);
                        blendFragment.startRender();
                        stickerAdapter.setSelectedPosition(selectedPosSticker);
                        if (layoutManager != null) {
                            layoutManager.scrollToPosition(selectedPosSticker);
                        }
                    }
                }
            } else {
                selectPipSticker();
            }
        } else {
            // selectedFrameType 0 selects frame selectedFrameRes in panel 0; 2 opens panel 0; -2
            // returns to the default panel; -1, meaning the extra is absent, does nothing.
            int packType = extras.getInt("selectedFrameType", -1);
            extras.getString("selectedPackFrame", null);
            if (packType == 0) {
                removeFrameAt(extras.getInt("selectedFrameRes", 0));
                selectFrameOverlayTool();
                if (packType == 1) {
                    currentTool = -1;
                } else if (packType == 0) {
                    // currentTool -2 keeps file stickers from being selected when onItemClick adds
                    // them.
                    currentTool = -2;
                }
            } else if (packType == 2) {
                selectFrameOverlayTool();
            } else if (packType == -2) {
                showPanel(10);
            }
        }
        boolean hideEffect = extras.getBoolean("hideEffect", false);
        boolean hideBlur = extras.getBoolean("hideBlur", false);
        boolean hideGlitch = extras.getBoolean("hideGlitch", false);
        if (hideEffect) {
            findViewById(R.id.button_pip_blur_effect).setVisibility(View.GONE);
        }
        if (hideBlur) {
            findViewById(R.id.button_pip_blur).setVisibility(View.GONE);
        }
        if (hideGlitch) {
            findViewById(R.id.button_pip_glitch).setVisibility(View.GONE);
        }
        // Sticker panel margins are zeroed only while firstLaunch is still set.
        if (firstLaunch) {
            applyMargins(0, 0, 0, 0);
        }
        // When ExternalDirProvider reports available, the footer scrolls right after 500 ms and
        // back to its left edge at 1500 ms.
        if (ExternalDirProvider.isAvailable(this)) {
            LinearLayout footerContainer = findViewById(R.id.square_footer_inner_container);
            footerScroll.postDelayed(() -> scrollFooterTo(footerContainer), 500);
            footerScroll.postDelayed(() -> showFooter(), 1500);
        }
    }

    /**
     * Adds back the text stickers that removeWatermarkStickers lifted out, in their original
     * order.
     */
    private void addOverlayViews() {
        for (int i = 0; i < overlayViews.size(); i++) {
            stickerViewContainer.addView(overlayViews.get(i));
        }
    }

    /**
     * Lists frames/<folder> as asset items (type 3) and shows the back arrow to the folder level.
     */
    private List<BrushItem> loadFrameSetItems(String folderName) {
        backFrameOverlayView.setVisibility(View.VISIBLE);
        List<BrushItem> list = new ArrayList<>();
        try {
            String[] files = getAssets().list("frames/" + folderName);
            for (String file : files) {
                BrushItem item = new BrushItem(-1, "frames/" + folderName + "/" + file);
                item.setType(3);
                list.add(item);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Opens the first background folder whose name contains name. The found index is also used on
     * frameItems2, so frameItems2 must be the list that frameNameList was built with.
     */
    private void selectFrameByName(String name) {
        int index = -1;

        for (int i = 0; i < frameNameList.size(); i++) {
            if (frameNameList.get(i).contains(name)) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            List<BrushItem> list = loadFrameItems(frameNameList.get(index), frameItems2.get(index).getType());
            packFrameItems = list;
            setupPatternList(list, false);
        }
    }

    /**
     * Decodes the first file of the first cut asset folder; try-with-resources closes the stream.
     * An IOException gives null.
     */
    private Bitmap loadFirstCutBitmap() {
        Bitmap bitmap = null;
        try {
            String[] folders = getAssets().list("cut");
            String[] files = getAssets().list("cut/" + folders[0]);
            try (InputStream in = getAssets().open("cut/" + folders[0] + "/" + files[0])) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Opens the border colour tool on the preferred bitmap. Its result becomes the photo and the
     * watermark layer is rebuilt; dismissal only removes the fragment.
     */
    private void showBorderFragment() {
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();
        borderFragment = (BorderColorFragment) getSupportFragmentManager().findFragmentByTag("borderBitmapFragment");
        if (borderFragment == null) {
            borderFragment = BorderColorFragment.newInstance();
        }
        borderFragment.setCallback(new BorderColorFragment.BorderCallback() {
            @Override
            public void onBitmapReady(Bitmap result) {
                frameView.setBlurEraserBitmap(result);
                getSupportFragmentManager().beginTransaction().remove(borderFragment).commit();
                applyCurrentFrame();
            }

            @Override
            public void onDismissed(boolean hasChanges) {
                getSupportFragmentManager().beginTransaction().remove(borderFragment).commit();
            }
        });
        if (alternateBitmap != null && !alternateBitmap.isRecycled() && (cropMode == 0 || cropMode == 2)) {
            borderFragment.setSourceBitmap(alternateBitmap);
        } else {
            borderFragment.setSourceBitmap(sourceBitmap);
        }
        borderFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.motion_fragment_container, borderFragment, "borderBitmapFragment").commitAllowingStateLoss();
    }

    /**
     * Makes one item per frames/ folder, shown by its first file. assetNames keeps the folder
     * names in the same order for the click handler in updateStickerList.
     */
    private List<BrushItem> loadFrameFolders() {
        backFrameOverlayView.setVisibility(View.GONE);
        List<BrushItem> list = new ArrayList<>();
        try {
            assetNames = getAssets().list("frames");
            if (assetNames != null && assetNames.length > 0) {
                for (int i = 0; i < assetNames.length; i++) {
                    try {
                        String[] files = getAssets().list("frames/" + assetNames[i]);
                        BrushItem item = new BrushItem(-1, "frames/" + assetNames[i] + "/" + files[0]);
                        item.setType(3);
                        list.add(item);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    /**
     * Opens the brush tool on the preferred bitmap. A saved brush result becomes the photo and the
     * watermark layer is rebuilt; cancel only removes the fragment.
     */
    private void showBrushFragment() {
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();
        brushFragment = (BrushFragment) getSupportFragmentManager().findFragmentByTag("brushFragment");
        if (brushFragment == null) {
            brushFragment = BrushFragment.newInstance();
        }
        brushFragment.setCallback(new BrushFragment.BrushCallback() {
            @Override
            public void onBrushSaved(Bitmap b) {
                frameView.setBlurEraserBitmap(b);
                getSupportFragmentManager().beginTransaction().remove(brushFragment).commit();
                applyCurrentFrame();
            }

            @Override
            public void onBrushCancelled() {
                getSupportFragmentManager().beginTransaction().remove(brushFragment).commit();
            }
        });
        if (alternateBitmap != null && !alternateBitmap.isRecycled() && (cropMode == 0 || cropMode == 2)) {
            brushFragment.setSourceBitmap(alternateBitmap);
        } else {
            brushFragment.setSourceBitmap(sourceBitmap);
        }
        brushFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.motion_fragment_container, brushFragment, "brushFragment").commitAllowingStateLoss();
    }

    /**
     * Reads the launch extras into fields: fromFrame becomes frameType (0 when absent),
     * selectedImagePath the photo path, orientationImage the decode orientation, and hideFrame the
     * frame button switch.
     */
    private void readExtras() {
        extras = getIntent().getExtras();
        frameType = extras.getInt("fromFrame", 0);
        frameTitle = extras.getString("selectedImagePath");
        extras.getInt("MAX_SIZE");
        toolIndex = extras.getInt("orientationImage");
        hideFrame = extras.getBoolean("hideFrame", false);
        firstLaunch = true;
    }

	/**
	 * Uses replace, so any other fragment in blur_fragment_container is removed. The base bitmap,
	 * frame-editing flag and callback are only set when the fragment is newly made.
	 */
	private void showOverlayFragment() {
		FrameLayout fragmentContainer = findViewById(R.id.blur_fragment_container);
		fragmentContainer.bringToFront();

		// Get or create the fragment
		effectPanel = (OverlayEditorFragment) getSupportFragmentManager().findFragmentByTag("overlayFragment");
		if (effectPanel == null) {
			effectPanel = new OverlayEditorFragment();
			effectPanel.setBaseBitmap(sourceBitmap);
			effectPanel.setFrameEditing(blurEnabled);

			effectPanel.setEditorCallback(new EditorHost.EditorCallback() {
				@Override
				public void onBitmapReady(Bitmap resultBitmap) {
					applyOverlayBitmap(resultBitmap);
					getSupportFragmentManager().beginTransaction().remove(effectPanel).commit();
				}

				@Override
				public void onClose(boolean hasChanges) {
					getSupportFragmentManager().beginTransaction().remove(effectPanel).commit();
				}
			});
		}

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.blur_fragment_container, effectPanel, "overlayFragment")
				.commit();
	}

	/**
	 * The overlay editor's result becomes the photo, as the other tools' results do.
	 */
	private void applyOverlayBitmap(Bitmap bitmap) {
		frameView.setBlurEraserBitmap(bitmap);
		applyCurrentFrame();
	}

	/**
	 * EXIF orientation of the picked file, or 0 for a null URI or a read failure.
	 */
	private int readImageOrientation(Uri uri) {
		if (uri != null) {
			String path = UriPathResolver.resolvePath(this, uri);
			try {
				return BitmapRecycler.getExifOrientation(path);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Opens the blur effect fragment with blurCallback. As with the other tools, an existing one
	 * is found by tag and reused, with its listener and bitmap refreshed.
	 */
	private void showEffectFragment() {
		FrameLayout fl = findViewById(R.id.motion_fragment_container);//bring it to the top
		fl.bringToFront();

		adjustmentFragment = (BlurEffectFragment)getSupportFragmentManager().findFragmentByTag("effect_fragment");
		if (adjustmentFragment == null){
			adjustmentFragment = BlurEffectFragment.newInstance();
			adjustmentFragment.setListener(blurCallback);

			if (alternateBitmap != null && !alternateBitmap.isRecycled()
					&& (cropMode == 0 || cropMode==2))
				adjustmentFragment.setSourceBitmap(alternateBitmap);
			else
				adjustmentFragment.setSourceBitmap(sourceBitmap);

			//pass any parameters to be applied when fragment starts
			Bundle extras = getIntent().getExtras();
			adjustmentFragment.setArguments(extras);

			getSupportFragmentManager().beginTransaction().add(R.id.motion_fragment_container, adjustmentFragment, "effect_fragment").commitAllowingStateLoss();
		} else {
			adjustmentFragment.setListener(blurCallback);

			if (alternateBitmap != null && !alternateBitmap.isRecycled()
					&& (cropMode == 0 || cropMode==2))
				adjustmentFragment.setSourceBitmap(alternateBitmap);
			else
				adjustmentFragment.setSourceBitmap(sourceBitmap);
		}

	}

	/**
	 * Only bitmap StickerViews count; text stickers do not.
	 */
	private boolean hasStickers(){
		for (int i =0; i < stickerViewContainer.getChildCount(); i++) {
			if (stickerViewContainer.getChildAt(i) instanceof neon.horns.devil.photo.editor.integration.home.pojo.StickerView) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For a path that is not an asset path, selects the shop item with that path. Asset paths skip
	 * selection. The sticker panel then opens and the event is logged.
	 */
	private void addFrameSticker(String path) {
		if (frameDataHelper != null) {
			if (!BitmapRecycler.isAssetPath(path)) {
				int index = frameDataHelper.indexOfItem(path);
				frameDataHelper.clearSelection();
				frameDataHelper.selectIndex(index);
			}
		}
        showPanel(3);
        selectedIndex = R.id.button_pip_sticker;
        EventLogger.logEvent(this, "Frame-Sticker");
	}

	/**
	 * Creates the blend fragment once. Both its render result and its preview become
	 * alternateBitmap and redraw the photo. Many methods call blendFragment without a null check,
	 * so onCreate runs this before them.
	 */
	private void showBlendFragment() {
		if (blendFragment == null) {

			blendFragment = FilterEffectsFragment.newInstance();
            blendFragment.setSourceBitmap(sourceBitmap);
            blendFragment.setForceApply(true);
			blendFragment.bindActivity(this);
			blendFragment.setPreviewListener(new FilterEffectsFragment.PreviewListener() {
				@Override
				public void onRenderDone(Bitmap bitmap){
					alternateBitmap = bitmap;
                    frameView.postInvalidate();
				}
				@Override
				public void onPreviewUpdate(Bitmap bitmap){
					alternateBitmap = bitmap;
					frameView.postInvalidate();
				}
			});
		}
	}

	/**
	 * Calls release on every bitmap sticker in the container.
	 */
	private void refreshStickers(){
		for (int i =0; i < stickerViewContainer.getChildCount(); i++) {
			View child = stickerViewContainer.getChildAt(i);
			if (child instanceof StickerView)
				((StickerView)child).release();
		}
	}

    /**
     * Stickers are deselected and their edit panels closed before the photo is saved or the
     * stickers are burnt into it.
     */
    private void prepareSave() {
        clearStickerSelection();
        stickerContainer.setVisibility(View.GONE);
    }

    /**
     * Applies the photo blur bar of the transparency panel to the photo.
     */
    private void refreshBlurState() {
        SeekBar blurBar = findViewById(R.id.pip_blur_seek_bar);
        frameView.setBlurBitmap((int) BitmapRecycler.toBlurRadius(blurBar.getProgress()));
    }

    /**
     * Closes sticker editing and restores the toolbar. With applyEraser the bitmap stickers are
     * also rendered into the photo by a background task, while the toolbar is restored at once.
     */
    private void saveFrame(boolean applyEraser) {
		prepareSave();

        if (applyEraser) {
            new BlurEraserTask().execute();
        }
        showDefaultToolbar();
    }

    private void finishWatermarkEdit() {
		// watermarkEditing is assigned inside the condition and keeps its old value when there is no
		// watermark. finish() is called only while the watermark is not done.
		if (watermarkLayer != null && (watermarkEditing = !watermarkLayer.isDone())) {
			watermarkLayer.finish();
		}
    }

    /**
     * Opens the cutout fragment under the motion_fragment tag with blurEraserCallback, reusing an
     * existing one and refreshing its bitmap.
     */
    private void showMotionFragment(){
		FrameLayout fl = findViewById(R.id.motion_fragment_container);//bring it to the top
		fl.bringToFront();
		blurEraserFragment = (CutoutFragment)getSupportFragmentManager().findFragmentByTag("motion_fragment");
		if (blurEraserFragment == null){
			blurEraserFragment = CutoutFragment.newInstance();
			blurEraserFragment.setListener(blurEraserCallback);

			if (alternateBitmap != null && !alternateBitmap.isRecycled()
					&& (cropMode == 0 || cropMode==2))
				blurEraserFragment.setBitmap(alternateBitmap);
			else
				blurEraserFragment.setBitmap(sourceBitmap);
			//pass any parameters to be applied when fragment starts
			Bundle extras = getIntent().getExtras();
			blurEraserFragment.setArguments(extras);
			getSupportFragmentManager().beginTransaction().add(R.id.motion_fragment_container, blurEraserFragment, "motion_fragment").commitAllowingStateLoss();
		} else {
			blurEraserFragment.setListener(blurEraserCallback);
			if (alternateBitmap != null && !alternateBitmap.isRecycled()
					&& (cropMode == 0 || cropMode==2))
				blurEraserFragment.setBitmap(alternateBitmap);
			else
				blurEraserFragment.setBitmap(sourceBitmap);
		}
    }

    /**
     * Slides the footer and the panel flipper down by the footer's height over 200 ms;
     * showFrameToolbar slides them back.
     */
    private void hideToolPanels() {
        View footer = footerScroll;
        footer.animate().translationY(footer.getHeight()).setDuration(200).start();
        viewFlipper.animate().translationY(footer.getHeight()).setDuration(200).start();
    }

    /**
     * Collects first and removes afterwards, so removing does not shift the indexes still being
     * scanned. Text stickers stay.
     */
    private void removeStickers() {
        int childCount=stickerViewContainer.getChildCount();
        List<View> removed=new ArrayList<View>();
        for (int i=0;i<childCount;i++) {
            View v = stickerViewContainer.getChildAt(i);
            if(v instanceof StickerView){
                removed.add(v);
            }
        }
        for (int i=0;i<removed.size();i++) {
            View child = removed.get(i);
            stickerViewContainer.removeView(child);
        }
    }

	/**
	 * Makes a sticker from the bitmap through onItemClick's in-memory branch (type 3). With
	 * applySticker, the new sticker applies its changes and every sticker is deselected. When cut
	 * assets exist, the photo blur from the blur bar is applied as well.
	 */
	private void addBitmapSticker(Bitmap bitmap,boolean applySticker) {
		BrushItem item = new BrushItem();
		item.setBitmap(bitmap);
		item.setType(3);

		onItemClick(item, 0);
		if (applySticker) {
			activeSticker.applyChanges();
			clearStickerSelection();
        }
        if (hasBlur)
            refreshBlurState();
    }

	/**
	 * Builds the background list. With exactly one folder, that folder opens directly and the back
	 * arrow hides; otherwise the folder level is shown.
	 */
	private void setupViews(){
        SdkInitializer.initialize();
		backgroundButton = findViewById(R.id.btnAddBackground);
		backgroundButton.setOnClickListener(v -> onAddBackgroundClick(v));

        backFrameView = findViewById(R.id.back_frame);
        backFrameView.setOnClickListener(v -> onBackFrameClick(v));

		frameItems2 = loadBackgroundItems();
		if (frameItems2.size() == 1) {
            isLoadingPack = true;
            backFrameView.setVisibility(View.GONE);
            // isLoadingPack keeps loadFrameItems from showing the back arrow for this single
            // folder.
            packFrameItems = loadFrameItems(frameNameList.get(0), frameItems2.get(0).getType());
            setupPatternList(packFrameItems, false);
		} else {
			setupPatternList(frameItems2, true);
		}
    }

    private void applyCurrentFrame(){
        // -1 means the source bitmap itself. Values of 0 or more index the adapter. Items whose
        // resId is -1 leave the current watermark in place.
        if (rotationDegrees== -1 ){
            addWatermark(sourceBitmap);
        }
		else if (frameAdapter != null && rotationDegrees >= 0) {
			BrushItem item =  frameAdapter.getItem(rotationDegrees);
			if (item.resId != -1){
				addWatermark(BitmapFactory.decodeResource(getResources(), item.resId));
			}
        }
    }

	/**
	 * Creates two GPUImage instances. The photo is handed to one of them on a worker thread, and
	 * needsGpuInit is cleared only if a photo exists. The colour list previews a colour while
	 * browsing and stores the chosen index on the selected sticker.
	 */
	private void setupColorSelector() {
		blurGpuImage = new GPUImage(this);
		gpuImage = new GPUImage(this);

		if (needsGpuInit) {
			new Thread() {
				@Override
				public void run() {
					if (sourceBitmap != null) {
						gpuImage.setImage(sourceBitmap);
						needsGpuInit = false;
					}
				}
			}.start();
		}

		RecyclerView frameItemRcv = (RecyclerView) findViewById(R.id.rcv_frame_hair_color);
		colorAdapter = new ColorAdapter(this, frameItemRcv, ColorPalette.values);
		colorAdapter.setColorListener(new ColorAdapter.ColorSelectListener() {
			@Override
			public void onColorPreview(int index) {
				selectedSticker.setColorBitmap(buildColorBitmap(selectedSticker.stickerBitmap, index));
			}

			@Override
			public void onColorSelected(int index, int size) {
				selectedSticker.setColorStickerIndex(index);
				// Selection reads the colour at index - 1, so the list's index 1 is palette entry
				// 0.
				int alphaColor = ColorPalette.values[index-1];
				selectedSticker.setColorBitmap(buildColorBitmap(selectedSticker.stickerBitmap, alphaColor));
			}
		});

		frameItemRcv.setClipToPadding(false);
		frameItemRcv.setClipChildren(false);
		frameItemRcv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
		frameItemRcv.setAdapter(colorAdapter);
	}

	private void addWatermark(Bitmap bitmap){
		// The done state of the old watermark carries over to its replacement. The old view is
		// removed before the new one is added, so only one is ever in the container.
		boolean isDone = watermarkLayer == null ? false : watermarkLayer.isDone();
		overlayContainer.removeView(watermarkLayer);
		watermarkLayer = null;
		// The new layer is placed with the current view's offset and scale, so it is rebuilt
		// whenever frameView is recreated or laid out again. Tapping it calls onWatermarkClicked.
		watermarkLayer = new ActionHistory(activity, bitmap, frameView.offsetX, frameView.offsetY, frameView.scale
                , isDone, () -> onWatermarkClicked());
		overlayContainer.addView(watermarkLayer);
        watermarkLayer.invalidate();
    }

    private void setFlipperAnimations(Animation in, Animation out){
		viewFlipper.setInAnimation(in);
		viewFlipper.setOutAnimation(out);
    }

    /**
     * Creates the first photo view, which needs sourceBitmap to be decoded because the constructor
     * reads its size. Then it loads the four slide animations that showPanel chooses from.
     */
    private void initViews(){
    	frameView = new BlurEraserView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        pipMainLayout.addView(frameView, lp);

        viewFlipper = (ViewFlipper)findViewById(R.id.pip_view_flipper);
		animationIn = AnimationUtils.loadAnimation(this, R.anim.wslide_top_bottom_for_start);
		animationOut = AnimationUtils.loadAnimation(this, R.anim.wslide_top_bottom_for_exit);
		animationLeft = AnimationUtils.loadAnimation(this, R.anim.wslide_bottom_top_for_start);
		animationRight = AnimationUtils.loadAnimation(this, R.anim.wslide_bottom_top_for_exit);

    }

    /**
     * New stickers are fitted to the screen, then shrunk to blurAlpha (0.4) about their centre.
     */
    private void fitStickerToScreen(StickerView sticker){
    	fitStickerMatrix(sticker,blurAlpha);
    }

	/**
	 * Sets up the frame overlay tool. With hideFrame, the button hides and nothing else happens.
	 * Otherwise frames come from frames/ assets or the /f/ directory. When any exist, the button
	 * shows, the blender button hides, and a single asset folder opens directly. With none, the
	 * blender button is hidden too.
	 */
	private void setupBackFrame(){
		backFrameOverlayView = (ImageView) findViewById(R.id.back_frame1);
		Button frameOverlayButton = (Button) findViewById(R.id.button_frame_overlay);
        if (hideFrame) {
			frameOverlayButton.setVisibility(View.GONE);
			return;
        }
		boolean hasFrameFolders = false;

		overlayFrames = loadFrameFolders();
		File folder = BitmapRecycler.getDirectory(this, "/f/", "");
		if (folder != null) {
			File[] allFiles = folder.listFiles();
			if (allFiles != null && allFiles.length > 0) {
				hasFrameFolders = true;
			}
		}
		// Files in /f/ make the button visible, even though only the asset folders are listed
		// below.
		hasFrameOverlay = overlayFrames.size() > 0 || hasFrameFolders;
		if (hasFrameOverlay) {
			frameOverlayButton.setVisibility(View.VISIBLE);
			findViewById(R.id.button_pip_blender).setVisibility(View.GONE);
			backFrameOverlayView.setOnClickListener(v -> onBackFrameOverlayClick(v));
			if (overlayFrames.size() == 1) {
				backFrameOverlayView.setVisibility(View.GONE);
				packOverlayItems = loadFrameSetItems(assetNames[0]);

				updateStickerList(packOverlayItems, false);
			} else {
				updateStickerList(overlayFrames, true);
			}
		} else {
			findViewById(R.id.button_pip_blender).setVisibility(View.GONE);
		}
	}

    /**
     * BitmapCropper fits the sticker to the display. The fitted centre is then found and the
     * matrix scaled about it, so the sticker stays centred where the fit put it. With alpha 0.4, a
     * sticker fitted 1000 px wide ends 400 px wide at the same centre.
     */
    private void fitStickerMatrix(StickerView sticker, float alpha){
		Matrix stickerMatrix = BitmapCropper.computeFitMatrix(sticker.getSavedStickerBitmap(),
                getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);

    	float[] center = new float [] {
    			sticker.getSavedStickerBitmap().getWidth()/2f, 
    			sticker.getSavedStickerBitmap().getHeight()/2f};
    	stickerMatrix.mapPoints(center);
    	stickerMatrix.postScale(alpha, alpha, center[0], center[1]);

    	sticker.setStickerMatrix(stickerMatrix);
    }

    /**
     * Starts the save; index is the action code that SaveImageTask acts on once the file is
     * written.
     */
    public void saveAndNavigate(int index) {
		new SaveImageTask().execute(index);
        // Index 3 (saveActionShow) logs a normal save and index 4 (saveActionQuit) logs
        // save-and-quit. Any other index saves without logging. The save task starts before
        // logging and runs on its own.
        if (index == saveActionShow) {
			EventLogger.logEvent(this, "Frame-SaveNormal");
		} else if (index == saveActionQuit) {
			EventLogger.logEvent(this, "Frame-SaveQuit");
		}
    }

    /**
     * Asks before discarding the edit. Confirming shows an interstitial and then closes the
     * editor.
     */
    public void confirmDiscard() {
		DialogHelper.showConfirm(this, null,
				getString(R.string.discard_unsave_change),
				getString(R.string.discard), true, true, (dialog, which) -> confirmExitWithAd(dialog, which));
	}

	/**
	 * Opens the share screen for uri once the ad manager runs its callback.
	 */
	void showAdThenLoad(final Uri uri) {
		AdManager.runAfterAd(this, () -> loadPickedImage(uri));
	}

	/**
	 * Leaves exactly one bitmap sticker selected: all other bitmap stickers are deselected first.
	 * Text stickers are not touched.
	 */
	void selectSticker(StickerView sticker) {
		if (stickerViewContainer != null && stickerViewContainer.getChildCount() > 0){
			for (int i = 0; i < stickerViewContainer.getChildCount(); i++) {
				View childView = stickerViewContainer.getChildAt(i);
				if (childView != null){
					if (childView instanceof StickerView) {
						((StickerView)childView).setViewSelected(false);
					}
				}
			}
		}
		sticker.setViewSelected(true);
	}

	/**
	 * Moves every child of the sticker container along with the photo. Each view that has recorded
	 * a save matrix gets its canvas matrix followed by mat. Every child is cast to
	 * DeletableDecorateView, so the container must hold only such views when this runs.
	 */
	void applyMatrixToStickers(Matrix mat) {
		if (mat != null && stickerViewContainer != null) {

			if (stickerViewContainer.getChildCount() > 0) {
				int count = stickerViewContainer.getChildCount();

				for (int i = 0; i < count; i++) {
					DeletableDecorateView deletableLayout = (DeletableDecorateView) stickerViewContainer.getChildAt(i);
					BaseData data = deletableLayout.getData();
					MyMatrix imageSaveMatrix = data.getImageSaveMatrix();
					if (imageSaveMatrix != null){
						deletableLayout.setMatrix(imageSaveMatrix);
						MyMatrix targetMatrix = new MyMatrix(data.getCanvasMatrix());

						// The result is the canvas matrix followed by mat. The canvas
						// matrix is copied first, so the stored data is not changed.
						targetMatrix.postConcat(mat);
						deletableLayout.setMatrix(targetMatrix);

						deletableLayout.postInvalidate();
					}
				}
			}
		}
	}

	/**
	 * Switches the bottom flipper to child buttonId (0 to 10) and highlights tool buttonId, or
	 * clears the highlight for 10. If that child is already shown, it returns after setting the
	 * highlight. For animations, 0, 8 and 9 use animationIn/animationRight. 1 uses
	 * animationLeft/animationOut only when coming from child 0, else animationIn/animationRight. 2
	 * to 7 use animationIn/animationRight when coming from child 10 and animationLeft/animationOut
	 * otherwise. 10 always uses animationLeft/animationOut. A null flipper or any other value does
	 * nothing.
	 */
	void showPanel(int buttonId) {
	if (viewFlipper == null)
		return;
	int oldIndex = viewFlipper.getDisplayedChild();
	if (buttonId == 0) {
		setPanelIndex(0);
		if (oldIndex == 0)
			return;
		setFlipperAnimations(animationIn, animationRight);
		viewFlipper.setDisplayedChild(0);
	} else if (buttonId == 1) {
		setPanelIndex(1);
		if (oldIndex == 1) {
			return;
		}
		if (oldIndex == 0){
			setFlipperAnimations(animationLeft, animationOut);
		} else {
			setFlipperAnimations(animationIn, animationRight);
		}

		viewFlipper.setDisplayedChild(1);
	} else if (buttonId == 2) {
		setPanelIndex(2);
		if (oldIndex == 2)
			return;
		if (oldIndex == 10){
			setFlipperAnimations(animationIn, animationRight);
		} else {
			setFlipperAnimations(animationLeft, animationOut);
		}
		viewFlipper.setDisplayedChild(2);
	} else if (buttonId == 3) {
	    setPanelIndex(3);
		if (oldIndex == 3)
			return;
		if (oldIndex == 10){
			setFlipperAnimations(animationIn, animationRight);
		} else {
			setFlipperAnimations(animationLeft, animationOut);
		}
		viewFlipper.setDisplayedChild(3);
	} else if (buttonId == 4) {
		setPanelIndex(4);
		if (oldIndex == 4)
			return;
		if (oldIndex == 10){
			setFlipperAnimations(animationIn, animationRight);
		} else {
			setFlipperAnimations(animationLeft, animationOut);
		}
		viewFlipper.setDisplayedChild(4);
	} else if (buttonId == 5) {
		setPanelIndex(5);
		if (oldIndex == 5)
			return;
		if (oldIndex == 10){
			setFlipperAnimations(animationIn, animationRight);
		} else {
			setFlipperAnimations(animationLeft, animationOut);
		}
		viewFlipper.setDisplayedChild(5);
	} else if (buttonId == 6) {
		setPanelIndex(6);
		if (oldIndex == 6)
			return;
		if (oldIndex == 10){
			setFlipperAnimations(animationIn, animationRight);
		} else {
			setFlipperAnimations(animationLeft, animationOut);
		}
		viewFlipper.setDisplayedChild(6);
	} else if (buttonId == 7) {
		setPanelIndex(7);
		if (oldIndex == 7)
			return;
		if (oldIndex == 10){
			setFlipperAnimations(animationIn, animationRight);
		} else {
			setFlipperAnimations(animationLeft, animationOut);
		}
		viewFlipper.setDisplayedChild(7);
	} else if (buttonId == 8) {
		setPanelIndex(8);
		if (oldIndex == 8)
			return;
		setFlipperAnimations(animationIn, animationRight);
		viewFlipper.setDisplayedChild(8);
	} else if (buttonId == 9){
		setPanelIndex(9);
		if (oldIndex == 9) {
			return;
		}
		setFlipperAnimations(animationIn, animationRight);
		viewFlipper.setDisplayedChild(9);
	} else if (buttonId == 10) {
		// Child 10 has no tool button, so -1 clears the highlight.
		setPanelIndex(-1);
		int index = viewFlipper.getDisplayedChild();
		if (index == 10)
			return;
		setFlipperAnimations(animationLeft, animationOut);

		viewFlipper.setDisplayedChild(10);
	}
	
}

    /**
     * Mask the size of the frame, used as originalBitmap so that the SRC_IN draw keeps the photo
     * inside the frame's rectangle.
     */
    public Bitmap createBlackBitmap(Bitmap bitmap) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // Opaque black is drawn over the whole bitmap.
        new Canvas(createBitmap).drawColor(Color.BLACK);
        return createBitmap;
    }

    /**
     * Makes a sticker from a list item and adds it to the sticker container. Here type 0 loads
     * from assets (unlike the background lists, where 0 means a file), type 2 loads from a file
     * path that is also handed to the sticker, and any other type uses the item's bitmap. A null
     * bitmap shows an error toast and adds nothing. Either way the editor is marked dirty and the
     * sticker toolbar shows.
     */
    @Override
    public void onItemClick(BrushItem item, int position) {
        // The delete and zoom handle icons are decoded once and shared by every sticker.
        if (deleteIcon == null) {
            deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.wic_delete);
        }
        if (stickerOverlayBitmap == null) {
            stickerOverlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wic_zoom);
        }
        if (item.getType() == 0) {
            Bitmap b2 = BitmapLoader.loadAsset(this, item.getPath(), -1);
            if (b2 != null) {
                this.activeSticker = new StickerView(this, b2, null, deleteIcon, stickerOverlayBitmap, item.stickerFlag, null);
                this.activeSticker.setStickerListener(StickerPanel.createStickerListener(this.stickerViewContainer));
                this.activeSticker.setStickerViewEditModeListener(this.stickerViewCallback);
                selectSticker(this.activeSticker);
                this.stickerViewContainer.addView(this.activeSticker);
                fitStickerToScreen(this.activeSticker);
            } else {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            }
        } else if (item.getType() == 2) {
            Bitmap c2 = BitmapLoader.loadFile(item.getPath(), -1);
            if (c2 != null) {
                this.activeSticker = new StickerView(this, c2, null, deleteIcon, stickerOverlayBitmap, item.stickerFlag, item.getPath());
                this.activeSticker.setStickerListener(StickerPanel.createStickerListener(this.stickerViewContainer));
                this.activeSticker.setStickerViewEditModeListener(this.stickerViewCallback);
                // While currentTool is -1 or -2 (applyInitialTool sets -2 for frame pack type 0),
                // the new sticker is not selected.
                if (!(this.currentTool == -1 || this.currentTool == -2)) {
                    selectSticker(this.activeSticker);
                }
                this.stickerViewContainer.addView(this.activeSticker);
                fitStickerToScreen(this.activeSticker);
            } else {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            }
        } else {
            Bitmap decodeResource = item.getBitmap();
            if (decodeResource != null) {
                this.activeSticker = new StickerView(this, decodeResource, null, deleteIcon, stickerOverlayBitmap, item.stickerFlag, null);
                this.activeSticker.setStickerListener(StickerPanel.createStickerListener(this.stickerViewContainer));
                this.activeSticker.setStickerViewEditModeListener(this.stickerViewCallback);
                // toolIndex -3 likewise keeps the new sticker unselected.
                if (this.toolIndex != -3) {
                    selectSticker(this.activeSticker);
                }
                fitStickerToScreen(this.activeSticker);
                this.stickerViewContainer.addView(this.activeSticker);
            } else {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            }
        }
        this.hasUnsavedChanges = true;
        showStickerToolbar();
    }

    /**
     * Returns baseMatrix set to imageMatrix followed by the freshly reset offsetMatrix, which
     * leaves it equal to imageMatrix. The same object is returned on every call, so a caller that
     * keeps it sees later changes.
     */
    Matrix getCombinedMatrix() {
        this.baseMatrix.reset();
        this.offsetMatrix.reset();
        this.baseMatrix.set(this.imageMatrix);
        this.baseMatrix.postConcat(this.offsetMatrix);
        return this.baseMatrix;
    }

    /**
     * Opens the blur fragment on bitmap with an optional mask. Only a newly created fragment uses
     * str, bitmap and bitmap2. A fragment found by tag instead gets focalZoomCallback again and
     * the preferred photo bitmap. In eraser_sticker mode the fragment edits the selected sticker,
     * offset by the view's position, and its result replaces the sticker's bitmap, not the photo.
     */
    public void showBlurFragment(String str, Bitmap bitmap, Bitmap bitmap2) {
        ((FrameLayout) findViewById(R.id.blur_fragment_container)).bringToFront();
        this.blurFragment = (BlurFragment) getSupportFragmentManager().findFragmentByTag("blur_fragment");
        if (this.blurFragment == null) {
            this.blurFragment = BlurFragment.newInstance(str);
            // The default callback is set first and replaced below for eraser_sticker.
            this.blurFragment.setCallback(this.focalZoomCallback);
            if (str.equalsIgnoreCase("eraser_sticker")) {
                this.blurFragment.setSticker(this.selectedSticker);
                this.blurFragment.setOffset(this.frameView.getOffsetX(), this.frameView.getOffsetY());
                this.blurFragment.setCallback(new BlurFragment.Callback() {
                    @Override
                    public void onApply(Bitmap bitmap) {
                        FrameEditorActivity.this.isEraserMode = false;
                        FrameEditorActivity.this.selectedSticker.setBitmapSticker(bitmap);
                        FrameEditorActivity.this.blurFragment.setBitmap(null);
                        FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(FrameEditorActivity.this.blurFragment).commit();
                    }

                    @Override
                    public void onClose(boolean z) {
                        FrameEditorActivity.this.blurFragment.setBitmap(null);
                        FrameEditorActivity.this.getSupportFragmentManager().beginTransaction().remove(FrameEditorActivity.this.blurFragment).commit();
                    }
                });
            }
            if (bitmap2 != null) {
                this.blurFragment.setMaskBitmap(bitmap2);
            }
            this.blurFragment.setBitmap(bitmap);
            getSupportFragmentManager().beginTransaction().add(R.id.blur_fragment_container, this.blurFragment, "blur_fragment").commitAllowingStateLoss();
            return;
        }
        this.blurFragment.setCallback(this.focalZoomCallback);
        if (this.alternateBitmap == null || this.alternateBitmap.isRecycled() || (this.cropMode != 0 && this.cropMode != 2)) {
            this.blurFragment.setBitmap(this.sourceBitmap);
        } else {
            this.blurFragment.setBitmap(this.alternateBitmap);
        }
    }

    /**
     * Shared click handler for the tool buttons. Any open eraser is closed without applying and
     * the selected sticker is deselected first. A second tap on the button whose panel is open
     * closes it. Buttons with a panel record their id in selectedIndex, tool fragments reset it to
     * -1, and unknown ids go to the filter fragment while it is visible.
     */
    public void myClickHandler(View sender) {
        closeEraser(false);
        if (selectedSticker != null) {
            selectedSticker.setViewSelected(false);
        }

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
            // On the first launch, the sticker packs open on pack 0 before the panel shows.
            if (this.firstLaunch) {
                setupStickerPanel(0, null, null);
            }
            showPanel(3);
            selectedIndex = sender.getId();
            EventLogger.logEvent(this, "Frame-Sticker");
            // saveMatrix snapshots the photo matrix; cancel and back restore it when a sticker
            // edit is dropped.
            this.frameView.saveMatrix();
        } else if (sender.getId() == R.id.button_pip_text) {
            showPanel(10);
            if (stickerFrameHelper != null) {
                stickerFrameHelper.showTextEditor(activity, stickerViewContainer, pipFragmentContainerId);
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
            // After the first launch, save ignores a pending sticker edit and writes the file
            // directly.
            if (!this.firstLaunch) {
                this.hasUnsavedChanges = false;
            }
            // With a pending sticker edit, save restores the photo matrix to the snapshot and
            // burns the bitmap stickers into the photo, with the text stickers lifted out and put
            // back afterwards. The flag is now clear, so the next tap writes the file.
            if (hasUnsavedChanges) {
                frameView.restoreMatrix();
                hasUnsavedChanges = false;
                removeWatermarkStickers();
                saveFrame(true);
            } else {
                saveAndNavigate(saveActionShow);
            }
        } else if (sender.getId() == R.id.button_cancel_pip_image) {
            if (!this.firstLaunch) {
                this.hasUnsavedChanges = false;
            }
            // Cancel with a pending edit drops the stickers; without one, it asks whether to
            // discard the whole edit.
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
            // Rotate and flip bake the change into the photo bitmap through cropBitmap, which
            // rebuilds the view.
            if (sender.getId() == R.id.button_straighten_rotate_left) {
                frameView.setScaleMatrix(3);
            } else if (sender.getId() == R.id.button_straighten_rotate_right) {
                frameView.setScaleMatrix(2);
            } else if (sender.getId() == R.id.button_straighten_flip_horizontal) {
                frameView.setScaleMatrix(4);
            } else if (sender.getId() == R.id.button_straighten_flip_vertical) {
                frameView.setScaleMatrix(5);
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
                    openShop(2311);
                    return;
                }
                if (sender.getId() == R.id.button_pip_cut) {
                    showPanel(10);
                    selectedIndex = -1;
                    // Request 9 picks a gallery image; onActivityResult sends it through the
                    // background picker to the cut screen.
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
                // Ids not matched above go to the filter fragment while it is visible.
                if (frameFragment != null && frameFragment.isVisible()) {
                    frameFragment.myClickHandler(sender);
                }
            }
        }
    }

    /**
     * Shows or hides the filter fragment without removing it, so its state is kept; frameFragment
     * must already exist. Its container is raised either way.
     */
    void setFrameFragmentVisible(boolean show) {
        if (show && frameFragment.isHidden()) {
            getSupportFragmentManager().beginTransaction().show(frameFragment).commitAllowingStateLoss();
        }
        if (!show && frameFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().hide(frameFragment).commitAllowingStateLoss();
        }
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    /**
     * Gives the filter fragment the current photo and the saved parameters before showing it.
     */
    public void openFilterFragment() {
        frameFragment.updateFilterImage(sourceBitmap, frameParameter);
        setFrameFragmentVisible(true);
    }

    /**
     * Dispatches returns by request code: 2311 sticker shop, 9 gallery pick for the cut screen, 10
     * cut result, 1 image picker, 216 new photo, 2312 frame shop, 2313 background shop, and 8181
     * and 8228 images for the overlay editor. Results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 2311 && resultCode == RESULT_OK) {
            String useSticker;
            if (intent != null) {
                useSticker = intent.getStringExtra("is_use_sticker");
                if (intent.getBooleanExtra("is_download_completed", false)) {
                    if (this.frameDataHelper != null) {
                        // The packs are refreshed first so that the new pack's index is found.
                        this.frameDataHelper.refreshPacks();
                        int packIndex = this.frameDataHelper.indexOfPack(useSticker);
                        this.frameDataHelper.selectPack(packIndex);
                    }
                } else if (useSticker != null && !useSticker.equals("") && this.frameDataHelper != null) {
                    // Without a download, a non-empty is_use_sticker names an installed pack,
                    // which is then used.
                    this.frameDataHelper.usePack(useSticker);
                }
            }
        } else if (requestCode == 9 && resultCode == RESULT_OK) {
            // The orientation is read before the picker runs, so it can go to the cut screen
            // together with the background path.
            final int orientation = readImageOrientation(intent.getData());
            final BackgroundImagePicker picker = new BackgroundImagePicker(this);
            picker.setCallback(new BackgroundImagePicker.Callback() {
                @Override
                public void onBackgroundReady() {
                    Intent intent = new Intent(getApplicationContext(), CutActivity.class);
                    intent.putExtra("path", picker.background);
                    intent.putExtra("orientationImage", orientation);
                    intent.putExtra("from", -2);
                    startActivityForResultSafely(FrameEditorActivity.this, intent, 10);
                }

                @Override
                public void onLoadingStarted() {
                    progressDialog.show();
                }

                @Override
                public void onLoadingFinished() {
                    progressDialog.dismiss();
                }
            });
            picker.handleResult(intent, 9);
        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            // The cut screen leaves its result in the same private file that is read at launch.
            // The image is added as a sticker and applied at once.
            try (InputStream in = openFileInput("tmp191119")) {
                Bitmap openImageFromInput = BitmapFactory.decodeStream(in);
                addBitmapSticker(openImageFromInput, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            if (imagePicker != null) {
                imagePicker.handleResult(intent, 1);
            }
        } else if (requestCode == 216 && resultCode == RESULT_OK) {
            // A new photo replaces the current one. The active sticker is refitted, the background
            // selection cleared, and the watermark layer rebuilt from the new bitmap.
            Bitmap bitmap = loadBitmapFromIntent(intent);
            replaceBitmap(bitmap);
            if (activeSticker != null) {
                fitStickerToScreen(activeSticker);
            }
            if (backgroundAdapter != null) {
                backgroundAdapter.setSelectedPosition(-1);
            }
            if (frameView != null) {
                frameView.computeInitialMatrix();
                frameView.invalidate();
            }
            setTransparentMode(true);
            addWatermark(bitmap);
        } else if (requestCode == 2312 && resultCode == RESULT_OK) {
            String useSticker;
            if (intent != null) {
                // Frame shop results only reach the frame image fragment while it is visible.
                frameImageFragment = (FrameImageFragment) getSupportFragmentManager().findFragmentByTag("frameImageFragment");
                if (frameImageFragment != null && frameImageFragment.isVisible()) {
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
                    // After a download, the background list is read again, which also rebuilds
                    // frameNameList, so selectFrameByName can find the new folder.
                    this.frameItems2 = loadBackgroundItems();
                }
                useSticker = intent.getStringExtra("is_use_sticker");
                if (useSticker != null && !useSticker.equals("")) {
                    selectFrameByName(useSticker);
                }
            }
        } else if (requestCode == 8181 && resultCode == RESULT_OK) {
            // 8181 replaces the overlay editor's image and 8228 adds a picked image to it as a
            // sticker; both need the editor to exist.
            if (this.effectPanel != null) {
                this.effectPanel.setBitmap(loadBitmapFromIntent(intent));
            }
        } else if (requestCode == 8228 && resultCode == RESULT_OK && effectPanel != null) {
            effectPanel.addSticker(loadBitmapFromIntent(intent), null);
        }
    }

    @Override
    public void onBackPressed() {
        // After the first launch, the unsaved flag is always cleared. The first open mode is then
        // closed, in the order draw, eraser, hair colour, transparency, blur.
        if (!this.firstLaunch) {
            this.hasUnsavedChanges = false;
            if (this.isDrawMode) {
                if (this.drawPanel != null) {
                    closeDrawMode(false);
                }
                return;
            } else if (this.isEraserMode) {
                this.isEraserMode = false;
                if (this.eraserController != null) {
                    closeEraser(false);
                }
                return;
            } else if (this.hairColorPanelOpen) {
                this.hairColorPanelOpen = false;
                closeHairColorPanel();
                return;
            } else if (this.transparentPanelOpen) {
                this.transparentPanelOpen = false;
                closeTransparentPanel();
                return;
            } else if (this.blurPanelOpen) {
                this.blurPanelOpen = false;
                closeBlurPanel();
                return;
            }
        }
        // With a pending sticker edit, back restores the photo matrix and closes the open
        // sub-mode, or drops the stickers when no sub-mode is open.
        if (this.hasUnsavedChanges) {
            frameView.restoreMatrix();
            if (this.isEraserMode) {
                this.isEraserMode = false;
                closeEraser(false);
            } else if (this.isDrawMode) {
                closeDrawMode(false);
            } else if (this.hairColorPanelOpen) {
                this.hairColorPanelOpen = false;
                closeHairColorPanel();
            } else if (this.transparentPanelOpen) {
                this.transparentPanelOpen = false;
                closeTransparentPanel();
            } else if (this.blurPanelOpen) {
                this.blurPanelOpen = false;
                closeBlurPanel();
            } else {
                resetEditState();
            }
        } else {
            if (this.popupHelper == null) {
                this.popupHelper = new StickerPanel();
            }
            if (this.stickerFrameHelper == null) {
                this.stickerFrameHelper = new TextRenderer();
            }
            if (this.cropFragment != null && this.cropFragment.isVisible()) {
                this.cropFragment.cancelCrop();
            } else if (this.blurEraserFragment != null && this.blurEraserFragment.isVisible()) {
                this.blurEraserFragment.requestClose();
            } else if (this.filterHelper != null && this.filterHelper.isVisible()) {
                this.filterHelper.exitGlitch();
            } else if (frameLoader != null && frameLoader.isVisible()) {
                frameLoader.exitOverlay();
            } else if (this.frameImageFragment != null && this.frameImageFragment.isVisible()) {
                this.frameImageFragment.exitFrameImage();
            } else if (this.blurFragment != null && this.blurFragment.isVisible()) {
                this.blurFragment.exitBlur();
            } else if (this.stickerFrameHelper != null && this.stickerFrameHelper.closeTextEditor(this.activity)) {
                return;
            } else {
                if (this.adjustmentFragment != null && this.adjustmentFragment.isVisible()) {
                    this.adjustmentFragment.closeEditor();
                } else if (this.borderFragment != null && this.borderFragment.isVisible()) {
                    this.borderFragment.notifyCancelled();
                } else if (this.brushFragment != null && this.brushFragment.isVisible()) {
                    this.brushFragment.notifyCancelled();
                } else if (this.effectPanel != null && this.effectPanel.isVisible()) {
                    this.effectPanel.handleBack();
                } else if (frameFragment != null && frameFragment.isVisible()) {
                    // An unchanged filter fragment is simply hidden; a changed one is told to
                    // cancel.
                    if (!frameFragment.hasChanges()) {
                        setFrameFragmentVisible(false);
                    } else if (frameFragment != null && frameFragment.isVisible()) {
                        frameFragment.cancelFilter();
                    }
                } else if (viewFlipper.getDisplayedChild() != 10) {
                    showPanel(10);
                    selectedIndex = -1;
                } else if (this.stickerFrameHelper != null && this.stickerFrameHelper.closeTextPanel(this.activity)) {
                    return;
                } else {
                    // hideIfShowing returning true means the sticker panel used up this back
                    // press.
                    if (this.popupHelper == null || !this.popupHelper.hideIfShowing()) {
                        if (this.stickerFrameHelper != null && this.stickerViewContainer != null && TextRenderer.deselectTexts(this.stickerViewContainer)) {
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

    // Maps a 0..100 progress onto the range [min, max]
    public float interpolateValue(int progress, float min, float max) {
        // For example, progress 50 with min 0 and max 200 gives 100. Progress outside 0..100 is
        // not clamped.
        return (max - min) * progress / 100.0F + min;
    }

    /**
     * Renders and writes the edited image on a background thread, then acts on the action code:
     * quit, share or show. The progress bar replaces the save button while the task runs.
     */
    private class SaveImageTask extends com.photo.frame.async.MyAsyncTask2<Object, Object, Object> {
        long startTime;

        int action = 0;
        Uri savedUri = null;

        /**
         * Does nothing once the activity is finishing; exceptions from the views are ignored.
         */
        private void hideSaveProgress() {
            if (isFinishing()) return;
            try {
                findViewById(R.id.pgb_frame_save).setVisibility(View.GONE);
                findViewById(R.id.button_save_pip_image).setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }

        @Override
        public Object doInBackground(Object... params) {
            // The first argument is the action code.
            if (params != null) action = (Integer) params[0];
            savedUri = frameView.saveImage();
            return null;
        }

        @Override
        public void onPostExecute(Object data) {
            // Keep the progress visible for at least one second
            if (System.currentTimeMillis() - startTime < 1000) {
                // If the save took under a second, the progress stays a full extra second, not
                // just the remainder: a 300 ms save shows progress for about 1300 ms.
                new Handler(Looper.getMainLooper()).postDelayed(() -> hideSaveProgress(), 1000);
            } else {
                findViewById(R.id.pgb_frame_save).setVisibility(View.GONE);
                findViewById(R.id.button_save_pip_image).setVisibility(View.VISIBLE);
            }

            // The action codes are the current values of saveActionQuit (4), saveActionShare (5)
            // and saveActionShow (3), so changing any of those fields changes which branch runs.
            // Any other action, including the default 0, only restores the save button.
            if (action == saveActionQuit) {

                // Only the quit action calls super.onPostExecute.
                super.onPostExecute(data);
                Toast toast = Toast.makeText(context, String.format(getString(R.string.save_image_message), getString(R.string.directory)), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                finish();
            } else if (action == saveActionShare) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, savedUri);
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.hashtag_twitter) + " ");
                    // The share intent is limited to one app package. If starting it fails, the
                    // user is told the app is missing and the share screen opens instead.
                    intent.setPackage("com.instagram.android");
                    startActivityChecked(FrameEditorActivity.this, intent);
                } catch (Exception e) {
                    Toast noAppToast = Toast.makeText(context, getString(R.string.no_instagram_app_install), Toast.LENGTH_LONG);
                    noAppToast.setGravity(Gravity.CENTER, noAppToast.getXOffset() / 2, noAppToast.getYOffset() / 2);
                    noAppToast.show();
                    showAdThenLoad(savedUri);
                }
            } else if (action == saveActionShow) {
                showAdThenLoad(savedUri);
            }
        }

        @Override
        public void onPreExecute() {
            findViewById(R.id.pgb_frame_save).setVisibility(View.VISIBLE);
            findViewById(R.id.button_save_pip_image).setVisibility(View.GONE);
            startTime = System.currentTimeMillis();
        }

        /**
         * Writes a log line through Logger, then starts the intent; a null intent is skipped.
         */
        public static void startActivityChecked(Activity activity, Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
            if (intent == null) {
                return;
            }
            activity.startActivity(intent);
        }
    }

    /**
     * Burns the bitmap stickers into the photo. renderBitmap draws the photo, frame and stickers
     * off the main thread; the sticker container is then emptied, the lifted text stickers are
     * added back, and the render becomes the new photo.
     */
    public class BlurEraserTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... voids) {
            return frameView.renderBitmap();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            stickerViewContainer.removeAllViews();
            if (!overlayViews.isEmpty()) {
                addOverlayViews();
            }
            activeSticker = null;
            // setBlurEraserBitmap also drops the blurred copy and lays out the view for the
            // render's size.
            frameView.setBlurEraserBitmap(result);
        }
    }

    /**
     * Setup order matters. initDefaults measures the display before anything is laid out.
     * readExtras must come before initEditorState, which decodes the sourceBitmap that the view
     * made in initViews reads. showBlendFragment comes before the code that uses blendFragment.
     * initContainers attaches the sticker hierarchy listener before restoreViews, which needs the
     * flipper from initViews, may add restored text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before setContentView, so it is requested here first.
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
        restoreViews(savedInstanceState);
        applyInitialTool();
    }

    /**
     * Recycles the photo, frame, mask and colour bitmaps before the activity goes away.
     */
    @Override
    public void onDestroy() {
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

    /**
     * Routes taps in the sticker option panels. Most open or close one sub-panel. Focal zoom and
     * motion blur load the sticker's current values into their bars. Undo, redo and reset need
     * their editor to be open.
     */
    public void onEditStickerBtnClick(View view) {
        switch (view.getId()) {
            case R.id.apply_skew:
                closeDrawMode(true);
                break;
            case R.id.btn_blur_sticker_done:
                closeBlurPanel();
                break;
            case R.id.btn_eraser_redo:
                eraserController.redo();
                break;
            case R.id.btn_eraser_sticker_done:
                closeEraser(true);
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
                int progress = (int) this.selectedSticker.getMotionBlurDistance();
                motionBlurDistanceBar.setProgress(progress);
                motionBlurDistanceBar.setMax(100);
                int progress2 = (int) this.selectedSticker.getMotionBlurAngle();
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
                closeTransparentPanel();
                break;
            case R.id.resetSkew:
                this.drawPanel.restoreCorners();
                break;
        }
    }

    /**
     * Creates the helpers and container references if they are missing, then restores text
     * stickers into the sticker container.
     */
    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if (stickerFrameHelper == null) {
            stickerFrameHelper = new TextRenderer();
        }
        if (popupHelper == null) {
            this.popupHelper = new StickerPanel();
        }
        if (stickerViewContainer == null) {
            stickerViewContainer = findViewById(R.id.sticker_view_container);
            stickerViewContainer.bringToFront();
        }
        if (overlayContainer == null) {
            overlayContainer = findViewById(R.id.watermark_view_container);
            overlayContainer.bringToFront();
        }
        if (stickerFrameHelper != null) {
            stickerFrameHelper.restoreState(activity, bundle, stickerViewContainer, pipFragmentContainerId, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Saves the text stickers into the bundle that restoreViews and onRestoreInstanceState read
     * back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (stickerFrameHelper != null) {
            stickerFrameHelper.saveState(outState, stickerViewContainer,null);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Cancels the loading task, if any, whenever the screen stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
    }

    /**
     * Tints a sticker bitmap. A full-size layer filled with color is blended with the source
     * through GPUImage's colour blend filter, and the result goes through BlurFilter with a
     * BlurEffect(50). colorBitmap holds the colour layer afterwards.
     */
    public Bitmap buildColorBitmap(Bitmap sourceBitmap, int color) {
        blurGpuImage.setImage(sourceBitmap);
        colorBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas rectCanvas = new Canvas(colorBitmap);
        GPUImageTwoInputFilter filter = new GPUImageColorBlendFilter();
        filter.setBitmap(colorBitmap);
        blurGpuImage.setFilter(filter);
        rectCanvas.drawColor(color);
        Bitmap filteredBitmap = blurGpuImage.getBitmapWithFilterApplied().copy(Bitmap.Config.ARGB_8888, true).copy(Bitmap.Config.ARGB_8888, true);
        BlurFilter blurFilter = new BlurFilter();
        blurFilter.add(new BlurEffect(50));
        return blurFilter.apply(filteredBitmap.copy(Bitmap.Config.ARGB_8888, true));
    }

    /**
     * Opens a chooser for any image; code becomes the request code that onActivityResult receives.
     * With no gallery app, a toast is shown.
     */
    public void pickImageFromGallery(int code) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResultSafely(this, Intent.createChooser(intent, "Select Picture"), code);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the crop fragment with stickerCallback on the preferred bitmap, reusing one found by
     * tag.
     */
    void showCropFragment() {
        FrameLayout preView = findViewById(R.id.crop_fragment_container);
        preView.bringToFront();
        cropFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");
        if (cropFragment == null) {
            cropFragment = new CropFragment();
            cropFragment.setCropListener(stickerCallback);
            if (alternateBitmap == null || alternateBitmap.isRecycled()) {
                cropFragment.setBitmap(sourceBitmap);
            } else if (cropMode == 0 || cropMode == 2) {
                cropFragment.setBitmap(alternateBitmap);
            } else {
                cropFragment.setBitmap(sourceBitmap);
            }
            cropFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.crop_fragment_container, cropFragment, "crop_fragment").commitAllowingStateLoss();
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

    /**
     * The request code is passed both as an extra and as the request code, so the result comes
     * back to the matching branch of onActivityResult.
     */
    public void openShop(int request) {
        Intent main = new Intent(FrameEditorActivity.this, ShopActivity.class);
        main.putExtra("request", request);
        startActivityForResultSafely(this, main, request);
    }

    /**
     * Creates or finds the filter fragment once, hides it, and installs its listener. It runs from
     * the worker thread of restoreViews, and only raising the container is posted to the UI
     * thread. Apply stores the filtered bitmap as alternateBitmap, turns blend frame mode off and
     * records the parameters; a saved selection becomes pendingIndex.
     */
    void showFullFragment() {
        if (frameFragment == null) {
            frameFragment = (FilterFragment) getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
            if (frameFragment == null) {
                frameFragment = new FilterFragment();
                frameFragment.setArguments(getIntent().getExtras());
                frameFragment.setOriginalBitmap(sourceBitmap);
                try {
                    getSupportFragmentManager().beginTransaction().add(R.id.pip_effect_fragment_container, frameFragment, "FULL_FRAGMENT").commitAllowingStateLoss();
                } catch (Exception e) {
                }
            } else {
                frameFragment.updateFilterImage(sourceBitmap, frameParameter);
            }

            try {
                getSupportFragmentManager().beginTransaction().hide(frameFragment).commitAllowingStateLoss();
            } catch (Exception e) {
            }
            frameFragment.setFilterListener(new FilterFragment.FilterResultListener() {
                @Override
                public void onApply(Bitmap bitmap, Parameter parameter) {
                    // The filter output becomes the processed copy that drawing and the tools
                    // prefer.
                    alternateBitmap = bitmap;
                    if (blendFragment != null) {
                        blendFragment.setFrameMode(false);
                    }
                    frameView.applyParameter(parameter);
                    frameView.postInvalidate();
                    getSupportFragmentManager().beginTransaction().hide(frameFragment).commitAllowingStateLoss();
                }

                @Override
                public void onSelectionSaved(int index) {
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

    /**
     * Adds the sticker shop fragment once, reusing an existing one found by tag after recreation.
     */
    void showShopFragment() {
        if (frameDataHelper == null) {
            frameDataHelper = (ShopFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTab");
            if (frameDataHelper == null) {
                frameDataHelper = ShopFragment.newInstance(getIntent().getExtras(), false);
                getSupportFragmentManager().beginTransaction().add(R.id.fml_sticker_shop_container, frameDataHelper, "ShopFragmentTab").commitAllowingStateLoss();
            }
        }
    }

    private void setupListeners() {
    }

    /**
     * Opens the sticker packs on a pack: the one named packName, or the one whose folder is
     * packPath, when given; else the one at packIndex.
     */
    private void setupStickerPanel(int packIndex, String packName, String packPath) {
        showShopFragment();
        if (packName != null) {
            packIndex = frameDataHelper.indexOfPack(packName);
        } else if (packPath != null) {
            packIndex = frameDataHelper.indexOfItem(packPath);
        }
        frameDataHelper.selectPack(packIndex);
    }

    /**
     * Fills the mask-frame list of panel 0 behind its leading "no frame" entry. Folder lists come
     * with the fall-down animation, and a tap opens the folder; a tap on one of a folder's frames,
     * or on "no frame", applies it.
     */
    private void updateStickerList(List<BrushItem> items, boolean animate) {
        // The entry is inserted into the list passed in, which is changed in place.
        items.add(0, new BrushItem(R.drawable.wic_none_color));
        frameAdapter = new BrushAdapter(items, this, R.layout.witem_overlay_pattern);
        frameAdapter.setShowTitle(false);
        frameAdapter.setShowLock(false);
        frameAdapter.setFirstItemNone(true);
        frameAdapter.setOnItemClickListener((item, index) -> {
            if (animate && index > 0) {
                // Folder position i maps to assetNames[i - 1] because of the leading entry.
                packOverlayItems = loadFrameSetItems(assetNames[index - 1]);
                updateStickerList(packOverlayItems, false);
            } else {
                frameAdapter.setSelectedPosition(index);
                // Position 0 passes a null frame, which clears the frame and switches to
                // transparent mode.
                applyFrameBitmap(index == 0 ? null : loadAssetBitmap(item.getPath()), index);
            }
        });
        toolRecycler = findViewById(R.id.rcv_frame_list);
        toolRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        toolRecycler.setLayoutAnimation(animate ? AnimationUtils.loadLayoutAnimation(this, R.anim.wlayout_animation_fall_down) : null);
        toolRecycler.setAdapter(frameAdapter);
    }

    /**
     * Writes a log line through Logger, then starts the intent; a null intent does nothing.
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Same as startActivitySafely but for a result; the result returns to onActivityResult under
     * requestCode.
     */
    public static void startActivityForResultSafely(FragmentActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Draws the photo with its optional frame and mask. It handles drag, pinch and two-finger
     * rotation on imageMatrix, and renders the final image for saving and for sticker burn-in.
     * Layout uses the activity's display size rather than the view's own size, and
     * computeInitialMatrix rebuilds every matrix whenever the photo or frame changes.
     */
    public class BlurEraserView extends View {
        /**
         * Height left for the content after padding, banner and header are taken off.
         * computeInitialMatrix sets it and fitsWidth compares against it.
         */
        private float availableHeight;
        float lastTouchY;
        /**
         * Top-left of the laid-out frame or photo on screen, from computeInitialMatrix. Renders
         * with a frame put their canvas origin here.
         */
        float offsetX;
        float offsetY;
        /**
         * Set by updateBounds: the display width, and the display height minus bottomInset.
         */
        float boundsHeight;
        float boundsWidth;
        /**
         * Passed to getMaxDimension to size the saved and burnt-in images.
         */
        int maxWidth = 1280;
        RectF imageBounds = new RectF(), fitRect = new RectF(), imageBounds2 = new RectF();
        Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        /**
         * Draws the photo with SRC_IN inside the mask layer, so only the pixels over the mask
         * remain.
         */
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        float[] maskCenter = new float[2];
        RectF clipRect = new RectF();
        /**
         * Paint for the mask layer; its alpha comes from the background opacity bar.
         */
        Paint blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        float[] imageCenterPoints = new float[2];
        PointF imageCenter = new PointF();
        Path clipPath = new Path();
        Path blurPath = new Path();
        /**
         * True while a rotation is near a right angle; drawContent then shows the dashed guide
         * lines.
         */
        boolean pointerDown = false;
        private RectF savedRect = new RectF();
        /**
         * Detector angle at the last rotate event. The image turns by the change between events,
         * and the value resets to 0 when a finger lifts.
         */
        float currentAngle = 0;
        /**
         * Tolerance in degrees within which the rotation counts as near a right angle.
         */
        float maxScale = 4f;

        /**
         * Scroll gestures pan the photo. The scroll distance is the previous position minus the
         * current one, so it is negated to move the image with the finger.
         */
        private class PanGestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                return super.onDoubleTap(event);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                imageMatrix.postTranslate(-distanceX, -distanceY);

                refreshBounds();
                invalidate();
                return true;
            }
        }

        /**
         * Rotates the photo about its centre by the change in finger angle since the last event.
         */
        RotationDetector.RotationListener rotationListener = new RotationDetector.RotationListener() {
            @Override
            public void onRotate(RotationDetector detector) {

                final float newAngle = detector.getAngle();

                float imageAngle = angleOf(imageMatrix);
                // near a right angle the guide lines are shown instead of rotating further
                if (imageAngle == 0 || imageAngle == 90 || imageAngle == 180 || imageAngle == -180 || imageAngle == -90) {
                    // When the photo already sits exactly at a right angle, a turn smaller than
                    // the tolerance is absorbed. For example, at 90 degrees with the detector
                    // moving from 10 to 12, the guides show and the image does not move, so it
                    // sticks at 0, 90, 180 and -90 degrees.
                    if (Math.abs(currentAngle - newAngle) < maxScale) {
                        pointerDown = true;
                        return;
                    }
                }
                // imageAngle - currentAngle + newAngle is the angle the image is about to reach.
                // Each of the checks below compares it with a right angle, using a tolerance of
                // maxScale degrees (4 by default); the guides show when any of them holds.
                if (Math.abs(imageAngle - currentAngle + newAngle) < maxScale) {
                    pointerDown = true;
                } else if (Math.abs(90 - (imageAngle - currentAngle + newAngle)) < maxScale) {
                    pointerDown = true;
                } else if (Math.abs(180 - (imageAngle - currentAngle + newAngle)) < maxScale) {
                    pointerDown = true;
                } else if (Math.abs(-180 - (imageAngle - currentAngle + newAngle)) < maxScale) {
                    pointerDown = true;
                } else if (Math.abs(-90 - (imageAngle - currentAngle + newAngle)) < maxScale) {
                    pointerDown = true;
                } else {
                    pointerDown = false;
                }

                PointF center = getCenterOfImage();

                // Turns by currentAngle - newAngle: if the detector went from 10 to 15 degrees,
                // the image turns -5 degrees about its centre.
                imageMatrix.postRotate(currentAngle - newAngle, center.x, center.y);
                currentAngle = newAngle;

                invalidate();
            }
        };
        /**
         * Dashed stroke for the guide lines, set up in the constructor.
         */
        Paint brushPaint = new Paint();
        public int touchMode = 0;
        private int lastTouchMode = 0;
        private float pinchX = 0, pinchY = 0;
        /**
         * Snapshot taken by saveMatrix and restored by restoreMatrix.
         */
        private Matrix savedMatrix = new Matrix();
        /**
         * Guide lines in photo coordinates; they are mapped through imageMatrix when drawn.
         */
        Path outlinePath = new Path();
        Path horizontalGuide = new Path();
        float containerWidth;
        private ScaleGestureDetector scaleDetector;
        private GestureDetector gestureDetector;
        /**
         * Size of the current photo bitmap. cropToBounds and the set*Bitmap methods keep it up to
         * date, and it sets the rotation centre and the guide lines.
         */
        float imageWidth;
        float imageHeight;
        private RotationDetector rotationDetector;

        /**
         * Reads sourceBitmap's size, so the photo must be decoded before any instance is made. The
         * dashed guide stroke scales with the display width: on a 1080 px display the dash is 27
         * px and the stroke 4.5 px, and values that come out as 0 fall back to 5.
         */
        public BlurEraserView(Context context) {
            super(context);

            // SRC_IN keeps the source only where the layer already has alpha; this is how the mask
            // clips the photo.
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
            float h = FrameEditorActivity.this.viewWidth / 40.0f;
            h = h > 0 ? h : 5.0f;
            float w = h / 6;
            w = w > 0 ? w : 5.0f;
            brushPaint.setStrokeWidth(w);
            brushPaint.setPathEffect(new DashPathEffect(new float[]{h, h}, 0));
            brushPaint.setStyle(Paint.Style.STROKE);
            resetGuides();
        }

        /**
         * Recomputes the photo's on-screen rectangle after a pan or zoom and moves the stickers
         * with it.
         */
        private void refreshBounds() {
            imageBounds.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            imageMatrix.mapRect(imageBounds);
            fitRect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());

            applyMatrixToStickers(getCombinedMatrix());
        }

        /**
         * With a frame (rotationDegrees not -1), draws the mask and then the photo clipped to it
         * in one offscreen layer, then the frame on top. Without a frame, only the photo is drawn.
         * The processed copy replaces the photo when it is usable and cropMode is 0 or 2. Guide
         * lines are added while a rotation is near a right angle.
         */
        private void drawContent(Canvas canvas) {
            if (rotationDegrees != -1) {
                clipRect.set(0, 0, viewWidth, viewHeight);

                if (originalBitmap != null && !originalBitmap.isRecycled()) {
                    // saveLayer isolates the SRC_IN draw, so the photo composites only against the
                    // mask and not against anything already on the canvas.
                    int layer = canvas.saveLayer(clipRect, null, Canvas.ALL_SAVE_FLAG);

                    canvas.drawBitmap(originalBitmap, maskMatrix, blurPaint);

                    if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                        if (alternateBitmap != null && !alternateBitmap.isRecycled()) {

                            if (cropMode == 0 || cropMode == 2) {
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
                    // The frame is drawn outside the layer, with bitmapPaint, whose alpha comes
                    // from the foreground bar.
                    canvas.drawBitmap(frameBitmap, baseMatrix2, bitmapPaint);
                }
            } else if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                if (alternateBitmap != null && !alternateBitmap.isRecycled()) {
                    if (cropMode == 0 || cropMode == 2) {
                        canvas.drawBitmap(alternateBitmap, imageMatrix, bitmapPaint);
                    } else {
                        canvas.drawBitmap(sourceBitmap, imageMatrix, bitmapPaint);
                    }
                } else {
                    canvas.drawBitmap(sourceBitmap, imageMatrix, bitmapPaint);
                }
            }

            if (pointerDown) {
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
            // size is the long side of the output, and scale is size divided by the longer
            // on-screen side. For example, a photo shown at 720 x 540 with size 1440 gives scale 2
            // and a 1440 x 1080 output.
            int size = BitmapRecycler.getMaxDimension(FrameEditorActivity.this.context, maxWidth);

            Bitmap bitmap;
            Canvas canvas;
            Matrix canvasMatrix;
            float distX, distY, scale;
            int scaledWidth;
            int targetWidth;
            int scaledHeight;
            int targetHeight;
            // Without a frame, the canvas origin is the photo's on-screen top-left, found the same
            // way as in computeInitialMatrix. With a frame, it is offsetX, offsetY.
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

                // If scaling rounds a side down to 0, the on-screen size is used instead.
                targetWidth = targetWidth > 0 ? targetWidth : scaledWidth;
                targetHeight = targetHeight > 0 ? targetHeight : scaledHeight;

                bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                canvasMatrix = new Matrix();
                canvasMatrix.reset();
                // Translate first, then scale, so a screen point (x, y) lands at ((x - distX) *
                // scale, (y - distY) * scale) in the output.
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
                    scaledWidth = (int) (originWidth * BlurEraserView.this.scale);
                    scaledHeight = (int) (originHeight * BlurEraserView.this.scale);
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
            for (int i = 0; i < FrameEditorActivity.this.stickerViewContainer.getChildCount(); i++) {
                Matrix stickerMatrix = new Matrix();

                View view = FrameEditorActivity.this.stickerViewContainer.getChildAt(i);
                if (view instanceof StickerView) {

                    stickerView = (StickerView) view;
                    stickerData = stickerView.getStickerData();
                    // Each sticker's canvas matrix is in screen coordinates. The same translate
                    // and scale as the photo are appended, so stickers land where they were shown.
                    stickerMatrix.set(stickerData.getCanvasMatrix());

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
                    // Text in snap mode keeps the identity matrix, so only the output transform
                    // applies to it.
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

            // restore goes back to the output transform saved after drawContent, so the
            // watermark's screen position maps into the output the same way the photo does.
            canvas.restore();
            if (watermarkLayer != null && !watermarkLayer.isWatermarkHidden()) {
                canvas.drawText(watermarkLayer.getWaterMarkText(), watermarkLayer.getWaterMarkPositionX(), watermarkLayer.getWaterMarkPositionY(), watermarkLayer.getWaterMarkTextPaint());
            }

            String timestamp = String.valueOf(System.currentTimeMillis());
            String fileName = timestamp + ".jpg";
            // A cut-out kept alone (-6, isBitmapReady from the start) or any translucency in the
            // image or mask paint switches the output to PNG so the alpha is kept; JPEG has no
            // alpha channel.
            if (isBitmapReady || frameView.bitmapPaint.getAlpha() < 255 || frameView.blurPaint.getAlpha() < 255) {
                fileName = timestamp + ".png";
                isBitmapReady = true;
            }

            Uri uri = BitmapDecoder.saveBitmap(FrameEditorActivity.this, bitmap, fileName,
                    "/" + FrameEditorActivity.this.getString(beauty.picshop.neon.horns.devil.photo.editor.R.string.directory),
                    isBitmapReady);

            // The render is recycled after it is written; only the URI is returned.
            bitmap.recycle();
            return uri;
        }

        /**
         * Builds a vertical and a horizontal line through the photo's centre, each reaching a
         * fifth of the photo past both edges. For a 1000 x 500 photo, the vertical line runs from
         * y -100 to 600 at x 500.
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
         * Maps the photo's centre through imageMatrix. It returns a shared PointF that the next
         * call overwrites.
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
         * Screen centre of originalBitmap through maskMatrix; it requires a mask, and returns a
         * shared array.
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

        /**
         * Rotation of a matrix in whole degrees: atan2 of the x skew (v[1]) over the x scale
         * (v[0]), converted from radians and rounded.
         */
        float angleOf(Matrix m) {
            float[] v = new float[9];
            m.getValues(v);

            return Math.round(Math.atan2(v[1], v[0]) * 57.29577951308232);
        }

        /**
         * detect image fits width of container or not
         */
        public boolean fitsWidth(Bitmap bitmap) {
            // The bitmap fits when, scaled to the container width, it is no taller than the
            // available height. For example, a 1000 x 500 photo in a 1080 px container needs 540
            // px of height.
            float scaleContainer = containerWidth / bitmap.getWidth();

            return availableHeight >= bitmap.getHeight() * scaleContainer;
        }

        /**
         * Returns the photo to the snapshot taken when the sticker panel opened, and moves the
         * stickers back with it.
         */
        public void restoreMatrix() {
            imageMatrix.set(savedMatrix);
            refreshBounds();
            invalidate();
        }

        /**
         * Applies matrix to the whole photo and makes the result the photo, rebuilding the view;
         * rotate and flip use it.
         */
        void cropBitmap(final Matrix matrix) {
            Bitmap bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
            applyCroppedBitmap(bitmap);
        }

        /**
         * Same output sizing as saveImage, but it draws only the photo, frame and bitmap stickers
         * (no text or watermark) and returns the bitmap instead of saving it. Frame type -6 adds
         * an 850 px margin on every side.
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

                if (FrameEditorActivity.this.frameType == -6) {
                    // this frame type gets an extra margin of 850 px on every side
                    targetWidth += 1700;
                    targetHeight += 1700;
                    bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                    // 850 output pixels equal 850 / scale view pixels. Moving the origin that far
                    // up and left places the content 850 px in from each edge; with scale 2, that
                    // is 425 view px.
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
                    scaledWidth = (int) (originWidth * BlurEraserView.this.scale);
                    scaledHeight = (int) (originHeight * BlurEraserView.this.scale);
                }

                scale = size / (float) Math.max(scaledHeight, scaledWidth);
                targetWidth = (int) (scaledWidth * scale);
                targetHeight = (int) (scaledHeight * scale);

                targetWidth = targetWidth > 0 ? targetWidth : scaledWidth;
                targetHeight = targetHeight > 0 ? targetHeight : scaledHeight;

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
            for (int i = 0; i < FrameEditorActivity.this.stickerViewContainer.getChildCount(); i++) {
                Matrix stickerMatrix = new Matrix();

                View view = FrameEditorActivity.this.stickerViewContainer.getChildAt(i);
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
                return BitmapUtils.trimBorders(bitmap);
            }
            return bitmap;
        }
        /**
         * scale1 is the photo's layout scale; computeInitialMatrix uses scale2 and scale3 as the
         * photo's x and y offsets.
         */
        private float scale1;
        private float scale3;
        private float scale2;
        float lastTouchX;
        /**
         * Layout scale of the frame, or of the photo when there is no frame. Renders with a frame
         * use it when the frame does not fit the width.
         */
        float scale;
        private int activePointerId = -1;
        /**
         * True when the last touch started outside the mask's rectangle; such drags do not move
         * the photo.
         */
        boolean dragDisabled = true;
        // current blur radius
        public int bitmapSize = 0;
        /**
         * Degrees of quarter turns applied since the last layout. A reset (mode 0) passes it to
         * the active sticker, and computeInitialMatrix then sets it back to 0.
         */
        private int rotation = 0;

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
            // A crop with zero or negative width or height is ignored entirely.
            if (cropWidth > 0) {
                int cropHeight = bottom - top;
                if (cropHeight > 0) {
                    activity.sourceBitmap = Bitmap.createBitmap(previous, left, top, cropWidth, cropHeight);
                    // The processed copy becomes the plain crop. The blend fragment then gets the
                    // crop with its saved settings applied again.
                    activity.alternateBitmap = activity.sourceBitmap;
                    if (activity.blendFragment != null) {
                        blendFragment.setSourceBitmap(sourceBitmap);
                        if (frameParameter.selectedTextureIndex != 0
                                || frameParameter.selectedOverlayIndex != 0) {
                            blendFragment.applyParameter(frameParameter);
                        }
                        blendFragment.applyBeautyFilter(pendingIndex, frameParameter);
                        if (activeStickerIndex > 0) {
                            blendFragment.setFrameResource(blendFragment.isFrameMode(), activeStickerIndex);
                            blendFragment.startRender();
                        }
                    }
                    activity.frameView.bitmapPaint.setAlpha(activity.alpha);
                    // createBitmap can return the source itself for a full-size region, so the old
                    // photo is recycled only when a different bitmap came back.
                    if (previous != sourceBitmap) {
                        previous.recycle();
                    }
                    imageHeight = sourceBitmap.getHeight();
                    float newWidth = imageWidth = sourceBitmap.getWidth();
                    savedRect.set(0.0F, 0.0F, newWidth, imageHeight);
                    updateBounds();
                    resetGuides();
                    setScaleMatrix(0);
                }
            }
        }

        /**
         * Lays out photo, frame and mask from scratch. The layout scale fits the frame, or the
         * photo when there is no frame, to the width if that fits the available height, else to
         * the height. The content is centred horizontally and centred on (viewHeight +
         * bottomOffset) / 2 vertically. With a frame, the photo is scaled to cover the mask,
         * centred on it, then scaled and offset like the frame; without one, imageMatrix fits the
         * photo the same way. Stickers are moved to match.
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
            // frameScale covers the mask. A 1000 x 1000 photo under a 2000 x 1000 mask gets max(2,
            // 1) = 2, so it becomes 2000 x 2000 and overflows the mask by 1000 px vertically.
            float frameScale = Math.max(frameW / bitmapW, frameH / bitmapH);

            // Until the footer has been measured, header_height is subtracted twice.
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

            if (fits) {
                scale = containerWidth / widthForScale;
                offsetX = (int) ((viewWidth - boundsWidth) / 2.0F);
            } else {
                float layoutScale = scale = availableHeight / heightForScale;
                offsetX = viewWidth / 2.0F - widthForScale * layoutScale / 2.0F;
            }
            // For example, viewHeight 2000, bottomOffset 150 and content 1000 px tall on screen
            // give offsetY = 1075 - 500 = 575.
            offsetY = (viewHeight + bottomOffset) / 2.0F - heightForScale * scale / 2.0F;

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
                imageMatrix.postScale(frameScale, frameScale);
            }

            // Half the overflow past the frame, used to center the covering bitmap. In the example
            // above, dx = -(2000 - 1000) / 2 = -500 and dy = 0, in frame pixels, so they are
            // scaled by the layout scale when applied.
            float dx = -(bitmapW * frameScale - frameW) / 2.0F;
            // With the example numbers, dy = -(2000 - 1000) / 2 = -500 and dx = 0.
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

            if (rotationDegrees != -1) {
                // With a frame, imageMatrix holds frameScale and then the layout scale, and is
                // moved to the mask's top-left plus the centring offset in screen pixels.
                imageMatrix.postTranslate(translateX + dx * scale, translateY + dy * scale);
                // imageBounds2 is the mask's screen rectangle; ACTION_DOWN only allows dragging
                // when the touch starts inside it.
                imageBounds2.set(0.0F, 0.0F, originalBitmap.getWidth(), originalBitmap.getHeight());
                maskMatrix.mapRect(imageBounds2);
            }

            applyMatrixToStickers(getCombinedMatrix());
        }

        @Override
        public void onDraw(Canvas canvas) {
            drawContent(canvas);
        }

        /**
         * Every event goes to the scale and pan detectors. During a sticker edit on the first
         * launch, all touches are used up and only the pinch midpoint is tracked, for zooming.
         * Without a frame, the method returns false after rotation handling. With a frame, drags
         * that start inside the mask move the photo, and pointer tracking moves to the remaining
         * finger when one lifts.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);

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

            if (rotationDegrees == -1) return false;

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    float x = event.getX();
                    float y = event.getY();
                    lastTouchX = x;
                    lastTouchY = y;
                    activePointerId = event.getPointerId(0);
                    // Dragging is allowed only when the touch starts inside the mask's screen
                    // rectangle.
                    if (x >= imageBounds2.left && x <= imageBounds2.right
                            && y >= imageBounds2.top && y <= imageBounds2.bottom) {
                        dragDisabled = false;
                    } else {
                        dragDisabled = true;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    activePointerId = -1;
                    pointerDown = false;
                    break;

                case MotionEvent.ACTION_MOVE: {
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

                case MotionEvent.ACTION_POINTER_UP: {
                    // Lifting a finger ends a rotation: the angle resets and the guides hide.
                    currentAngle = 0.0f;
                    pointerDown = false;
                    // Extracts the index of the lifted pointer. If it was the tracked pointer,
                    // tracking moves to the other of the first two, and that finger's position
                    // becomes the new reference, so the image does not jump.
                    int pointerIdx = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    if (event.getPointerId(pointerIdx) == activePointerId) {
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
         * Scales the image to cover the bounds (the larger ratio) and centres it within them. A
         * 500 x 500 image in 1000 x 1500 bounds gets s = 3, dx = offsetX - 250 and dy = offsetY.
         */
        void fitMatrix(Matrix matrix, float imgW, float imgH) {
            matrix.reset();
            float s = Math.max(boundsWidth / imgW, boundsHeight / imgH);
            float dx = offsetX + (boundsWidth - imgW * s) / 2.0f;
            float dy = offsetY + (boundsHeight - imgH * s) / 2.0f;
            matrix.postScale(s, s);
            matrix.postTranslate(dx, dy);
        }

        /**
         * Snapshot for restoreMatrix, taken when the sticker panel opens.
         */
        public void saveMatrix() {
            savedMatrix.set(imageMatrix);
        }

        /**
         * The rotated or flipped photo becomes the editor's photo, with its filters reapplied and
         * the layout rebuilt for its new size.
         */
        void applyCroppedBitmap(Bitmap bitmap) {
            applyBitmapToFrame(bitmap);
        }

        // Before the sticker tools open, no sticker stays selected over the photo.
        void clearSelection() {
            clearStickerSelection();
        }

        /**
         * Bounds are the display width and the display height minus bottomInset; the guides are
         * rebuilt for the current photo size.
         */
        void updateBounds() {
            boundsWidth = viewWidth;
            boundsHeight = viewHeight - bottomInset;
            resetGuides();
        }

        /**
         * Blurs the photo into alternateBitmap only when the radius has changed; negative radii
         * count as 0. bitmapSize remembers the last radius, so repeated calls with the same value
         * do nothing.
         */
        public void setBlurBitmap(int radius) {
            if (radius < 0) radius = 0;
            if (bitmapSize != radius) {
                BlurParams params = new BlurParams();
                params.width = sourceBitmap.getWidth();
                params.height = sourceBitmap.getHeight();
                params.radius = radius;
                alternateBitmap = blur.BlurEffect.blur(context, sourceBitmap, params);
                bitmapSize = radius;
                postInvalidate();
            }
        }

        /**
         * Clears the blurred copy and the radius it was made with, so the new bitmap is shown
         * unblurred and a later blur is computed from it. Requires blendFragment to be set.
         */
        public void setBlurEraserBitmap(Bitmap bmp) {
            alternateBitmap = null;
            bitmapSize = 0;
            sourceBitmap = bmp;
            blendFragment.setSourceBitmap(sourceBitmap);

            imageHeight = sourceBitmap.getHeight();
            imageWidth = sourceBitmap.getWidth();
            // Mode 0 lays the view out again for the new size and rebuilds the watermark.
            setScaleMatrix(0);
        }

        /**
         * Like setBlurEraserBitmap, but it keeps alternateBitmap and the blur radius, and asks the
         * blend fragment to render again.
         */
        public void setBrushesBitmap(Bitmap bmp) {
            sourceBitmap = bmp;
            blendFragment.setSourceBitmap(sourceBitmap);
            blendFragment.startRender();

            imageHeight = sourceBitmap.getHeight();
            imageWidth = sourceBitmap.getWidth();
            setScaleMatrix(0);
        }

        /**
         * Same steps as setBrushesBitmap.
         */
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
            // Rotations and flips pivot on the bitmap's own centre and are baked into a new photo
            // by cropBitmap, which rebuilds the view. The active sticker is turned or mirrored to
            // match.
            getCenterOfImage();
            Matrix matrix3 = new Matrix();

            if (mode == 0) {
                if (FrameEditorActivity.this.activeSticker != null) {
                    FrameEditorActivity.this.activeSticker.rotateBy(rotation);
                }
                computeInitialMatrix();
                // watermarkLayer must exist here; it refreshes after the new layout.
                watermarkLayer.refresh(false);
            } else if (mode == 1) {
                // Mode 1 fits against originalBitmap, so it requires a frame to be set.
                fitMatrix(imageMatrix, originalBitmap.getWidth(), originalBitmap.getHeight());
            } else if (mode == 3) {
                rotation -= 90;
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
            applyMatrixToStickers(getCombinedMatrix());
            postInvalidate();
        }

        /**
         * Keeps its own Parameter built from param; applyBitmapToFrame and cropToBounds apply it
         * again later.
         */
        void applyParameter(Parameter param) {
            frameParameter = new Parameter(param);
        }

        /**
         * During a first-launch sticker edit, the photo zooms freely about the pinch midpoint.
         * Otherwise each event's factor is clamped to 0.1..5 and the zoom is centred on the mask's
         * centre.
         */
        private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float sc = detector.getScaleFactor();

                if (hasUnsavedChanges && firstLaunch) {
                    imageMatrix.postScale(sc, sc, pinchX, pinchY);
                    refreshBounds();
                    invalidate();
                    return true;
                }

                if (detector.isInProgress()) {
                    float[] center = getCenterOfMask();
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
}
