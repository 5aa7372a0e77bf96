package overlay;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.cutout.ui.CutoutFragment;
import beauty.picshop.neon.horns.devil.photo.editor.R;

/**
 * The editor's glitch tool: the photo's red channel is moved left and its blue channel right by
 * the slider's number of photo pixels (green stays), so edges split into cyan and yellow
 * fringes. Apply hands the glitched photo to the listener.
 */
public class OverlayFragment extends Fragment {

    private Bitmap sourceBitmap;
    private CutoutFragment.CutoutListener listener;
    private ImageView imageView;
    private Bitmap glitchBitmap;

    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        if (imageView != null) {
            showGlitch(((SeekBar) getView().findViewById(R.id.glitch_shift)).getProgress());
        }
    }

    public void setListener(CutoutFragment.CutoutListener listener) {
        this.listener = listener;
    }

    // Back: closes the tool, reporting true as CutoutFragment.requestClose does.
    public void exitOverlay() {
        if (listener != null) {
            listener.onClose(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wfragment_glitch, container, false);
        imageView = view.findViewById(R.id.glitch_image);
        SeekBar shiftBar = view.findViewById(R.id.glitch_shift);
        showGlitch(shiftBar.getProgress());
        shiftBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showGlitch(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        view.findViewById(R.id.button_apply_action).setOnClickListener(v -> {
            if (listener != null) {
                listener.onApply(glitchBitmap);
            }
        });
        view.findViewById(R.id.button_cancel_action).setOnClickListener(v -> {
            if (listener != null) {
                listener.onClose(false);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        imageView = null;
    }

    private void showGlitch(int shift) {
        glitchBitmap = glitch(sourceBitmap, shift);
        imageView.setImageBitmap(glitchBitmap);
    }

    // Each pixel takes red from shift pixels to its right and blue from shift pixels to its left.
    static Bitmap glitch(Bitmap source, int shift) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        source.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int red = in[y * w + Math.min(w - 1, x + shift)];
                int blue = in[y * w + Math.max(0, x - shift)];
                out[y * w + x] = in[y * w + x] & 0xff00ff00 | red & 0x00ff0000 | blue & 0x000000ff;
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }
}
