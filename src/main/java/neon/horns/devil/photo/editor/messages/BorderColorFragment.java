/*
 * Lets the user frame a bitmap with a coloured border of adjustable width and hand the framed
 * result back to a BorderCallback. setSourceBitmap must be called before the view is created,
 * because setupListeners builds the BorderDrawView from sourceBitmap during onCreateView. After
 * the first layout pass of the bottom bar, the drawing view is sized to the screen below the
 * header and gets the default stroke. Taps in the horizontal colour list or on the picker dialog's
 * OK button recolour that view. Next sends the trimmed final bitmap to the callback, while Cancel
 * and notifyCancelled both report onDismissed(false).
 */
package neon.horns.devil.photo.editor.messages;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import com.flask.colorpicker.ColorPickerView;

import java.util.ArrayList;

import colors.ColorItem;
import app.bitmaps.BitmapUtils;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

/**
 * Lets the user pick a border colour and stroke width for a bitmap,
 * reporting the result through a BorderCallback.
 */
public class BorderColorFragment extends Fragment {

    // ── Callback interface ────────────────────────────────────────────────────
    public interface BorderCallback {
        void onBitmapReady(Bitmap result);   // user pressed Next
        void onDismissed(boolean saved);     // user cancelled
    }

    // ── Fields ────────────────────────────────────────────────────────────────
    private FragmentActivity activity;
    private BorderDrawView borderView;
    SeekBar            seekBarHardness, seekBarHardness1, seekBarHardness2;
    RelativeLayout     bottomLayout, rootLayout;
    TextView           hardnessText;
    ImageButton        pickerColorButton;
    RecyclerView       colorRecycler;

    /**
     * Seek bar progress, not pixels: stroke width is progress / 2.5, so 35 gives 14.0.
     */
    private int  defaultStrokeProgress = 35;
    private       int screenWidth, screenHeight;
    private long touchStartTime;

    private Bitmap      sourceBitmap;
    private BorderCallback callback;

    // ── Factory ───────────────────────────────────────────────────────────────

    public static BorderColorFragment newInstance() {
        return new BorderColorFragment();
    }

    /**
     * Works on a mutable copy with the same config, so the caller's bitmap is not changed by the
     * padding step; bitmap must be non-null.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = BitmapUtils.addPadding(bitmap.copy(bitmap.getConfig(), true), 130, 512, 512);
    }

    public void setCallback(BorderCallback callback) {
        this.callback = callback;
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                               @Nullable ViewGroup container,
                               @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wfragment_border_bitmap, container, false);
        activity = getActivity();
        bindViews(root);
        setupListeners();
        return root;
    }

    private void bindViews(View root) {
        seekBarHardness   = root.findViewById(R.id.seekBarHardness);
        seekBarHardness1  = root.findViewById(R.id.seekBarHardness1);
        seekBarHardness2  = root.findViewById(R.id.seekBarHardness2);
        bottomLayout      = root.findViewById(R.id.llBottom);
        rootLayout        = root.findViewById(R.id.rootImage);
        hardnessText      = root.findViewById(R.id.textHardness);
        TextView hardness1 = root.findViewById(R.id.textHardness1);
        TextView hardness2 = root.findViewById(R.id.textHardness2);
        pickerColorButton = root.findViewById(R.id.btnPickerColor);
        colorRecycler     = root.findViewById(R.id.reColor);

        root.findViewById(R.id.btnNext).setOnClickListener(this::onNextClicked);
        root.findViewById(R.id.btnCancel).setOnClickListener(this::onCancelClicked);
    }

    // ── Listeners ─────────────────────────────────────────────────────────────

    protected void setupListeners() {
        seekBarHardness.setOnSeekBarChangeListener(strokeChangeListener);
        seekBarHardness1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar s, int p, boolean u) {}
            @Override public void onStartTrackingTouch(SeekBar s) {}
            @Override public void onStopTrackingTouch(SeekBar s) {}
        });
        seekBarHardness2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar s, int p, boolean u) {}
            @Override public void onStartTrackingTouch(SeekBar s) {}
            @Override public void onStopTrackingTouch(SeekBar s) {}
        });

        // borderView only exists from here on, which is why the colour handlers check it for null.
        borderView  = new BorderDrawView(getActivity(), sourceBitmap);
        screenWidth  = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        bottomLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener makes this block run once; otherwise every later
                        // layout pass would add borderView to rootLayout again. The older
                        // removeGlobalOnLayoutListener name covers API levels before Jelly Bean.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            bottomLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        else
                            bottomLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        float headerHeight = getResources().getDimension(R.dimen.header_height);
                        // The drawing area is the screen height minus the header, e.g. 1920 - 160
                        // = 1760 pixels.
                        borderView.setHeightScreen((int) (screenHeight - headerHeight));
                        borderView.setWidthScreen(screenWidth);
                        rootLayout.addView(borderView);
                        borderView.setStrokeWidth(defaultStrokeProgress / 2.5f);
                        // setProgress here is not from the user, so strokeChangeListener ignores
                        // it; that is why the stroke width and label are set directly in the lines
                        // around it.
                        seekBarHardness.setProgress(defaultStrokeProgress);
                        hardnessText.setText(String.valueOf(defaultStrokeProgress));
                    }
                });

        pickerColorButton.setOnClickListener(this::onPickerButtonClicked);
        initColorList();
    }

    private void initColorList() {
        ArrayList<ColorItem> colorItems = new ArrayList<>();
        for (int i = 0; i < getResources().getStringArray(R.array.list_colors).length; i++) {
            // Only the first colour from the resource array gets a true flag.
            colorItems.add(new ColorItem(
                    getResources().getStringArray(R.array.list_colors)[i], i == 0));
        }
        // first entry opens the colour picker dialog
        colorItems.add(0, new ColorItem("colorPicker", false));

        // Because the picker entry was inserted at index 0, list positions are one ahead of the
        // resource array; onColorSelected reads from this same shifted list, so the position and
        // the colour stay matched.
        ColorAdapter adapter = new ColorAdapter(
                colorItems, activity, pos -> onColorSelected(colorItems, pos));
        adapter.setListener(this::onCustomColorRequested);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        colorRecycler.setLayoutManager(layoutManager);
        colorRecycler.setAdapter(adapter);
    }

    private void onColorSelected(ArrayList<ColorItem> colorItems, int position) {
        if (borderView != null) {
            String colorName = colorItems.get(position).getColor();
            // Color.parseColor accepts #RRGGBB, #AARRGGBB or a named colour and throws
            // IllegalArgumentException for anything else.
            borderView.setColorFill(Color.parseColor(colorName));
        }
    }

    private void onCustomColorRequested() {
        showColorPickerDialog();
    }

    /**
     * With no callback set, pressing Next does nothing. Otherwise the bitmap from
     * borderView.getFinalBitmap goes through BitmapUtils.trimBorders before it is delivered.
     */
    private void onNextClicked(View view) {
        if (callback != null) {
            Bitmap result = BitmapUtils.trimBorders(borderView.getFinalBitmap());
            callback.onBitmapReady(result);
        }
    }

    private void onCancelClicked(View view) {
        if (callback != null) callback.onDismissed(false);
    }

    private void onPickerButtonClicked(View view) {
        showColorPickerDialog();
    }

    // ── Picker callbacks ─────────────────────────────────────────────────────

    private void onPickerColorSelected(DialogInterface dialogInterface, int selectedColor, Integer[] integers) {
        // The dialog supplies an ARGB int directly, so no parsing is needed, unlike list colours.
        if (borderView != null) borderView.setColorFill(selectedColor);
    }

    private static void onPreviewColor(int color) { }
    private static void onDialogCancel(DialogInterface dialog, int which) { }

    /**
     * The dialog opens on white, with a flower wheel at density 12. Only OK changes the border
     * colour; the live-selection and Cancel handlers do nothing.
     */
    private void showColorPickerDialog() {
        ColorPickerDialogBuilder
                .with(getContext())
                .setTitle("Color Picker")
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(BorderColorFragment::onPreviewColor)
                .setPositiveButton("OK", this::onPickerColorSelected)
                .setNegativeButton("Cancel", BorderColorFragment::onDialogCancel)
                .build()
                .show();
    }

    /**
     * Lets a host outside the fragment report a cancel the same way the Cancel button does.
     */
    public void notifyCancelled() {
        if (callback != null) callback.onDismissed(false);
    }

    // ── Stroke seekbar ────────────────────────────────────────────────────────

    private SeekBar.OnSeekBarChangeListener strokeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags change the stroke, e.g. progress 50 gives a width of 20.0 and the
            // label "50".
            if (fromUser) {
                borderView.setStrokeWidth(progress / 2.5f);
                hardnessText.setText(String.valueOf(progress));
            }
        }
        @Override public void onStartTrackingTouch(SeekBar seekBar) {
            touchStartTime = System.currentTimeMillis();
        }
        @Override public void onStopTrackingTouch(SeekBar seekBar) {
            seekBar.getProgress();
        }
    };
}
