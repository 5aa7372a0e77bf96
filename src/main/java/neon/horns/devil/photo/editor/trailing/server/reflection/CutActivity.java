/*
 * Lets the user cut a region out of an image, refine it with an eraser brush and a feather blur,
 * then save the result and route to the next screen. The integer "from" intent extra, held in
 * source, decides how decodeSourceImage reads the image, whether the screen starts in mask drawing
 * or straight in the eraser with a preloaded outline, and where saveBitmap sends the saved file.
 * Drawing happens in a MaskOverlayView, onImageSelected switches to the eraser, and the tabs then
 * swap between the eraser with BrushFragment and a blurred mask with FeatherFragment, handing
 * currentBitmap between them. Brush size and hardness persist in shared preferences, and the
 * static imageMatrix positions the image for the views.
 */
package neon.horns.devil.photo.editor.trailing.server.reflection;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import analytics.EventLogger;

import background.BackgroundImagePicker;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import blur.FeatherFragment;

import brush.BrushFragment;

import com.google.android.material.tabs.TabLayout;
import com.safedk.android.utils.Logger;

import eraser.EraserView;

import image.BitmapRotator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import neon.horns.devil.photo.editor.integration.home.pojo.StickerView;
import neon.horns.devil.photo.editor.messages.SaveAndShareActivity;
import neon.horns.devil.photo.editor.services.animation.template.FrameEditorActivity;

import progress.ProgressListener;

import setup.ActivitySetup;

import tool.ResettableTool;

import undo.UndoStateListener;

import util.BitmapRecycler;

public class CutActivity extends AppCompatActivity {
   BrushFragment brushFragment;
   /**
    * Holds the same object as brushFragment, seen only through its reset method, which
    * onBackPressed calls.
    */
   ResettableTool toolController;
    FeatherFragment effectFragment;
    BrushFragment.BrushListener brushListener;
    FeatherFragment.OnBlurChangeListener effectListener;
    String selectedImagePath;
    ImageButton backButton;
    ImageButton saveButton;
    TabLayout tabLayout;
    FrameLayout headerLayout;
    /**
     * The working image passed between modes; eraser edits replace it through
     * eraserChangeListener, and the save button crops it.
     */
    Bitmap currentBitmap;

    /**
     * The decoded source image; for any source other than 999 it is rescaled to the screen width,
     * and onBackPressed rebuilds the mask view from it.
     */
    private Bitmap originalBitmap;
    private neon.horns.devil.photo.editor.integration.mapping.leading.MaskOverlayView maskView;
    private EraserView eraserView;
    private EraserView restoredView;
    private ProgressListener loadingDialog;

    /**
     * Selection outline in image coordinates, filled from intent points by loadMaskPath or by
     * setMaskPath, and reused whenever a new mask view is built.
     */
    private Path maskPath;
   BackgroundImagePicker backgroundPicker;
    /**
     * Value of the "from" intent extra, read in bindViews before initImage needs it.
     */
    int source;

    /**
     * Static, so every instance and any outside reader share one matrix; onDestroy resets it to
     * identity so the next screen starts clean.
     */
    public static Matrix imageMatrix = new Matrix();

    private int imageWidth;
    private int imageHeight;
    private int screenWidth;
    private int screenHeight;
    private float scale;
    private float offsetX;
    private float offsetY;
    private double aspectRatio;

    /**
     * Static copy of the working bitmap, refreshed by initImage for source 999 and by
     * onImageSelected.
     */
    public static Bitmap cachedBitmap;

    /**
     * One-shot flags that switchMode(1) sets so the slider callbacks fired by the fragment swap
     * are swallowed instead of changing the eraser.
     */
    boolean skipStrokeEvent = false;
   boolean skipBlurEvent = false;
    boolean skipBlurUpdate = false;

    public UndoStateListener undoStateListener;

    private EraserView.OnEraserChangeListener eraserChangeListener;

    RelativeLayout container;
    ImageView previewImage;

    int boundLeft, boundTop;
    /**
     * True means back closes the screen; onImageSelected clears it so back returns to mask drawing
     * instead.
     */
    boolean finishOnBack = true;
    /**
     * Makes onLayoutReady compute the fit only once, on the first layout after a mask view exists.
     */
    private boolean needsLayout = true;

    boolean fromShop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews has to run before initImage, because decodeSourceImage and initImage branch on
        // source, which bindViews reads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wactivity_cut);
        ActivitySetup.init(this);
        bindViews();
        initImage();
        // A failed decode ends the activity here, so no later setup step ever sees a null
        // originalBitmap.
        if (originalBitmap == null) {
            Toast.makeText(this, getString(R.string.cut_image_unreadable), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setupButtons();
        createListeners();
        // setupTabs creates brushFragment, which both loadMaskPath and createEraserView use, so it
        // must come before the source 999 branch below.
        setupTabs(tabLayout);
        hideTabs();

        if (source == 999) {
            loadMaskPath();
            // No mask view exists yet at this point, so the eraser is built without a mask path
            // and only the outline in maskPath is carried.
            restoredView = createEraserView(originalBitmap);
        }

        fromShop = getIntent().getExtras().getBoolean("shop", false);
        setupMaskView(originalBitmap);

        backgroundPicker = new BackgroundImagePicker(this);
        // Called back by the picker that onActivityResult feeds; when a background is ready the
        // frame editor opens with it and this screen closes.
        backgroundPicker.setCallback(new BackgroundImagePicker.Callback() {
            @Override
            public void onBackgroundReady() {
                // 1500 dp converted to pixels for the current display density.
                int maxSize = BitmapRecycler.toPixels(CutActivity.this, TypedValue.COMPLEX_UNIT_DIP, 1500);
                Intent intent = new Intent(getApplicationContext(), FrameEditorActivity.class);
                intent.putExtra("selectedImagePath", selectedImagePath);
                intent.putExtra("background", backgroundPicker.background);
                intent.putExtra("MAX_SIZE", maxSize);
                intent.putExtra("selectedFrameRes", 0);
                intent.putExtra("selectedFrameType", 0);
                intent.putExtra("fromFrame", -2);
                BitmapRecycler.beforeOpenEditor(CutActivity.this);
                startActivitySafely(CutActivity.this, intent);
                finish();
            }

            @Override
            public void onLoadingFinished() {
                loadingDialog.dismiss();
            }

            @Override
            public void onLoadingStarted() {
                loadingDialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The mask and eraser views are released here because each holds bitmaps created for this
        // screen.
        super.onDestroy();

        if (imageMatrix != null)
            imageMatrix.reset();
        if (maskView != null)
            maskView.release();
        if (eraserView != null)
            eraserView.release();
    }

    public void replaceFragment(Fragment needFragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, needFragment).commit();
    }

    private void bindViews() {
        backButton = findViewById(R.id.btnBack);
        saveButton = findViewById(R.id.btnSave);
        container = findViewById(R.id.linear);
        previewImage = findViewById(R.id.copedImage);
        tabLayout = findViewById(R.id.tablayout_cut);
        headerLayout = findViewById(R.id.pip_header_cut);

        BitmapRecycler.styleTabLayout(tabLayout, this);

        headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(this::onLayoutReady);

        source = getIntent().getIntExtra("from", 0);
        loadingDialog = new ProgressListener(this);
    }

    /**
     * Wraps the bitmap in a StickerView with delete and zoom icons and builds an EraserView on it,
     * using the mask view's path when a mask view exists. Besides returning it, the method stores
     * the view in eraserView, connects the change and undo listeners, points the brush fragment's
     * undo button at it, and applies the saved size and hardness.
     */
    private EraserView createEraserView(Bitmap bitmap) {
        Bitmap deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.wic_delete);
        Bitmap zoomIcon = BitmapFactory.decodeResource(getResources(), R.drawable.wic_zoom);

        StickerView stickerView = new StickerView(
                this,
                bitmap,
                null,
                deleteIcon,
                zoomIcon,
                null,
                null
        );

        if (maskView != null) {
            eraserView = new EraserView(this, stickerView, maskView.getPath());
        } else {
            eraserView = new EraserView(this, stickerView);
        }

        eraserView.setOnEraserChange(eraserChangeListener);
        eraserView.setOnUndoStateListener(undoStateListener);
        // brushFragment must already exist, so this may only run after setupTabs.
        brushFragment.setOnUndoClickListener(eraserView.getOnUndoClickListener());

        eraserView.setStrokeWidth(getSetting(0));
        eraserView.setBlurRadius(getSetting(1));

        return eraserView;
    }

    /**
     * Builds a zero-alpha stroke paint with DST_IN, which scales the destination by the source
     * alpha, so drawing with it clears every pixel it covers. Stroke width is the saved size. For
     * hardness from 1 to 99 the edge is blurred with radius size * (100 - hardness) * 1.8 / 200;
     * for example size 50 and hardness 70 give 50 * 30 * 1.8 / 200 = 13.5. Hardness 0 or 100 and
     * above gives a hard edge.
     */
    private Paint createBrushPaint(int hardness) {
        int size = getSetting(0);
        Paint brush = new Paint();
        brush.setAlpha(0);
        brush.setAntiAlias(true);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeJoin(Paint.Join.ROUND);
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStrokeWidth(size);
        brush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        if (hardness < 100 && hardness > 0) {
            if (hardness <= 0) {
                brush.setMaskFilter(new BlurMaskFilter(1.8f * size / 2, BlurMaskFilter.Blur.NORMAL));
            } else {
                brush.setMaskFilter(new BlurMaskFilter(size * (100 - hardness) * 1.8f / 200, BlurMaskFilter.Blur.NORMAL));
            }
        } else {
            brush.setMaskFilter(null);
        }

        return brush;
    }

    /**
     * Clears the container and shows the starting view: the preloaded eraser with its tabs for
     * source 999, otherwise a fresh mask view over the bitmap, which also becomes currentBitmap.
     */
    private void setupMaskView(Bitmap bitmap) {
        container.removeAllViews();

        if (source == 999) {
            showView(restoredView);
            showTabs();
        } else {
            maskView = new neon.horns.devil.photo.editor.integration.mapping.leading.MaskOverlayView(this, bitmap);
            currentBitmap = bitmap;
            showView(maskView);
        }
    }


    /**
     * Decodes the image and records its size and the screen size. For sources other than 999 the
     * bitmap is rescaled to the screen width with the height kept in ratio, so 1000x800 on a
     * 1080-wide screen becomes 1080x864. Source 999 keeps its size and seeds currentBitmap and a
     * cachedBitmap copy.
     */
    private void initImage() {
        originalBitmap = decodeSourceImage();
        if (originalBitmap == null) return;

        imageWidth = originalBitmap.getWidth();
        imageHeight = originalBitmap.getHeight();
        // The ratio is taken before any rescaling, which is why width and height are read again
        // below.
        aspectRatio = (double) imageWidth / imageHeight;
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        if (source != 999) {
            Toast.makeText(this, getResources().getString(R.string.toast_draw), Toast.LENGTH_LONG).show();
            originalBitmap = Bitmap.createScaledBitmap(
                    originalBitmap,
                    screenWidth,
                    (int) (screenWidth / aspectRatio),
                    false
            );
        } else {
            currentBitmap = originalBitmap;
            cachedBitmap = Bitmap.createBitmap(currentBitmap);
        }

        imageWidth = originalBitmap.getWidth();
        imageHeight = originalBitmap.getHeight();
        //ImageMatrix
        updateMatrix();
    }

    /**
     * Decodes the input image in one of four ways depending on source and returns it rotated to
     * its orientation, or null when the -3 or -6 branch fails.
     */
    private Bitmap decodeSourceImage() {
        String path;
        Bitmap bitmap;
        int orientation;

        // For source 975 the orientation comes from the file's own EXIF data rather than from an
        // intent extra.
        if (source == 975) {
            try {
                path = getIntent().getStringExtra("path");
                orientation = BitmapRecycler.getExifOrientation(path);
                bitmap = BitmapFactory.decodeFile(path);
                if (bitmap.getWidth() < 500) {
                    bitmap = BitmapRecycler.upscale(bitmap);
                }
                // Images narrower than 500 pixels are upscaled and wider than 1500 are downscaled
                // before rotation. If decoding throws or gives no bitmap, execution falls through to
                // the plain decode at the end.
                if (bitmap.getWidth() > 1500) {
                    bitmap = BitmapRecycler.downscale(bitmap);
                }
                return BitmapRecycler.rotateToOrientation(bitmap, path, orientation);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Here the orientation comes from the "orientationImage" extra and the bitmap is decoded
        // mutable; any exception ends in null, which makes onCreate close the screen.
        if (source == -3 || source == -6) {
            path = getIntent().getStringExtra("path");
            orientation = getIntent().getExtras().getInt("orientationImage", 0);
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                bitmap = BitmapFactory.decodeFile(path, options);
                if (bitmap.getWidth() < 500) {
                    bitmap = BitmapRecycler.upscale(bitmap);
                }
                if (bitmap.getWidth() > 1500) {
                    bitmap = BitmapRecycler.downscale(bitmap);
                }
                return BitmapRecycler.rotateToOrientation(bitmap, path, orientation);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        //Saved path
        if (source == 999) {
            // Reads the fixed internal file that saveBitmap writes for source 999 and several
            // other sources.
            FileInputStream stream = null;
            try {
                stream = openFileInput("tmp191119");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            bitmap = BitmapFactory.decodeStream(stream);
            // The absolute path lets the EXIF helper read the internal file's orientation; on
            // IOException the unrotated bitmap is returned below.
            path = getFileStreamPath("tmp191119").getAbsolutePath();
            try {
                if (stream != null) stream.close();
                orientation = BitmapRecycler.getExifOrientation(path);
                return BitmapRecycler.rotateToOrientation(bitmap, path, orientation);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        //Normal
        path = getIntent().getStringExtra("path");
        orientation = getIntent().getIntExtra("orientationImage", 0);
        bitmap = BitmapFactory.decodeFile(path);
        // Only 90, 180 and 270 degree EXIF values rotate; a null result from the rotator falls
        // back to the unrotated decode.
        Bitmap rotated = BitmapRotator.rotate(bitmap, exifToDegrees(orientation));
        if (rotated == null) {
            return bitmap;
        }
        return rotated;
    }

    private void setupButtons() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (maskView != null && maskView.getPath() != null) {
                    // A mask view with a path wins over maskPath; cropToPath falls back to
                    // originalBitmap if currentBitmap is null.
                    saveBitmap(cropToPath(currentBitmap, maskView.getPath()));
                } else {
                    saveBitmap(cropToPath(currentBitmap, maskPath));
                }
                // Saving resets back to closing the screen, in case the result routing keeps this
                // activity open.
                finishOnBack = true;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void createListeners() {
        //Listeners
        brushListener = new BrushFragment.BrushListener() {
            @Override
            public void onBlurRadiusChanged(int blurRadius) {
                // After switchMode(1) sets both flags, the first call clears skipBlurEvent, the
                // second clears skipBlurUpdate, and only the third applies a radius, so two blur
                // events are swallowed.
                if (!skipBlurEvent) {
                    if (!skipBlurUpdate) {
                        eraserView.setBlurRadius(blurRadius);
                        updateBrushIcon(1, blurRadius);
                    } else {
                        skipBlurUpdate = false;
                    }
                } else {
                    skipBlurEvent = false;
                }
            }

            @Override
            public void onStrokeWidthChanged(int strokeWidth) {
                // After switchMode(1) one stroke width event is swallowed and clears the flag.
                if (!skipStrokeEvent) {
                    eraserView.setStrokeWidth(strokeWidth);
                    updateBrushIcon(0, strokeWidth);
                } else {
                    skipStrokeEvent = false;
                }
            }

            @Override
            public void onUndoStateListenerCreated(UndoStateListener undoStateListener) {
                // Stored so createEraserView can pass it to each eraser it builds later.
                CutActivity.this.undoStateListener = undoStateListener;
            }

            @Override
            public void onEditModeChanged(boolean state) {
                setEditMode(state);
            }

            @Override
            public void onStrokeWidthTrackingStopped() {
                removeFromContainer(previewImage);
            }

            @Override
            public void onBlurRadiusTrackingStopped() {
                removeFromContainer(previewImage);
            }

            @Override
            public void onEraseSelected() {
                eraserView.setRestore(false);
            }

            @Override
            public void onRestoreSelected() {
                eraserView.setRestore(true);
            }
        };

        effectListener = new FeatherFragment.OnBlurChangeListener() {
            @Override
            public void onBlurChanged(int radius) {
                // Drives the feather blur on whichever mask view is current; switchMode(1) builds
                // a new one before this fragment is shown.
                maskView.setBlurLevel(radius);
            }
        };

        eraserChangeListener = new EraserView.OnEraserChangeListener() {
            @Override
            public void onEraserChange(Bitmap bitmap) {
                // Keeps the working bitmap in step with each eraser edit, so later mode switches
                // and the save button see it.
                currentBitmap = bitmap;
            }
        };
    }

    /**
     * Creates fresh brush and feather fragments seeded with the saved size and hardness and maps
     * tab positions to switchMode.
     */
    private void setupTabs(TabLayout tabs) {
        brushFragment = BrushFragment.newInstance(getSetting(0), getSetting(1));
        brushFragment.setBrushListener(brushListener);
        toolController = brushFragment;

        effectFragment = new FeatherFragment();
        effectFragment.setOnBlurChangeListener(effectListener);

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switchMode(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Position 0 swaps the mask view for a new eraser built on currentBitmap and shows the brush
     * tools. Position 1 takes the eraser's cropped bitmap, shows it in a new mask view with
     * maskPath and blur on, and shows the feather tools.
     */
    private void switchMode(int mode) {
        switch (mode) {
            case 0:
                maskView.setStateBlur(false);
                removeFromContainer(maskView);
                createEraserView(currentBitmap);
                showView(eraserView);
                replaceFragment(brushFragment);
                break;
            case 1:
                currentBitmap = eraserView.getCropBitmap();
                maskView = new neon.horns.devil.photo.editor.integration.mapping.leading.MaskOverlayView(this, currentBitmap);
                maskView.setPath(maskPath);
                maskView.setStateBlur(true);
                removeFromContainer(eraserView);
                showView(maskView);
                replaceFragment(effectFragment);

                // The fragment swap fires slider callbacks whose values must not reach the eraser;
                // see the listener checks.
                skipBlurEvent = true;
                skipBlurUpdate = true;
                skipStrokeEvent = true;
                break;
        }
    }

    /**
     * Type 0 reads "size"; every other type reads "hardness". Both default to 50.
     */
    private int getSetting(int type) {
        SharedPreferences sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
        if (type == 0) {
            return sharedPreferences.getInt("size", 50);
        } else {
            return sharedPreferences.getInt("hardness", 50);
        }
    }

    /**
     * Same key mapping as getSetting; apply writes asynchronously.
     */
    private void saveSetting(int type, int size) {
        SharedPreferences.Editor editor = getSharedPreferences("setting", MODE_PRIVATE).edit();
        if (type == 0) {
            editor.putInt("size", size);
        } else {
            editor.putInt("hardness", size);
        }
        editor.apply();
    }

    private void showTabs() {
        tabLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.content).setVisibility(View.VISIBLE);
    }

    private void hideTabs() {
        tabLayout.setVisibility(View.GONE);
        findViewById(R.id.content).setVisibility(View.GONE);
    }

    /**
     * Adding the preview circle leaves the current image view in place so the circle overlays it;
     * any other view replaces the container's contents.
     */
    private void showView(View view) {
        if (view != previewImage) {
            container.removeAllViews();
        }
        container.addView(view);
    }

    private void removeFromContainer(View view) {
        container.removeView(view);
    }

    private void updateBrushIcon(int type, int size) {
        // Removing first keeps addView from failing, since a view that still has a parent cannot
        // be added again.
        removeFromContainer(previewImage);
        Bitmap icon;
        if (type == 0) {
            icon = createStrokeIcon(size);
        } else {
            icon = createBlurIcon(size);
        }
        previewImage.setImageBitmap(icon);
        showView(previewImage);
    }

    /**
     * Entering edit mode shows the eraser alone; leaving it shows the eraser's cropped bitmap in a
     * new mask view with maskPath and translation on.
     */
    public void setEditMode(boolean editing) {
        if (editing) {
            container.removeAllViews();
            showView(eraserView);
        } else {
            container.removeAllViews();
            currentBitmap = eraserView.getCropBitmap();
            maskView = new neon.horns.devil.photo.editor.integration.mapping.leading.MaskOverlayView(this, currentBitmap);
            maskView.setPath(maskPath);
            maskView.setTranslate(true);
            showView(maskView);
        }
    }

    /**
     * Draws a filled circle of diameter seekBarProgress on a bitmap 10 pixels larger, with a
     * minimum of 5, and saves that value as the brush size. For example 3 becomes 5, giving a
     * 15x15 bitmap with a 2.5 radius circle.
     */
    public Bitmap createStrokeIcon(int seekBarProgress) {
        if (seekBarProgress < 5) {
            seekBarProgress = 5;
        }
        Bitmap bitmap = Bitmap.createBitmap(seekBarProgress + 10, seekBarProgress + 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f, seekBarProgress / 2.0f, paint);

        saveSetting(0, seekBarProgress);

        return bitmap;
    }

    /**
     * Maps the slider value to a hardness of 50 plus half the value, drawn as a soft-edged circle
     * of the saved size. For 40: 40 / 2 = 20, hardness 70, hard ratio (100 - 70) * 0.001 = 0.03;
     * with size 50 the bitmap is 100 square, radius 50, inner circle 48.5, and 40 is saved back.
     * Values below 2 map to 4, so hardness 54 and 8 is saved.
     */
    public Bitmap createBlurIcon(int seekBarProgress) {
        int rawProgress = seekBarProgress;
        if (rawProgress / 2 < 1) {
            seekBarProgress = 4;
        } else {
            seekBarProgress = rawProgress / 2;
        }
        seekBarProgress = seekBarProgress + 50;
        float hardness = (100 - seekBarProgress) * 0.001f;
        int circleSize = getSetting(0) * 2;
        Bitmap bitmap = Bitmap.createBitmap(circleSize, circleSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);

        float radius = (float) circleSize / 2;
        float hardRadius = radius - hardness * radius;

        canvas.drawCircle(radius, radius, hardRadius, paint);
        Bitmap circleBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        Canvas circleCanvas = new Canvas(circleBitmap);
        Path path = new Path();
        path.addCircle(radius, radius, hardRadius, Path.Direction.CW);
        circleCanvas.drawBitmap(bitmap, 0, 0, null);
        // Clears the rim of the solid circle with the blurred zero-alpha stroke, leaving the soft
        // edge the brush will produce.
        circleCanvas.drawPath(path, createBrushPaint(seekBarProgress));

        saveSetting(1, (seekBarProgress - 50) * 2);

        return circleBitmap;
    }

    /**
     * Joins the "points" extra with straight segments in order, then shifts the path by the
     * negated bounds so it is relative to the cut image's top-left corner; with bounds (100, 150)
     * a point at (300, 400) becomes (200, 250). The path is left open, and an empty list gives an
     * empty path.
     */
    private void loadMaskPath() {
        boundLeft = getIntent().getExtras().getInt("boundLeft");
        boundTop = getIntent().getExtras().getInt("boundTop");

        ArrayList<Point> points = getIntent().getExtras().getParcelableArrayList("points");
        Path selectPath = new Path();

        for (int i = 0; i < points.size(); i++) {
            if (i == 0) {
                selectPath.moveTo(points.get(i).x, points.get(i).y);
            } else {
                selectPath.lineTo(points.get(i).x, points.get(i).y);
            }
        }

        Matrix matrix = new Matrix();
        matrix.postTranslate(-boundLeft, -boundTop);

        maskPath = new Path();
        maskPath.addPath(selectPath, matrix);
        replaceFragment(brushFragment);
    }

    /**
     * Crops to the bounding rectangle of the path, clipped to the bitmap, not to the path's shape.
     * A null path returns the source as is, and an empty region makes createBitmap throw on zero
     * size, which is caught so the uncropped source is returned.
     */
    private Bitmap cropToPath(Bitmap src, Path path) {
        if (src == null) {
            src = originalBitmap;
        }

        if (path == null) {
            return src;
        }

        Region region = new Region();
        region.setPath(path, new Region(0, 0, src.getWidth(), src.getHeight()));
        Rect bounds = region.getBounds();

        try {
            return Bitmap.createBitmap(src, bounds.left, bounds.top, bounds.width(), bounds.height());
        } catch (Exception ignored) {
        }

        return src;
    }

    /**
     * Writes the bitmap as a PNG off the main thread, then routes by source on the main thread.
     * Sources -5, 999, -3, -2 and -6 overwrite the fixed internal file and return an empty path;
     * the rest get a new timestamped file under the external storage directory named by the
     * directory string. A null result means the write failed.
     */
    void saveBitmap(Bitmap bitmap) {
        new AsyncTask<Bitmap, Void, String>() {
            @Override
            protected String doInBackground(Bitmap... params) {
                String filePath = "";
                FileOutputStream out = null;
                try {
                    if (source == -5 || source == 999 || source == -3 || source == -2 || source == -6) {
                        out = openFileOutput("tmp191119", MODE_PRIVATE);
                    } else {
                        filePath = Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.directory) + "/" + String.valueOf(System.currentTimeMillis()) + ".png";
                        new File(filePath).getParentFile().mkdirs();
                        out = new FileOutputStream(new File(filePath));
                    }
                    // A false return from compress marks failure, but the stream is still flushed
                    // and closed.
                    if (!params[0].compress(Bitmap.CompressFormat.PNG, 100, out)) filePath = null;
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    // Null tells onPostExecute that nothing was written.
                    filePath = null;
                    try {
                        if (out != null) out.close();
                    } catch (IOException ignored) {
                    }
                }
                return filePath;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loadingDialog.dismiss();
                if (s == null) {
                    Toast.makeText(CutActivity.this, getString(R.string.cut_save_failed), Toast.LENGTH_SHORT).show();
                    return;
                }
                selectedImagePath = s;

                // The rest of this method routes by source, and each branch
                // returns so only one destination opens.
                if (source == -2) {
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    return;
                }

                if (source == -3 || source == 975) {
                    // The target screen is told to hide its blur, effect and glitch tools, and the
                    // shop fields are copied through only when this screen was started from the
                    // shop.
                    int maxSize = BitmapRecycler.toPixels(CutActivity.this, TypedValue.COMPLEX_UNIT_DIP, 1500);
                    Intent intent = new Intent(getApplicationContext(), FrameEditorActivity.class);
                    intent.putExtra("selectedImagePath", selectedImagePath);
                    intent.putExtra("MAX_SIZE", maxSize);
                    intent.putExtra("selectedFrameRes", 0);
                    intent.putExtra("selectedFrameType", 0);
                    intent.putExtra("fromFrame", -3);
                    intent.putExtra("hideBlur", true);
                    intent.putExtra("hideEffect", true);
                    intent.putExtra("hideGlitch", true);
                    if (fromShop) {
                        intent.putExtra("shop", true);
                        intent.putExtra("typeItem", getIntent().getExtras().getString("typeItem"));
                        intent.putExtra("package", getIntent().getExtras().getString("package"));
                    } else {
                        intent.putExtra("shop", false);
                    }

                    BitmapRecycler.beforeOpenEditor(CutActivity.this);
                    startActivitySafely(CutActivity.this, intent);
                    finish();
                    return;
                }

                if (source == -6) {
                    int maxSize = BitmapRecycler.toPixels(CutActivity.this, TypedValue.COMPLEX_UNIT_DIP, 1500);
                    Intent intent = new Intent(getApplicationContext(), FrameEditorActivity.class);
                    intent.putExtra("selectedImagePath", selectedImagePath);
                    intent.putExtra("MAX_SIZE", maxSize);
                    intent.putExtra("fromFrame", -6);
                    intent.putExtra("shop", false);

                    BitmapRecycler.beforeOpenEditor(CutActivity.this);
                    startActivitySafely(CutActivity.this, intent);
                    finish();
                    return;
                }

                if (source == -4) {
                    // Source -4 goes on to pick a background image; the result comes back through
                    // onActivityResult and the picker callback set in onCreate.
                    pickImage();
                    return;
                }

                if (source == 999) {
                    Intent intent = new Intent();
                    // The caller gets the saved path under "bitmap" as the activity result.
                    intent.putExtra("bitmap", selectedImagePath);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    return;
                }
                // All other sources open the share screen with the saved file's path.
                openSaveScreen(selectedImagePath);
                finish();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is not shown once the activity is finishing.
                if (!isFinishing()) {
                    loadingDialog.show();
                }
            }
        }.execute(bitmap);
    }

    private void openSaveScreen(String imagePath) {
        Intent intent = new Intent(getApplicationContext(), SaveAndShareActivity.class);
        Bundle extras = new Bundle();
        extras.putString("KEY_CHOOSE", imagePath);
        intent.putExtras(extras);
        startActivitySafely(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 999 is the request code used by pickImage.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            backgroundPicker.handleResult(data, 999);
        }
    }

    /**
     * Once onImageSelected has cleared finishOnBack, back rebuilds the mask drawing view from
     * originalBitmap, resets the brush tool, hides the tabs and makes new fragments, rather than
     * closing the screen.
     */
    @Override
    public void onBackPressed() {
        if (finishOnBack) {
            finish();
        } else {
            updateMatrix();
            setupMaskView(originalBitmap);
            toolController.reset();
            finishOnBack = true;
            hideTabs();
            tabLayout.setVisibility(View.GONE);
            setupTabs(tabLayout);
        }
    }

    /**
     * Opens a chooser for any image content; ActivityNotFoundException is shown as a toast instead
     * of closing the screen.
     */
    public void pickImage() {
        EventLogger.logEvent(this, "Home-Frame");
        Intent pickPhoto = new Intent();
        pickPhoto.setType("image/*");
        pickPhoto.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResultSafely(this, Intent.createChooser(pickPhoto, "Select Picture"), 999);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On the first layout with a mask view, scales the image to the height left under the header
     * and centers it across the screen width, then rebuilds the matrix. offsetY centers the image
     * height in the space below the header and tabs: a 1920 screen with a 120 header, 100 tabs and
     * an 864 image gives (1920 - 120 - 100 - 864) / 2 = 418.
     */
    private void onLayoutReady() {
        if (maskView != null && needsLayout) {
            int headerHeight = headerLayout.getHeight();
            int availableHeight = screenHeight - headerHeight;

            scale = (float) availableHeight / imageHeight;

            float scaledWidth = imageWidth * scale;

            offsetX = (screenWidth - scaledWidth) / 2f;
            offsetY = (screenHeight - headerLayout.getHeight() - tabLayout.getHeight() - imageHeight) / 2f;

            updateMatrix();

            needsLayout = false;
        }
    }

    /**
     * Rebuilds imageMatrix from the stored layout values, which stay zero until onLayoutReady has
     * run. An image taller than the screen is scaled and shifted horizontally; otherwise source
     * 999 is centered on both axes with a 200-pixel vertical allowance, and other sources are
     * shifted down by offsetY.
     */
    private void updateMatrix() {
        imageMatrix.reset();

        if (imageHeight > screenHeight) {
            imageMatrix.postScale(scale, scale);
            imageMatrix.postTranslate(offsetX, 0);
        } else {
            if (source == 999) {
                imageMatrix.postTranslate((screenWidth - imageWidth) / 2f, (screenHeight - imageHeight - 200) / 2f);
            } else {
                imageMatrix.postTranslate(0, offsetY);
            }

        }
    }

    /**
     * Replaces the outline used by later mask views and by the save button's fallback crop.
     */
    public void setMaskPath(Path path) {
        maskPath = path;
    }

    public void setCurrentBitmap(Bitmap currentBitmap) {
        this.currentBitmap = currentBitmap;
    }

    /**
     * Copies the chosen bitmap into currentBitmap and cachedBitmap, shows the tabs, switches to
     * the eraser, and makes back return to mask drawing.
     */
    public void onImageSelected(Bitmap bitmap) {
        currentBitmap = Bitmap.createBitmap(bitmap);
        cachedBitmap = Bitmap.createBitmap(bitmap);

        showTabs();
        switchMode(0);
        finishOnBack = false;
    }

    /**
     * Only the three pure rotation values map to degrees; every other EXIF value, flips included,
     * gives 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Logs a debug trace and does nothing when the intent is null.
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Like startActivitySafely, but the result comes back to onActivityResult under the given
     * request code.
     */
    public static void startActivityForResultSafely(FragmentActivity fragmentActivity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        fragmentActivity.startActivityForResult(intent, requestCode);
    }
}
