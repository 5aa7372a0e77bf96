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
import com.photo.frame.async.MyAsyncTask;
import com.photo.frame.collageFunction.helper.Parameter;

import adapter.BrushAdapter;
import bitmap.BitmapRecycler;
import blur.BlurFragment;
import border.BorderFragment;
import brusherase.BrushEraseFragment;
import cache.ImageCache;
import callback.EditorCallback;
import dialog.DialogHelper;
import erase.EraseFragment;
import eraser.EraserController;
import frame.FrameImageFragment;
import glitch.GlitchFragment;
import history.ActionHistory;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import loader.StickerLoader;
import loading.LoadingIndicator;
import model.BrushItem;
import neon.horns.devil.photo.editor.integration.home.pojo.StickerView;
import neon.horns.devil.photo.editor.messages.BorderColorFragment;
import neon.horns.devil.photo.editor.messages.CircleSizePaint;
import neon.horns.devil.photo.editor.messages.FilterEditFragment;
import neon.horns.devil.photo.editor.messages.FilterFragment;
import neon.horns.devil.photo.editor.messages.OverlayEditorFragment;
import neon.horns.devil.photo.editor.messages.TextRenderer;
import overlay.OverlayFragment;
import pattern.PatternFragment;
import progress.ProgressListener;
import screen.ScreenUtils;
import shop.ShopFragment;
import sticker.StickerPanel;

/**
 * Template editor screen for applying frames and stickers.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameEditorActivity extends FragmentActivity implements EditorCallback {
    static {
        // Runs once when the class loads, before any instance exists. If the library is missing,
        // loading the class fails with UnsatisfiedLinkError.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Parallel to tabIconsSelected: entry i here is the normal icon for the same tab as entry i
     * there. Both arrays hold 10 entries and must keep the same length and order.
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
    private RelativeLayout stickerBlurLayout;
    FrameLayout overlayContainer;
    FrameLayout frameContainer;
    private ImageView backFrameOverlayView;
    private ImageView backFrameView;
    BlurEraserView frameView;
    RelativeLayout editorLayout;

    /**
     * Shared by the bringToFront call and the text renderer restore, so both refer to the same
     * container.
     */
    int pipFragmentContainerId = beauty.picshop.neon.horns.devil.photo.editor.R.id.pip_text_view_fragment_container;

    private String tag = "Editor";
    int stickerMode = 4;
    int eraserMode = 5;
    int filterMode = 3;
    int currentMode;
    FragmentActivity fragmentActivity = this;
    Bitmap frameBitmap;
    Bitmap maskBitmap;
    public Bitmap resultBitmap;
    Context context = this;
    int frameMode = 2;
    Bitmap sourceBitmap;
    Matrix baseMatrix = new Matrix();
    Matrix drawMatrix = new Matrix();
    int frameIndex = 0;
    int backgroundIndex = 0;
    int lastPosition = -1;
    float scale;
    /**
     * -1 means no tool is selected.
     */
    private int selectedTool = -1;
    boolean canEdit = true;
    /**
     * Starts at full opacity, 255 on the 0..255 paint alpha scale.
     */
    private int alpha = 255;
    private float blurAlpha;
    private int headerHeight;
    Bitmap stickerLeftBitmap;
    Bitmap stickerOverlayBitmap;
    private HorizontalScrollView footerScroll;
    private Parameter frameParameter;
    private String[] assetNames;
    private String framePath;
    private int eraserSize;
    private int selectedIndex;

    private Bundle extras;
    StickerPanel popupHelper;
    Button[] toolButtons;
    private boolean hasBlur;
    private boolean hasOverlays;
    TextRenderer stickerFrameHelper;
    private Animation animationIn;
    private Animation animationOut;
    private Animation animationLeft;
    private Animation animationRight;
    private ImageCache imageCache;
    private int toolIndex;
    private StickerView activeSticker;
    private DialogHelper dialogHelper;
    public Matrix imageMatrix;
    Matrix baseMatrix2;
    Matrix maskMatrix;
    private boolean hasFrameOverlay;
    private LoadingIndicator collageCallback;
    private CircleSizePaint circleSizePaint;
    private LinearLayoutManager layoutManager;
    private LinearLayoutManager colorLayoutManager;
    private Bitmap cachedBitmap;
    private GPUImage gpuImage;
    GPUImage filterGpuImage;
    private Bitmap colorBitmap;
    private StickerView selectedSticker;
    private boolean blurEnabled;
    private float blurRadiusRatio = 0.4F;
    private boolean hideFrame = false;
    private boolean isBitmapReady = false;
    private boolean isLocked;
    private EraserController eraserController;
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
    private List<BrushItem> frameItems;
    private ActionHistory actionHistory;
    private MyAsyncTask loadTask;
    private boolean isSaved;
    private ProgressListener progressListener;
    private BorderFragment borderFragment;
    private FilterFragment filterFragment;
    private FilterEditFragment filterEditFragment;
    private BorderColorFragment borderColorFragment;
    OverlayEditorFragment overlayEditorFragment;
    private PatternFragment patternFragment;
    private FrameImageFragment frameImageFragment;
    private OverlayFragment overlayFragment;
    private EraseFragment eraseFragment;
    private GlitchFragment glitchFragment;
    StickerLoader stickerLoader;
    private BrushEraseFragment brushEraseFragment;
    private BlurFragment blurFragment;
    BorderFragment.BorderListener borderListener = new BorderFragment.BorderListener() {
        @Override
        public void onCancel() {
            FrameEditorActivity.this.t().a().o(FrameEditorActivity.this.borderFragment).g();
        }

        // Order matters: the frame is updated first, then the listener is detached, then the
        // fragment chain runs, and refreshEditor comes last.
        @Override
        public void onApply(int left, int top, int right, int bottom) {
            FrameEditorActivity.this.frameView.updateFrame(left, top, right, bottom);
            FrameEditorActivity.this.borderFragment.setListener(null);
            FrameEditorActivity.this.t().a().o(FrameEditorActivity.this.borderFragment).g();
            FrameEditorActivity.this.refreshEditor();
        }
    };
    /**
     * Mirrors eraser history state onto the undo and redo buttons. Every call looks the button up
     * by id, so the layout holding those ids must be set.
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
     * Sticker callbacks. Removal clears the selection and hides the sticker panels. The unsaved
     * flag is reset and saveFrame(false) is called only once no stickers remain.
     */
    private StickerView.ItemRemovedListener stickerViewCallback = new StickerView.ItemRemovedListener() {
        @Override
        public void onItemRemoved(StickerView stickerView) {
            FrameEditorActivity.this.selectedSticker = null;
            FrameEditorActivity.this.stickerContainer.setVisibility(View.GONE);
            FrameEditorActivity.this.mainPanel.setVisibility(View.GONE);

            if (!FrameEditorActivity.this.hasStickers()) {
                FrameEditorActivity.this.hasUnsavedChanges = false;
                FrameEditorActivity.this.saveFrame(false);
            }
            // Runs whether or not other stickers remain.
            FrameEditorActivity.this.clearStickerSelection();
        }

        // The listeners are attached before the sticker is selected and added to overlayContainer,
        // so the first selection already reaches stickerViewCallback.
        @Override
        public void onStickerAdded(Bitmap bitmap, Matrix matrix) {
            FrameEditorActivity.this.activeSticker = new StickerView(
                    FrameEditorActivity.this, bitmap, null,
                    FrameEditorActivity.this.stickerLeftBitmap,
                    FrameEditorActivity.this.stickerOverlayBitmap, "", ""
            );
            FrameEditorActivity.this.activeSticker.setTextAndStickerSelectedListner(StickerPanel.createStickerListener(FrameEditorActivity.this.overlayContainer));
            FrameEditorActivity.this.activeSticker.setStickerViewEditModeListener(FrameEditorActivity.this.stickerViewCallback);
            // Mutates the caller's matrix, shifting the new sticker 100 px right of the given
            // placement.
            matrix.postTranslate(100.0f, 0.0f);
            FrameEditorActivity.this.activeSticker.setMatix(matrix);
            // Selection happens before the view is added to the container.
            FrameEditorActivity.this.selectSticker(FrameEditorActivity.this.activeSticker);
            FrameEditorActivity.this.overlayContainer.addView(FrameEditorActivity.this.activeSticker);
        }

        // Selecting a sticker marks unsaved changes, switches the flipper to child 10 and clears
        // selectedIndex to -1. It then hides every other edit panel so only the sticker controls
        // show.
        @Override
        public void onStickerSelected(StickerView stickerView) {
            FrameEditorActivity.this.hasUnsavedChanges = true;
            FrameEditorActivity.this.showPanel(10);
            FrameEditorActivity.this.selectedIndex = -1;
            FrameEditorActivity.this.selectedSticker = stickerView;
            FrameEditorActivity.this.stickerContainer.setVisibility(View.VISIBLE);
            FrameEditorActivity.this.mainPanel.setVisibility(View.VISIBLE);
            FrameEditorActivity.this.pipHeaderLayout.setVisibility(View.GONE);
            FrameEditorActivity.this.pipBlurLayout.setVisibility(View.GONE);
            FrameEditorActivity.this.hairColorLayout.setVisibility(View.GONE);
            // Called after the other panels are hidden, so the sticker container ends on top.
            FrameEditorActivity.this.stickerContainer.bringToFront();
            FrameEditorActivity.this.motionBlurPanel.setVisibility(View.GONE);
            FrameEditorActivity.this.stickerBlurLayout.setVisibility(View.GONE);
            FrameEditorActivity.this.focalZoomPanel.setVisibility(View.GONE);
            FrameEditorActivity.this.applyStickerColor();
        }
    };
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Opacity and blur for the selected sticker apply live during the drag. Without a
            // selected sticker, nothing changes.
            if (seekBar.getId() == beauty.picshop.neon.horns.devil.photo.editor.R.id.seekbar_sticker_opacity) {
                if (FrameEditorActivity.this.selectedSticker != null) {
                    FrameEditorActivity.this.selectedSticker.setBitmapAlpha(progress);
                }
            } else if (seekBar.getId() == beauty.picshop.neon.horns.devil.photo.editor.R.id.seekbar_sticker_blur) {
                if (FrameEditorActivity.this.selectedSticker != null) {
                    // The cast truncates any fractional radius.
                    int blurRadius = (int) BitmapRecycler.toBlurRadius(progress);
                    FrameEditorActivity.this.selectedSticker.setBlurSticker(blurRadius);
                }
            } else if (seekBar.getId() == beauty.picshop.neon.horns.devil.photo.editor.R.id.skb_pip_foreground) {
                // The foreground value is kept in the alpha field as well as on the paint. The
                // background bar below updates only blurPaint.
                FrameEditorActivity.this.alpha = progress;
                FrameEditorActivity.this.frameView.bitmapPaint.setAlpha(progress);
                FrameEditorActivity.this.frameView.postInvalidate();
            } else if (seekBar.getId() == beauty.picshop.neon.horns.devil.photo.editor.R.id.skb_pip_background) {
                FrameEditorActivity.this.frameView.blurPaint.setAlpha(progress);
                FrameEditorActivity.this.frameView.postInvalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Motion blur and focal zoom are applied only when the drag ends, not on every progress
        // step. The pip blur bar is ignored here.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int id = seekBar.getId();
            if (id != beauty.picshop.neon.horns.devil.photo.editor.R.id.pip_blur_seek_bar) {
                if (id == beauty.picshop.neon.horns.devil.photo.editor.R.id.seekbar_sticker_motion_blur_distance
                        || id == beauty.picshop.neon.horns.devil.photo.editor.R.id.seekbar_sticker_motion_blur_angle) {

                    if (FrameEditorActivity.this.selectedSticker != null) {
                        // Dividing by 1.0f only converts to float, so progress 40 gives a distance
                        // of 40.0.
                        float distance = FrameEditorActivity.this.motionBlurDistanceBar.getProgress() / 1.0f;
                        // Angle is progress times 3.6, so progress 0..100 spans 0..360 degrees.
                        // For example, progress 25 gives 90.
                        float angle = FrameEditorActivity.this.motionBlurAngleBar.getProgress() * 3.6f;
                        FrameEditorActivity.this.selectedSticker.setMotionBlur(distance, angle);
                    }
                } else if ((id == beauty.picshop.neon.horns.devil.photo.editor.R.id.seekbar_sticker_focal_zoom_vertical
                        || id == beauty.picshop.neon.horns.devil.photo.editor.R.id.seekbar_sticker_focal_zoom_horizontal)
                        && FrameEditorActivity.this.selectedSticker != null) {

                    // Both bars are read together, whichever one moved.
                    FrameEditorActivity.this.selectedSticker.setFocalZoom(
                            FrameEditorActivity.this.focalZoomHorizontalBar.getProgress(),
                            FrameEditorActivity.this.focalZoomVerticalBar.getProgress()
                    );
                }
            }
        }
    };
    BrushEraseFragment.OnEraseListener eraseListener = new BrushEraseFragment.OnEraseListener() {
        @Override
        public void onEraseDone(Bitmap bitmap) {
            FrameEditorActivity.this.frameView.setBlurEraserBitmap(bitmap);
            FrameEditorActivity.this.brushEraseFragment.setEraseListener(null);
            FrameEditorActivity.this.t().a().o(FrameEditorActivity.this.brushEraseFragment).g();
            FrameEditorActivity.this.refreshEditor();
        }

        @Override
        public void onEraseCancel(boolean cancelled) {
            FrameEditorActivity.this.t().a().o(FrameEditorActivity.this.brushEraseFragment).g();
        }
    };
    /**
     * Its result goes through eraseFragment, not brushEraseFragment, and its listener is left
     * attached.
     */
    BrushEraseFragment.OnEraseListener blurEraseListener = new BrushEraseFragment.OnEraseListener() {
        @Override
        public void onEraseDone(Bitmap bitmap) {
            FrameEditorActivity.this.frameView.setBlurEraserBitmap(bitmap);
            FrameEditorActivity.this.t().a().o(FrameEditorActivity.this.eraseFragment).g();
            FrameEditorActivity.this.refreshEditor();
        }

        @Override
        public void onEraseCancel(boolean cancelled) {
            FrameEditorActivity.this.t().a().o(FrameEditorActivity.this.eraseFragment).g();
        }
    };
    /**
     * Finishing the blur also runs the chain on eraseFragment when one exists. No refreshEditor
     * call follows here, unlike the erase listeners.
     */
    BlurFragment.BlurListener blurListener = new BlurFragment.BlurListener() {
        @Override
        public void onBlurDone(Bitmap bitmap) {
            FrameEditorActivity.this.frameView.setBlurEraserBitmap(bitmap);
            FrameEditorActivity.this.blurFragment.setBlurListener(null);
            FrameEditorActivity.this.t().a().o(FrameEditorActivity.this.blurFragment).g();
            if (FrameEditorActivity.this.eraseFragment != null) {
                FrameEditorActivity.this.t().a().o(FrameEditorActivity.this.eraseFragment).g();
            }
        }

        @Override
        public void onBlurCancel(boolean cancelled) {
            FrameEditorActivity.this.t().a().o(FrameEditorActivity.this.blurFragment).g();
        }
    };
    private List<String> frameNameList = new ArrayList<>();
    private boolean hasUnsavedChanges = false;
    private boolean isDrawMode = false;
    private boolean isEraserMode = false;
    private boolean cropVisible = false;
    private boolean blurApplied = false;
    private boolean isFilterMode = false;
    private boolean firstLaunch = true;
    private List<BrushItem> frameItems2 = new ArrayList();
    private List<BrushItem> packFrameItems = new ArrayList();
    private List<BrushItem> pipStickers = new ArrayList();
    private List<BrushItem> overlayFrames = new ArrayList();
    private boolean isLoadingPack = false;
    /**
     * -1 means nothing is pending.
     */
    private int pendingIndex = -1;

    /**
     * Takes a zero-based frame index. The adapter holds one leading entry, so index 0 maps to
     * adapter position 1. The item is read before removeItem, because removal shifts the later
     * positions down. A null adapter makes this a no-op.
     */
    private void removeFrameAt(int index) {
        BrushAdapter adapter = this.frameAdapter;
        if (adapter != null) {
            int adapterIndex = index + 1;
            BrushItem item = adapter.getItem(adapterIndex);
            this.frameAdapter.removeItem(adapterIndex);
            // Uses the same adapter position, which the following item now occupies, together with
            // the removed item's resId.
            this.setFrameFromResource(adapterIndex, item.resId);
            // The layout manager call is made only for adapter positions above 4.
            if (adapterIndex > 4) {
                this.toolRecycler.getLayoutManager().y1(adapterIndex);
            }
        }
    }

    /**
     * All four sticker seek bars share seekBarListener, which tells them apart by view id. This
     * must run before onStickerSelected, which hides motionBlurPanel and focalZoomPanel and would
     * hit null fields otherwise.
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

    private void initViews(Bundle savedInstanceState) {
        FrameLayout frameLayout = findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.fml_sticker_shop_container);
        ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
        params.height = ScreenUtils.getScreenHeight();
        // -1 is MATCH_PARENT, while the height is pinned to the full screen height.
        params.width = -1;
        frameLayout.setLayoutParams(params);
        // bringToFront calls stack in order, so each later view ends above the earlier ones. The
        // fragment container, brought last, sits on top.
        this.viewFlipper.bringToFront();
        findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.rlt_pip_decoration_line).bringToFront();
        this.footerScroll = (HorizontalScrollView) findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.pip_footer);
        // Removes itself on the first layout pass, so headerHeight is captured once and stays 0
        // until then. removeOnGlobalLayoutListener exists only from API 16; older releases take
        // the deprecated removeGlobalOnLayoutListener.
        this.footerScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16) {
                    footerScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    footerScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                headerHeight = footerScroll.getHeight();
            }
        });
        this.footerScroll.bringToFront();
        findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.pip_header).bringToFront();
        findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.rlt_collage_decoration).bringToFront();
        findViewById(this.pipFragmentContainerId).bringToFront();
        this.stickerFrameHelper = new TextRenderer();
        this.popupHelper = new StickerPanel();
        // Only on recreation with saved state: the text renderer restores into overlayContainer,
        // and the sticker panel's fragment is removed.
        if (savedInstanceState != null) {
            if (this.stickerFrameHelper != null) {
                this.stickerFrameHelper.restore(this.fragmentActivity, overlayContainer, pipFragmentContainerId);
            }

            if (this.popupHelper != null) {
                this.popupHelper.removeFragment(this.fragmentActivity, overlayContainer);
            }
        }

        this.frameTransparentLayout = (LinearLayout) findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.ll_frame_transparent_photo);
        this.frameTransparentText = (TextView) findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.txt_frame_transparent_frame);
        SeekBar intensityBar = (SeekBar) findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.skb_pip_foreground);
        intensityBar.setOnSeekBarChangeListener(seekBarListener);
        BitmapRecycler.bindSeekBar(this, intensityBar);

        SeekBar opacityBar = (SeekBar) findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.skb_pip_background);
        opacityBar.setOnSeekBarChangeListener(seekBarListener);
        BitmapRecycler.bindSeekBar(this, opacityBar);

        SeekBar blurBar = (SeekBar) findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.pip_blur_seek_bar);
        blurBar.setOnSeekBarChangeListener(seekBarListener);
        BitmapRecycler.bindSeekBar(this, blurBar);

        TextView textView = (TextView) findViewById(beauty.picshop.neon.horns.devil.photo.editor.R.id.pip_blur_text_view);
        this.frameParameter = new Parameter();

        // Frame data is loaded off the UI thread.
        Thread th = new Thread() {
            public void run() {
                initFrameData();
            }
        };
        th.start();

        setupColorSelector();
        setupFooter();
    }

    /**
     * Drops all stickers, saves with false and clears the unsaved flag. selectedIndex is reset
     * only when the flipper was not already on child 10.
     */
    private void resetEditState() {
        this.removeStickers();
        this.saveFrame(false);
        this.hasUnsavedChanges = false;
        if (this.viewFlipper.getDisplayedChild() != 10) {
            this.showPanel(10);
            this.selectedIndex = -1;
        }

        // The selected sticker is visually deselected only while mainPanel is shown. The
        // selectedSticker reference itself is kept.
        if (this.mainPanel.isShown()) {
            if (this.selectedSticker != null) {
                this.selectedSticker.setViewSelected(false);
            }
        }
    }

}
