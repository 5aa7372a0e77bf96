package glitch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.cutout.ui.CutoutFragment;
import beauty.picshop.neon.horns.devil.photo.editor.R;
import imaging.BitmapCropper;
import neon.horns.devil.photo.editor.messages.CutoutEditView;

/**
 * The editor's PIP tool: the photo, blurred, fills the frame's picture; the photo itself shows in
 * the frame's window, under the frame. A drag or pinch that starts in the window moves or zooms
 * the photo there, elsewhere the background. Apply hands the frame-sized picture to the listener.
 */
public class GlitchFragment extends Fragment {

    private Bitmap sourceBitmap;
    private CutoutFragment.CutoutListener listener;
    private CutoutEditView editView;

    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        if (editView != null) {
            editView.setSourceBitmap(bitmap);
        }
    }

    public void setListener(CutoutFragment.CutoutListener listener) {
        this.listener = listener;
    }

    // Back: closes the tool, reporting true as CutoutFragment.requestClose does.
    public void exitGlitch() {
        if (listener != null) {
            listener.onClose(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wfragment_pip, container, false);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.wpip_frame, options);
        Bitmap window = BitmapFactory.decodeResource(getResources(), R.drawable.wpip_mask, options);
        editView = new CutoutEditView(getContext(), sourceBitmap, sourceBitmap, frame, window);
        int[] ltrb = getResources().getIntArray(R.array.pip_window);
        editView.setCropRect(new float[]{ltrb[0], ltrb[1], ltrb[2], ltrb[3]});
        // The frame fits the screen below the header, with room for a footer's height left free.
        int header = (int) getResources().getDimension(R.dimen.header_height);
        editView.setMatrix(BitmapCropper.computeFitMatrix(frame, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels - 2 * header));
        ((FrameLayout) view.findViewById(R.id.pip_container)).addView(editView);

        view.findViewById(R.id.button_apply_action).setOnClickListener(v -> {
            if (listener != null) {
                listener.onApply(editView.getBitmap());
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
        editView.recycleBitmaps();
        editView = null;
    }
}
