/*
 * Shows a crop view with eleven mode buttons and reports the chosen crop rectangle to a
 * CropListener. The bitmap must be set with setBitmap and the listener with setCropListener before
 * onStart. On each start, onStart creates a CropImageView from that bitmap, wires every button to
 * one shared click listener, and selects mode 0. The OK and apply buttons send the view's four
 * edges to onApply; the cancel button calls onCancel.
 */
package app.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import cropview.CropImageView;

public class CropFragment extends Fragment {

    /**
     * Created in onStart. Mode clicks only arrive through listeners that are also set in onStart,
     * so this is non-null by the time they run.
     */
    CropImageView cropView;
    /**
     * Passed to the CropImageView in onStart, so it must be set before then.
     */
    Bitmap bitmap;
    /**
     * Set to true in onStart and never reset here; both applyCrop and cancelAction check it.
     */
    boolean cropEnabled = false;
    String imagePath;
    Context context;
    /**
     * Called with no null check, so it must be set before any OK, apply or cancel click, or any
     * cancelCrop call.
     */
    CropListener cropListener;
    /**
     * Index i holds the button for mode i, from 0 to 10.
     */
    Button[] buttons;

    /**
     * One instance serves every button and forwards the click to myClickHandler.
     */
    View.OnClickListener clickListener = new ButtonClickListener();

    /**
     * Unlike cancelAction, this calls onCancel whether or not cropEnabled is set.
     */
    public void cancelCrop() {
        cropListener.onCancel();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCropListener(CropListener cropListener) {
        this.cropListener = cropListener;
    }

    /**
     * Gives all eleven buttons the default text colour, then marks the chosen one with red_main;
     * buttonId must be in the range 0 to 10.
     */
    void highlightButton(int buttonId) {
        for (int i = 0; i < buttons.length; i++)
            buttons[i].setTextColor(ContextCompat.getColor(getActivity(),
                    R.color.crop_text_color));
        buttons[buttonId].setTextColor(ContextCompat.getColor(getActivity(),
                R.color.red_main));
    }

    /**
     * button1..button11 map to modes 0..10 and to the same buttons index; keep this in step with
     * the array filled in onStart.
     */
    public void myClickHandler(View view) {
        int id = view.getId();
        if (id == R.id.button1) {
            cropView.setMode(0);
            highlightButton(0);
        } else if (id == R.id.button2) {
            cropView.setMode(1);
            highlightButton(1);
        } else if (id == R.id.button3) {
            cropView.setMode(2);
            highlightButton(2);
        } else if (id == R.id.button4) {
            cropView.setMode(3);
            highlightButton(3);
        } else if (id == R.id.button5) {
            cropView.setMode(4);
            highlightButton(4);
        } else if (id == R.id.button6) {
            cropView.setMode(5);
            highlightButton(5);
        } else if (id == R.id.button7) {
            cropView.setMode(6);
            highlightButton(6);
        } else if (id == R.id.button8) {
            cropView.setMode(7);
            highlightButton(7);
        } else if (id == R.id.button9) {
            cropView.setMode(8);
            highlightButton(8);
        } else if (id == R.id.button10) {
            cropView.setMode(9);
            highlightButton(9);
        } else if (id == R.id.button11) {
            cropView.setMode(10);
            highlightButton(10);
        } else if (id == R.id.button_ok || id == R.id.button_apply_action) {
            applyCrop();
        } else if (id == R.id.button_cancel_action) {
            cancelAction();
        }
    }

    private void cancelAction() {
        if (cropEnabled)
            cropListener.onCancel();
    }

    private void applyCrop() {
        // cropEnabled only becomes true in onStart, so clicks before then report nothing.
        if (cropEnabled) {
            // The edges are passed in the order left, top, right, bottom, matching onApply.
            cropListener.onApply(cropView.getLeftPos(), cropView.getTopPos(), cropView.getRightPos(), cropView.getBottomPos());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored here because onStart builds the CropImageView from this context.
        context = getActivity();
        getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this fragment instance across configuration changes, so fields such as bitmap and
        // cropListener survive when the activity is recreated.
        setRetainInstance(true);

        View view = inflater.inflate(R.layout.wfragment_crop, container, false);
        final HorizontalScrollView scrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView);
        final LinearLayout footer = (LinearLayout) view.findViewById(R.id.ll_fragment_crop_footer);
        // After 500 ms the strip scrolls right by the measured width of the footer's first child;
        // after 1500 ms it returns to the left edge. The delay gives the layout time to be
        // measured.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(footer.getChildAt(0).getMeasuredWidth(), 0);
            }
        }, 500);
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_LEFT);
            }
        }, 1500);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        imagePath = null;
        cropEnabled = true;
        RelativeLayout cropViewContainer = (RelativeLayout) getView().findViewById(R.id.crop_view_container);
        // Screen height minus 156 pixels; for example, 1920 leaves 1764 as the crop view's height
        // limit.
        int availableHeight = getResources().getDisplayMetrics().heightPixels - 156;
        cropView = new CropImageView(context, imagePath, getResources().getDisplayMetrics().widthPixels, availableHeight, bitmap, 1);
        // Wrap-content size plus both centring rules place the crop view in the middle of its
        // container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        cropViewContainer.addView(cropView, params);

        // This order must match the id checks in myClickHandler, because highlightButton uses the
        // same index as the mode.
        buttons = new Button[11];
        buttons[0] = (Button) getView().findViewById(R.id.button1);
        buttons[1] = (Button) getView().findViewById(R.id.button2);
        buttons[2] = (Button) getView().findViewById(R.id.button3);
        buttons[3] = (Button) getView().findViewById(R.id.button4);
        buttons[4] = (Button) getView().findViewById(R.id.button5);
        buttons[5] = (Button) getView().findViewById(R.id.button6);
        buttons[6] = (Button) getView().findViewById(R.id.button7);
        buttons[7] = (Button) getView().findViewById(R.id.button8);
        buttons[8] = (Button) getView().findViewById(R.id.button9);
        buttons[9] = (Button) getView().findViewById(R.id.button10);
        buttons[10] = (Button) getView().findViewById(R.id.button11);

        for (Button button : buttons)
            button.setOnClickListener(clickListener);

        Button okButton = (Button) getView().findViewById(R.id.button_ok);
        okButton.setOnClickListener(clickListener);
        getView().findViewById(R.id.button_apply_action).setOnClickListener(clickListener);
        getView().findViewById(R.id.button_cancel_action).setOnClickListener(clickListener);

        // Each start opens in mode 0 with the first button highlighted, whatever mode was chosen
        // before.
        highlightButton(0);
        cropView.setMode(0);
    }

    public interface CropListener {
        void onCancel();

        /**
         * Receives the crop view's left, top, right and bottom positions when the user confirms
         * the crop.
         */
        void onApply(int left, int top, int right, int bottom);
    }

    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            myClickHandler(view);
        }
    }
}
