/*
 * Hosts a cutout editor screen. The caller hands it a bitmap and a listener, then onCreateView
 * scales the bitmap to fit between the header and footer, centres a CutoutView on it and wires the
 * buttons and seek bar. The seek bar sets the view's image count. The eraser button saves the
 * view's cropped bitmap to a private file and opens CutActivity, and onActivityResult reloads that
 * file into the view. Apply and cancel report back through CutoutListener, with either the result
 * bitmap or a close. setBitmap must run before the view is created, because onCreateView reads the
 * bitmap field.
 */
package app.cutout.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.safedk.android.utils.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import beauty.picshop.neon.horns.devil.photo.editor.R;
import app.bitmaps.BitmapUtils;
import cutoutview.CutoutView;
import neon.horns.devil.photo.editor.trailing.server.reflection.CutActivity;

public class CutoutFragment extends Fragment implements View.OnClickListener, CutoutView.CutoutCallback {
    private FragmentActivity hostActivity;
    private View rootView;
    private CutoutView cutoutView;

    LinearLayout.LayoutParams cutoutParams;
    LinearLayout cutoutContainer;

    private ImageButton applyButton;
    private LinearLayout footer;
    private TextView countText;

    /**
     * Receives apply and close events; onDetach clears it, so every call site checks for null
     * first.
     */
    private CutoutListener listener;
    private AppCompatSeekBar seekBar;
    /**
     * Image set by setBitmap; onCreateView replaces it with the fitted copy that the CutoutView is
     * built from.
     */
    private Bitmap bitmap;
    /**
     * Reports a close with cancelled set to true, unlike the cancel and empty-apply paths in
     * onClick, which pass false.
     */
    public void requestClose() {
        if (listener != null) {
            listener.onClose(true);
        }
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 0 and 1 both give a count of 1, so the view never receives an image count
            // below 1.
            if(progress<=1){
                countText.setText(String.valueOf(1));
                cutoutView.setImageCount(1);
            }else {
                countText.setText(String.valueOf(progress));
                cutoutView.setImageCount(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public CutoutFragment() { }

    /**
     * The arguments bundle stays empty; the bitmap and listener arrive through setBitmap and
     * setListener instead.
     */
    public static CutoutFragment newInstance(){
        CutoutFragment fragment = new CutoutFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public interface CutoutListener {
        void onApply(Bitmap bitmap);
        void onClose(boolean cancelled);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping these references makes later callbacks find null and do nothing.
        listener = null;
        cutoutView = null;
        rootView = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        hostActivity=getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this fragment instance, and with it the bitmap and listener fields, across
        // configuration changes.
        setRetainInstance(true);

        rootView = inflater.inflate(R.layout.wfragment_motion, container, false);
        applyButton = rootView.findViewById(R.id.button_apply_action);
        rootView.findViewById(R.id.button_cancel_action).setOnClickListener(this);
        rootView.findViewById(R.id.btnReset).setOnClickListener(this);
        rootView.findViewById(R.id.btnEraser).setOnClickListener(this);
        cutoutContainer =  rootView.findViewById(R.id.linear);
        FrameLayout headerTab =rootView.findViewById(R.id.apply_header);
        footer = rootView.findViewById(R.id.footer);
        LinearLayout supportFooter = rootView.findViewById(R.id.supportFooter);
        seekBar = rootView.findViewById(R.id.seekBar);
        countText = rootView.findViewById(R.id.tvCount);
        seekBar.setOnSeekBarChangeListener(seekBarListener);




        applyButton.setOnClickListener(this);

        Toast.makeText(hostActivity, getResources().getString(R.string.toast_draw), Toast.LENGTH_LONG).show();
        int width = hostActivity.getWindowManager().getDefaultDisplay().getWidth();
        int height = hostActivity.getWindowManager().getDefaultDisplay().getHeight();

        int headerHeight = (int) getResources().getDimension(R.dimen.header_height);

        // space taken by the header and the footer
        int barsHeight = headerHeight * 2;
        // The bitmap is fitted into the full width and the height left after both bars; a 1080 by
        // 1920 screen with a 150 px header leaves 1080 by 1620.
        bitmap = BitmapUtils.scaleToFit(bitmap, width, height - barsHeight);

        // Centres the fitted bitmap in that area: with a 1080 by 1620 area and a 1080 by 810
        // bitmap, top is (1620 - 810) / 2 = 405 and left is 0.
        int top = (height - barsHeight - bitmap.getHeight()) / 2;
        int left = (width - bitmap.getWidth()) / 2;

        cutoutView = new CutoutView(getContext(), bitmap, this);
        cutoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The header height is added so the view starts below the header; with the same value as
        // the bottom margin the example gives 555 + 810 + 555 = 1920, the full screen height.
        cutoutParams.setMargins(left, top + headerHeight, left, top + headerHeight);
        cutoutContainer.addView(cutoutView, cutoutParams);
        // Keeps the header above its sibling views in its parent's drawing order.
        headerTab.bringToFront();
        // The footer stays hidden until CutoutView calls showEraserControls.
        footer.setVisibility(View.INVISIBLE);

        // Starts at a count of 5; setProgress reaches seekBarListener when it changes the value,
        // and the text is also set directly.
        seekBar.setProgress(5);
        countText.setText("5");



        return rootView;
    }

    /**
     * Must be called before onCreateView, which scales this bitmap and builds the view from it.
     */
    public void setBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
    }

    public void setListener(CutoutListener listener){
        this.listener = listener;
    }

    @Override
    public void showEraserControls() {
        rootView.findViewById(R.id.btnEraser).setVisibility(View.VISIBLE);
        footer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Local copy, so every branch uses the same reference even though onDetach can clear the
        // field.
        CutoutView cutoutView = this.cutoutView;
        switch (v.getId()){
            case R.id.btnEraser:
                if (cutoutView != null) {
                    Bitmap croppedBitmap = cutoutView.getCroppedBitmap();
                    ArrayList<Point> list = (ArrayList<Point>) cutoutView.getPointsList();
                    try {
                        // The cropped bitmap is handed over through this private file rather than
                        // the intent, and onActivityResult reads the same name back.
                        FileOutputStream fos = hostActivity.openFileOutput("tmp191119", Context.MODE_PRIVATE);
                        boolean written = croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                        // Without the file the eraser has nothing to edit, so it is not opened.
                        if (!written) {
                            break;
                        }
                    } catch (Exception e) {
                        break;
                    }

                    // The point lists and bound offsets go with the intent; the request code must
                    // match the one checked in onActivityResult.
                    Intent intent = new Intent(hostActivity, CutActivity.class);
                    intent.putParcelableArrayListExtra("crop_path", list);
                    intent.putExtra("from", 999);
                    intent.putParcelableArrayListExtra("points", cutoutView.getListPoint());
                    intent.putExtra("boundLeft", cutoutView.getBoundLeft());
                    intent.putExtra("boundTop", cutoutView.getBoundTop());
                    startActivityForResultLogged(this, intent, 2312);
                }
                break;
            case R.id.btnReset:
                if (cutoutView != null) {
                    // Resetting also hides the footer again until showEraserControls is called
                    // once more.
                    cutoutView.reset();
                    rootView.findViewById(R.id.footer).setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.button_apply_action:
                if (cutoutView == null) {
                    return;
                }
                // With no selection, apply behaves like cancel and closes with cancelled false.
                if (cutoutView.hasSelection()) {
                    Bitmap result = cutoutView.createResultBitmap();
                    if (listener != null) {
                        listener.onApply(result);
                    }
                } else {
                    if (listener != null) {
                        listener.onClose(false);
                    }
                }
                break;
            case R.id.button_cancel_action:
                if (listener != null) {
                    listener.onClose(false);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the eraser request is handled; any other result leaves the
        // view unchanged.
        if (requestCode == 2312 && resultCode == Activity.RESULT_OK && data != null) {
            if (cutoutView != null) {
                // Reloads the bitmap from the file the eraser button wrote; a read failure is
                // printed and the view keeps its current cropped bitmap.
                try (FileInputStream in = hostActivity.openFileInput("tmp191119")) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    cutoutView.setCroppedBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Logs a fixed message, then starts the activity through the given fragment so the result
     * returns to that fragment's onActivityResult; a null intent is dropped.
     */
    public static void startActivityForResultLogged(Fragment fragment, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        fragment.startActivityForResult(intent, requestCode);
    }
}
