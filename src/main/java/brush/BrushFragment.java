/*
 * Holds the brush settings and mode flags for the cut screen and mirrors every change to the host.
 * Size and hardness arrive as newInstance arguments, are read in onCreate and put on the sliders
 * in onViewCreated; slider moves write them back and call BrushListener. The undo click listener
 * and the undo state can arrive before or after the view exists, so each is kept in a field and
 * applied once the button is there. setBrushListener must run before the view is created, because
 * the slider and button callbacks call the listener directly.
 */
package brush;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import tool.ResettableTool;

import undo.UndoStateListener;

/**
 * The cut screen's brush panel: size and hardness sliders, erase or restore, edit or move, and
 * undo. Every choice goes to the host through BrushListener; the undo button runs the click
 * listener the eraser hands over and is enabled while the eraser has something to undo.
 */
public class BrushFragment extends Fragment implements ResettableTool {

    public interface BrushListener {
        void onBlurRadiusChanged(int blurRadius);

        void onStrokeWidthChanged(int strokeWidth);

        void onUndoStateListenerCreated(UndoStateListener undoStateListener);

        void onEditModeChanged(boolean state);

        void onStrokeWidthTrackingStopped();

        void onBlurRadiusTrackingStopped();

        void onEraseSelected();

        void onRestoreSelected();
    }

    private BrushListener brushListener;
    private View.OnClickListener undoClickListener;
    /**
     * This is the last state reported through undoStateListener. showState reads it to enable the
     * button again after the view is recreated.
     */
    private boolean canUndo = false;
    /**
     * True while strokes edit the cut-out; false in move mode, which showState shows by selecting
     * the move button.
     */
    private boolean editMode = true;
    /**
     * True for restore and false for erase; showState selects exactly one of the two buttons from
     * it.
     */
    private boolean restore = false;
    /**
     * These are the current slider values, written back on each change, so a recreated view shows
     * where the user left them.
     */
    private int size, hardness;

    private SeekBar sizeSeekBar, hardnessSeekBar;
    private Button eraseButton, restoreButton, moveButton, undoButton;

    // Created once, so the eraser can be given it before this panel has a view.
    private final UndoStateListener undoStateListener = new UndoStateListener() {
        @Override
        public void onUndoStateChanged(boolean enabled) {
            canUndo = enabled;
            if (undoButton != null) {
                undoButton.setEnabled(enabled);
            }
        }
    };

    public static BrushFragment newInstance(int size, int hardness) {
        BrushFragment fragment = new BrushFragment();
        Bundle args = new Bundle();
        args.putInt("size", size);
        args.putInt("hardness", hardness);
        fragment.setArguments(args);
        return fragment;
    }

    public void setBrushListener(BrushListener brushListener) {
        this.brushListener = brushListener;
        brushListener.onUndoStateListenerCreated(undoStateListener);
    }

    public void setOnUndoClickListener(View.OnClickListener listener) {
        undoClickListener = listener;
        // Before the view exists the listener is only stored, and onViewCreated installs it.
        if (undoButton != null) {
            undoButton.setOnClickListener(listener);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This requires an instance made by newInstance, since only that sets the arguments bundle
        // read here.
        size = getArguments().getInt("size");
        hardness = getArguments().getInt("hardness");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wfragment_cut_brush, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sizeSeekBar = view.findViewById(R.id.seekbar_brush_size);
        hardnessSeekBar = view.findViewById(R.id.seekbar_brush_hardness);
        eraseButton = view.findViewById(R.id.btn_brush_erase);
        restoreButton = view.findViewById(R.id.btn_brush_restore);
        moveButton = view.findViewById(R.id.btn_brush_move);
        undoButton = view.findViewById(R.id.btn_brush_undo);

        // The sliders are set before they listen, so showing the panel again changes nothing.
        sizeSeekBar.setProgress(size);
        hardnessSeekBar.setProgress(hardness);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                size = progress;
                // This is called on every step of a drag; onStopTrackingTouch then marks the end
                // of the drag for the host.
                brushListener.onStrokeWidthChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                brushListener.onStrokeWidthTrackingStopped();
            }
        });
        hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hardness = progress;
                // Hardness is reported to the host as the blur radius of the brush edge.
                brushListener.onBlurRadiusChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                brushListener.onBlurRadiusTrackingStopped();
            }
        });

        eraseButton.setOnClickListener(v -> {
            restore = false;
            brushListener.onEraseSelected();
            showState();
        });
        restoreButton.setOnClickListener(v -> {
            restore = true;
            brushListener.onRestoreSelected();
            showState();
        });
        moveButton.setOnClickListener(v -> {
            // Each click toggles between edit and move, and the host learns the new state before
            // the buttons are redrawn.
            editMode = !editMode;
            brushListener.onEditModeChanged(editMode);
            showState();
        });
        // This is null if setOnUndoClickListener has not run yet; that method installs the
        // listener later.
        undoButton.setOnClickListener(undoClickListener);
        // This restores restore, editMode and canUndo kept from before, so a panel shown again
        // looks as it was left.
        showState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing this makes the undo state listener and reset skip the view once it is gone.
        undoButton = null;
    }

    /**
     * Back to erasing in edit mode, the state the eraser starts in.
     */
    @Override
    public void reset() {
        restore = false;
        editMode = true;
        canUndo = false;
        // undoButton is non-null only while the view exists, and showState touches all four
        // buttons.
        if (undoButton != null) {
            showState();
        }
    }

    private void showState() {
        eraseButton.setSelected(!restore);
        restoreButton.setSelected(restore);
        moveButton.setSelected(!editMode);
        undoButton.setEnabled(canUndo);
    }
}
