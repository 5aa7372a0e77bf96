/*
 * Shows a single slider and passes each progress value, unchanged, to the registered
 * OnBlurChangeListener as the feather radius in pixels. The listener is stored by
 * setOnBlurChangeListener and read on every slider change, so it must be set before the user can
 * move the slider.
 */
package blur;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import beauty.picshop.neon.horns.devil.photo.editor.R;

/**
 * The cut screen's feather panel: one slider for the radius, in pixels, by which the cut-out's
 * edge is softened. (The editor's blur tool is blur.BlurFragment.)
 */
public class FeatherFragment extends Fragment {

    public interface OnBlurChangeListener {
        void onBlurChanged(int radius);
    }

    private OnBlurChangeListener onBlurChangeListener;

    public void setOnBlurChangeListener(OnBlurChangeListener listener) {
        onBlurChangeListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wfragment_cut_feather, container, false);
        SeekBar seekBar = view.findViewById(R.id.seekbar_feather);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This fires for programmatic progress changes as well as drags, since fromUser is
                // not checked.
                onBlurChangeListener.onBlurChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return view;
    }
}
