package neon.horns.devil.photo.editor.services.animation.template;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.photo.frame.ads.AdManager;
import com.photo.frame.collageFunction.textsticker.BaseData;
import com.photo.frame.collageFunction.textsticker.MyMatrix;

import adapters.BrushAdapter;
import analytics.EventLogger;
import beauty.picshop.neon.horns.devil.photo.editor.R;
import blur.BlurFragment;
import callbacks.EditorCallback;
import colors.ColorAdapter;
import app.cutout.ui.CutoutFragment;
import dialogs.DialogHelper;
import app.effect.blur.BlurEffectFragment;
import glitch.GlitchFragment;
import history.ActionHistory;
import items.BrushItem;
import palette.ColorPalette;
import paths.UriPathResolver;
import shop.ShopFragment;
import startup.SdkInitializer;
import storage.BitmapRecycler;
import transform.BitmapCropper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import neon.horns.devil.photo.editor.integration.home.pojo.StickerView;
import neon.horns.devil.photo.editor.messages.CircleSizePaint;
import neon.horns.devil.photo.editor.messages.DeletableDecorateView;
import neon.horns.devil.photo.editor.messages.BorderColorFragment;
import neon.horns.devil.photo.editor.messages.FilterEffectsFragment;
import neon.horns.devil.photo.editor.messages.OverlayEditorFragment;

@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements EditorCallback {

	private int selectedIndex;
	ViewFlipper viewFlipper;
	private Animation animationOut;
	private Animation animationIn;
	private Animation animationLeft;
	private Animation animationRight;
	int padding = 4;
	int mode = 3;
	FragmentActivity activity = this;

	Button[] toolButtons;
	private HorizontalScrollView footerScroll;
	private View footerView;

	public Bitmap sourceBitmap;
	Bitmap alternateBitmap;

	BlurEraserView frameView;
	private ImageView backFrameView, backFrameOverlayView;
	RelativeLayout overlayLayout;
	ImageButton actionButton;
	FrameLayout stickerContainer2, overlayContainer;
	private ActionHistory brushFragment;
	LinearLayout eraserLayout, optionsLayout;
	BorderColorFragment borderFragment;

	private FilterEffectsFragment blendFragment;
	private OverlayEditorFragment effectPanel;
	private BlurEffectFragment adjustmentFragment;
	private CutoutFragment blurEraserFragment;
    private GlitchFragment filterHelper;
	private BlurFragment blurFragment;

	private String logTag = "Editor";

	int cropMode = 2;

	Matrix baseMatrix = new Matrix();
	int rotationDegrees = -1;

	private BrushAdapter frameAdapter;

	private ShopFragment frameDataHelper;
	private StickerView activeSticker;
	private CircleSizePaint circleSizePaint;
	private SeekBar sizeSeekBar;
	private LinearLayoutManager layoutManager;
	private ColorAdapter colorAdapter;
	private LinearLayoutManager colorLayoutManager;
	private StickerView selectedSticker;
	private GPUImage gpuImage;
	GPUImage blurGpuImage;
	boolean needsGpuInit = true;
	private List<String> frameNameList = new ArrayList<>();

	private List<BrushItem> frameItems2 = new ArrayList<>();
	private TextView titleText;
	private List<BrushItem> packFrameItems = new ArrayList<>();
	private List<BrushItem> packOverlayItems = new ArrayList<>();

	private static final int[] frameResIds;
	private static final int[] colorValues;
	private List<BrushItem> overlayFrames = new ArrayList<>();
	private boolean hideFrame;
	private View backgroundButton;
    
    private boolean isLoadingPack = false;
	private int pendingIndex = -1;
	private boolean blurEnabled;
	private String[] assetNames;
    private boolean hasFrameOverlay;
	private boolean hasBlur;
	private boolean cropVisible;
	private float blurAlpha = 0.4F;

	private void showOverlayFragment() {
		FrameLayout fragmentContainer = findViewById(R.id.blur_fragment_container);
		fragmentContainer.bringToFront();

		// Get or create the fragment
		effectPanel = (OverlayEditorFragment) t().d("overlayFragment");
		if (effectPanel == null) {
			effectPanel = new OverlayEditorFragment();
			effectPanel.setBaseBitmap(sourceBitmap);
			effectPanel.setFrameEditing(blurEnabled);

			// Both results close the panel. Apply hands the bitmap over first. The listener,
			// bitmap and frame flag are set only when the fragment is newly created.
			effectPanel.setResultListener(new BlurFragment.ResultListener() {
				@Override
				public void onApply(Bitmap resultBitmap) {
					applyOverlayBitmap(resultBitmap);
					t().a().o(effectPanel).g();
				}

				@Override
				public void onFinish(boolean hasChanges) {
					t().a().o(effectPanel).g();
				}
			});
		}

		t().a()
				.q(R.id.blur_fragment_container, effectPanel, "overlayFragment")
				.g();
	}

	/**
	 * Returns 0 when the uri is null or the orientation cannot be read.
	 */
	private int readImageOrientation(Uri uri) {
		if (uri != null) {
			String path = UriPathResolver.resolve(this, uri);
			int orientation;
			try {
				orientation = BitmapRecycler.readOrientation(path);
				return orientation;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	private void showEffectFragment() {
		FrameLayout fl = findViewById(R.id.motion_fragment_container);//bring it to the top
		fl.bringToFront();

		adjustmentFragment = (BlurEffectFragment)t().d("effect_fragment");
		if (adjustmentFragment == null){
			adjustmentFragment = BlurEffectFragment.newInstance();
			adjustmentFragment.setListener(blurCallback);

			// The edited bitmap is used only while it exists, is not recycled and cropMode is 0 or
			// 2. Otherwise the fragment gets the source bitmap. cropMode starts at 2.
			if (alternateBitmap != null && !alternateBitmap.isRecycled()
					&& (cropMode == 0 || cropMode==2))
				adjustmentFragment.setSourceBitmap(alternateBitmap);
			else
				adjustmentFragment.setSourceBitmap(sourceBitmap);

			//pass any parameters to be applied when fragment starts
			Bundle extras = getIntent().getExtras();
			adjustmentFragment.B1(extras);

			t().a().c(R.id.motion_fragment_container, adjustmentFragment, "effect_fragment").h();
		} else {
			// A fragment found by its tag is reused, but it still gets the current listener and
			// bitmap here, because these may have changed since it was created.
			adjustmentFragment.setListener(blurCallback);

			if (alternateBitmap != null && !alternateBitmap.isRecycled()
					&& (cropMode == 0 || cropMode==2))
				adjustmentFragment.setSourceBitmap(alternateBitmap);
			else
				adjustmentFragment.setSourceBitmap(sourceBitmap);
		}

	}

	private boolean hasStickers(){
		for (int i =0; i < stickerContainer2.getChildCount(); i++) {
			if (stickerContainer2.getChildAt(i) instanceof neon.horns.devil.photo.editor.integration.home.pojo.StickerView) {
				return true;
			}
		}
		return false;
	}

	private void addFrameSticker(String path) {
		if (frameDataHelper != null) {
			// Asset paths are not in the shop list, so only non-asset paths move the selection.
			if (!BitmapRecycler.isAssetPath(path)) {
				int index = frameDataHelper.indexOfItem(path);
				frameDataHelper.clearSelection();
				frameDataHelper.selectIndex(index);
			}
		}
        showPanel(3);
        selectedIndex = R.id.button_pip_sticker;
        EventLogger.logEvent(this, "Frame-Sticker");
	}

	private void showBlendFragment() {
		// The fragment is created once, and later calls do not pass a newer source bitmap. Preview
		// and final results both replace the edited bitmap. postInvalidate is used because it
		// works from any thread.
		if (blendFragment == null) {

			blendFragment = FilterEffectsFragment.newInstance();
            blendFragment.setSourceBitmap(sourceBitmap);
            blendFragment.setForceApply(true);
			blendFragment.bindActivity(this);
			blendFragment.setPreviewListener(new FilterEffectsFragment.OnBitmapChangedListener() {
				@Override
				public void onRenderDone(Bitmap bitmap){
					alternateBitmap = bitmap;
                    frameView.postInvalidate();
				}
				@Override
				public void onPreviewUpdate(Bitmap bitmap){
					alternateBitmap = bitmap;
					frameView.postInvalidate();
				}
			});
		}
	}

	private void refreshStickers(){
		for (int i =0; i < stickerContainer2.getChildCount(); i++) {
			View child = stickerContainer2.getChildAt(i);
			if (child instanceof StickerView)
				((StickerView)child).release();
		}
	}

    private void saveFrame(boolean applyEraser) {
		prepareSave();

        // The eraser render runs asynchronously, so the default toolbar is shown before the
        // rendered bitmap arrives.
        if (applyEraser) {
            new BlurEraserTask().execute();
        }
        showDefaultToolbar();
    }
    
    private void toggleCropOverlay() {
		// cropVisible is assigned inside the condition and keeps its old value when there is no
		// crop view. finish() is called only while the view is not done.
		if (brushFragment != null && (cropVisible = !brushFragment.isDone())) {
			brushFragment.finish();
		}
    }
    
    private void showMotionFragment(){
		FrameLayout fl = findViewById(R.id.motion_fragment_container);//bring it to the top
		fl.bringToFront();
		blurEraserFragment = (CutoutFragment)t().d("motion_fragment");
		if (blurEraserFragment == null){
			blurEraserFragment = CutoutFragment.newInstance();
			blurEraserFragment.setListener(blurEraserCallback);

			if (alternateBitmap != null && !alternateBitmap.isRecycled()
					&& (cropMode == 0 || cropMode==2))
				blurEraserFragment.setBitmap(alternateBitmap);
			else
				blurEraserFragment.setBitmap(sourceBitmap);
			//pass any parameters to be applied when fragment starts
			Bundle extras = getIntent().getExtras();
			blurEraserFragment.B1(extras);
			t().a().c(R.id.motion_fragment_container, blurEraserFragment, "motion_fragment").h();
		} else {
			blurEraserFragment.setListener(blurEraserCallback);
			if (alternateBitmap != null && !alternateBitmap.isRecycled()
					&& (cropMode == 0 || cropMode==2))
				blurEraserFragment.setBitmap(alternateBitmap);
			else
				blurEraserFragment.setBitmap(sourceBitmap);
		}
    }

    private void hideToolPanels() {
        View footer = footerScroll;
        footer.animate().translationY(footer.getHeight()).setDuration(200).start();
        // The flipper moves by the footer's height rather than its own, so both slide down
        // together over 200 ms.
        viewFlipper.animate().translationY(footer.getHeight()).setDuration(200).start();
    }

    /**
     * Matching children are collected first and removed in a second pass. Removing inside the
     * index loop would shift the later children down and skip the one after each removal.
     */
    private void removeStickers() {
        int childCount=stickerContainer2.getChildCount();
        List<View> removed=new ArrayList<View>();
        for (int i=0;i<childCount;i++) {
            View v = stickerContainer2.getChildAt(i);
            if(v instanceof StickerView){
                removed.add(v);
            }
        }
        for (int i=0;i<removed.size();i++) {
            View child = removed.get(i);
            stickerContainer2.removeView(child);
        }
    }

	/**
	 * Kind 3 marks a bitmap sticker. When applySticker is set, the new sticker is committed and
	 * deselected at once.
	 */
	private void addBitmapSticker(Bitmap bitmap,boolean applySticker) {
		BrushItem item = new BrushItem();
		item.setBitmap(bitmap);
		item.setKind(3);

		addSticker(item, 0);
		if (applySticker) {
			activeSticker.applyChanges();
			clearStickerSelection();
        }
        if (hasBlur)
            refreshBlurState();
    }

	private void setupViews(){
        SdkInitializer.initialize();
		backgroundButton = findViewById(R.id.btnAddBackground);
		backgroundButton.setOnClickListener(v -> onAddBackgroundClick(v));

        backFrameView = findViewById(R.id.back_frame);
        backFrameView.setOnClickListener(v -> onBackFrameClick(v));

		frameItems2 = loadBackgroundItems();
		// With exactly one background group, its pack is loaded straight away and the back button
		// is hidden. Otherwise the group list is shown.
		if (frameItems2.size() == 1) {
            isLoadingPack = true;
            backFrameView.setVisibility(View.GONE);
            packFrameItems = loadFrameItems(frameNameList.get(0), frameItems2.get(0).getGroupId());
            setupPatternList(packFrameItems, false);
		} else {
			setupPatternList(frameItems2, true);
		}
    }
    
    private void applyCurrentFrame(){
        // -1 means the source bitmap itself. Values of 0 or more index the adapter. Items whose
        // resourceId is -1 leave the current crop view in place.
        if (rotationDegrees== -1 ){
            addCropView(sourceBitmap);
        }
		else if (frameAdapter != null && rotationDegrees >= 0) {
			BrushItem item =  frameAdapter.getItem(rotationDegrees);
			if (item.resourceId != -1){
				addCropView(BitmapFactory.decodeResource(getResources(), item.resourceId));
			}
        }
    }

	private void setupColorSelector() {
		blurGpuImage = new GPUImage(this);
		gpuImage = new GPUImage(this);

		// GPU setup runs on a background thread. The flag is cleared only when a source bitmap
		// existed, so a later call retries.
		if (needsGpuInit) {
			new Thread() {
				@Override
				public void run() {
					if (sourceBitmap != null) {
						gpuImage.f(sourceBitmap);
						needsGpuInit = false;
					}
				}
			}.start();
		}

		RecyclerView frameItemRcv = (RecyclerView) findViewById(R.id.rcv_frame_hair_color);
		colorAdapter = new ColorAdapter(this, frameItemRcv, ColorPalette.values);
		colorAdapter.setColorListener(new ColorAdapter.ColorSelectListener() {
			@Override
			public void onColorPreview(int index) {
				selectedSticker.setColorBitmap(buildColorBitmap(selectedSticker.stickerBitmap, index));
			}

			@Override
			public void onColorSelected(int index, int size) {
				selectedSticker.setColorStickerIndex(index);
				// index is 1-based here: index 1 picks ColorPalette.values[0], and index 0 would
				// fall outside the array.
				int alphaColor = ColorPalette.values[index-1];
				selectedSticker.setColorBitmap(buildColorBitmap(selectedSticker.stickerBitmap, alphaColor));
			}
		});

		frameItemRcv.setClipToPadding(false);
		frameItemRcv.setClipChildren(false);
		frameItemRcv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
		frameItemRcv.setAdapter(colorAdapter);
	}

	private void addCropView(Bitmap bitmap){
		// The done state of the old crop view carries over to its replacement. The old view is
		// removed before the new one is added, so only one is ever in the container.
		boolean isDone = brushFragment == null ? false : brushFragment.isDone();
		overlayContainer.removeView(brushFragment);
		brushFragment = null;
		brushFragment = new ActionHistory(activity, bitmap, frameView.offsetX, frameView.offsetY, frameView.initialScale
                , isDone, () -> onBrushHistoryChanged());
		overlayContainer.addView(brushFragment);
        brushFragment.invalidate();
    }
    
    private void setFlipperAnimations(Animation in, Animation out){
		viewFlipper.setInAnimation(in);
		viewFlipper.setOutAnimation(out);
    }
    
    private void initViews(){
    	frameView = new BlurEraserView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        overlayLayout.addView(frameView, lp);

        viewFlipper = (ViewFlipper)findViewById(R.id.pip_view_flipper);
		animationIn = AnimationUtils.loadAnimation(this, R.anim.wslide_top_bottom_for_start);
		animationOut = AnimationUtils.loadAnimation(this, R.anim.wslide_top_bottom_for_exit);
		animationLeft = AnimationUtils.loadAnimation(this, R.anim.wslide_bottom_top_for_start);
		animationRight = AnimationUtils.loadAnimation(this, R.anim.wslide_bottom_top_for_exit);

    }
    
    private void fitStickerToScreen(StickerView sticker){
    	fitStickerMatrix(sticker,blurAlpha);
    }
    
	private void setupBackFrame(){
		backFrameOverlayView = (ImageView) findViewById(R.id.back_frame1);
		Button frameOverlayButton = (Button) findViewById(R.id.button_frame_overlay);
        // With frames hidden, no frame folders are loaded at all.
        if (hideFrame) {
			frameOverlayButton.setVisibility(View.GONE);
			return;
        }
		boolean hasFrameFolders = false;

		overlayFrames = loadFrameFolders();
		File folder = BitmapRecycler.getDirectory(this, "/f/", "");
		if (folder != null) {
			File[] allFiles = folder.listFiles();
			if (allFiles != null && allFiles.length > 0) {
				hasFrameFolders = true;
			}
		}
		// The overlay button appears when there are asset frame groups or at least one file in the
		// "/f/" directory. The blender button is hidden either way.
		hasFrameOverlay = overlayFrames.size() > 0 || hasFrameFolders;
		if (hasFrameOverlay) {
			frameOverlayButton.setVisibility(View.VISIBLE);
			findViewById(R.id.button_pip_blender).setVisibility(View.GONE);
			backFrameOverlayView.setOnClickListener(v -> onBackFrameOverlayClick(v));
			// A single group is opened directly and its back button is hidden, since there is no
			// list to go back to.
			if (overlayFrames.size() == 1) {
				backFrameOverlayView.setVisibility(View.GONE);
				packOverlayItems = loadFrameSetItems(assetNames[0]);

				updateStickerList(packOverlayItems, false);
			} else {
				updateStickerList(overlayFrames, true);
			}
		} else {
			findViewById(R.id.button_pip_blender).setVisibility(View.GONE);
		}
	}
    
    /**
     * The sticker is first fitted to the display size, then shrunk around its own center so it
     * stays where the fit placed it.
     */
    private void fitStickerMatrix(StickerView sticker, float alpha){
		Matrix stickerMatrix = BitmapCropper.computeFitMatrix(sticker.getSavedStickerBitmap(),
                getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);

    	float[] center = new float [] {
    			sticker.getSavedStickerBitmap().getWidth()/2f, 
    			sticker.getSavedStickerBitmap().getHeight()/2f};
    	// The bitmap center is mapped through the fit matrix, so the scale pivot is in screen
    	// coordinates. With alpha 0.4, a sticker the fit made 1000 px wide ends up 400 px wide
    	// around the same center.
    	stickerMatrix.mapPoints(center);
    	stickerMatrix.postScale(alpha, alpha, center[0], center[1]);

    	sticker.setMatix(stickerMatrix);
    }
    
    public void saveAndNavigate(int index) {
		new SaveImageTask().execute(index);
        // Index 3 (mode) logs a normal save and index 4 (padding) logs save-and-quit. Any other
        // index saves without logging. The save task starts before logging and runs on its own.
        if (index == mode) {
			EventLogger.logEvent(this, "Frame-SaveNormal");
		} else if (index == padding) {
			EventLogger.logEvent(this, "Frame-SaveQuit");
		}
    }

    public void confirmDiscard() {
		DialogHelper.showConfirm(this, null,
				getString(R.string.discard_unsave_change),
				getString(R.string.discard), true, true, (dialog, which) -> confirmExitWithAd(dialog, which));
	}


	void showAdThenLoad(final Uri uri) {
		AdManager.runAfterAd(this, () -> loadPickedImage(uri));
	}

	/**
	 * Deselects every sticker in the container, then selects the given one. sticker must not be
	 * null.
	 */
	void selectSticker(StickerView sticker) {
		if (stickerContainer2 != null && stickerContainer2.getChildCount() > 0){
			for (int i = 0; i < stickerContainer2.getChildCount(); i++) {
				View childView = stickerContainer2.getChildAt(i);
				if (childView != null){
					if (childView instanceof StickerView) {
						((StickerView)childView).setViewSelected(false);
					}
				}
			}
		}
		sticker.setViewSelected(true);
	}
	void applyMatrixToStickers(Matrix mat) {
		if (mat != null && stickerContainer2 != null) {

			if (stickerContainer2.getChildCount() > 0) {
				int count = stickerContainer2.getChildCount();

				for (int i = 0; i < count; i++) {
					// Every child is cast without a check, so the container must hold only
					// DeletableDecorateView children when this runs. Children without a save
					// matrix are left as they are.
					DeletableDecorateView deletableLayout = (DeletableDecorateView) stickerContainer2.getChildAt(i);
					BaseData data = deletableLayout.getData();
					MyMatrix imageSaveMatrix = data.getImageSaveMatrix();
					if (imageSaveMatrix != null){
						deletableLayout.setMatrix(imageSaveMatrix);
						MyMatrix targetMatrix = new MyMatrix(data.getCanvasMatrix());

						// The result is the canvas matrix followed by baseMatrix. The canvas
						// matrix is copied first, so the stored data is not changed.
						targetMatrix.postConcat(baseMatrix);
						deletableLayout.setMatrix(targetMatrix);

						deletableLayout.postInvalidate();
					}
				}
			}
		}
	}


	/**
	 * The flipper child index equals buttonId for 0 to 10, and any other id does nothing. The
	 * panel index is updated even when the panel is already showing, and only then does the method
	 * return. The slide direction depends on which child was showing: ids 0, 8 and 9 always slide
	 * in from the top, and id 10 always uses the bottom-to-top pair. Id 1 uses the bottom-to-top
	 * pair only when coming from panel 0. Ids 2 to 7 use the top-to-bottom pair only when coming
	 * from panel 10.
	 */
	void showPanel(int buttonId) {
	if (viewFlipper == null)
		return;
	int oldIndex = viewFlipper.getDisplayedChild();
	if (buttonId == 0) {
		setPanelIndex(0);
		if (oldIndex == 0)
			return;
		setFlipperAnimations(animationIn, animationRight);
		viewFlipper.setDisplayedChild(0);
	} else if (buttonId == 1) {
		setPanelIndex(1);
		if (oldIndex == 1) {
			return;
		}
		if (oldIndex == 0){
			setFlipperAnimations(animationLeft, animationOut);
		} else {
			setFlipperAnimations(animationIn, animationRight);
		}

		viewFlipper.setDisplayedChild(1);
	} else if (buttonId == 2) {
		setPanelIndex(2);
		if (oldIndex == 2)
			return;
		if (oldIndex == 10){
			setFlipperAnimations(animationIn, animationRight);
		} else {
			setFlipperAnimations(animationLeft, animationOut);
		}
		viewFlipper.setDisplayedChild(2);
	} else if (buttonId == 3) {
	    setPanelIndex(3);
		if (oldIndex == 3)
			return;
		if (oldIndex == 10){
			setFlipperAnimations(animationIn, animationRight);
		} else {
			setFlipperAnimations(animationLeft, animationOut);
		}
		viewFlipper.setDisplayedChild(3);
	} else if (buttonId == 4) {
		setPanelIndex(4);
		if (oldIndex == 4)
			return;
		if (oldIndex == 10){
			setFlipperAnimations(animationIn, animationRight);
		} else {
			setFlipperAnimations(animationLeft, animationOut);
		}
		viewFlipper.setDisplayedChild(4);
	} else if (buttonId == 5) {
		setPanelIndex(5);
		if (oldIndex == 5)
			return;
		if (oldIndex == 10){
			setFlipperAnimations(animationIn, animationRight);
		} else {
			setFlipperAnimations(animationLeft, animationOut);
		}
		viewFlipper.setDisplayedChild(5);
	} else if (buttonId == 6) {
		setPanelIndex(6);
		if (oldIndex == 6)
			return;
		if (oldIndex == 10){
			setFlipperAnimations(animationIn, animationRight);
		} else {
			setFlipperAnimations(animationLeft, animationOut);
		}
		viewFlipper.setDisplayedChild(6);
	} else if (buttonId == 7) {
		setPanelIndex(7);
		if (oldIndex == 7)
			return;
		if (oldIndex == 10){
			setFlipperAnimations(animationIn, animationRight);
		} else {
			setFlipperAnimations(animationLeft, animationOut);
		}
		viewFlipper.setDisplayedChild(7);
	} else if (buttonId == 8) {
		setPanelIndex(8);
		if (oldIndex == 8)
			return;
		setFlipperAnimations(animationIn, animationRight);
		viewFlipper.setDisplayedChild(8);
	} else if (buttonId == 9){
		setPanelIndex(9);
		if (oldIndex == 9) {
			return;
		}
		setFlipperAnimations(animationIn, animationRight);
		viewFlipper.setDisplayedChild(9);
	} else if (buttonId == 10) {
		// Panel 10 is the only one that stores -1 as the panel index instead of its own number.
		setPanelIndex(-1);
		int index = viewFlipper.getDisplayedChild();
		if (index == 10)
			return;
		setFlipperAnimations(animationLeft, animationOut);

		viewFlipper.setDisplayedChild(10);
	}
	
}

	/**
	 * The render runs off the main thread. The progress start and finish calls run on the main
	 * thread around it.
	 */
	public class BlurEraserTask extends AsyncTask<Void, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(Void... params) {
			return frameView.renderBitmap();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			colorPickerHelper.onDone();
            // All sticker views are removed before the overlay views are re-added. Reversing the
            // order would remove the overlays as well. The active sticker is cleared because its
            // view is gone.
            stickerContainer2.removeAllViews();
            if (!overlayViews.isEmpty()) {
                addOverlayViews();
            }
            activeSticker = null;
			frameView.setBlurEraserBitmap(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			colorPickerHelper.onStart();
        }
    }
}
