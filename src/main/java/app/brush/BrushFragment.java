/*
 * Hosts a painting screen over a photo: the caller passes in a bitmap and a callback, the fragment
 * scales the bitmap to the screen, wraps it in a BrushView and adds that view to a container. A
 * five-tab bar switches between brush-image, eraser, solid, pencil and texture modes. Each tab
 * selection rebinds the shared size and alpha seek bars to that mode's listener and swaps the list
 * between brush thumbnails and color swatches. Brush images come from asset subfolders under
 * "brushes", and eraser size persists in SharedPreferences. Save hands back the view's bitmap
 * through the callback, and back cancels.
 */
package app.brush;

import tabs.TabStyles;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import choose.ItemClickListener;

import com.flask.colorpicker.ColorPickerView;
import com.google.android.material.tabs.TabLayout;

import items.BrushItem;

import adapters.BrushAdapter;

import colors.ColorItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import neon.horns.devil.photo.editor.configs.utility.ui.BrushView;
import neon.horns.devil.photo.editor.messages.CircleSizePaint;
import neon.horns.devil.photo.editor.messages.ColorAdapter;

import loader.BitmapLoader;

import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.flask.colorpicker.builder.ColorPickerClickListener;

import util.BitmapRecycler;

import app.bitmaps.BitmapUtils;

/**
 * Setup must run in the order onCreateView uses, because later steps read fields filled by earlier
 * ones: views and colorItems, then listeners, then brushView, then the adapters.
 */
public class BrushFragment extends Fragment {

    private RelativeLayout canvasContainer;
    private BrushView.BrushTouchListener brushTouchListener;

    BrushAdapter brushAdapter;

    private RecyclerView brushList;
    private LinearLayout customBrushesPanel, eraserPanel;
    private ImageButton saveButton, backButton;

    /**
     * bitmapWidth and bitmapHeight hold the size after scaleToFit, not the size of the bitmap
     * passed to setSourceBitmap.
     */
    private int screenWidth, screenHeight, bitmapWidth, bitmapHeight;



    private float brushScale;
    private Bitmap sourceBitmap;
    private float  translateX, translateY;


    private BrushCallback callback;
    SeekBar sizeSeekBar, eraserSizeSeekBar, alphaSeekBar;
    private BrushView brushView;

    TextView eraserSizeText, alphaText,  sizeText;

    ColorAdapter colorAdapter;
    List<ColorItem> colorItems ;
    CircleSizePaint sizeCircle;
    private ItemClickListener colorSelectedListener;

    /**
     * Entries of brushFolders and of the brushItems built from them share indices only when no
     * folder was skipped while loading, and loadBrushesForFolder relies on that.
     */
    private String[] brushFolders;
    private ArrayList<BrushItem> brushItems;

    private TabLayout tabLayout;
    /**
     * When false, the first tab has been removed, and tabPosition adds one to every visible index.
     */
    private boolean hasBrushes;

    /**
     * Both icon arrays are indexed by logical tab position 0 to 4, as returned by tabPosition, not
     * by the visible index.
     */
    int[] selectedTabIcons = TabStyles.selectedIcons;
    int[] tabIcons = TabStyles.unselectedIcons;

    /**
     * The same instance is passed to brushView in setupBrushView and later rewritten in place by
     * updateMatrix.
     */
    Matrix matrix = new Matrix();
    /**
     * Lets the global layout listener measure only once; it is set to false after the first pass.
     */
    boolean layoutPending = true;
    boolean firstSizeChange = true;

    private int availableHeight;
    FrameLayout headerLayout;
    SeekBar.OnSeekBarChangeListener brushSizeListener,  brushAlphaListener, solidSizeListener,solidAlphaListener,  pencilSizeListener,  pencilAlphaListener, textureSizeListener, blurListener;

    /**
     * The arguments bundle stays empty; the bitmap and callback must be supplied through
     * setSourceBitmap and setCallback before the view is created.
     */
    public static BrushFragment newInstance() {
        BrushFragment fragment = new BrushFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Example: availableHeight 1500 and bitmapHeight 1800 take the first branch, giving scale
     * 0.833 plus a horizontal shift. bitmapHeight 1200 takes the second branch, giving only a
     * vertical shift of (1500 - 1200) / 2 = 150 with no scaling.
     */
    private void updateMatrix() {
        matrix.reset();

        if (bitmapHeight > availableHeight) {

            matrix.postScale(brushScale, brushScale);
            matrix.postTranslate(translateX, 0);
        } else {
            matrix.postTranslate(0, translateY);
        }
    }

    /**
     * Writes to the "alpha" preferences file; within this class it is only called from onDestroy,
     * with 255.
     */
    private void saveAlpha(int value) {

        SharedPreferences.Editor alpha = getContext().getSharedPreferences("alpha", Context.MODE_PRIVATE).edit();

        alpha.putInt("alpha", value);

        alpha.apply();
    }

    /**
     * The "setting" file key "size" is the same value savedSize reads, so the eraser size survives
     * between sessions.
     */
    private void saveSize(int value) {

        SharedPreferences.Editor size = getContext().getSharedPreferences("setting", Context.MODE_PRIVATE).edit();

        size.putInt("size", value);

        size.apply();
    }

    /**
     * Called only when hasBrushes is true, so brushFolders[0] exists. It loads every image of the
     * first folder and marks the first thumbnail as selected. If listing fails, the IOException is
     * printed and brushView keeps its previous bitmaps.
     */
    private void loadBrushBitmaps() {
        brushAdapter.setSelectedPosition(0);

        List<Bitmap> brushBitmaps = new ArrayList<>();

        try {
            String[] files = getActivity().getAssets().list("brushes/" + brushFolders[0]);
            for (int j = 0; j < files.length ; j++) {
                BrushItem brush = new BrushItem(-1, "brushes/" + brushFolders[0] + "/" + files[j]);
                Bitmap bmp = BitmapLoader.loadAsset(getContext(), brush.path, -1);
                brushBitmaps.add(bmp);
            }

            brushView.setBitmaps(brushBitmaps);
            // Stroke width takes the saved eraser size, while the bitmap size takes the separately
            // stored "width" value.
            brushView.setStrokeWidth(savedSize());
            brushView.setSizeBitmap(savedWidth());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the tab has a custom view that contains a TextView with id
     * android.R.id.text1.
     */
    private void setTabTextColor(TabLayout.Tab tab, int colorResId) {
        View tabView = tab.getCustomView();
        if (tabView != null) {
            TextView tabText = tabView.findViewById(android.R.id.text1);
            if (tabText != null) {
                tabText.setTextColor(ContextCompat.getColor(getContext(), colorResId));
            }
        }
    }

    /**
     * Requires sourceBitmap to have been set beforehand. The fitted dimensions recorded here are
     * what the global layout listener later uses to compute scale and offsets.
     */
    private void setupBrushView() {
        sourceBitmap = BitmapUtils.scaleToFit(sourceBitmap, screenWidth, screenHeight);

        bitmapWidth = sourceBitmap.getWidth();
        bitmapHeight = sourceBitmap.getHeight();


        brushView = new BrushView(getContext(), sourceBitmap);
        brushView.setOnBrushListener(brushTouchListener);
        brushView.setMatrix(matrix);
        canvasContainer.addView(brushView);
    }

    /**
     * Example: with no brushes, visible tab 0 is the eraser, and this returns 1 so that the switch
     * and the icon arrays see the eraser's logical index.
     */
    private int tabPosition(TabLayout.Tab tab) {
        // Without brush folders the first tab is removed, so positions shift by one
        boolean adjust = !hasBrushes ;
        return adjust ? tab.getPosition() + 1 : tab.getPosition();
    }

    /**
     * Appends to the colorItems list created in bindViews, so a second call would duplicate every
     * swatch.
     */
    private List<ColorItem> loadColors() {
        String[] colorCodes = getResources().getStringArray(R.array.list_colors);
        for (int i = 0; i < colorCodes.length; i++) {
            colorItems.add(new ColorItem(colorCodes[i], false));
        }

        // Add custom color item
        colorItems.add(0, new ColorItem("colorPicker", false));


        return colorItems;
    }

    /**
     * Builds one thumbnail item per asset folder from the folder's first file, tagged with type 3.
     * An IOException on one folder skips only that folder. Any other exception, such as an empty
     * folder making files[0] throw, is absorbed by the outer catch, which ends the scan with the
     * items gathered so far. If nothing is found, the returned list is empty.
     */
    private List<BrushItem> loadBrushFolders() {
        brushItems = new ArrayList<>();
        try {
            brushFolders = getActivity().getAssets().list("brushes");
            if (brushFolders != null && brushFolders.length > 0) {
                for (int i = 0; i < brushFolders.length; i++) {
                    try {
                        String[] files = getActivity().getAssets().list("brushes/" + brushFolders[i]);
                        BrushItem brush = new BrushItem(-1, "brushes/" + brushFolders[i] +"/"+ files[0]);
                        brush.setType(3);
                        brushItems.add(brush);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e){}

        return brushItems;
    }

    /**
     * Falls back to 50 when nothing has been stored yet.
     */
    private int savedSize() {

        return getContext().getSharedPreferences("setting", Context.MODE_PRIVATE)
                .getInt("size", 50);

    }

    /**
     * Nothing in this class writes the "brush" file, so this returns the stored value or 50.
     */
    private int savedWidth() {

        return getContext().getSharedPreferences("brush", Context.MODE_PRIVATE)
                .getInt("width", 50);

    }

    private void setupButtons() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever the brush view reports as its bitmap is handed over unchanged. callback
                // must be non-null here, and onDetach clears it.
                Bitmap result = brushView.getSourceBitmap();
                callback.onBrushSaved(result);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBrushCancelled();
            }
        });
    }

    /**
     * Needs colorSelectedListener from createListeners and colorItems from bindViews. The
     * adapter's own listener is routed to the color picker dialog.
     */
    private void setupColorAdapter() {
        colorAdapter = new ColorAdapter((ArrayList<ColorItem>)loadColors(), getContext(), colorSelectedListener);
        colorAdapter.setListener(() -> onColorPickerRequested());

    }

    /**
     * Listeners are built once and swapped onto the two shared seek bars by tab selection. Each
     * seek bar listener acts only on fromUser changes, so setProgress calls made while switching
     * tabs update the bar without pushing values back into brushView.
     */
    private void createListeners( ) {
        brushTouchListener = new BrushView.BrushTouchListener() {
            @Override
            public void onBrush() {

            }
        };

        colorSelectedListener = new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                showBrushPanel();
                int selectedColor =Color.parseColor(colorItems.get(position).getColor());
                brushView.setColor(selectedColor);
            }
        };

        brushSizeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    sizeText.setText(progress + "");
                    brushView.setSizeBitmap(progress);

                    // The preview circle stays visible while dragging and is hidden again in
                    // onStopTrackingTouch.
                    sizeCircle.setShow(true);
                    sizeCircle.setSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizeCircle.setShow(false);
            }
        };

        brushAlphaListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    // The bar runs in percent and paint alpha in 0 to 255. Example: progress 50
                    // gives 127.5 for the brush view and 127 after truncation for the preview
                    // circle.
                    float alpha = (progress * 2.55f);
                    brushView.setAlphaPaint(alpha);
                    alphaText.setText(progress + "");

                    sizeCircle.setShow(true);
                    sizeCircle.setAlphaPaint((int) alpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizeCircle.setShow(false);
            }
        };

        solidSizeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    sizeText.setText(progress + "");
                    // Solid, pencil and texture modes all set the solid stroke width, while brush
                    // mode sets the bitmap size instead.
                    brushView.setStrokeWidthSolid(progress);
                    sizeCircle.setShow(true);
                    sizeCircle.setSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizeCircle.setShow(false);
            }
        };

        solidAlphaListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    sizeCircle.setShow(true);

                    float alpha = (progress * 2.55f);
                    brushView.setAlphaPaint(alpha);

                    sizeCircle.setAlphaPaint((int) alpha);
                    alphaText.setText(progress + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                sizeCircle.setShow(false);

            }
        };

        pencilSizeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    sizeText.setText(progress + "");
                    brushView.setStrokeWidthSolid(progress);
                    sizeCircle.setShow(true);
                    sizeCircle.setSize(progress);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizeCircle.setShow(false);

            }
        };

        pencilAlphaListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    sizeCircle.setShow(true);

                    float alpha = (progress * 2.55f);
                    brushView.setAlphaPaint(alpha);
                    alphaText.setText(progress + "");
                    sizeCircle.setAlphaPaint((int) alpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizeCircle.setShow(false);

            }
        };

        textureSizeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    sizeText.setText(progress + "");
                    brushView.setStrokeWidthSolid(progress);
                    sizeCircle.setShow(true);
                    sizeCircle.setSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizeCircle.setShow(false);
            }
        };

        blurListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    sizeCircle.setShow(true);
                    // The raw progress goes to the blur radius, while the preview circle reuses
                    // the percent-to-alpha conversion as a rough visual cue.
                    brushView.setBlurRadiusLight(progress);
                    alphaText.setText(progress + "");
                    sizeCircle.setAlphaPaint((int) (progress * 2.55f));

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizeCircle.setShow(false);
            }
        };

    }

    /**
     * position comes from the brush adapter and indexes brushFolders directly. The current size
     * bar progress is applied so the new images keep the size shown on screen.
     */
    private void loadBrushesForFolder(BrushItem folder, int position) {
        brushAdapter.setSelectedPosition(position);

        List<Bitmap> brushBitmaps = new ArrayList<>();

        try {
            String[] files = getActivity().getAssets().list("brushes/" + brushFolders[position]);
            for (int j = 0; j < files.length; j++) {

                BrushItem brush = new BrushItem(-1, "brushes/" + brushFolders[position] + "/" + files[j]);

                Bitmap bmp = BitmapLoader.loadAsset(getContext(), brush.path, -1);
                brushBitmaps.add(bmp);
            }

            brushView.setBitmaps(brushBitmaps);
            brushView.setSizeBitmap(sizeSeekBar.getProgress());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void onColorPickerRequested() {
        showColorPicker();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


    }

    /**
     * Null-guarded, so it is harmless after onDetach has cleared the callback.
     */
    public void notifyCancelled() {
        if (callback != null) {
            callback.onBrushCancelled();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops later button clicks from reaching a detached host; they
        // will fail on the null callback.
        callback = null;
    }

    /**
     * Implemented by the host. onBrushSaved receives the bitmap returned by the brush view's
     * getSourceBitmap.
     */
    public interface BrushCallback {
        void onBrushSaved(Bitmap brushedBitmap);
        void onBrushCancelled();
    }

    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
    }

    public void setCallback(BrushCallback callback) {
        this.callback = callback;
    }

    /**
     * The dialog always opens on white. Live wheel changes go to a no-op, so only OK applies the
     * chosen color to the brush, and Cancel leaves it unchanged.
     */
    public void showColorPicker(){
        ColorPickerDialogBuilder.with(getContext())
                .setTitle("Choose color")
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(BrushFragment::ignoreColorChange)
                .setPositiveButton("OK", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        brushView.setColor(selectedColor);

                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .build().show();

    }

    private static void ignoreColorChange(int color) {
    }

    /**
     * Shared by every drawing mode. It also turns eraser mode off, so picking a swatch while
     * erasing switches back to painting.
     */
    public void showBrushPanel(){
        brushList.setVisibility(View.VISIBLE);
        customBrushesPanel.setVisibility(View.VISIBLE);
        eraserPanel.setVisibility(View.INVISIBLE);

        brushView.setEraserMode(false);

    }

    /**
     * Restores the stored eraser size. If that value differs from the bar's current progress,
     * setProgress fires the eraser listener, which has no fromUser check, and that listener saves
     * the value again.
     */
    public void showEraserPanel(){

        eraserSizeText.setText(savedSize() + "");
        eraserSizeSeekBar.setProgress(savedSize());

        brushList.setVisibility(View.INVISIBLE);
        customBrushesPanel.setVisibility(View.INVISIBLE);
        eraserPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Must run after setupBrushView, because loadBrushBitmaps writes into brushView.
     */
    public void setupBrushList() {

        List<BrushItem> brushes = loadBrushFolders();
        hasBrushes = brushes.size() > 0;

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        brushList.setLayoutManager(layoutManager);
        brushList.setItemAnimator(new DefaultItemAnimator());

        if (hasBrushes) {
            brushAdapter = new BrushAdapter(brushes, getContext(), R.layout.witem_brush);
            brushAdapter.setSelectionEnabled( false);
            brushAdapter.setOnItemClickListener(this::loadBrushesForFolder);
            brushList.setAdapter(brushAdapter);


            loadBrushBitmaps();

        } else {
            // Once the first tab is removed, visible index 1 holds logical tab 2, so the
            // solid-color mode is selected, and its setup runs through the tab listener.
            tabLayout.removeTab(tabLayout.getTabAt(0));
            tabLayout.getTabAt(1).select();

        }
    }


    /**
     * Also initializes colorItems, screen size and the tab listeners, so it must precede every
     * other setup step.
     */
    public void bindViews(View rootView) {
        canvasContainer = rootView.findViewById(R.id.linear_brushes);
        tabLayout = rootView.findViewById(R.id.tablayout_brushes);
        brushList = rootView.findViewById(R.id.listBrushes);
        customBrushesPanel = rootView.findViewById(R.id.custom_brushes);
        eraserPanel = rootView.findViewById(R.id.eraser_brushes);
        backButton = rootView.findViewById(R.id.btnBack_brush);
        headerLayout = rootView.findViewById(R.id.pip_header_cut);
        sizeSeekBar = rootView.findViewById(R.id.sizeBitmap);
        eraserSizeSeekBar = rootView.findViewById(R.id.sizeEraser);
        alphaSeekBar = rootView.findViewById(R.id.alphaBitmap);
        eraserSizeText =  rootView.findViewById(R.id.txtEraser);
        alphaText =  rootView.findViewById(R.id.txtAlpha);
        sizeText =  rootView.findViewById(R.id.txtSizeBitmap);
        eraserSizeText.setText(savedSize() +"");
        // This runs before the eraser listener is attached further down, so no listener fires
        // while brushView is still null.
        eraserSizeSeekBar.setProgress(savedSize() );
        saveButton = rootView.findViewById(R.id.btnSave_brush);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        ImageView  imvCircle = rootView.findViewById(R.id.imvCircle);
        colorItems = new ArrayList<>();
        sizeCircle = rootView.findViewById(R.id.circleSize);
        sizeCircle.setShow(false);
        BitmapRecycler.styleTabLayout(tabLayout, getActivity());
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Icons are indexed by the logical position, so they stay correct after the first
                // tab has been removed.
                tab.setIcon(selectedTabIcons[tabPosition(tab)]);
                setTabTextColor(tab, R.color.red_main);
                int position = tabPosition(tab);
                switch (position) {
                    case 0: {
                        showBrushPanel();
                        if(brushView != null) {
                            brushView.setEraserMode(false);
                        }
                        brushList.setAdapter(brushAdapter);
                        // Each case sets the view mode (1 to 4, eraser handled separately), points
                        // the list at the matching adapter, rebinds both shared bars, and then
                        // reloads the bars and labels from the brush view's current state. Alpha
                        // is shown as a percent, for example 255 / 2.55 = 100.
                        brushView.setMode(1);
                        sizeSeekBar.setOnSeekBarChangeListener(brushSizeListener);
                        alphaSeekBar.setOnSeekBarChangeListener(brushAlphaListener);
                        sizeSeekBar.setProgress(brushView.getSizeBitmap());

                        sizeText.setText("" + brushView.getSizeBitmap());
                        alphaText.setText("" + Math.round(brushView.getAlphaPaint() / 2.55f));

                    }
                    break;
                    case 1: {
                        showEraserPanel();
                        brushView.setEraserMode(true);
                    }
                    break;
                    case 2: {
                        showBrushPanel();
                        brushView.setMode(2);
                        brushView.setEraserMode(false);
                        brushList.setAdapter(colorAdapter);
                        sizeSeekBar.setOnSeekBarChangeListener(solidSizeListener);
                        alphaSeekBar.setOnSeekBarChangeListener(solidAlphaListener);
                        sizeText.setText("" + (int)brushView.getStrokeWidthSolid());
                        alphaText.setText("" + Math.round(brushView.getAlphaPaint() / 2.55f));
                        sizeSeekBar.setProgress((int)brushView.getStrokeWidthSolid());
                        alphaSeekBar.setProgress(Math.round(brushView.getAlphaPaint() / 2.55f));
                    }
                    break;
                    case 3: {
                        showBrushPanel();
                        brushView.setMode(3);
                        brushView.setEraserMode(false);
                        brushList.setAdapter(colorAdapter);
                        sizeSeekBar.setOnSeekBarChangeListener(pencilSizeListener);
                        alphaSeekBar.setOnSeekBarChangeListener(pencilAlphaListener);
                        sizeText.setText("" + (int)brushView.getStrokeWidthSolid());
                        alphaText.setText("" + Math.round(brushView.getAlphaPaint() / 2.55f));
                        sizeSeekBar.setProgress((int)brushView.getStrokeWidthSolid());
                        alphaSeekBar.setProgress(Math.round(brushView.getAlphaPaint() / 2.55f));
                    }
                    break;
                    case 4: {
                        showBrushPanel();
                        brushView.setMode(4);
                        brushView.setEraserMode(false);
                        brushList.setAdapter(colorAdapter);
                        sizeSeekBar.setOnSeekBarChangeListener(textureSizeListener);
                        alphaSeekBar.setOnSeekBarChangeListener(blurListener);
                        sizeText.setText("" + (int)brushView.getStrokeWidthSolid());
                        // In this mode the alpha bar and label show the blur radius instead of
                        // opacity.
                        alphaText.setText("" + brushView.getBlurRadiusLight());
                        sizeSeekBar.setProgress((int)brushView.getStrokeWidthSolid());
                        alphaSeekBar.setProgress(brushView.getBlurRadiusLight());
                    }
                    break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Without brushes, no tab has logical position 0, so every remaining tab passes
                // this check.
                int defaultPosition = hasBrushes ? 0 : 1;
                if (tabPosition(tab) >= defaultPosition) {
                    tab.setIcon(tabIcons[tabPosition(tab)]);
                    setTabTextColor(tab, R.color.main_title_text);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });



        // The explicit calls below expect all five tabs to exist, which holds here because
        // setupBrushList removes a tab only afterwards.
        TabStyles.setupIcons(tabIcons, selectedTabIcons, tabLayout);
        tabLayout.getTabAt(0).setIcon(selectedTabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
        tabLayout.getTabAt(3).setIcon(tabIcons[3]);
        tabLayout.getTabAt(4).setIcon(tabIcons[4]);


        // Unlike the mode listeners, this one reacts to programmatic changes too. It persists each
        // value and shows the preview at full opacity.
        eraserSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                eraserSizeText.setText(progress +"");
                brushView.setStrokeWidth(progress);

                saveSize(progress);
                // Only cleared here; nothing in this class reads the flag.
                if(firstSizeChange){
                    firstSizeChange = false;
                }

                sizeCircle.setShow(true);
                sizeCircle.setSize(progress);
                sizeCircle.setAlphaPaint(255);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizeCircle.setShow(false);
            }
        });


        // Layout sizes are zero until the first pass, so the scale and offsets are computed here.
        // The listener stays registered but does nothing after the first run.
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener((new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (layoutPending) {
                    // Layout has happened here.
                    availableHeight = screenHeight - headerLayout.getHeight() - brushList.getHeight()- tabLayout.getHeight();

                    // Zoom and center the brush image
                    brushScale = (float) availableHeight / bitmapHeight;
                    translateX = ((screenWidth - bitmapWidth * brushScale) / 2f);
                    // Equals (availableHeight - bitmapHeight) / 2, the vertical centering offset,
                    // which updateMatrix uses only when the bitmap already fits.
                    translateY = ((screenHeight - headerLayout.getHeight() - brushList.getHeight() - tabLayout.getHeight() - bitmapHeight) / 2f);
                    updateMatrix();
                    // Don't get called again.
                    layoutPending = false;
                }
            }
        }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wfragment_brushes, container, false);

        // The order matters. Listeners must exist before the brush view and color adapter take
        // them, and the brush view must exist before setupBrushList loads images into it.
        bindViews(rootView);
        createListeners();
        setupBrushView();
        setupColorAdapter();
        setupBrushList();
        setupButtons();





        // Gives brush mode the same control wiring that selecting its tab performs, because it is
        // the starting mode whenever brush folders exist.
        if (hasBrushes) {
            brushView.setMode(1);
            sizeSeekBar.setOnSeekBarChangeListener(brushSizeListener);
            alphaSeekBar.setOnSeekBarChangeListener(brushAlphaListener);
            sizeText.setText("" + brushView.getSizeBitmap());
            alphaText.setText("" + Math.round(brushView.getAlphaPaint() / 2.55f));
            sizeSeekBar.setProgress(brushView.getSizeBitmap());
            alphaSeekBar.setProgress(Math.round(brushView.getAlphaPaint() / 2.55f));
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the stored alpha to fully opaque when the fragment is destroyed.
        saveAlpha(255);
    }
}
