/*
 * Runs an overlay editing screen. A canvas view draws the chosen overlay image as the background,
 * and images sit above it as movable sticker layers in a container. At start, the first overlay
 * asset is decoded, and the image already held as base is pushed up into a sticker. Picking
 * another overlay only swaps the background. Opacity, blur, adjust and eraser actions work on
 * whichever sticker is selected. Saving draws every sticker onto the background in background
 * pixel space and hands the result to the editor callback.
 */
package neon.horns.devil.photo.editor.messages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import adapter.LoadingIndicator;
import beauty.picshop.neon.horns.devil.photo.editor.R;
import items.BrushItem;
import editor.EditorHost;
import eraser.EraserController;
import imaging.BitmapCropper;
import neon.horns.devil.photo.editor.integration.home.pojo.StickerView;
import neon.horns.devil.photo.editor.services.animation.template.FrameEditorActivity;

public class OverlayEditorFragment extends BaseFragment {
    ImageButton btnBack;
    ImageButton btnSave;
    RecyclerView backgroundList;
    LoadingIndicator overlayAdapter;
    RelativeLayout adjustPanel;
    CanvasView canvasView;

    /**
     * Filled from the overlay asset folder before the adapter is built; index 0 is also decoded as
     * the starting background.
     */
    List<BrushItem> overlayItems = new ArrayList<>();

    MenuConstrainLayout menuBackground;
    MenuConstrainLayout menuPhoto;
    MenuConstrainLayout menuAdjust;
    MenuConstrainLayout menuEraser;

    LinearLayout layoutRoot;
    LinearLayout layoutAdjust;
    RelativeLayout stickerContainer;

    SeekBar opacitySeekBar;
    SeekBar blurSeekBar;
    LinearLayout layoutEraser, layoutRedraw, layoutZoom;
    ImageButton btnEraserCut, btnRedrawCut, btnZoomCut;
    SeekBar eraserSizeSeekBar;
    SeekBar eraserHardnessSeekBar;
    EraserController eraserView;
    RelativeLayout eraserPanel;
    ImageButton btnEraserUndo, btnEraserRedo, btnBackEraser, btnEraserDone;

    /**
     * The bitmap the canvas shows and the size of the saved result; setEditorBitmap replaces it
     * after copying the previous one into a sticker.
     */
    private Bitmap baseBitmap;
    /**
     * Target of the opacity, blur, adjust and eraser actions; null when nothing is picked, which
     * the adjust and eraser menus check before acting.
     */
    StickerView selectedSticker;

    private Bitmap zoomIcon;
    private Bitmap deleteIcon;
    /**
     * Shared by every sticker made in addSticker, so removal, duplication and selection events all
     * come back to this fragment.
     */
    private StickerView.ItemRemovedListener stickerEditListener;
    EditorHost.EditorCallback editorCallback;
    int screenWidth;
    int screenHeight;
    CircleSizePaint sizeCircle;
    /**
     * Read by handleBack to decide whether leaving asks the hosting activity to confirm a discard.
     */
    boolean frameEditing;

    @Override
    protected void onPrepare() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.woverlay_fragment;
    }

    @Override
    protected void initViews(View view) {
        btnEraserUndo = view.findViewById(R.id.btn_eraser_undo);
        btnEraserRedo = view.findViewById(R.id.btn_eraser_redo);
        btnBackEraser = view.findViewById(R.id.btnBackEraser);
        btnEraserDone = view.findViewById(R.id.btn_eraser_sticker_done);
        layoutEraser = view.findViewById(R.id.layout_eraser);
        layoutRedraw = view.findViewById(R.id.layout_redraw);
        layoutZoom = view.findViewById(R.id.layout_zoom);
        btnEraserCut = view.findViewById(R.id.btn_eraser_cut);
        // Cut mode is the one shown selected when the eraser panel first opens.
        btnEraserCut.setSelected(true);
        btnRedrawCut = view.findViewById(R.id.btn_redraw_cut);
        btnZoomCut = view.findViewById(R.id.btn_zoom_cut);
        layoutEraser.setOnClickListener(this::onCutModeClick);
        layoutRedraw.setOnClickListener(this::onRedrawModeClick);
        layoutZoom.setOnClickListener(this::onZoomModeClick);
        btnBackEraser.setOnClickListener(this::onEraserCancelClick);
        btnEraserDone.setOnClickListener(this::onEraserApplyClick);
        // Loads the asset names now so overlayItems is filled before setupOverlayList builds the
        // adapter at the end.
        loadOverlayAssets();
        adjustPanel = view.findViewById(R.id.llExtendsBackground);
        btnBack = view.findViewById(R.id.btnBack);
        btnSave = view.findViewById(R.id.btnSave);
        layoutRoot = view.findViewById(R.id.layout);
        layoutAdjust = view.findViewById(R.id.llExtendsAdjust);
        stickerContainer = view.findViewById(R.id.llStickerContainer);
        menuBackground = view.findViewById(R.id.llBackground);
        menuPhoto = view.findViewById(R.id.llPhoto);
        menuAdjust = view.findViewById(R.id.llAdjust);
        menuEraser = view.findViewById(R.id.llEraser);
        menuBackground.setResDrawableImv(R.drawable.wic_background_overlay);
        menuBackground.setResDrawableSelect(R.drawable.wic_background_select_overlay);
        menuBackground.setColorText(ContextCompat.getColor(getActivity(), R.color.main_title_text));
        menuBackground.setColorTextSelect(ContextCompat.getColor(getActivity(), R.color.red_main));
        menuBackground.setSelected(true);
        menuAdjust.setResDrawableImv(R.drawable.wic_adjust_overlay);
        menuAdjust.setResDrawableSelect(R.drawable.wic_adjust_select_overlay);
        menuAdjust.setColorText(ContextCompat.getColor(getActivity(), R.color.main_title_text));
        menuAdjust.setColorTextSelect(ContextCompat.getColor(getActivity(), R.color.red_main));

        opacitySeekBar = view.findViewById(R.id.sbOpacity);
        blurSeekBar = view.findViewById(R.id.sbBlur);

        eraserPanel = view.findViewById(R.id.ll_sticker_edit_eraser);
        eraserSizeSeekBar = view.findViewById(R.id.seekbar_size_cut);
        eraserHardnessSeekBar = view.findViewById(R.id.seekbar_hardness_cut);
        sizeCircle = view.findViewById(R.id.circleSize);
        // The size preview circle stays hidden until a slider drag starts.
        sizeCircle.setShow(false);

        backgroundList = view.findViewById(R.id.reBackground);
        btnBack.setOnClickListener(this::onBackClick);
        btnSave.setOnClickListener(this::onSaveClick);
        // Both eraser sliders write straight to eraserView, so they assume openEraser has already
        // created it; openEraser's own setProgress calls run after that assignment.
        eraserSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeCircle.setSize(progress);
                eraserView.setSizeEraser(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A drag shows the preview circle primed with the eraser's current size and
                // hardness, so it matches before the first move.
                sizeCircle.setShow(true);
                sizeCircle.setSize(eraserView.getSizeEraser());
                sizeCircle.setHardness(eraserView.getHardness());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizeCircle.setShow(false);
            }
        });
        eraserHardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeCircle.setHardness(progress);
                eraserView.setHardnessEraser(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                sizeCircle.setShow(true);
                sizeCircle.setSize(eraserView.getSizeEraser());
                sizeCircle.setHardness(eraserView.getHardness());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizeCircle.setShow(false);
            }
        });
        // Set before the listener is attached, so this default changes no sticker; through
        // mapProgress, 39 would map to alpha (int) 99.45 = 99.
        opacitySeekBar.setProgress(39);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (selectedSticker != null) {
                    selectedSticker.setBitmapAlpha((int)mapProgress(progress, 0.f, 255.f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Also set before its listener; 50 matches the blur addSticker gives each new sticker.
        blurSeekBar.setProgress(50);
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (selectedSticker != null) {
                    selectedSticker.setSizeBlur(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        menuBackground.setOnClickListener(this::onBackgroundMenuClick);
        menuPhoto.setOnClickListener(this::onPhotoMenuClick);
        menuAdjust.setOnClickListener(this::onAdjustMenuClick);
        menuEraser.setOnClickListener(this::onEraserMenuClick);

        // Screen size in pixels, used to fit the background and stickers to the display.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        // Removal clears selection state, a duplicate request becomes a new sticker from the given
        // bitmap and matrix, and a tap makes that sticker the slider target.
        stickerEditListener = new StickerView.ItemRemovedListener() {
            @Override
            public void onItemRemoved(StickerView sticker) {
                onStickerRemoved(sticker);
            }

            @Override
            public void onStickerAdded(Bitmap bmSticker, Matrix matrix) {
                addSticker(bmSticker, matrix);
            }

            @Override
            public void onItemSelected(StickerView sticker) {
                selectedSticker = sticker;
            }
        };

        // Runs last because loading the first overlay adds a sticker and a canvas, which need the
        // container, root layout, listener and screen size set above.
        setupOverlayList();
    }

    /**
     * Draws one bitmap through a replaceable matrix that maps bitmap pixels to view pixels;
     * exportResult reads that matrix to undo the mapping.
     */
    public class CanvasView extends View {
        private Matrix matrix = new Matrix();
        private Bitmap bitmap;

        public CanvasView(Context context, @Nullable Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
        }

        /**
         * Fills a nine-element array in Matrix index order, read by exportResult through the
         * MTRANS and MSCALE constants.
         */
        public void copyMatrixValues(float[] values) {
            matrix.getValues(values);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, matrix, null);
            }
        }

        /**
         * Keeps the given matrix itself and schedules a redraw, which postInvalidate allows from
         * any thread.
         */
        public void setCanvasMatrix(Matrix matrix) {
            this.matrix = matrix;
            postInvalidate();
        }

        public void setSrcBitmap(@Nullable Bitmap bitmap) {
            this.bitmap = bitmap;
            postInvalidate();
        }
    }

    private void loadOverlayAssets() {
        // Starts empty, so a failed listing leaves no overlay items rather than a null array.
        String []arr = new String[0];
        try {
            arr = getActivity().getAssets().list("overlay");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < arr.length; i++) {
            // Each entry keeps its asset-relative path, later opened through AssetManager.open;
            // every overlay item gets the same type.
            BrushItem item = new BrushItem(-1, "overlay/" + arr[i]);
            item.setType(3);
            overlayItems.add(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows or hides the overlay list panel, always hiding the adjust panel first so the two never
     * show together; the background menu's selected state follows the list's visibility.
     */
    private void toggleBackgroundMenu() {
        menuAdjust.setSelected(false);
        layoutAdjust.setVisibility(View.INVISIBLE);
        if (adjustPanel.getVisibility() == View.VISIBLE) {
            adjustPanel.setVisibility(View.INVISIBLE);
            menuBackground.setSelected(false);
        } else {
            adjustPanel.setVisibility(View.VISIBLE);
            menuBackground.setSelected(true);
        }
    }

    /**
     * Mirror of toggleBackgroundMenu: hides the overlay list, then flips the adjust panel and its
     * menu state.
     */
    private void toggleAdjustMenu() {
        adjustPanel.setVisibility(View.INVISIBLE);
        if (layoutAdjust.getVisibility() == View.VISIBLE) {
            layoutAdjust.setVisibility(View.INVISIBLE);
            menuAdjust.setSelected(false);
        } else {
            layoutAdjust.setVisibility(View.VISIBLE);
            menuAdjust.setSelected(true);
        }
    }

    /**
     * Builds the horizontal overlay list; a click goes to onOverlaySelected with the item and its
     * position.
     */
    private void setupOverlayList() {
        overlayAdapter = new LoadingIndicator(overlayItems, getActivity(), false, R.layout.witem_frame_02);
        overlayAdapter.setOnItemClickListener(this::onOverlaySelected);
        backgroundList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        backgroundList.setAdapter(overlayAdapter);
        // The first overlay is decoded only when the list has one; with none, no canvas view is
        // created.
        if (overlayItems != null && overlayItems.size() > 0) {
            try (InputStream in = getActivity().getAssets().open(overlayItems.get(0).getPath())) {
                setEditorBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void setEditorBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // the current base image becomes a sticker layer above the overlay background
        addSticker(Bitmap.createBitmap(this.baseBitmap), null);
        this.baseBitmap = bitmap;
        canvasView = new CanvasView(getContext(), bitmap);
        // The fit area is the screen height less 106dp turned into pixels; at a density of 3 that
        // subtracts 318 px.
        canvasView.setCanvasMatrix(BitmapCropper.computeFitMatrix(bitmap, screenWidth, (int) (screenHeight - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 106f, this.getResources().getDisplayMetrics()))));
        layoutRoot.addView(canvasView);
    }

    private boolean hasStickerEditListener() {
        return this.stickerEditListener != null;
    }

    /**
     * Ends an eraser session. With apply, the edited bitmap replaces the sticker's; without it,
     * the sticker keeps its old bitmap. Either way the alpha saved in openEraser is put back,
     * undoing the zero set there.
     */
    private void closeEraser(boolean apply) {
        // No session was ever opened, so there is nothing to restore.
        if (eraserView == null) {
            return;
        }
        if (apply) {
            selectedSticker.setBitmapSticker(eraserView.getSourceBitmap());
        }
        selectedSticker.editable = true;

        eraserView.finishEditing();
        selectedSticker.setBitmapAlpha(eraserView.getBitmapAlpha());
        eraserPanel.setVisibility(View.INVISIBLE);
        // Removing the eraser view leaves the sticker as the visible layer again.
        stickerContainer.removeView(eraserView);
    }

    /**
     * Requires a selected sticker, which onEraserMenuClick checks. The sticker's alpha is saved
     * into the eraser before being set to 0. Reversed, the saved alpha would be 0. The
     * sticker stays hidden while only the eraser view shows it.
     */
    private void openEraser() {
        selectedSticker.editable = false;
        eraserView = new EraserController(this.getActivity(), selectedSticker);
        eraserView.setBitmapAlpha(selectedSticker.getBitmapAlpha());
        // The undo and redo buttons follow the eraser's history state through these callbacks.
        eraserView.setUndoRedoStageChangeListener(new EraserController.TemplateDecorator() {
            @Override
            public void onRedoEnabled() {
                btnEraserRedo.setEnabled(true);
            }

            @Override
            public void onRedoDisabled() {
                btnEraserRedo.setEnabled(false);
            }

            @Override
            public void onUndoEnabled() {
                btnEraserUndo.setEnabled(true);
            }

            @Override
            public void onUndoDisabled() {
                btnEraserUndo.setEnabled(false);
            }
        });
        hideMenus();
        selectedSticker.setBitmapAlpha(0);
        stickerContainer.addView(eraserView);
        // Setting the sliders here fires their listeners, which push the same values back into the
        // eraser and the preview circle.
        eraserSizeSeekBar.setProgress(eraserView.getSizeEraser());
        eraserHardnessSeekBar.setProgress(eraserView.getHardness());
        eraserPanel.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so these panels take no space while the eraser panel shows.
     */
    private void hideMenus() {
        layoutAdjust.setVisibility(View.GONE);
        adjustPanel.setVisibility(View.GONE);
    }

    /**
     * Marks the tapped row, then decodes its asset as the new background via setBitmap, which
     * needs the canvas view made at start.
     */
    private void onOverlaySelected(BrushItem item, int pos) {
        overlayAdapter.setSelectedPosition(pos);
        try (InputStream in = getActivity().getAssets().open(item.getPath())) {
            setBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void onBackClick(View view) {
        handleBack();
    }

    /**
     * Opening the eraser needs a selected sticker; without one, only a short message is shown.
     */
    private void onEraserMenuClick(View view) {
        if (selectedSticker == null) {
            Toast.makeText(context, getString(R.string.choose_sticker_confirm), Toast.LENGTH_SHORT).show();
        } else {
            openEraser();
        }
    }

    private void onEraserCancelClick(View view) {
        closeEraser(false);
    }

    private void onEraserApplyClick(View view) {
        closeEraser(true);
    }

    private void onSaveClick(View view) {
       exportResult();
    }

    /**
     * Draws the background at full resolution, then each sticker child in container order, so
     * later children land on top.
     */
    private void exportResult() {
        Bitmap result = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), baseBitmap.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(baseBitmap, 0, 0, null);
        float []values = new float[9];
        // The canvas matrix maps background pixels to the screen; its translate and scale are read
        // out to map sticker screen positions back.
        canvasView.copyMatrixValues(values);
        float xTrans = values[Matrix.MTRANS_X];
        float yTrans = values[Matrix.MTRANS_Y];
        float xScale = values[Matrix.MSCALE_X];
        float yScale = values[Matrix.MSCALE_Y];
        StickerView child;
        View temp;
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            temp = stickerContainer.getChildAt(i);
            if (temp instanceof StickerView) {
                child = (StickerView) temp;
                Matrix matrix = child.getStickerData().canvasMatrix;
                // Undoes the canvas placement: shift by the negative offset, then divide by the
                // scale. Example: canvas scale 0.5 with offset (20, 40) sends a sticker point at
                // screen (120, 140) to (100, 100), then to (200, 200) in the background.
                matrix.postTranslate(-xTrans, -yTrans);
                matrix.postScale(1 / xScale, 1 / yScale);
                canvas.setMatrix(matrix);
                // The sticker's alpha goes through the paint, so the saved image matches its
                // on-screen opacity.
                Paint p = new Paint();
                p.setAlpha(child.getBitmapAlpha());
                canvas.drawBitmap(child.getSavedStickerBitmap(), 0, 0, p);
            }
        }

        // The composite goes only to the host callback; this method keeps no field reference to
        // it.
        editorCallback.onBitmapReady(result);
    }

    /**
     * Each mode button clears all three selections, selects itself and passes its own mode code to
     * the eraser.
     */
    private void onCutModeClick(View view) {
        clearCutModeSelection();
        btnEraserCut.setSelected(true);
        if (hasStickerEditListener()) {
            eraserView.setMode(2);
        }
    }

    private void onRedrawModeClick(View view) {
        clearCutModeSelection();
        btnRedrawCut.setSelected(true);
        if (hasStickerEditListener()) {
            eraserView.setMode(3);
        }
    }

    private void onZoomModeClick(View view) {
        clearCutModeSelection();
        btnZoomCut.setSelected(true);
        if (hasStickerEditListener()) {
            eraserView.setMode(4);
        }
    }

    private void clearCutModeSelection() {
        btnEraserCut.setSelected(false);
        btnRedrawCut.setSelected(false);
        btnZoomCut.setSelected(false);
    }

    private void onBackgroundMenuClick(View view) {
        toggleBackgroundMenu();
    }

    /**
     * Asks the hosting activity to open the gallery with request code 8228.
     */
    private void onPhotoMenuClick(View view) {
        pickImageFromGallery(8228);
    }

    private void pickImageFromGallery(int requestCode) {
        // Assumes the host is a FrameEditorActivity; the null check covers only a detached
        // fragment.
        FrameEditorActivity activity = (FrameEditorActivity) getActivity();
        if (activity != null) {
            activity.pickImageFromGallery(requestCode);
        }
    }

    /**
     * Adjust acts on a sticker, so it needs one selected; opening it also clears the background
     * menu's selection.
     */
    private void onAdjustMenuClick(View view) {
        if (selectedSticker == null) {
            Toast.makeText(context, getString(R.string.choose_sticker_confirm), Toast.LENGTH_SHORT).show();
        } else {
            menuBackground.setSelected(false);
            toggleAdjustMenu();
        }
    }

    /**
     * Linear map of a 0 to 100 progress into [min, max]; progress 50 with 0 and 255 gives 127.5.
     */
    public float mapProgress(int progress, float min, float max) {
        return (max - min) * progress / 100 + min;
    }

    /**
     * An open eraser is cancelled first. Otherwise, frame editing inside a FrameEditorActivity
     * asks for discard confirmation, and the remaining cases close through the callback without a
     * result.
     */
    public void handleBack() {
        if (eraserPanel.getVisibility() == View.VISIBLE) {
            closeEraser(false);
        } else {
            if (frameEditing) {
                FragmentActivity activity = this.getActivity();
                if (activity != null && activity instanceof FrameEditorActivity) {
                    ((FrameEditorActivity) activity).confirmDiscard();
                } else if (editorCallback != null) {
                    editorCallback.onClose(false);
                }
            } else if (editorCallback != null){
                editorCallback.onClose(false);
            }
        }
    }

    /**
     * Swaps the background without adding a sticker, unlike setEditorBitmap, and refits it to the
     * same area; requires canvasView to exist.
     */
    public void setBitmap(Bitmap bitmap) {
        this.baseBitmap = bitmap;
        canvasView.setSrcBitmap(bitmap);
        canvasView.setCanvasMatrix(BitmapCropper.computeFitMatrix(baseBitmap, screenWidth, (int) (screenHeight - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 106f, this.getResources().getDisplayMetrics()))));
    }

    public void setFrameEditing(boolean isFrameEditing) {
        this.frameEditing = isFrameEditing;
    }

    @Override
    protected void onRelease() {
        
    }

    public void setEditorCallback(EditorHost.EditorCallback editorCallback) {
        this.editorCallback = editorCallback;
    }

    /**
     * Only stores the bitmap; it is drawn once setEditorBitmap copies it into a sticker.
     */
    public void setBaseBitmap(Bitmap baseBitmap) {
        this.baseBitmap = baseBitmap;
    }

    /**
     * The selection is dropped and the adjust panel closed only if the removed sticker was the
     * selected one, since the sliders would then have no target.
     */
    public void onStickerRemoved(StickerView view) {
        if (selectedSticker != null && selectedSticker.equals(view)) {
            selectedSticker = null;
            if (layoutAdjust.getVisibility() == View.VISIBLE) {
                layoutAdjust.setVisibility(View.INVISIBLE);
                menuAdjust.setSelected(false);
            }
        }
    }

    /**
     * Icons are decoded once and shared by every sticker.
     */
    public void addSticker(Bitmap bmSticker, Matrix matrix) {
        if (deleteIcon == null) {
            deleteIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.wic_delete);
        }
        if (zoomIcon == null) {
            zoomIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.wic_zoom);
        }
        StickerView stickerView = new StickerView(this.getContext(), bmSticker, null, deleteIcon, zoomIcon, "", null);
        stickerView.setStickerViewEditModeListener(this.stickerEditListener);
        stickerView.editable = true;
        stickerView.init();
        // A given matrix is shifted 100 px right, so the new sticker does not sit exactly over its
        // source.
        if (matrix != null) {
            matrix.postTranslate(100, 0);
            stickerView.setStickerMatrix(matrix);
        }
        // Blur starts at 50, matching the blur slider's default.
        stickerView.setSizeBlur(50);
        // Added to the container before selection, so selectSticker sees it and exportResult draws
        // it above earlier stickers.
        stickerContainer.addView(stickerView);
        selectSticker(stickerView);
        setupSticker(stickerView);
        // A given matrix (a copy's place beside its original) replaces setupSticker's fit.
        if (matrix != null) {
            stickerView.setStickerMatrix(matrix);
        }
    }

    /**
     * Fits the sticker bitmap to the full screen, then shrinks it to 40% around its mapped center
     * so it stays centered. Opacity starts at 100 of 255, and the sticker becomes the selected
     * one.
     */
    private void setupSticker(StickerView stickerView) {
        Matrix matrix = BitmapCropper.computeFitMatrix(stickerView.getSavedStickerBitmap(), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        // Bitmap center, e.g. (250, 150) for a 500x300 bitmap, mapped to screen coordinates to
        // serve as the scale pivot.
        float []pos = new float[] {stickerView.getSavedStickerBitmap().getWidth() / 2f, stickerView.getSavedStickerBitmap().getHeight() / 2f};
        matrix.mapPoints(pos);
        matrix.postScale(0.4f, 0.4f, pos[0], pos[1]);
        stickerView.setStickerMatrix(matrix);
        stickerView.setBitmapAlpha(100);

        stickerView.setViewSelected(true);
        this.selectedSticker = stickerView;
    }

    /**
     * Clears the highlight on every sticker child, then highlights the chosen one, so at most one
     * looks selected.
     */
    void selectSticker(StickerView chooseView) {
        if (stickerContainer != null && stickerContainer.getChildCount() > 0) {
            View mTmp;
            for (int count = 0; count < stickerContainer.getChildCount(); count++) {
                mTmp = stickerContainer.getChildAt(count);
                if (mTmp != null && mTmp instanceof StickerView) {
                    ((StickerView) mTmp).setViewSelected(false);
                }
            }
        }
        chooseView.setViewSelected(true);
    }
}
