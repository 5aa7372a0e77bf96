/*
 * Hosts a blur editor for one bitmap with three modes (focal, motion and radial), each with a
 * preview thumbnail, a selection mask and a panel of seek bars. onCreateView binds the views,
 * wires the slider and button listeners, builds a full-size BlurEffectView fitted to the screen,
 * posts the thumbnail rendering and then pushes default slider values into the view. Slider drags
 * are throttled by one timestamp shared across every bar, and each bar applies its final value on
 * release. The bitmap and the listener must be set through the setters before the view is created;
 * results leave through that listener or through the host activity.
 */
package app.effect.blur;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import app.cutout.ui.CutoutFragment;

import com.makeramen.roundedimageview.RoundedImageView;

import imaging.BitmapCropper;

import neon.horns.devil.photo.editor.integration.state.window.BlurEffectView;
import neon.horns.devil.photo.editor.services.animation.template.FrameEditorActivity;

public class BlurEffectFragment extends Fragment {
    /**
     * Image being edited, set by setSourceBitmap; it must be non-null before onCreateView, which
     * reads its size.
     */
    Bitmap sourceBitmap;
    RelativeLayout container;
    /**
     * Full-size renderer added to the container; the sliders and mode buttons write to it, and its
     * bitmap is what save and apply hand on.
     */
    BlurEffectView effectView;
    /**
     * Previews are the clickable mode thumbnails; the matching mask marks the selected mode, and
     * the mode handlers show only one mask at a time.
     */
    RoundedImageView focalPreview, motionPreview, radialPreview, focalMask, motionMask, radialMask;
    /**
     * Panels switch between VISIBLE and INVISIBLE, and the mode handlers test for INVISIBLE, so
     * setting GONE elsewhere would break their toggle.
     */
    LinearLayout focalOptions, motionOptions, radialOptions;
    SeekBar distanceFocalSeekBar;
    SeekBar fadeFocalSeekBar;
    SeekBar sizeFocalSeekBar;
    SeekBar hardnessFocalSeekBar;
    SeekBar motionSeekBar;
    SeekBar radialSeekBar;
    SeekBar motionFadeSeekBar;
    SeekBar fadeRadialSeekBar;
    SeekBar motionAngleSeekBar;
    ImageButton backButton;
    ImageButton saveButton;
    ImageButton applyButton;
    TextView distanceValueText;
    TextView fadeValueText;
    TextView sizeValueText;
    TextView hardnessValueText;
    TextView motionValueText;
    TextView motionAngleValueText;
    TextView motionFadeValueText;
    TextView radialValueText;
    TextView fadeRadialValueText;
    /**
     * Created in onCreateView without a looper argument, so it posts to the thread that runs
     * onCreateView.
     */
    Handler handler;
    CutoutFragment.CutoutListener listener;
    /**
     * Time of the last throttled slider update, shared by all seek bars, so a drag on one bar also
     * holds back updates from another for 250 ms.
     */
    private long lastUpdateTime = 0;

    /**
     * Fits the full-size view into the screen width and the screen height minus 156 dp; for
     * example, 1080×2340 px at density 3 takes off 468 px and fits into 1080×1872.
     */
    private void setupEffectView() {
        effectView = new BlurEffectView(getContext(),
                sourceBitmap,
                sourceBitmap.getWidth(),
                sourceBitmap.getHeight()
        );

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        float offsetY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 156f, getResources().getDisplayMetrics());
        Matrix fitMatrix = BitmapCropper.computeFitMatrix(sourceBitmap, screenWidth, (int) (screenHeight - offsetY));

        effectView.setMatrixSetup(fitMatrix);
        container.addView(effectView);
    }

    /**
     * INVISIBLE keeps the panels' layout space and is the exact state the mode handlers test for.
     */
    private void hideOptions() {
        focalOptions.setVisibility(View.INVISIBLE);
        motionOptions.setVisibility(View.INVISIBLE);
        radialOptions.setVisibility(View.INVISIBLE);
    }

    /**
     * Hands the host both the untouched source and the current render, tagged "effect"; the cast
     * throws unless the host is a FrameEditorActivity.
     */
    private void onApplyClick(View v) {
        Bitmap original = sourceBitmap;
        Bitmap blurred = effectView.getBitmap();
        ((FrameEditorActivity) getActivity()).showBlurFragment("effect", original, blurred);
    }

    private void onBackClick(View v) {
        closeEditor();
    }

    /**
     * listener is dereferenced directly, so setListener must have been called before the button
     * can be clicked.
     */
    private void onSaveClick(View v) {
        listener.onApply(effectView.getBitmap());
    }

    /**
     * Tapping the focal thumbnail toggles its panel: if hidden, the other panels close and this
     * one opens; if shown, all close. Mode 0 and the focal mask are set in both cases, so closing
     * the panel keeps focal selected.
     */
    private void onFocalModeClick(View v) {
        hideModeViews();

        if (focalOptions.getVisibility() == View.INVISIBLE) {
            hideOptions();
            focalOptions.setVisibility(View.VISIBLE);
        } else {
            hideOptions();
        }

        effectView.setModeView(0);
        focalMask.setVisibility(View.VISIBLE);
    }

    /**
     * Same toggle as the focal handler, selecting mode 2 and the radial mask.
     */
    private void onRadialModeClick(View v) {
        hideModeViews();

        if (radialOptions.getVisibility() == View.INVISIBLE) {
            hideOptions();
            radialOptions.setVisibility(View.VISIBLE);
        } else {
            hideOptions();
        }

        effectView.setModeView(2);
        radialMask.setVisibility(View.VISIBLE);
    }

    /**
     * Same toggle, selecting mode 1 and the motion mask.
     */
    private void onMotionModeClick(View v) {
        hideModeViews();

        if (motionOptions.getVisibility() == View.INVISIBLE) {
            hideOptions();
            motionOptions.setVisibility(View.VISIBLE);
        } else {
            hideOptions();
        }

        motionMask.setVisibility(View.VISIBLE);
        effectView.setModeView(1);
    }

    /**
     * Takes no arguments; the bitmap and listener arrive through setters and are held only in
     * fields, not in a Bundle.
     */
    public static BlurEffectFragment newInstance() {
        BlurEffectFragment fragment = new BlurEffectFragment();
        return fragment;
    }

    /**
     * Most sliders follow one pattern: the label tracks every change, the view gets a new value
     * only if the change came from the user and more than 250 ms have passed since the last
     * update, and release always applies the final value.
     */
    private void setupListeners() {
        applyButton.setOnClickListener(this::onApplyClick);
        backButton.setOnClickListener(this::onBackClick);
        saveButton.setOnClickListener(this::onSaveClick);
        focalPreview.setOnClickListener(this::onFocalModeClick);
        radialPreview.setOnClickListener(this::onRadialModeClick);
        motionPreview.setOnClickListener(this::onMotionModeClick);

        fadeFocalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fadeValueText.setText("" + progress);
                // Example: if the last update was at t=1000 ms, a change at 1200 ms only relabels,
                // while one at 1300 ms applies and moves the mark to 1300.
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    // Fade maps 0–100 onto 0–255, so progress 70 gives 178.5.
                    if(fromUser) effectView.setFadeFocal(mapProgressToRange(progress, 0f, 255f));
                }
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
                // Setting the mark at touch-down means the first 250 ms of a drag only update the
                // label.
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Release bypasses the throttle, so the view always ends on the bar's last value,
                // even one that was skipped while dragging.
                int finalProgress = seekBar.getProgress();
                effectView.setFadeFocal(mapProgressToRange(finalProgress, 0f, 255f));
                fadeValueText.setText("" + finalProgress);
            }
        });

        fadeRadialSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fadeRadialValueText.setText("" + progress);
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if(fromUser) effectView.setFadeFocal(mapProgressToRange(progress, 0f, 255f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int finalProgress = seekBar.getProgress();
                effectView.setFadeFocal(mapProgressToRange(finalProgress, 0f, 255f));
                fadeRadialValueText.setText("" + finalProgress);
            }
        });

        sizeFocalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeValueText.setText("" + progress);
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    // Size maps onto 1–300: progress 25 gives 299 × 0.25 + 1 = 75.75.
                    if(fromUser) effectView.setSizeFocal(mapProgressToRange(progress, 1f, 300f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int finalProgress = seekBar.getProgress();
                effectView.setSizeFocal(mapProgressToRange(finalProgress, 1f, 300f));
                sizeValueText.setText("" + finalProgress);
            }
        });

        hardnessFocalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hardnessValueText.setText("" + progress);
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    // Hardness maps onto 0–100, so the view receives the progress itself as a
                    // float.
                    if(fromUser) effectView.setHardness(mapProgressToRange(progress, 0f, 100f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int finalProgress = seekBar.getProgress();
                effectView.setHardness(mapProgressToRange(finalProgress, 0f, 100f));
                hardnessValueText.setText("" + finalProgress);
            }
        });

        distanceFocalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                distanceValueText.setText(progress + "");
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    // Distance maps onto 0–0.002; progress 25 gives 0.0005.
                    if(fromUser) effectView.setBlurFocal(mapProgressToRange(progress, 0f, 0.002f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int finalProgress = seekBar.getProgress();
                effectView.setBlurFocal(mapProgressToRange(finalProgress, 0f, 0.002f));
                distanceValueText.setText(finalProgress + "");
            }
        });

        motionFadeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                motionFadeValueText.setText("" + progress);
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    // This bar applies on any change, whether from the user or from code, once the
                    // throttle allows it.
                    effectView.setFadeFocal(mapProgressToRange(progress, 0f, 255f));
                }
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Unlike the other bars, release leaves the label as onProgressChanged last set
                // it.
                int finalProgress = seekBar.getProgress();
                effectView.setFadeFocal(mapProgressToRange(finalProgress, 0f, 255f));
            }
        });

        motionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                motionValueText.setText(progress + "");
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    // The view receives both the 0–1 value (progress 25 gives 0.25) and the raw
                    // progress.
                    if(fromUser) effectView.setMotionValue(mapProgressToUnit(progress, 0f, 1f), progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int finalProgress = seekBar.getProgress();
                effectView.setMotionValue(mapProgressToUnit(finalProgress, 0f, 1f), finalProgress);
                motionValueText.setText(finalProgress + "");
            }
        });

        radialSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                radialValueText.setText(progress + "");
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    // Radial strength maps onto 0–0.1; progress 50 gives 0.05.
                    if(fromUser) effectView.setValueBlurRadius(mapProgressToRange(progress, 0f, 0.1f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int finalProgress = seekBar.getProgress();
                effectView.setValueBlurRadius(mapProgressToRange(finalProgress, 0f, 0.1f));
                radialValueText.setText(finalProgress + "");
            }
        });

        setupMotionAngleListener();
    }

    /**
     * The angle's upper bound is half the view's current motion distance, read again on every
     * change; with a distance of 40, progress 50 maps to 10.
     */
    private void setupMotionAngleListener() {
        motionAngleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                motionAngleValueText.setText(progress + "");
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if(fromUser) effectView.setAngleMotion(mapProgressToRange(progress, 0f, effectView.getDistanceMotion() / 2f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int finalProgress = seekBar.getProgress();
                effectView.setAngleMotion(mapProgressToRange(finalProgress, 0f, effectView.getDistanceMotion() / 2f));
                motionAngleValueText.setText(finalProgress + "");
            }
        });
    }

    /**
     * Renders the three mode thumbnails from one quarter-size preview view, posted to the handler
     * so it runs after onCreateView returns. Each thumbnail takes the preview's bitmap right after
     * that mode and its mid-scale value (progress 50) are applied, before the next mode is
     * configured.
     */
    private void loadPreviews() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Integer division: a 1200×800 source gives 300×200, and any side under 4 px gives
                // 0, which createScaledBitmap rejects.
                Bitmap smallBitmap = Bitmap.createScaledBitmap(
                        sourceBitmap,
                        sourceBitmap.getWidth() / 4,
                        sourceBitmap.getHeight() / 4,
                        false
                );

                BlurEffectView previewView = new BlurEffectView(getContext(),
                        smallBitmap,
                        smallBitmap.getWidth(),
                        smallBitmap.getHeight()
                );

                // With the identity matrix the preview draws the small bitmap unscaled rather than
                // fitted to a view.
                Matrix defaultMatrix = new Matrix();
                previewView.setMatrixSetup(defaultMatrix);

                // Focal mode preview
                previewView.setModeView(0);
                previewView.setBlurFocal(mapProgressToRange(50, 0f, 0.002f));
                previewView.invalidate();
                focalPreview.setImageBitmap(previewView.getBitmap());

                // Motion mode preview
                previewView.setModeView(1);
                previewView.setMotionValue(mapProgressToUnit(50, 0f, 1f), 50);
                previewView.invalidate();
                motionPreview.setImageBitmap(previewView.getBitmap());

                // Radial mode preview
                previewView.setModeView(2);
                previewView.setValueBlurRadius(mapProgressToRange(50, 0f, 0.1f));
                previewView.invalidate();
                radialPreview.setImageBitmap(previewView.getBitmap());
            }
        });

        // Runs at once, before the posted rendering, marking focal as the mode selected at start.
        hideModeViews();
        focalMask.setVisibility(View.VISIBLE);
    }

    private void hideModeViews() {
        focalMask.setVisibility(View.INVISIBLE);
        radialMask.setVisibility(View.INVISIBLE);
        motionMask.setVisibility(View.INVISIBLE);
    }

    /**
     * Puts bars, labels and the effect view at their starting values. setProgress from code
     * reports fromUser false, so most listeners only relabel, and each value reaches the view
     * through the direct setter call beside it; motion fade and radial fade get no such call here.
     */
    private void resetDefaults() {
        motionSeekBar.setProgress(25);
        effectView.setMotionValue(mapProgressToUnit(25, 0f, 1f), 25);
        motionValueText.setText("25");

        motionFadeSeekBar.setProgress(70);
        motionFadeValueText.setText("70");

        motionAngleSeekBar.setProgress(0);
        // Progress 0 maps to 0 whatever the motion distance is.
        effectView.setAngleMotion(mapProgressToRange(0, 0f, effectView.getDistanceMotion() / 2f));
        motionAngleValueText.setText("0");

        radialSeekBar.setProgress(50);
        effectView.setValueBlurRadius(mapProgressToRange(50, 0f, 0.1f));
        radialValueText.setText("50");

        fadeRadialSeekBar.setProgress(70);
        fadeRadialValueText.setText("70");

        distanceFocalSeekBar.setProgress(25);
        effectView.setBlurFocal(mapProgressToRange(25, 0f, 0.002f));
        distanceValueText.setText("25");

        fadeFocalSeekBar.setProgress(70);
        effectView.setFadeFocal(mapProgressToRange(70, 0f, 255f));
        fadeValueText.setText("70");

        sizeFocalSeekBar.setProgress(25);
        effectView.setSizeFocal(mapProgressToRange(25, 1f, 300f));
        sizeValueText.setText("25");

        hardnessFocalSeekBar.setProgress(25);
        effectView.setHardness(mapProgressToRange(25, 0f, 100f));
        hardnessValueText.setText("25");
    }

    /**
     * Reports close with true to the listener, which must already be set.
     */
    public void closeEditor() {
        listener.onClose(true);
    }

    /**
     * Stores an unfiltered bitmap scaled to the source's own size as the image to edit; this must
     * be called before the view is created.
     */
    public void setSourceBitmap(Bitmap source) {
        sourceBitmap = Bitmap.createScaledBitmap(
                source,
                source.getWidth(),
                source.getHeight(),
                false
        );
    }

    public void setListener(CutoutFragment.CutoutListener listener) {
        this.listener = listener;
    }

    /**
     * Expects a non-null container, whose context inflates the layout.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.weffect_fragment, container, false);

        this.container = view.findViewById(R.id.layout);
        distanceFocalSeekBar = view.findViewById(R.id.DistanceFocal);
        fadeFocalSeekBar = view.findViewById(R.id.fadeFocal);
        sizeFocalSeekBar = view.findViewById(R.id.sizeFocal);
        hardnessFocalSeekBar = view.findViewById(R.id.hardnessFocal);
        motionSeekBar = view.findViewById(R.id.seekBarMotion);
        motionFadeSeekBar = view.findViewById(R.id.seekBarMotionFade);
        motionAngleSeekBar = view.findViewById(R.id.seekBarMotionAngle);
        radialSeekBar = view.findViewById(R.id.seekBarRadial);
        fadeRadialSeekBar = view.findViewById(R.id.fadeRadial);

        focalPreview = view.findViewById(R.id.imvFocal);
        motionPreview = view.findViewById(R.id.imvMotion);
        radialPreview = view.findViewById(R.id.imvRadius);
        focalMask = view.findViewById(R.id.maskFocal);
        motionMask = view.findViewById(R.id.maskMotion);
        radialMask = view.findViewById(R.id.maskRadial);

        focalOptions = view.findViewById(R.id.optionFocal);
        motionOptions = view.findViewById(R.id.optionMotion);
        radialOptions = view.findViewById(R.id.optionRadial);

        distanceValueText = view.findViewById(R.id.textValueDistanceFocal);
        sizeValueText = view.findViewById(R.id.textValuesizeFocal);
        hardnessValueText = view.findViewById(R.id.textValuehardnessFocal);
        fadeValueText = view.findViewById(R.id.textValueFade);
        motionValueText = view.findViewById(R.id.textValueseekBarMotion);
        motionAngleValueText = view.findViewById(R.id.textValueseekBarMotionAngle);
        motionFadeValueText = view.findViewById(R.id.textValueseekBarMotionFade);
        radialValueText = view.findViewById(R.id.textValueseekBarRadial);
        fadeRadialValueText = view.findViewById(R.id.textValuefadeRadial);

        backButton = view.findViewById(R.id.btnBack);
        saveButton = view.findViewById(R.id.btnSave);
        // The apply button is the view with id btnEraser.
        applyButton = view.findViewById(R.id.btnEraser);

        handler = new Handler();

        // setupEffectView must run before resetDefaults, which calls the view's setters and fires
        // these listeners through setProgress; wiring the listeners first means those setProgress
        // calls also relabel.
        setupListeners();
        setupEffectView();
        loadPreviews();
        resetDefaults();

        return view;
    }


    // Maps a 0-100 progress value linearly onto [min, max].
    public float mapProgressToRange(int progress, float min, float max) {
        float range = max - min;
        return range * progress / 100f + min;
    }

    /**
     * Same linear formula as mapProgressToRange; over [0, 1], progress 25 gives 0.25.
     */
    public float mapProgressToUnit(int progress, float min, float max) {
        float range = max - min;
        return range * progress / 100.0f + min;
    }
}
