package neon.horns.devil.photo.editor.services.animation.template;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.photo.frame.ads.AdHelper;
import com.photo.frame.collageFunction.textsticker.BaseData;

import beauty.picshop.neon.horns.devil.photo.editor.R;
import c6.ColorAdapter;
import d4.BrushItem;
import app.stickers.edit.HiddenEditAdapter;
import i5.BrushAdapter;
import i6.FrameImageFragment;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import l4.GlitchFragment;
import neon.horns.devil.photo.editor.integration.home.pojo.StickerView;
import neon.horns.devil.photo.editor.messages.CircleSizePaint;
import neon.horns.devil.photo.editor.messages.DeletableDecorateView;
import neon.horns.devil.photo.editor.messages.FilterEditFragment;
import neon.horns.devil.photo.editor.messages.TextStickerView;
import neon.horns.devil.photo.editor.messages.TextViewMainFont;
import q3.OverlayFragment;
import q4.LoadingIndicator;
import r4.ActionHistory;
import app.watermark.WatermarkProvider;
import u3.ActivityCleaner;
import w3.EditorCallback;
import w5.StickerCatalog;
import x4.BitmapRecycler;
import app.cutout.ui.CutoutFragment;

@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements EditorCallback {

    Bitmap alternateBitmap;
    /**
     * context and activity are both this activity, kept under two names.
     */
    Context context = this;
    ImageButton actionButton;
    FragmentActivity activity = this;
    FrameLayout stickerContainer2;
    FrameLayout overlayContainer;
    Button[] toolButtons;
    ImageButton backButton;
    ImageButton eraserCutButton;
    ImageButton redrawCutButton;
    BlurEraserView frameView;
    int mode = 3;
    /**
     * Starts at 2, one of the two modes in which alternateBitmap is handed to the tool fragments.
     */
    int cropMode = 2;
    LinearLayout eraserLayout;
    LinearLayout optionsLayout;
    LinearLayout bottomPanel;
    private static final int[] alphaPresets;
    private static final int[] colorPresets;
    private List<BrushItem> packFrameItems = new ArrayList<>();
    private SeekBar opacitySeekBar;
    private FilterEditFragment blendFragment;
    private View headerView;
    private View footerView;
    private BrushAdapter stickerAdapter;
    private View backgroundButton;
    private boolean hasOverlays;
    private RecyclerView frameRecycler;
    private RecyclerView recentRecycler;
    private GPUImage gpuImage;
    private OverlayFragment frameLoader;
    private GlitchFragment filterHelper;
    private FrameImageFragment frameImageFragment;
    public Bitmap sourceBitmap;
    private LoadingIndicator collageCallback;
    private SeekBar sizeSeekBar;
    private SeekBar hardnessSeekBar;
    private TextView titleText;
    private TextView hardnessCountText;
    private CircleSizePaint circleSizePaint;
    private List<BrushItem> overlayFrames = new ArrayList<>();
    private List<String> frameNameList = new ArrayList<>();
    private boolean headerToggleEnabled = true;
    private ActionHistory brushFragment;
    private List<BrushItem> frameItems;
    private StickerView selectedSticker;
    private View decorationView;
    private LinearLayoutManager colorLayoutManager;
    private ColorAdapter colorAdapter;
    private LinearLayoutManager layoutManager;
    private int selectedIndex;
    private SeekBar intensitySeekBar;
    private ArrayList<View> overlayViews = new ArrayList<>();
    private LinearLayout mainPanel;
    /**
     * Stays -1 until a non-zero overlay is picked. After that it holds that item's resourceId.
     */
    private int activeStickerIndex = -1;
    private RelativeLayout pipHeaderLayout;
    private LinearLayout pipFooterLayout;
    private LinearLayout frameTransparentLayout;
    private LinearLayout stickerBlurLayout;
    private LinearLayout hairColorLayout;
    private TextView frameTransparentText;
    private FrameLayout stickerContainer;
    private FrameLayout eraserStickerFrame;
    private String logTag = "Editor";
    private LinearLayout frameOptionsLayout;
    private int toolIndex;

    /**
     * Only children added after this listener is installed get the touch-up hook. Each
     * DeletableDecorateView then stores getCombinedMatrix() into its data whenever a touch ends on
     * it.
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

    private void initStickerViews() {
        stickerContainer = findViewById(R.id.fl_sticker_edit);
        eraserStickerFrame = findViewById(R.id.fl_eraser_sticker);
        mainPanel =  findViewById(R.id.ll_sticker_edit_option);
        pipHeaderLayout =  findViewById(R.id.ll_sticker_edit_eraser);
        frameTransparentLayout =  findViewById(R.id.ll_sticker_edit_transparent);
        pipFooterLayout = findViewById(R.id.ll_sticker_skew);
        stickerBlurLayout = findViewById(R.id.ll_sticker_edit_blur);
        hairColorLayout = findViewById(R.id.ll_sticker_hair_color);
        titleText = findViewById(R.id.tvSizeCount);
        hardnessCountText = findViewById(R.id.tvHardnessCount);
        sizeSeekBar =  findViewById(R.id.seekbar_size_cut);
        hardnessSeekBar =  findViewById(R.id.seekbar_hardness_cut);
        // Starting values for size 25 and hardness 75 are set before bindSeekBars runs.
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
        // The eraser tool starts out selected.
        eraserCutButton.setSelected(true);
        redrawCutButton =  findViewById(R.id.btn_redraw_cut);
        bindSeekBars();
        bindToolClicks();
        BitmapRecycler.bindTo(this, opacitySeekBar);
    }

    /**
     * Removes every TextStickerView child in two passes. Removing during the first scan would
     * shift the child indices and skip the view after each removal. overlayViews is reused as
     * scratch storage, so it is cleared first.
     */
    private void removeWatermarkStickers() {
        overlayViews.clear();
        for (int i = 0; i < stickerContainer2.getChildCount(); i++) {
            View child = stickerContainer2.getChildAt(i);
            if (child instanceof TextStickerView) {
                overlayViews.add(child);
            }
        }
        for (int i = 0; i < overlayViews.size(); i++) {
            View textView = overlayViews.get(i);
            for (int j = 0; j < stickerContainer2.getChildCount(); j++) {
                View child = stickerContainer2.getChildAt(j);
                if (textView == child) {
                    stickerContainer2.removeView(textView);
                }
            }
        }
    }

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
     * returns before addCropView, so no crop view is added for it. A non-null frame is stored
     * together with a black bitmap derived from it.
     */
    private void applyFrameBitmap(Bitmap frameBitmap, int videoPosition) {
        if (frameBitmap == null) {
            setFrameBitmaps(videoPosition, null, null);
            setTransparentMode(true);
            applyCurrentFrame();
            return;
        }
        Bitmap blackFrame = createBlackBitmap(frameBitmap);
        setFrameBitmaps(videoPosition, frameBitmap, blackFrame);
        setTransparentMode(false);
        addCropView(frameBitmap);
    }

    private void initContainers() {
        stickerContainer2 = findViewById(R.id.sticker_view_container);
        stickerContainer2.bringToFront();
        stickerContainer2.setOnHierarchyChangeListener(new ChildDecorationListener());
        overlayContainer = findViewById(R.id.watermark_view_container);
        // bringToFront is called on the watermark container after the sticker container, so if
        // both share a parent, watermarks end up drawn above stickers.
        overlayContainer.bringToFront();
    }

    private void selectFrameOverlayTool() {
        // selectedIndex holds the tool button's view id here, not a list position.
        selectedIndex = R.id.button_frame_overlay;
        showPanel(0);
    }

    /**
     * Runs in two modes. With packFrameUrl true it lists folders, using frameNameList as labels.
     * With false it lists the frames of one folder. Each call replaces the adapter, and the click
     * lambda captures the mode it was built with.
     */
    private void setupPatternList(List<BrushItem> packFrameItems, boolean packFrameUrl) {
        LinearLayout frameContainer =  findViewById(R.id.pattern_container);
        int layoutId = packFrameUrl ? R.layout.witem_frame_03 : R.layout.witem_frame_02;
        collageCallback = new LoadingIndicator(packFrameItems, activity, packFrameUrl, layoutId);
        if (packFrameUrl) {
            collageCallback.setFolderNames(frameNameList);
        }
        collageCallback.setOnItemClickListener((item, index) -> FrameEditorActivity.this.onPatternSelected(packFrameUrl, item, index));
        collageCallback.setOnSelectionChangedListener(this::updatePatternSelection);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.B2(LinearLayoutManager.HORIZONTAL);
        LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(this,
                        R.anim.wlayout_animation_fall_down);
        // Each mode hides a different add button, so only one of backgroundButton and
        // btnAddBackground is hidden per call.
        if (packFrameUrl) {
            backgroundButton.setVisibility(View.GONE);
        } else {
            findViewById(R.id.btnAddBackground).setVisibility(View.GONE);
        }
        frameRecycler = findViewById(R.id.recyclerView_pattern);
        frameRecycler.setLayoutManager(layoutManager);
        frameRecycler.setLayoutAnimation(controller);
        frameRecycler.setAdapter(collageCallback);
        frameRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    private void bringPipContainerToFront() {
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    private void resetEditMode() {
        showPanel(10);
        // -1 matches no tool button id, so no tool counts as selected.
        selectedIndex = -1;
        showMotionFragment();
    }

    private void finishEditor() {
        // Cleanup runs before finish().
        ActivityCleaner.clear(this);
        finish();
    }

    private void selectPipSticker() {
        frameView.clearSelection();
        showPanel(3);
        selectedIndex = R.id.button_pip_sticker;
    }

    /**
     * With a null or empty catalog, hasOverlays is false and nothing below is wired, including the
     * overlay button's visibility.
     */
    private void setupOverlayList() {
        List<BrushItem> stickerList = StickerCatalog.stickers;
        hasOverlays = stickerList != null && stickerList.size() > 0;
        if (!hasOverlays)
            return;
        Button overlaysButton = findViewById(R.id.button_overlay);
        overlaysButton.setVisibility(View.VISIBLE);
        LinearLayout overlayButtonsLayout = findViewById(R.id.ll_editor_overlay_transparent);
        stickerAdapter = new BrushAdapter(stickerList, this, R.layout.witem_overlay_pattern);
        stickerAdapter.setShowTitle(false);
        stickerAdapter.setShowLock(false);
        // The first row stands for "no overlay", which is what index 0 means in onOverlaySelected.
        stickerAdapter.setFirstItemNone(true);
        stickerAdapter.setOnItemClickListener((item, index) -> FrameEditorActivity.this.onOverlaySelected(overlayButtonsLayout, item, index));
        layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        RecyclerView recyclerView =  findViewById(R.id.rcv_overlay_list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(stickerAdapter);
        SeekBar transparentSeekBar = findViewById(R.id.skb_overlay_transparent);
        BitmapRecycler.bindTo(this, transparentSeekBar);
        // Alpha is applied only when the drag ends, so one gesture produces one setFilterAlpha
        // call however many progress changes it passes through.
        transparentSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int value = seekBar.getProgress();
                blendFragment.setFilterAlpha(value);
            }
        });
    }

    /**
     * The dialog arguments are unused. The signature lets this serve as a
     * DialogInterface.OnClickListener, and the editor finishes only from the ad callback.
     */
    private void confirmExitWithAd(DialogInterface dialog, int which) {
        AdHelper.showInterstitial(this, () -> FrameEditorActivity.this.finishEditor());
    }

    private void showFrameImageFragment() {
        FrameImageFragment.ImageListener listener = new FrameImageFragment.ImageListener() {
            // Apply hands the mask to frameView and reapplies the current frame. Finish runs only
            // the fragment transaction and leaves frameView unchanged.
            @Override
            public void onApply(Bitmap maskBitmap) {
                frameView.setBlurEraserBitmap(maskBitmap);
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().o(frameImageFragment).g();
                applyCurrentFrame();
            }

            @Override
            public void onFinish(boolean applied) {
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().o(frameImageFragment).g();
            }
        };
        FrameLayout container = findViewById(R.id.frame_image_fragment_container);
        container.bringToFront();
        // A fragment already held under this tag is reused rather than added a second time. The
        // else branch still rebinds the listener and bitmap, because this call built a fresh
        // listener and the bitmap choice may have changed since.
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
            frameImageFragment.B1(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().c(R.id.frame_image_fragment_container, frameImageFragment, "frameImageFragment")
                    .h();
        } else {
            frameImageFragment.setImageListener(listener);
            if (alternateBitmap == null || alternateBitmap.isRecycled() || cropMode != 0 && cropMode != 2) {
                frameImageFragment.setSourceBitmap(sourceBitmap);
            } else {
                frameImageFragment.setSourceBitmap(alternateBitmap);
            }
        }
    }

    private void setupWatermarkList() {
        HiddenEditAdapter watermarkAdapter = new HiddenEditAdapter(frameItems, this, R.layout.witem_watermark);
        watermarkAdapter.setShowTitle(true);
        watermarkAdapter.setShowDownload(false);
        watermarkAdapter.setShowLock(false);
        // The first watermark starts out selected.
        watermarkAdapter.setSelectedPosition(0);
        BrushAdapter.OnItemClickListener listener = new BrushAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BrushItem frame, int index) {
                watermarkAdapter.setSelectedPosition(index);
                brushFragment.refresh(false);
            }
        };
        watermarkAdapter.setOnItemClickListener(listener);
        recentRecycler.setAdapter(watermarkAdapter);
        recentRecycler.setItemAnimator(new DefaultItemAnimator());
        applyCurrentFrame();
        decorationView.setOnClickListener(view -> FrameEditorActivity.this.onWatermarkNoneClicked(watermarkAdapter, view));
    }

    /**
     * index must be valid in frameNameList, which has to line up with the folder adapter's items.
     * Picking a folder rebuilds the same list in frame mode.
     */
    private void onPatternSelected(boolean packFrameUrl, BrushItem item, int index) {
        if (packFrameUrl) {
            String folder = frameNameList.get(index);
            int frameCount = item.getFrameCount();
            packFrameItems = loadFrameItems(folder, frameCount);
            setupPatternList(packFrameItems, false);
        } else {
            applyFrameAsync(item, index);
        }
    }

    private void showGlitchFragment() {
        CutoutFragment.CutoutListener listener = new CutoutFragment.CutoutListener() {
            @Override
            public void onApply(Bitmap mask) {
                frameView.setBlurEraserBitmap(mask);
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().o(frameLoader).g();
                applyCurrentFrame();
            }

            @Override
            public void onFinish(boolean changed) {
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().o(frameLoader).g();
            }
        };
        FrameLayout container = findViewById(R.id.motion_fragment_container);
        container.bringToFront();
        // Shares motion_fragment_container with showPipFragment. The distinct tags keep the two
        // lookups from returning each other's fragment.
        frameLoader = (OverlayFragment) getSupportFragmentManager().findFragmentByTag("glitch_fragment");
        if (frameLoader == null) {
            frameLoader = new OverlayFragment();
            // && binds tighter than ||, so sourceBitmap is used when alternateBitmap is null, when
            // it is recycled, or when cropMode is neither 0 nor 2. For example, cropMode 1 with a
            // live alternateBitmap still sends sourceBitmap. The same test recurs in every tool
            // fragment below.
            if (alternateBitmap == null || alternateBitmap.isRecycled() || cropMode != 0 && cropMode != 2) {
                frameLoader.setSourceBitmap(sourceBitmap);
            } else {
                frameLoader.setSourceBitmap(alternateBitmap);
            }
            frameLoader.setListener(listener);
            frameLoader.B1(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().c(R.id.motion_fragment_container, frameLoader, "glitch_fragment")
                    .h();
        } else {
            frameLoader.setListener(listener);
            if (alternateBitmap == null || alternateBitmap.isRecycled() || cropMode != 0 && cropMode != 2) {
                frameLoader.setSourceBitmap(sourceBitmap);
            } else {
                frameLoader.setSourceBitmap(alternateBitmap);
            }
        }
    }

    private void showStickerToolbar() {
        // Both toolbar switches do nothing while headerToggleEnabled is false.
        if (headerToggleEnabled) {
            hideToolPanels();
            ImageButton button =  findViewById(R.id.button_save_pip_image);
            Drawable drawable = getResources().getDrawable(R.drawable.wic_done);
            button.setImageDrawable(drawable);
            TextViewMainFont header =  findViewById(R.id.textView_header);
            header.setText("Sticker");
            toggleCropOverlay();
        }
    }

    /**
     * A null result for either position is skipped, so only rows that yield a holder have their
     * mark changed.
     */
    private void updatePatternSelection(int oldIndex, int newIndex) {
        LoadingIndicator.ItemHolder oldHolder = (LoadingIndicator.ItemHolder) frameRecycler.Z(oldIndex);
        if (oldHolder != null) {
            oldHolder.selectionMark.setVisibility(View.INVISIBLE);
        }
        LoadingIndicator.ItemHolder holder = (LoadingIndicator.ItemHolder) frameRecycler.Z(newIndex);
        if (holder != null) {
            holder.selectionMark.setVisibility(View.VISIBLE);
        }
    }

    private void showPipFragment() {
        showPanel(10);
        // Same reset as resetEditMode, done before the fragment is shown.
        selectedIndex = -1;
        CutoutFragment.CutoutListener listener = new CutoutFragment.CutoutListener() {
            @Override
            public void onApply(Bitmap mask) {
                frameView.setBlurEraserBitmap(mask);
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().o(filterHelper).g();
                applyCurrentFrame();
            }

            @Override
            public void onFinish(boolean changed) {
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().o(filterHelper).g();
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
            filterHelper.B1(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().c(R.id.motion_fragment_container, filterHelper, "pip_fragment")
                    .h();
        } else {
            filterHelper.setListener(listener);
            if (alternateBitmap == null || alternateBitmap.isRecycled() || cropMode != 0 && cropMode != 2) {
                filterHelper.setSourceBitmap(sourceBitmap);
            } else {
                filterHelper.setSourceBitmap(alternateBitmap);
            }
        }
    }

    private void showDefaultToolbar() {
        if (headerToggleEnabled) {
            ImageButton button =  findViewById(R.id.button_save_pip_image);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wic_save);
            button.setImageBitmap(bitmap);
            TextViewMainFont header =  findViewById(R.id.textView_header);
            // logTag doubles as the default header title.
            header.setText(logTag);
            showFrameToolbar();
        }
    }

    /**
     * Tapping the item that is already selected does nothing. Index 0 nulls alternateBitmap, which
     * makes every tool fragment fall back to sourceBitmap. Any other index passes the item's
     * resourceId to blendFragment and shows the transparency controls.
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
                activeStickerIndex = item.resourceId;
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

    private void setTransparentMode(boolean isTransparent) {
        // true hides the frame options and labels the mode as a transparent photo. false shows
        // them and labels it a transparent frame.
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
        // -1 leaves no watermark selected.
        adapter.setSelectedPosition(-1);
        brushFragment.clear();
    }

    /**
     * An index past the end wraps to 0. packFrameItems must still hold at least one item for
     * get(0) to succeed.
     */
    private void selectPatternAt(int index) {
        if (index >= packFrameItems.size()) {
            index = 0;
        }
        BrushItem item = packFrameItems.get(index);
        applyFrameAsync(item, index);
    }
}
