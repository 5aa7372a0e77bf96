/*
 * Previews photo effects in a fragment: image overlays or frames and textures blended in with
 * PorterDuff modes, plus a list of beauty filters, picked from a tabbed control panel held in a
 * ViewFlipper. Picks live in effectParameter, and texture and overlay changes call startRender.
 * Its RenderTask redraws sourceBitmap into workingBitmap, lays the overlay or frame and then the
 * texture over it, and hands the result to previewListener.onRenderDone. Beauty filters and the
 * beauty seek bar skip RenderTask and send bitmaps straight to onPreviewUpdate. onActivityCreated
 * needs the views made in onCreateView, and committedParameter keeps a snapshot that cancel
 * restores.
 */
package neon.horns.devil.photo.editor.messages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import com.google.android.material.tabs.TabLayout;
import com.photo.frame.async.MyAsyncTask2;
import com.photo.frame.collageFunction.helper.Parameter;

import app.state.ImageState;
import filterrepo.FilterRepository;
import filter.BlurFilter;
import effects.EffectAdapter;
import param.ParamValue;
import statestore.ImageStateStore;
import stateadapter.StateAdapter;
import statelistener.StateSelectListener;
import util.BitmapRecycler;

import java.util.ArrayList;
import java.util.List;

public class FilterEffectsFragment extends Fragment
{
    /**
     * Minimum gaps, in milliseconds, between renders while a seek bar is dragged; all three bars
     * share lastSeekTime. For the filter bar, with a touch at 0 ms and progress events at 200,
     * 400, 600 and 800 ms, only 400 and 800 pass the more-than-350 test, and onStopTrackingTouch
     * then applies the final value.
     */
    private static final long EFFECT_RENDER_SEEK_THROTTLE_MS = 350;
    private static final long TEXTURE_RENDER_SEEK_THROTTLE_MS = 400;
    private static final long BEAUTY_RENDER_SEEK_THROTTLE_MS = 350;

    /**
     * Static, so every instance shares them; initPaints replaces both each time it runs.
     */
    public static Paint grayscalePaint;
    public static Paint sepiaPaint;

    /**
     * onCreate calls EffectResources.init with the host activity only while this is true.
     */
    static boolean libraryInitNeeded;

    /**
     * Current selection; RenderTask reads its overlay and texture indexes. onActivityCreated
     * restores it from saved state or arguments, and bindActivity replaces it with a new
     * Parameter.
     */
    public Parameter effectParameter;
    /**
     * Snapshot copied from effectParameter by every onActionClicked other than cancel; cancel
     * copies it back through commitParameterIfChanged.
     */
    Parameter committedParameter = new Parameter();
    /**
     * Filled on first use by updateTabLabel: index 0 is the light button, 1 texture, 2 beauty
     * filter.
     */
    Button[] tabButtons;
    /**
     * Page 2 is the light page, whose label comes from tabButtons index 0.
     */
    int defaultTab = 2;
    Activity activity;
    Context context;
    PreviewListener previewListener;
    OnSelectionListener selectionListener;
    /**
     * The newest render; startRender starts another only when this one is not running.
     */
    RenderTask renderTask;
    /**
     * Set when startRender is called during a render; onPostExecute clears it and renders once
     * more.
     */
    boolean renderAgain;
    /**
     * Lets applyTexture and RenderTask draw even while the fragment is not added.
     */
    private boolean forceApply;
    EffectResources.LoadCallback loadListener;
    EffectResources.DoneCallback finishListener;
    EffectResources.StateCallback doneListener;
    FilterFragment.ValueListener stateListener;
    /**
     * True from RenderTask.onPreExecute until that render finishes or stops because the fragment
     * is detached.
     */
    boolean rendering;
    private boolean navVisible;
    /**
     * When true, composeLayers draws the frame from frameResId instead of the selected overlay.
     */
    private boolean frameMode;
    private int frameResId;
    /**
     * Chooses how blendOverlay scales the overlay: true stretches each axis to the image, false
     * scales both axes by the larger ratio. The style button toggles it.
     */
    private boolean fitMode;
    private RelativeLayout filterChangeLayout;
    private Button styleButton;
    private LinearLayout resetToggle;
    private TabLayout tabLayout;


    /**
     * Builds tabButtons from the view on first call, so the view must exist by then; a
     * non-negative position indexes the three-element array, and a negative one leaves labelView
     * as it is.
     */
    private void updateTabLabel(int position)
    {
        if (tabButtons == null)
        {
            tabButtons = new Button[3];
            tabButtons[0] = getView().findViewById(R.id.button_light);
            tabButtons[1] = getView().findViewById(R.id.button_texture);
            tabButtons[2] = getView().findViewById(R.id.button_beauty_filter);
        }

        if (position >= 0)
            labelView.setText(tabButtons[position].getText());
    }

    private void addTabListener(TabLayout tabLayout)
    {

        // Tab positions run opposite to tabButtons: tab 0 opens the beauty filters, tab 1 textures
        // and tab 2 the light page. Reselecting a tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                int selectedPos = tab.getPosition();

                switch (selectedPos)
                {
                    case 0:
                        onActionClicked(R.id.button_beauty_filter);
                        break;

                    case 1:
                        onActionClicked(R.id.button_texture);
                        break;

                    case 2:
                        onActionClicked(R.id.button_light);
                        break;
                }


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
            }
        });
    }
    /**
     * Built by loadBeautyList; stays null until that list is loaded.
     */
    private StateAdapter beautyAdapter;
    /**
     * Recycled and cleared by replaceSourceBitmap.
     */
    Bitmap overlayBitmap;
    /**
     * Mutable ARGB_8888 copy of the source that renders and beauty filters draw into; null means
     * the next render or beauty pick makes a fresh copy.
     */
    Bitmap workingBitmap;
    /**
     * Cached by setSourceBitmap; loadFrame and loadOverlay compare them to decide whether to
     * rotate.
     */
    int sourceWidth;
    int sourceHeight;

    /**
     * Used by cancel. When Parameter.isParameterReallyChanged reports a difference from the
     * snapshot, effectParameter goes back to the snapshot, both lists move their highlight back,
     * and a render shows the restored look; with no change nothing happens.
     */
    private void commitParameterIfChanged()
    {
        if (effectParameter.isParameterReallyChanged(committedParameter))
        {
            effectParameter.set(committedParameter);
            textureAdapter.setSelectedIndex(effectParameter.selectedTextureIndex);
            overlayAdapter.setSelectedIndex(effectParameter.selectedOverlayIndex);
            startRender();
        }
    }

    /**
     * Creates the texture and overlay lists from EffectResources resource ids, with sourceBitmap
     * for thumbnails. The index listeners write an adapter's index straight into effectParameter
     * without rendering; a tap goes through the selection listener, which renders via
     * syncSelectionFromAdapters unless the item is locked.
     */
    private void setupAdapters()
    {


        textureAdapter = new EffectAdapter(sourceBitmap, EffectResources.textureResIds, new EffectAdapter.SelectionListener()
        {
            @Override
            public void onItemSelected(int pos)
            {

                // Item 0 hides all three alpha panels; any other texture shows the texture panel.
                if (pos == 0)
                {
                    beautyPanel.setVisibility(View.INVISIBLE);
                    overlayPanel.setVisibility(View.INVISIBLE);
                    texturePanel.setVisibility(View.INVISIBLE);
                }
                else
                {
                    texturePanel.setVisibility(View.VISIBLE);
                }
                // Items past maxIndex are only applied when unlocked
                if (!EffectResources.unlocked && pos > textureAdapter.maxIndex)
                {

                    {
                        // A locked item calls notifyFinished instead of syncSelectionFromAdapters,
                        // so no render runs for it.
                        notifyFinished();
                    }
                }
                else
                {

                    syncSelectionFromAdapters();
                }
            }
        }, R.color.main_bottom_menu_background, R.color.red_main, thumbSize, EffectResources.thumbnailWidth(activity), getContext(), 10);

        textureAdapter.setOnIndexChangedListener(new EffectAdapter.IndexListener()
        {
            @Override
            public void onIndexChanged(int newIndex)
            {
                effectParameter.selectedTextureIndex = newIndex;
            }
        });

        overlayAdapter = new EffectAdapter(sourceBitmap, EffectResources.overlayResIds, new EffectAdapter.SelectionListener()
        {
            @Override
            public void onItemSelected(int pos)
            {

                // Same panel rule as the texture list, showing the overlay panel for a non-zero
                // item.
                if (pos == 0)
                {
                    beautyPanel.setVisibility(View.INVISIBLE);
                    overlayPanel.setVisibility(View.INVISIBLE);
                    texturePanel.setVisibility(View.INVISIBLE);
                }
                else
                {
                    overlayPanel.setVisibility(View.VISIBLE);
                }


                // Items past maxIndex are only applied when unlocked
                if (!EffectResources.unlocked && pos > overlayAdapter.maxIndex)
                {
                    // Locked overlay: finishListener is told and nothing is rendered.
                    notifyFinished();
                }
                else
                {
                    syncSelectionFromAdapters();
                }
            }
        }, R.color.main_bottom_menu_background, R.color.red_main, thumbSize, EffectResources.thumbnailWidth(activity), getContext(), 20);

        overlayAdapter.setOnIndexChangedListener(new EffectAdapter.IndexListener()
        {
            @Override
            public void onIndexChanged(int newIndex)
            {
                effectParameter.selectedOverlayIndex = newIndex;
            }
        });

        // Both lists scroll horizontally, each with its own layout manager.
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.texture_RecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(textureAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());



        RecyclerView recyclerView2 = (RecyclerView) getView().findViewById(R.id.overlay_RecyclerView);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(context);
        linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView2.setLayoutManager(linearLayoutManager2);
        recyclerView2.setAdapter(overlayAdapter);
        recyclerView2.setItemAnimator(new DefaultItemAnimator());

        // Highlight the indexes that were restored into effectParameter.
        textureAdapter.setSelectedIndex(effectParameter.selectedTextureIndex);
        overlayAdapter.setSelectedIndex(effectParameter.selectedOverlayIndex);
    }

    /**
     * Rebuilt on every onActivityCreated; both paints are static and shared. The sepia matrix is a 4x5
     * ColorMatrix whose first three rows mix R, G and B, and whose fourth row keeps alpha.
     */
    public static void initPaints()
    {
        sepiaPaint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(new float[]{0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1f, 0, 0, 0, 0, 0, 1f});
        sepiaPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

        grayscalePaint = new Paint();
        ColorMatrix grayMatrix = new ColorMatrix();
        // Saturation 0 makes the filter map each colour to a weighted gray.
        grayMatrix.setSaturation(0);
        grayscalePaint.setColorFilter(new ColorMatrixColorFilter(grayMatrix));

    }

    /**
     * Goes through onActionClicked so the snapshot in committedParameter is taken before the
     * reset.
     */
    private void onResetClicked(View v)
    {

        onActionClicked(R.id.button_filter_reset);
    }

    public EffectAdapter textureAdapter;
    public EffectAdapter overlayAdapter;
    SeekBar filterSeekBar;
    SeekBar textureSeekBar;
    SeekBar beautySeekBar;
    TextView labelView;
    private LinearLayout beautyPanel;
    private LinearLayout overlayPanel;
    private LinearLayout texturePanel;
    private boolean firstLoad = true;
    /**
     * Thumbnail size handed to both EffectAdapters.
     */
    private int thumbSize = 1000;

    Bitmap sourceBitmap;
    public static FilterEffectsFragment newInstance()
    {
        return new FilterEffectsFragment();
    }

    /**
     * Draws overlays and frames in blendOverlay; its alpha comes from the filter seek bar via
     * setFilterAlpha, and its transfer mode is set again on each call.
     */
    private Paint filterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Draws textures in applyTexture; its alpha comes from the texture seek bar via
     * setOverlayAlpha.
     */
    private Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Set false once the light page has been opened through onActionClicked.
     */
    private boolean lightPending = true;
    /**
     * showPage moves it to child 0; onActivityCreated, ok and cancel move it to child 1.
     */
    private ViewSwitcher viewSwitcher;

    /**
     * Opens flipper page 5 and hides the style toggle. The beauty alpha panel shows only when the
     * selected position is neither 0, the "None" entry, nor -1; before loadBeautyList has built
     * the adapter the panels are left alone.
     */
    private void refreshBeautyPanel()
    {
        filterChangeLayout.setVisibility(View.GONE);
        showPage(5);
        if (beautyAdapter != null)
        {
            if (beautyAdapter.getSelectedPosition() != 0 && beautyAdapter.getSelectedPosition() != -1)
            {
                beautyPanel.setVisibility(View.VISIBLE);

            }
            else
            {
                overlayPanel.setVisibility(View.INVISIBLE);
                beautyPanel.setVisibility(View.INVISIBLE);
                texturePanel.setVisibility(View.INVISIBLE);
            }

        }
    }
    /**
     * hookRefresh does nothing here; the adapters then follow effectParameter and a render starts.
     */
    void refreshAll()
    {
        hookRefresh();
        syncAdapterSelection();
        startRender();
    }

    @Override
    public void onDestroyView()
    {


        super.onDestroyView();


    }

    public void setSelectionListener(OnSelectionListener listener)
    {
        selectionListener = listener;
    }

    /**
     * Caches the size for the orientation checks and drops workingBitmap, so the next render
     * copies the new source instead of drawing it into a bitmap of the old size. A null bitmap
     * throws at getWidth.
     */
    public void setSourceBitmap(Bitmap bitmap)
    {
        sourceBitmap = bitmap;
        sourceWidth = sourceBitmap.getWidth();
        sourceHeight = sourceBitmap.getHeight();
        workingBitmap = null;
    }

    /**
     * Like setSourceBitmap, and also recycles overlayBitmap when it is still live.
     */
    public void replaceSourceBitmap(Bitmap bitmap)
    {
        setSourceBitmap(bitmap);
        if (overlayBitmap != null && !overlayBitmap.isRecycled())
            overlayBitmap.recycle();
        overlayBitmap = null;

    }

    public void setPreviewListener(PreviewListener listener)
    {
        previewListener = listener;
    }

    public void setForceApply(boolean forceApply)
    {
        this.forceApply = forceApply;
    }

    public void setStateListener(FilterFragment.ValueListener listener)
    {
        stateListener = listener;
    }

    @Override
    public void onPause()
    {


        super.onPause();

    }

    public void setFrameMode(boolean frameMode)
    {
        this.frameMode = frameMode;
    }

    /**
     * Sets both values together; composeLayers reads them on the next render.
     */
    public void setFrameResource(boolean frameMode, int frameResId)
    {
        this.frameMode = frameMode;
        this.frameResId = frameResId;
    }


    /**
     * Copies param into effectParameter, so effectParameter must already exist (from
     * onActivityCreated or bindActivity), then moves the list highlights and renders.
     */
    public void applyParameter(Parameter param)
    {
        effectParameter.set(param);
        refreshAll();
    }

    /**
     * Parameter to adapters; the null checks cover calls made before setupAdapters.
     */
    void syncAdapterSelection()
    {
        if (textureAdapter != null)
            textureAdapter.setSelectedIndex(effectParameter.selectedTextureIndex);
        if (overlayAdapter != null)
            overlayAdapter.setSelectedIndex(effectParameter.selectedOverlayIndex);
    }

    /**
     * Always switches viewSwitcher back to child 0. stateListener hears the page only after onActivityCreated has
     * finished, so the initial pages are not reported. The slide direction depends on whether the
     * target lies before or after the current child.
     */
    void showPage(int page)
    {
        // During onActivityCreated firstLoad is still true, so the start pages are not reported.
        if (!firstLoad && stateListener != null)
            stateListener.onValueChanged(page);


        viewSwitcher.setDisplayedChild(0);


        // Compared with the target below to pick the slide pair or return early.
        int currentPage = controlFlipper.getDisplayedChild();

        // Page 0 returns early when already shown, else slides in with the right-to-left start and
        // left-to-right exit pair.
        if (page == 0)
        {
            updateTabLabel(0);
            if (currentPage == 0)
                return;





            controlFlipper.setInAnimation(rightToLeftStartAnim);
            controlFlipper.setOutAnimation(leftToRightExitAnim);
            controlFlipper.setDisplayedChild(0);
        }
        if (page == 1)
        {
            updateTabLabel(1);


            if (currentPage == 1)
                return;
            if (currentPage == 0)
            {

                // Coming from page 0 uses the left-to-right start with the right-to-left exit;
                // from any later page the opposite pair is used.
                controlFlipper.setInAnimation(leftToRightStartAnim);
                controlFlipper.setOutAnimation(rightToLeftExitAnim);

            }
            else
            {

                controlFlipper.setInAnimation(rightToLeftStartAnim);
                controlFlipper.setOutAnimation(leftToRightExitAnim);
            }
            controlFlipper.setDisplayedChild(1);
        }
        // Page 2 changes the animations only when coming from a higher page; from a lower one the
        // pair set by the last switch stays. For example, 3 to 2 uses both left-to-right
        // animations.
        if (page == 2)
        {
            updateTabLabel(0);
            if (currentPage == 2)
                return;
            if (currentPage > 2)
            {
                controlFlipper.setInAnimation(leftToRightStartAnim);
                controlFlipper.setOutAnimation(leftToRightExitAnim);
            }
            controlFlipper.setDisplayedChild(2);
        }
        // Page 3 from a higher page uses both left-to-right animations, and from a lower one, such
        // as 2, both right-to-left ones.
        if (page == 3)
        {
            updateTabLabel(1);

            if (currentPage == 3)
                return;
            if (currentPage > 3)
            {
                controlFlipper.setInAnimation(leftToRightStartAnim);
                controlFlipper.setOutAnimation(leftToRightExitAnim);
            }
            else
            {
                if (currentPage < 3)
                {
                    controlFlipper.setInAnimation(rightToLeftStartAnim);
                    controlFlipper.setOutAnimation(rightToLeftExitAnim);
                }
            }
            controlFlipper.setDisplayedChild(3);
        }

        // Page 5 follows the same rule as page 3: both left-to-right animations from a higher
        // page, both right-to-left ones from a lower page.
        if (page == 5)
        {
            updateTabLabel(2);

            if (currentPage == 5)
                return;
            if (currentPage > 5)
            {
                controlFlipper.setInAnimation(leftToRightStartAnim);
                controlFlipper.setOutAnimation(leftToRightExitAnim);
            }
            else
            {
                if (currentPage < 5)
                {
                    controlFlipper.setInAnimation(rightToLeftStartAnim);
                    controlFlipper.setOutAnimation(rightToLeftExitAnim);
                }
            }
            controlFlipper.setDisplayedChild(5);
        }


        // All these pages share flipper child 4, so switching among them returns early without
        // moving the flipper.
        if (page == 4 || page == 6 || page == 7 || page == 8 || page == 9 || page == 10 || page == 11 || page == 12)
        {

            updateTabLabel(page);

            if (currentPage == 4)
                return;
            {
                controlFlipper.setInAnimation(leftToRightStartAnim);
                controlFlipper.setOutAnimation(rightToLeftExitAnim);
                controlFlipper.setDisplayedChild(4);
            }
        }
    }

    /**
     * Alpha for overlays and frames, applied by the render that refreshAll starts.
     */
    public void setFilterAlpha(int alpha)
    {
        filterPaint.setAlpha(alpha);
        refreshAll();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saved under the same key that onActivityCreated reads back.
        outState.putParcelable(getString(R.string.effect_parameter_bundle_name), effectParameter);
        super.onSaveInstanceState(outState);
    }

    /**
     * Alpha for textures, applied by the render that refreshAll starts.
     */
    public void setOverlayAlpha(int alpha)
    {
        overlayPaint.setAlpha(alpha);
        refreshAll();
    }

    public void setNavVisible(boolean visible)
    {
        navVisible = visible;
    }

    /**
     * Called when a locked item is picked; does nothing without a finishListener.
     */
    void notifyFinished()
    {
        if (finishListener != null)



            finishListener.onDone();

    }

    /**
     * Hands a new thumbnail bitmap to whichever lists exist.
     */
    public void updateAdapterBitmaps(Bitmap bitmap)
    {
        if (overlayAdapter != null)
            overlayAdapter.setBitmap(bitmap);
        if (textureAdapter != null)
            textureAdapter.setBitmap(bitmap);
    }

    /**
     * Opposite of syncAdapterSelection: adapter indexes go into effectParameter, then a render
     * starts.
     */
    void syncSelectionFromAdapters()
    {
        if (textureAdapter != null)
            effectParameter.selectedTextureIndex = textureAdapter.getSelectedIndex();
        if (overlayAdapter != null)
            effectParameter.selectedOverlayIndex = overlayAdapter.getSelectedIndex();
        startRender();
    }

    /**
     * Previews a beauty filter only while filterParam has no overlay and no texture selected;
     * otherwise nothing is sent. Position -1 shows sourceBitmap unchanged, and anything below -1
     * returns at once. Other positions index FilterRepository's list and apply that filter to
     * workingBitmap, which is first made as a mutable ARGB_8888 copy of the source when null.
     * loadBeautyList passes the selected list position minus one.
     */
    public void applyBeautyFilter(int position, Parameter filterParam)
    {

        if (position < -1)
        {
            return;
        }
        Bitmap filterBitmap = null;

        if (filterParam.selectedOverlayIndex == 0 && filterParam.selectedTextureIndex == 0)
        {

            if (position == -1)
            {

                filterBitmap = sourceBitmap;
            }
            else
            {

                if (workingBitmap != null)
                {

                    filterBitmap = ((BlurFilter) FilterRepository.getFilters(context).get(position)).apply(workingBitmap);
                }
                else
                {
                    workingBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    filterBitmap = ((BlurFilter) FilterRepository.getFilters(context).get(position)).apply(workingBitmap);
                }
            }
            previewListener.onPreviewUpdate(filterBitmap);
        }
    }

    /**
     * Draws overlay into bmp in place with filterPaint, so bmp must be mutable. Mode 0 uses
     * OVERLAY, mode 2 clears the transfer mode for a plain draw, and other modes use SCREEN.
     * Example: a 1000x500 bmp and a 500x500 overlay give ratios 2 and 1; fit stretches the overlay
     * to 1000x500, otherwise both axes scale by 2 to 1000x1000 from the top-left corner, and the
     * lower half falls outside bmp.
     */
    @SuppressLint("NewApi")
    public void blendOverlay(Bitmap overlay, Bitmap bmp, int mode, boolean fitMode)
    {
        filterPaint.setFilterBitmap(true);
        PorterDuff.Mode porterDuff = PorterDuff.Mode.SCREEN;

        if (mode == 0)
        {
            porterDuff = PorterDuff.Mode.OVERLAY;
        }

        PorterDuffXfermode mPorterDuffXfermode = new PorterDuffXfermode(porterDuff);
        if (mode == 2)
        {

            filterPaint.setXfermode(null);
        }
        else
        {

            filterPaint.setXfermode(mPorterDuffXfermode);
        }
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) bmp.getWidth()) / overlay.getWidth();
        float scaleHeight = ((float) bmp.getHeight()) / overlay.getHeight();
        matrix.reset();
        Canvas canvas = new Canvas(bmp);

        if (fitMode)
        {
            matrix.postScale(scaleWidth, scaleHeight);
        }
        else
        {
            float maxScale = Math.max(scaleWidth, scaleHeight);
            matrix.postScale(maxScale, maxScale);
        }
        canvas.drawBitmap(overlay, matrix, filterPaint);

    }

    /**
     * Builds the beauty filter list. The work is posted to a Handler on the calling thread's
     * Looper, so it runs after the current message, when getView must return the view. A "None"
     * entry is put first, ImageStateStore is emptied and refilled with one ImageState per filter,
     * all sharing the given bitmap, and the adapter's current selection is previewed once the list
     * is set.
     */
    public void loadBeautyList(final Bitmap bitmap)
    {

        final Handler handler = new Handler();
        handler.post(new Runnable()
        {
            @Override

            public void run()
            {
                final List<BlurFilter> mItemList = FilterRepository.getFilters(context);

                // Leading "None" entry that leaves the image unfiltered
                final BlurFilter noneFilter = new BlurFilter();
                noneFilter.setName("None");
                noneFilter.setParam(new ParamValue(0));
                mItemList.add(0, noneFilter);


                ImageStateStore.clear();
                if (mItemList.size() > 0)
                {
                    List<BlurFilter> tmpOptionsList = new ArrayList<>(mItemList);
                    for (BlurFilter op : tmpOptionsList)
                    {
                        ImageState st = new ImageState();
                        st.bitmap = bitmap;
                        st.options = op;
                        ImageStateStore.add(st);
                    }


                    List<ImageState> stateList = ImageStateStore.getAll(context);

                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);


                    RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.beauty_RecyclerView);
                    recyclerView.setLayoutManager(layoutManager);

                    StateSelectListener stateSelectListener = new StateSelectListener()
                    {
                        @Override
                        public void onStateSelected(ImageState state, BlurFilter options, final int pos)
                        {

                            // Position 0 is the "None" entry and hides the alpha panels.
                            if (pos == 0)
                            {
                                beautyPanel.setVisibility(View.INVISIBLE);
                                overlayPanel.setVisibility(View.INVISIBLE);
                                texturePanel.setVisibility(View.INVISIBLE);
                            }
                            else
                            {
                                // A beauty filter clears the texture and overlay selection
                                beautyPanel.setVisibility(View.VISIBLE);
                                effectParameter.selectedOverlayIndex = 0;
                                effectParameter.selectedTextureIndex = 0;
                                textureAdapter.setSelectedIndex(0);
                                overlayAdapter.setSelectedIndex(effectParameter.selectedOverlayIndex);
                            }

                            // Full alpha again, matching the fresh preview below.
                            beautySeekBar.setProgress(255);
                            // Each pick starts from a new mutable copy of the source, so filters
                            // do not stack, and this copy becomes workingBitmap, which the beauty
                            // seek bar and later renders use.
                            workingBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

                            previewListener.onPreviewUpdate(options.apply(workingBitmap));


                            if (selectionListener != null)

                                selectionListener.onSelected(pos - 1);
                        }
                    };
                    beautyAdapter = new StateAdapter(stateList, context, stateSelectListener);
                    recyclerView.setAdapter(beautyAdapter);

                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    if (beautyAdapter != null)
                    {

                        beautyAdapter.setSelectedPosition(beautyAdapter.getSelectedPosition());

                        // Previews the current selection once; the minus one matches the "None"
                        // entry at position 0.
                        applyBeautyFilter(beautyAdapter.getSelectedPosition() - 1, effectParameter);
                    }

                    beautyAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    public void startRender()
    {
        // A request made while a render is running is kept, and that render starts one more when
        // it is done, so the last change always shows.
        if (renderTask == null || renderTask.getStatus() != MyAsyncTask2.Status.RUNNING)
        {

            renderTask = new RenderTask();
            try
            {


                // An exception from execute is dropped, so that request then draws nothing.
                renderTask.execute();
            }

            catch (Exception e)
            {

            }
        }
        else
            renderAgain = true;
    }

    /**
     * Blends the texture at texturePosition into bmp with overlayPaint; 0 means no texture. The
     * texture is decoded again on every call, stretched on both axes to bmp and recycled after
     * drawing. With useOriginalBitmap false and availableMemory at or below 1.024E7, each side is
     * halved: a 2000x1500 texture decodes as 1000x750 and, on an 800x600 image, scales by 0.8 on
     * both axes.
     */
    @SuppressLint("NewApi")
    public void applyTexture(Bitmap bmp, int texturePosition, boolean useOriginalBitmap)
    {
        if (texturePosition == 0)
            return;


        // Skips all drawing when the fragment is detached unless forceApply is set.
        if (isAdded() || forceApply)
        {
            // SCREEN unless the texture's blend mode is multiply or overlay.
            PorterDuff.Mode porterDuff = PorterDuff.Mode.SCREEN;
            if (EffectResources.blendModes[texturePosition] == EffectResources.BLEND_MULTIPLY)
            {
                porterDuff = PorterDuff.Mode.MULTIPLY;
            }
            else
            {
                if ((EffectResources.blendModes[texturePosition] == EffectResources.BLEND_OVERLAY) && android.os.Build.VERSION.SDK_INT > 10)
                {
                    porterDuff = PorterDuff.Mode.OVERLAY;
                }
                else
                {
                    // Overlay textures fall back to MULTIPLY on SDK 10 and below.
                    if ((EffectResources.blendModes[texturePosition] == EffectResources.BLEND_OVERLAY) && android.os.Build.VERSION.SDK_INT <= 10)
                    {
                        porterDuff = PorterDuff.Mode.MULTIPLY;
                    }

                }
            }

            PorterDuffXfermode mPorterDuffXfermode = new PorterDuffXfermode(porterDuff);
            overlayPaint.setXfermode(mPorterDuffXfermode);
            Matrix matrix = new Matrix();
            Bitmap overlay = null;
            if (useOriginalBitmap)
            {
                overlay = BitmapFactory.decodeResource(activity.getResources(), EffectResources.textureResIds[texturePosition]);
            }
            else
            {
                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                // Decode at half size when little memory is available
                if (EffectResources.availableMemory() > 1.024E7)
                    decodeOptions.inSampleSize = 1;
                else
                    decodeOptions.inSampleSize = 2;
                overlay = BitmapFactory.decodeResource(activity.getResources(), EffectResources.textureResIds[texturePosition], decodeOptions);
            }
            float scaleWidth = ((float) bmp.getWidth()) / overlay.getWidth();
            float scaleHeight = ((float) bmp.getHeight()) / overlay.getHeight();
            matrix.reset();
            Canvas canvas = new Canvas(bmp);


            matrix.postScale(scaleWidth, scaleHeight);
            canvas.drawBitmap(overlay, matrix, overlayPaint);
            // Frees the decoded texture at once; the check keeps bmp itself from being recycled.
            if (bmp != overlay)
            {
                overlay.recycle();
            }

        }
    }

    /**
     * Maps flipper pages to tabButtons indices: 3 to 1, 2 to 0, 5 to 2, and other non-negative
     * values unchanged; a negative one gives "Effect". tabButtons must already exist, which
     * updateTabLabel ensures.
     */
    public String tabTitle(int position)
    {
        if (position >= 0)
        {
            if (position == 3)
            {
                position = 1;
            }
            else if (position == 2 || position == 5)
            {
                position = position == 5 ? 2 : 0;
            }
            return tabButtons[position].getText().toString();
        }
        return "Effect";
    }

    /**
     * Decodes a frame as ARGB_8888, at half size when availableMemory is at or below 1.024E7, and
     * turns it 90 degrees when its orientation differs from the source's; a square source or frame
     * is never turned. For a 600x800 source and a 1000x700 frame the result is 700x1000.
     * wno_pattern_frame gives null, which composeLayers treats as no overlay. The caller owns the
     * returned bitmap.
     */
    Bitmap loadFrame(int drawableId)
    {
        if (drawableId == R.drawable.wno_pattern_frame)
        {
            return null;
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (EffectResources.availableMemory() > 1.024E7)
        {
            decodeOptions.inSampleSize = 1;
        }
        else
        {
            decodeOptions.inSampleSize = 2;
        }
        Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), drawableId, decodeOptions);
        // A decoder may return another config; copy converts it, and the original is recycled only
        // when the copy is a separate object.
        if (bmp.getConfig() != Bitmap.Config.ARGB_8888)
        {
            Bitmap argbFrame = bmp.copy(Bitmap.Config.ARGB_8888, false);
            if (argbFrame != bmp)
            {
                bmp.recycle();
            }
            bmp = argbFrame;
        }
        int overlayWidth = bmp.getWidth();
        int overlayHeight = bmp.getHeight();

        // Rotate when the frame's orientation differs from the source image
        if (((sourceHeight > sourceWidth && overlayHeight < overlayWidth) ||
                (sourceHeight < sourceWidth && overlayHeight > overlayWidth)))
        {
            Matrix matrix = new Matrix();

            matrix.postRotate(90);
            // The filter flag smooths the rotated pixels.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

            // createBitmap can return the same object; the old bitmap is freed only when a new one
            // was made.
            if (rotatedBitmap != bmp)
            {
                bmp.recycle();

            }
            bmp = rotatedBitmap;
        }
        return bmp;
    }

    /**
     * Same decoding, conversion and rotation as loadFrame, for the overlay at overlayIndex. Index
     * 0 and indexes outside overlayResIds return null, so no overlay is drawn.
     */
    Bitmap loadOverlay(int overlayIndex)
    {
        Bitmap bmp = null;
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (EffectResources.availableMemory() > 1.024E7)
            decodeOptions.inSampleSize = 1;
        else
            decodeOptions.inSampleSize = 2;

        if ((overlayIndex > 0) && (overlayIndex < EffectResources.overlayResIds.length))
        {
            bmp = BitmapFactory.decodeResource(activity.getResources(), EffectResources.overlayResIds[overlayIndex], decodeOptions);
            if (bmp.getConfig() != Bitmap.Config.ARGB_8888)
            {
                Bitmap temp = bmp.copy(Bitmap.Config.ARGB_8888, false);
                if (temp != bmp)
                {
                    bmp.recycle();
                }
                bmp = temp;
            }

            int overlayWidth = bmp.getWidth();
            int overlayHeight = bmp.getHeight();

            // Rotate when the overlay's orientation differs from the source image
            if (((sourceHeight > sourceWidth && overlayHeight < overlayWidth) ||
                    (sourceHeight < sourceWidth && overlayHeight > overlayWidth)))
            {
                Matrix matrix = new Matrix();

                matrix.postRotate(90);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);



                if (rotatedBitmap != bmp)
                {
                    bmp.recycle();

                }
                bmp = rotatedBitmap;
            }
        }

        return bmp;
    }

    public boolean isFrameMode()
    {
        return frameMode;
    }

    /**
     * Order matters: effectParameter is restored before setupAdapters reads its indexes, and the
     * switcher, flipper, animations and labelView are all found before showPage uses them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // effectParameter comes from saved state first, then the fragment arguments, else a new
        // Parameter; the key is the one onSaveInstanceState writes.
        if (savedInstanceState != null)
            effectParameter = savedInstanceState.getParcelable(getString(R.string.effect_parameter_bundle_name));
        else if (getArguments() != null)
            effectParameter = getArguments().getParcelable(getString(R.string.effect_parameter_bundle_name));
        // A missing bundle value falls back to a fresh Parameter.
        if (effectParameter == null)
            effectParameter = new Parameter();
        context = getActivity();
        activity = getActivity();


        // Rebuilds the static paints.
        initPaints();

        setupAdapters();


        viewSwitcher = (ViewSwitcher) getView().findViewById(R.id.viewswitcher);




        controlFlipper = (ViewFlipper) getView().findViewById(R.id.control_container);




        rightToLeftStartAnim = AnimationUtils.loadAnimation(activity, R.anim.wslide_right_to_left_for_start);
        rightToLeftExitAnim = AnimationUtils.loadAnimation(activity, R.anim.wslide_right_to_left_for_exit);





        leftToRightStartAnim = AnimationUtils.loadAnimation(activity, R.anim.wslide_left_to_right_for_start);
        leftToRightExitAnim = AnimationUtils.loadAnimation(activity, R.anim.wslide_left_to_right_for_exit);



        labelView = getView().findViewById(R.id.lib_current_adjustmen_label);


        showPage(defaultTab);
        // showPage has just moved viewSwitcher to child 0, so child 1 is set again here.
        viewSwitcher.setDisplayedChild(1);

        updateTabLabel(defaultTab);
        if (loadListener != null)


            loadListener.onLoad();
        // Then the load and state callbacks, when set.
        if (doneListener != null)


            doneListener.onState();


        // Runs after the default page is shown, so the flipper ends on page 5 with the style
        // toggle hidden; firstLoad is still true, so neither page reaches stateListener.
        refreshBeautyPanel();
        firstLoad = false;
    }

    /**
     * onPreviewUpdate receives beauty filter and beauty alpha previews; onRenderDone receives
     * workingBitmap after each render while the fragment is added or forceApply is set.
     */
    public interface PreviewListener
    {
        void onPreviewUpdate(Bitmap bitmap);

        void onRenderDone(Bitmap bitmap);


    }


    /**
     * Loaded in onActivityCreated; showPage pairs them on controlFlipper.
     */
    private Animation leftToRightStartAnim;
    private Animation leftToRightExitAnim;
    private Animation rightToLeftStartAnim;
    private Animation rightToLeftExitAnim;
    /**
     * Holds the control pages; showPage maps pages 4 and 6 to 12 onto child 4.
     */
    private ViewFlipper controlFlipper;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);


        // After super.onAttach, getActivity returns the attached activity.
        context = getActivity();
        this.activity = getActivity();
    }

    /**
     * Sets the activity and context and replaces effectParameter with a new Parameter, dropping
     * the current picks.
     */
    public void bindActivity(Activity activity)
    {
        this.activity = activity;
        context = activity;
        effectParameter = new Parameter();
    }

    /**
     * Writes a static flag in EffectResources, so it affects every list; true lets items past
     * maxIndex be applied.
     */
    public void setPreviewFlag(boolean full)
    {

        EffectResources.unlocked = full;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (libraryInitNeeded)
            EffectResources.init(getActivity());
    }

    /**
     * Returns a new transparent ARGB_8888 bitmap of the same size with source drawn on it at the
     * given alpha; source itself is not drawn into. With alpha 128 an opaque pixel comes out about
     * half transparent. A null source throws.
     */
    public Bitmap applyAlpha(Bitmap source, int alpha)
    {
        Bitmap result = null;
        result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        canvas.drawBitmap(source, 0, 0, paint);
        return result;
    }

    /**
     * Every action except cancel first copies effectParameter into committedParameter, ok
     * included, so cancel returns to the state at the last action click. For example: open the
     * texture tab with texture 0, tap texture 3, press cancel, and texture 0 comes back and is
     * rendered.
     */
    public void onActionClicked(int button)
    {
        if (button != R.id.button_lib_cancel)
        {
            committedParameter.set(effectParameter);
            // Beauty alpha goes back to 255 on each of these actions.
            beautySeekBar.setProgress(255);
        }
        if (button == R.id.button_light)
        {
            // Only the light page shows the style toggle.
            filterChangeLayout.setVisibility(View.VISIBLE);
            showPage(2);

            if (overlayAdapter != null)
            {
                // Alpha panels follow the overlay pick: all hidden for index 0, overlay panel
                // shown otherwise.
                if (overlayAdapter.getSelectedIndex() == 0)
                {
                    overlayPanel.setVisibility(View.INVISIBLE);
                    beautyPanel.setVisibility(View.INVISIBLE);
                    texturePanel.setVisibility(View.INVISIBLE);
                }
                else
                {
                    overlayPanel.setVisibility(View.VISIBLE);

                }
            }
            lightPending = false;
        }
        else if (button == R.id.button_texture)
        {

            filterChangeLayout.setVisibility(View.GONE);
            showPage(3);

            if (textureAdapter != null)
            {
                // Same rule for the texture pick and the texture panel.
                if (textureAdapter.getSelectedIndex() == 0)
                {
                    overlayPanel.setVisibility(View.INVISIBLE);
                    beautyPanel.setVisibility(View.INVISIBLE);
                    texturePanel.setVisibility(View.INVISIBLE);
                }
                else
                {
                    texturePanel.setVisibility(View.VISIBLE);
                }
            }
        }
        else if (button == R.id.button_beauty_filter)
        {
            refreshBeautyPanel();
        }


        else if (button == R.id.button_filter_reset)
        {

            // resetParameter renders; the beauty bar goes back to 255.
            resetParameter();
            beautySeekBar.setProgress(255);
        }
        else if (button == R.id.button_lib_cancel)
        {
            // Restores the snapshot, then shows viewSwitcher child 1.
            commitParameterIfChanged();
            viewSwitcher.setDisplayedChild(1);
        }
        else if (button == R.id.button_lib_ok)
        {
            // Keeps the current picks and shows child 1.
            viewSwitcher.setDisplayedChild(1);
        }
        else if (button == R.id.btn_filter_change_style)
        {
            // The button text names the new mode, and refreshAll renders with it.
            if (fitMode)
            {
                fitMode = false;

                styleButton.setText("Scale");
            }
            else
            {
                fitMode = true;
                styleButton.setText("Fit");
            }
            refreshAll();
        }
    }

    /**
     * navVisible must be set before the view is made to take effect here. Each seek bar throttles
     * its updates through lastSeekTime and applies the final value when released. All three alpha
     * panels start hidden.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getResources().getDimension(R.dimen.thumb_save_size);
        View view = inflater.inflate(R.layout.whorizontal_fragment_filter, container, false);
        LinearLayout main = view.findViewById(R.id.ll_fragment_effect_navigation);
        if (navVisible)
        {
            main.setVisibility(View.VISIBLE);
        }
        else
        {
            main.setVisibility(View.GONE);
        }
        styleButton = view.findViewById(R.id.btn_filter_change_style);
        filterChangeLayout = view.findViewById(R.id.rlt_filter_change_style);

        tabLayout = view.findViewById(R.id.tabLayoutFilter);
        BitmapRecycler.styleTabLayout(tabLayout, context);
        addTabListener(tabLayout);


        resetToggle = (LinearLayout) view.findViewById(R.id.btn_toggle_reset);
        resetToggle.setOnClickListener(this::onResetClicked);

        filterSeekBar = (SeekBar) view.findViewById(R.id.skb_filter_transparent);
        beautySeekBar = (SeekBar) view.findViewById(R.id.beauty_filter_transparent);
        textureSeekBar = (SeekBar) view.findViewById(R.id.texture_filter_transparent);
        overlayPanel = (LinearLayout) view.findViewById(R.id.llOverlay);
        beautyPanel = (LinearLayout) view.findViewById(R.id.llBeauty);
        texturePanel = (LinearLayout) view.findViewById(R.id.llTexture);

        BitmapRecycler.setupSeekBar(activity, filterSeekBar);

        filterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Throttle re-rendering while the thumb is dragged
                if (System.currentTimeMillis() - lastSeekTime > EFFECT_RENDER_SEEK_THROTTLE_MS)
                {
                    lastSeekTime = System.currentTimeMillis();
                    // Progress goes straight to Paint.setAlpha, which takes 0 to 255.
                    int alpha = seekBar.getProgress();


                    setFilterAlpha(alpha);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Not throttled, so the last position is always applied.
                int alpha = seekBar.getProgress();

                setFilterAlpha(alpha);
            }
        });


        if (fitMode)
        {

            styleButton.setText("Fit");
        }
        else
        {

            styleButton.setText("Scale");
        }



        BitmapRecycler.setupSeekBar(activity, textureSeekBar);
        textureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {


                // Texture alpha drags use the longer 400 ms gap.
                if (System.currentTimeMillis() - lastSeekTime > TEXTURE_RENDER_SEEK_THROTTLE_MS)
                {
                    lastSeekTime = System.currentTimeMillis();
                    int alpha = seekBar.getProgress();

                    setOverlayAlpha(alpha);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                int alpha = seekBar.getProgress();

                setOverlayAlpha(alpha);
            }
        });


        BitmapRecycler.setupSeekBar(activity, beautySeekBar);
        beautySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // No render here: the preview is applyAlpha of workingBitmap, which must already
                // exist.
                if (System.currentTimeMillis() - lastSeekTime > BEAUTY_RENDER_SEEK_THROTTLE_MS)
                {
                    lastSeekTime = System.currentTimeMillis();
                    previewListener.onPreviewUpdate(applyAlpha(workingBitmap, progress));

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Final position, not throttled.
                previewListener.onPreviewUpdate(applyAlpha(workingBitmap, seekBar.getProgress()));

            }
        });

        overlayPanel.setVisibility(View.INVISIBLE);
        beautyPanel.setVisibility(View.INVISIBLE);
        texturePanel.setVisibility(View.INVISIBLE);

        return view;
    }

    public void setEventListener(FilterFragment.FilterUiListener listener)
    {
    }

    /**
     * Shared by all three seek bars, so dragging one restarts the gap for the others.
     */
    private long lastSeekTime = 0;

    /**
     * Clears the picks and renders via refreshAll.
     */
    void resetParameter()
    {
        effectParameter.reset();
        refreshAll();
    }

    void hookRefresh()
    {
    }

    /**
     * Clears the picks and moves the list highlights without starting a render.
     */
    void resetAndRefresh()
    {
        effectParameter.reset();
        syncAdapterSelection();
        hookRefresh();
    }

    public interface OnSelectionListener
    {
        void onSelected(int index);
    }

    /**
     * Overlay index 2 maps to mode 2, a plain draw in blendOverlay; every other index maps to 1,
     * SCREEN.
     */
    static int blendModeFor(int effectIndex)
    {
        if (effectIndex == 2)
        {
            return 2;
        }
        else
        {
            return 1;
        }
    }

    /**
     * One render pass: onPreExecute captures the bitmaps, doInBackground redraws the source and
     * composes the layers, and onPostExecute publishes the result and starts a queued render.
     */
    class RenderTask extends MyAsyncTask2<Void, Void, Void>
    {
        // Taken on the main thread, so a source set or a beauty filter picked during the render
        // leaves the bitmaps it reads and draws into alone.
        Bitmap source, start, target;

        @Override
        public void onPreExecute()
        {
            rendering = true;
            source = sourceBitmap;
            start = target = workingBitmap;
        }

        @Override
        public Void doInBackground(Void... params)
        {



            if (isAdded() || forceApply)
            {
                // With no working bitmap a mutable copy is made; otherwise the old one is cleared
                // and the source drawn over it at 0,0, which needs both to be the same size, as
                // setSourceBitmap ensures by dropping workingBitmap.
                if (target == null)
                {

                    target = source.copy(Bitmap.Config.ARGB_8888, true);
                }
                else
                {
                    Canvas canvas = new Canvas(target);
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    canvas.drawBitmap(source, 0, 0, new Paint());
                }
                // The fragment may have been detached while copying
                if (isAdded() || forceApply)

                {
                    composeLayers(target);
                }


                else

                {
                    // Detached mid-render: the task is cancelled and nothing is composed.
                    cancel(true);


                    rendering = false;
                }
            }


            else

            {
                rendering = false;
            }
            return null;
        }


        @Override
        public void onPostExecute(Void result)
        {
            rendering = false;
            // A workingBitmap replaced meanwhile is newer than this render and is kept.
            if (workingBitmap == start)
                workingBitmap = target;
            // Published only while added or forced.
            if (isAdded() || forceApply)
            {
                previewListener.onRenderDone(workingBitmap);
            }
            if (renderAgain)
            {
                renderAgain = false;
                // Cleared so startRender builds a new task rather than checking this finished one.
                renderTask = null;
                startRender();
            }
        }

        /**
         * Layers go in a fixed order: overlay or frame first, then the texture on top, both drawn
         * into bmp.
         */
        void composeLayers(Bitmap bmp)
        {
            Bitmap overlay;
            if (frameMode)
            {
                overlay = loadFrame(frameResId);
            }
            else
            {
                overlay = loadOverlay(effectParameter.selectedOverlayIndex);
            }

            // Null means no overlay or frame is selected.
            if (overlay != null && !overlay.isRecycled())
            {


                if (android.os.Build.VERSION.SDK_INT > 10)
                {


                    blendOverlay(overlay, bmp, blendModeFor(effectParameter.selectedOverlayIndex), fitMode);
                }
                    else if (blendModeFor(overlayAdapter.getSelectedIndex()) != 0)

                {


                    blendOverlay(overlay, bmp, blendModeFor(effectParameter.selectedOverlayIndex), fitMode);
                }
            }

            // Texture index 0 draws nothing.
            applyTexture(bmp, effectParameter.selectedTextureIndex, false);

            Canvas canvas = new Canvas(bmp);
            canvas.drawBitmap(bmp, 0, 0, new Paint());
        }
    }
}
