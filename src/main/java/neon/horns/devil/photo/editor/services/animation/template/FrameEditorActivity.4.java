package neon.horns.devil.photo.editor.services.animation.template;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import frame.FrameImageFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import neon.horns.devil.photo.editor.integration.home.pojo.StickerView;
import neon.horns.devil.photo.editor.messages.BorderColorFragment;
import neon.horns.devil.photo.editor.messages.CircleSizePaint;
import neon.horns.devil.photo.editor.messages.FilterEditFragment;

import adapter.BrushAdapter;
import blur.BlurFragment;
import app.brush.BrushFragment;
import callback.EditorCallback;
import decoder.BitmapDecoder;
import effect.EffectController;
import eraser.EraserController;
import gallery.GalleryHelper;
import glitch.GlitchFragment;
import history.ActionHistory;
import items.BrushItem;
import loader.BitmapLoader;
import loading.LoadingIndicator;
import overlay.OverlayFragment;
import prefs.MessageUtil;
import sticker.StickerCatalog;
import storage.ExternalDirProvider;
import uripath.UriPathResolver;

@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements EditorCallback {
    private SeekBar hardnessSeekBar;
    Bitmap alternateBitmap;
    private TextView titleText;
    private LoadingIndicator collageCallback;
    private TextView hardnessCountText;
    private CircleSizePaint circleSizePaint;
    ImageButton backButton;
    public Matrix imageMatrix;
    LinearLayout eraserLayout;
    LinearLayout optionsLayout;
    LinearLayout bottomPanel;
    BlurEraserView frameView;
    private int toolIndex;
    private Bundle extras;
    private SeekBar opacitySeekBar;
    private LinearLayoutManager layoutManager;
    private EraserController eraserController;
    private StickerView selectedSticker;
    private RecyclerView recentRecycler;
    Button[] toolButtons;
    FrameLayout stickerContainer2;
    private boolean hasBlur;
    private boolean hasFrameOverlay2;
    private boolean hideFrame;
    private SeekBar intensitySeekBar;
    private GPUImage gpuImage;
    private boolean blurEnabled;
    private String[] assetNames;
    private ImageView backFrameView;
    private ImageView backFrameOverlayView;
    GPUImage blurGpuImage;
    private FilterEditFragment blendFragment;
    private View footerView;
    private int selectedIndex;
    private BrushAdapter stickerAdapter;
    private HorizontalScrollView footerScroll;
    private FrameImageFragment frameImageFragment;
    private BrushAdapter frameAdapter;
    private OverlayFragment frameLoader;
    private String frameTitle;
    private ActionHistory brushFragment;
    private GlitchFragment filterHelper;
    BorderColorFragment borderFragment;
    BrushFragment blendFragment2;
    private EffectController effectController;
    private BlurFragment blurFragment;
    int currentTool;
    private int frameType;
    public Bitmap sourceBitmap;
    private SeekBar sizeSeekBar;
    int mode = 3;
    Context context = this;
    int cropMode = 2;
    private List<String> frameNameList = new ArrayList<>();
    private boolean blurApplied = false;
    private boolean hasBackground = false;
    private boolean isEraserMode = false;
    private boolean firstLaunch = true;
    private List<BrushItem> frameItems2 = new ArrayList<>();
    private List<BrushItem> packFrameItems = new ArrayList<>();
    private boolean isLoadingPack = false;
    private int pendingIndex = -1;
    private boolean eraserActive = false;
    private boolean isLocked = false;
    private ArrayList<View> overlayViews = new ArrayList<View>();
    private boolean isBitmapReady = false;

    /**
     * Builds one thumbnail per template folder: asset folders under "cut" first (type 3), then
     * downloaded folders under files/bg (type 0). frameNameList is cleared and refilled in step
     * with the returned list, so index i names item i.
     */
    private List<BrushItem> loadTemplateThumbnails() {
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
                                // The item path uses the converted folder name, while
                                // frameNameList keeps the raw asset name.
                                String folderName = toFolderName(names[i]);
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

        File bgDir = new File("/data/data/beauty.picshop.neon.horns.devil.photo.editor/files/bg/");
        String[] bgFolders = bgDir.list();
        if (bgFolders != null && bgFolders.length > 0) {
            for (int i = 0; i < bgFolders.length; i++) {
                File sub = new File(bgDir, bgFolders[i]);
                // File.list() is null for anything that is not a directory, so only folders become
                // items.
                if (sub.list() != null) {
                    // The thumbnail is the sibling file named after the folder plus ".dat", not a
                    // file inside the folder.
                    BrushItem item = new BrushItem(-1, bgDir.getAbsolutePath() + "/" + bgFolders[i] + ".dat");
                    item.setType(0);
                    list.add(item);
                    frameNameList.add(bgFolders[i]);
                }
            }
        }
        return list;
    }

    private void applyFrameAsync(BrushItem item, int index) {
        collageCallback.setProgress(index);
        // Progress is set on the calling thread before the frame task starts on a new background
        // thread.
        new Thread(() -> runFrameTask(item, index)).start();
    }

    private Bitmap loadAssetBitmap(String assetPath) {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;

        try {
            InputStream inputStream = assetManager.open(assetPath);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            // a missing asset yields null
        }

        return bitmap;
    }

    private void bindToolClicks() {
        backButton.setOnClickListener(v -> onBackClicked(v));
        eraserLayout.setOnClickListener(v -> onEraserLayoutClicked(v));
        optionsLayout.setOnClickListener(v -> onOptionsClicked(v));
        bottomPanel.setOnClickListener(v -> onBottomPanelClicked(v));
    }

    private Bitmap loadBitmapFromIntent(Intent intent) {
        Uri uri = intent.getData();
        String filePath = UriPathResolver.resolvePath(this, uri);
        int orientation = 0;
        try {
            orientation = GalleryHelper.getExifOrientation(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = GalleryHelper.applyOrientation(BitmapLoader.decodeSampled(filePath, 1000), filePath, orientation);
        return bitmap;
    }

    private void bindSeekBars() {
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (eraserController != null) {
                    // The size is interpolated with an upper bound of one fifth of the sticker
                    // content width, using integer division: a 1080 pixel wide view gives 216.
                    // Only eraserController is null-checked, so selectedSticker must be set
                    // whenever the controller exists.
                    eraserController.setSizeEraser((int) interpolateValue(progress, 0.0f, selectedSticker.contentView.getWidth() / 5));
                    titleText.setText("" + progress);
                    circleSizePaint.setSize(progress);
                    // The value is saved under this key, so any code that reads it back must use
                    // the same name.
                    MessageUtil.saveInt(FrameEditorActivity.this, "sizeEraserSticker", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (eraserController != null) {
                    // The preview circle appears only when a controller exists, but the stop
                    // handler hides it in every case.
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
     * path is a file path when isFile is true, otherwise a URI string that is parsed here.
     */
    private Bitmap decodeScaledBitmap(String path, int orientation, boolean isFile) {
        return isFile
                ? BitmapDecoder.decodeFile(path, orientation, 1500)
                : BitmapDecoder.decodeUri(this, Uri.parse(path), orientation, 1500);
    }

    private void setFrameFromResource(int index, int drawableRes) {
        if (frameAdapter != null) {
            // The adapter can be null before its list is built. The frame is still applied then,
            // only without a highlighted item.
            frameAdapter.selectItem(index);
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableRes);
        applyFrameBitmap(bitmap, index);
    }

    /**
     * Relies on readExtras having run first, since it reads extras, frameType, frameTitle and
     * toolIndex. When "shop" is true, the extras must also carry "typeItem", because equals is
     * called on it.
     */
    private void initEditorState() {
        boolean openFromFrame;
        hasBlur = isInitialLaunch();
        openFromFrame = getIntent().getExtras().getBoolean("fromFile");
        boolean isBackgroundEdit = extras.getBoolean("shop", false) &&
                extras.getString("typeItem").equals("background");
        // frame types -3 and -6 reload the image stored in the "tmp191119" file
        if (frameType == -3 || frameType == -6) {

            if (hasBlur) {
                // A background item from the shop starts from a blank 500 by 500 ARGB canvas
                // instead of the first cut asset.
                setSourceImage(isBackgroundEdit ? Bitmap.createBitmap(500, 500,
                        Bitmap.Config.ARGB_8888) : loadFirstCutBitmap());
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
                // Type -6 takes the stored image as the source at once and marks it ready. Type -3
                // posts the preview to this thread's looper, so it runs only after finishSetup
                // below has returned.
                if (frameType == -6) {
                    sourceBitmap = b;
                    isBitmapReady = true;
                } else new Handler().post(() -> showBitmapPreview(b));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                // toolIndex holds the "orientationImage" extra and is passed here as the
                // orientation.
                sourceBitmap = decodeScaledBitmap(frameTitle, toolIndex, openFromFrame);
                // Images narrower than 500 pixels are scaled up. A failed decode, including a null
                // result, ends in the catch below, so finishSetup can run with sourceBitmap still
                // null.
                if (sourceBitmap.getWidth() < 500) {
                    sourceBitmap = GalleryHelper.scaleUp(sourceBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finishSetup();
    }

    private void applyBlurEffect() {
        showPanel(10);
        // alternateBitmap is used only when it exists, is not recycled and cropMode is 0 or 2.
        // Otherwise sourceBitmap is used. The same rule is repeated in applyColorSplash,
        // showBorderFragment and showBrushFragment, and the four places must stay in step.
        if (alternateBitmap != null && !alternateBitmap.isRecycled() && (cropMode == 0 || cropMode == 2)) {
            showBlurFragment("blur", alternateBitmap, null);
        } else {
            showBlurFragment("blur", sourceBitmap, null);
        }
        selectedIndex = -1;
    }

    private void applyColorSplash() {
        if (alternateBitmap != null && !alternateBitmap.isRecycled() && (cropMode == 0 || cropMode == 2)) {
            showBlurFragment("colorSplash", alternateBitmap, null);
        } else {
            showBlurFragment("colorSplash", sourceBitmap, null);
        }
    }

    /**
     * Type 3 lists asset files under "cut", and type 0 lists downloaded files under files/bg,
     * skipping names that contain ".io". Any other type returns an empty list.
     */
    private List<BrushItem> loadFrameItems(String folderName, int type) {
        // While a pack is loading, the back button for the frame view keeps its current
        // visibility.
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
            String[] files = new File("/data/data/beauty.picshop.neon.horns.devil.photo.editor/files/bg/" + folderName).list();
            for (String file : files) {
                if (!file.contains(".io")) {
                    BrushItem item = new BrushItem(-1, "/data/data/beauty.picshop.neon.horns.devil.photo.editor/files/bg/" + folderName + "/" + file);
                    item.setType(0);
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Only the first auto-open flag that is true takes effect, checked in the order written here.
     * Shop items are handled before that through posted tasks. Even a 0 ms delay runs after this
     * method returns, and the frame item task waits 100 ms.
     */
    private void applyInitialTool() {
        boolean openFrameFragment = false;
        if (extras.getBoolean("shop", false)) {
            String type2 = extras.getString("typeItem");
            if (type2.equals("background")) {
                new Handler().postDelayed(this::applyBackgroundItem, 0);
            } else if (type2.equals("frame")) {
                frameImageFragment = (FrameImageFragment) t().d("frameImageFragment");
                if (frameImageFragment == null || !frameImageFragment.m0()) {
                    showFrameImageFragment();
                }
                new Handler().postDelayed(this::showFrameItem, 100);
                openFrameFragment = true;
            } else if (type2.equals("sticker")) {
                eraserActive = true;
                new Handler().postDelayed(this::selectStickerItem, 50);
            }
        }
        if (frameType == -3) {
            new Handler().postDelayed(this::applyFrameFromIntent, 100);
        }
        if (isLocked) {
            // When a shop frame is opening, the frame fragment keeps focus and no PIP sticker is
            // selected.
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
        blurEnabled = extras.getBoolean("openOverlay", false);
        String selectedSticker = extras.getString("selectedSticker", null);
        if (autoOpenMotion) {
            showMotionTool();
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
        } else if (hasFrameOverlay2) {
            if (!eraserActive) {
                showPanel(10);
                selectedIndex = -1;
                showFrameImageFragment();
            }
        } else if (blurEnabled) {
            showOverlayFragment();
        } else if (selectedSticker != null && !selectedSticker.equals("")) {
            if (selectedSticker.equals("_default_overlay")) {
                if (stickerAdapter != null) {
                    showPanel(8);
                    int selectedPosSticker = extras.getInt("selectedStickerPos", -1);
                    // The position is used only if it lies inside StickerCatalog.items, so a
                    // missing or stale position does nothing.
                    if (selectedPosSticker >= 0 && StickerCatalog.items != null && StickerCatalog.items.size() > selectedPosSticker) {
                        BrushItem item = StickerCatalog.items.get(selectedPosSticker);
                        blendFragment.setFrameResource(true, item.resId);
                        blendFragment.startRender();
                        stickerAdapter.selectItem(selectedPosSticker);
                        if (layoutManager != null) {
                            layoutManager.y1(selectedPosSticker);
                        }
                    }
                }
            } else {
                selectPipSticker();
            }
        } else {
            int packType = extras.getInt("selectedFrameType", -1);
            extras.getString("selectedPackFrame", null);
            if (packType == 0) {
                removeFrameAt(extras.getInt("selectedFrameRes", 0));
                selectFrameOverlayTool();
                // This branch runs only for pack type 0, so currentTool always ends here as -2.
                if (packType == 1) {
                    currentTool = -1;
                } else if (packType == 0) {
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
        // firstLaunch is cleared in initEditorState only for frame types -3 and -6 on an initial
        // launch. In every other case the margins are reset to zero.
        if (firstLaunch) {
            applyMargins(0, 0, 0, 0);
        }
        if (ExternalDirProvider.isAvailable(this)) {
            LinearLayout footerContainer = findViewById(R.id.square_footer_inner_container);
            // Both tasks are posted on footerScroll. The scroll happens at 500 ms and the footer
            // is shown at 1500 ms, so the scroll comes first.
            footerScroll.postDelayed(() -> scrollFooterTo(footerContainer), 500);
            footerScroll.postDelayed(() -> showFooter(), 1500);
        }
    }

    /**
     * Views are added in list order, so later ones draw above earlier ones. A view that already
     * has a parent makes addView throw IllegalStateException.
     */
    private void addOverlayViews() {
        for (int i = 0; i < overlayViews.size(); i++) {
            stickerContainer2.addView(overlayViews.get(i));
        }
    }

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
     * The first name containing the given text wins, so "art" would match "heart" if that folder
     * comes first. frameItems2 is read at the same index as frameNameList, so both lists must hold
     * folders in the same order.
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
     * Takes the first file of the first "cut" folder, in the order AssetManager lists them. Only
     * IOException is caught, so an empty listing throws out of this method.
     */
    private Bitmap loadFirstCutBitmap() {
        Bitmap bitmap = null;
        try {
            String[] folders = getAssets().list("cut");
            // Assumes "cut" has at least one folder and that this folder has at least one file.
            String[] files = getAssets().list("cut/" + folders[0]);
            bitmap = BitmapFactory.decodeStream(getAssets().open("cut/" + folders[0] + "/" + files[0]));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void showBorderFragment() {
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();
        // An existing fragment with this tag is reused. Its callback and source bitmap are
        // replaced on every call.
        borderFragment = (BorderColorFragment) t().d("borderBitmapFragment");
        if (borderFragment == null) {
            borderFragment = BorderColorFragment.newInstance();
        }
        borderFragment.setCallback(new BorderColorFragment.BorderCallback() {
            @Override
            public void onBitmapReady(Bitmap result) {
                // The result must be set on frameView before the fragment is removed and
                // applyCurrentFrame redraws.
                frameView.setBlurEraserBitmap(result);
                t().a().o(borderFragment).g();
                applyCurrentFrame();
            }

            @Override
            public void onDismissed(boolean hasChanges) {
                t().a().o(borderFragment).g();
            }
        });
        if (alternateBitmap != null && !alternateBitmap.isRecycled() && (cropMode == 0 || cropMode == 2)) {
            borderFragment.setSourceBitmap(alternateBitmap);
        } else {
            borderFragment.setSourceBitmap(sourceBitmap);
        }
        borderFragment.B1(getIntent().getExtras());
        t().a().c(R.id.motion_fragment_container, borderFragment, "borderBitmapFragment").h();
    }

    /**
     * Gives one thumbnail per folder under "frames", using that folder's first file. assetNames
     * keeps the folder list for later lookups.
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
                        // An empty folder makes files[0] throw past the inner catch into the outer
                        // one, which ends the loop with the items gathered so far.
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

    private void showBrushFragment() {
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();
        blendFragment2 = (BrushFragment) t().d("brushFragment");
        if (blendFragment2 == null) {
            blendFragment2 = BrushFragment.newInstance();
        }
        blendFragment2.setCallback(new BrushFragment.BrushCallback() {
            @Override
            public void onBrushSaved(Bitmap b) {
                // Same order as the border callback: set the bitmap, remove the fragment, then
                // apply the frame.
                frameView.setBlurEraserBitmap(b);
                t().a().o(blendFragment2).g();
                applyCurrentFrame();
            }

            @Override
            public void onBrushCancelled() {
                t().a().o(blendFragment2).g();
            }
        });
        if (alternateBitmap != null && !alternateBitmap.isRecycled() && (cropMode == 0 || cropMode == 2)) {
            blendFragment2.setBitmap(alternateBitmap);
        } else {
            blendFragment2.setBitmap(sourceBitmap);
        }
        blendFragment2.B1(getIntent().getExtras());
        t().a().c(R.id.motion_fragment_container, blendFragment2, "brushFragmemt").h();
    }

    /**
     * Must run before initEditorState and applyInitialTool, which read these fields. hideFrame
     * starts from the extra and is later forced to true for frame types -3 and -6.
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
}
