/*
 * Shows a bitmap under a child FilterEffectsFragment and turns that child's previews into an
 * applied result. onCreateView inflates the layout and posts setupFilterFragment, which finds or
 * creates the child and wires its listeners. The child's preview and render callbacks put each
 * bitmap into imageView and keep it as resultBitmap. myClickHandler then sends resultBitmap with
 * the child's effect parameter on apply, or resets the child on cancel, and reports savedIndex in
 * both cases. setOriginalBitmap and setFilterListener should run before the view is built and
 * before any button press, since setup and the buttons read those fields.
 */
package neon.horns.devil.photo.editor.messages;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import com.photo.frame.collageFunction.helper.Parameter;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Shows the image being filtered and hosts a FilterEffectsFragment child under the tag "MY_FRAGMENT".
 * It reports apply or cancel through filterListener.
 */
public class FilterFragment extends Fragment {

    Bitmap sourceBitmap;
    Bitmap resultBitmap;
    ImageView imageView;
    private boolean userChanged;

    FilterEffectsFragment filterFragment;
    View headerView;
    FilterResultListener filterListener;
    /**
     * Empty by default, in which case onActivityCreated shows sourceBitmap instead of loading a
     * file.
     */
    private String imagePath = "";
    /**
     * Last selection reported by the child; -1 until it reports one.
     */
    private int currentIndex = -1;
    /**
     * Selection at the last apply, copied from currentIndex and reported again on cancel; -1
     * before any apply.
     */
    private int savedIndex = -1;
    private TextView titleView;

    private void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        getActivity();
        getActivity();
    }

    public interface ValueListener {
        void onValueChanged(int page);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater
                .inflate(R.layout.wfragment_full_filter, container, false);

        imageView = (ImageView) rootView.findViewById(R.id.imageView1);

        headerView = rootView.findViewById(R.id.full_fragment_apply_filter_header);
        titleView = (TextView) rootView.findViewById(R.id.txt_fragment_effect_title);

        // Posting runs the setup after onCreateView returns, once this fragment's view, which
        // holds fragment_container, is in place.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setupFilterFragment(false);
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (imagePath != null && !imagePath.isEmpty()) {
            final File file = new File(imagePath);
            // Picasso decodes the file off the main thread and sets it into imageView when done.
            Picasso.get().load(file).into(imageView);
        } else {
            // Posting queues the bitmap until imageView is attached.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(sourceBitmap);
                }
            });
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    void setupFilterFragment(boolean reset) {
        // Setup runs once per instance. Later calls, including ones with a different reset value,
        // do nothing once the field is set.
        if (filterFragment == null) {
            // After recreation the child manager may already hold the child under its tag, so it
            // is reused rather than added a second time.
            filterFragment = (FilterEffectsFragment)
                    getChildFragmentManager().findFragmentByTag("MY_FRAGMENT");
            if (filterFragment == null) {
                filterFragment = FilterEffectsFragment.newInstance();
                filterFragment.setSourceBitmap(sourceBitmap);
                filterFragment.setNavVisible(false);
                filterFragment.setPreviewFlag(reset);
                // The child receives this fragment's own arguments.
                filterFragment.setArguments(getArguments());
                filterFragment.setStateListener(new ValueListener() {
                    @Override
                    public void onValueChanged(int page) {
                        // Any page change marks the fragment as changed for hasChanges and shows
                        // that page's title.
                        userChanged = true;
                        titleView.setText(filterFragment.tabTitle(page));
                    }
                });
                getChildFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, filterFragment, "MY_FRAGMENT")
                        .commit();
            } else {
                filterFragment.setPreviewFlag(reset);
            }

            // The show transaction is committed in both branches, so a found child that was hidden
            // becomes visible.
            getChildFragmentManager()
                    .beginTransaction()
                    .show(filterFragment)
                    .commit();

            // These listeners are set in both branches, so a reused child also reports to this
            // instance.
            filterFragment.setPreviewListener(new FilterEffectsFragment.PreviewListener() {
                @Override
                public void onPreviewUpdate(Bitmap bitmap) {
                    // Previews and final renders are handled alike: the latest bitmap is shown and
                    // becomes resultBitmap for apply.
                    imageView.setImageBitmap(bitmap);
                    resultBitmap = bitmap;
                }

                @Override
                public void onRenderDone(Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                    resultBitmap = bitmap;
                }
            });

            filterFragment.setSelectionListener(selectionIndex -> setCurrentIndex(selectionIndex));
            filterFragment.setEventListener(new FilterUiListener() {

            });
        }
    }

    public interface FilterUiListener {

    }

    public interface FilterResultListener {
        void onApply(Bitmap bitmap, Parameter mCurrentEffectParams);

        void onSelectionSaved(int selectionIndex);

        void onCancel();
    }

    /**
     * Does nothing unless filterFragment exists and it is visible.
     */
    public void cancelFilter() {
        if (filterFragment != null && filterFragment.isVisible()) {
            filterFragment.resetAndRefresh();
            filterListener.onCancel();
        }

    }

    public boolean hasChanges() {

        return userChanged;
    }

    public void updateFilterImage(Bitmap bm, Parameter lastParam) {
        this.sourceBitmap = bm;

        if (imageView != null) {
            imageView.setImageBitmap(bm);
        }

        if (filterFragment != null) {
            // Without both parameters to compare, replaceSourceBitmap is used. setSourceBitmap is
            // chosen only when lastParam's id equals the child's current effect id.
            if (lastParam == null || filterFragment.effectParameter == null) {
                filterFragment.replaceSourceBitmap(sourceBitmap);
            } else {
                if (lastParam.getId() == filterFragment.effectParameter.id){
                    filterFragment.setSourceBitmap(sourceBitmap);
                } else {
                    filterFragment.replaceSourceBitmap(sourceBitmap);
                }
            }

            // Thumbnails are refreshed and lastParam is reapplied after the source swap, so both
            // use the new bitmap.
            filterFragment.updateAdapterBitmaps(sourceBitmap);
            if (lastParam != null) {
                filterFragment.applyParameter(lastParam);
            }
        }

        if (sourceBitmap != null) {
            if (filterFragment != null) {
                filterFragment.loadBeautyList(sourceBitmap);
            }
        }
    }

    public void setFilterListener(FilterResultListener filterListener) {
        this.filterListener = filterListener;
    }

    public void setOriginalBitmap(Bitmap image) {
        this.sourceBitmap = image;
    }

    public void myClickHandler(View view) {
        if (view.getId() == R.id.button_apply_filter) {
            // With no preview yet, apply acts like cancel: it calls onCancel only, with no
            // onSelectionSaved.
            if (resultBitmap == null) {
                filterListener.onCancel();
                return;
            }
            savedIndex = currentIndex;

            // A new Parameter built from the child's current effectParameter goes out with
            // resultBitmap.
            Parameter param = new Parameter(filterFragment.effectParameter);
            filterListener.onApply(resultBitmap, param);
            filterListener.onSelectionSaved(savedIndex);
        } else if (view.getId() == R.id.button_lib_cancel) {
            // Cancel reports savedIndex, the selection of the last apply or -1, before resetting
            // the child.
            filterListener.onSelectionSaved(savedIndex);
            filterFragment.resetAndRefresh();
            filterListener.onCancel();
        } else {
            // headerView is looked up again if it was not found when the view was created.
            if (headerView == null) {
                headerView = getView().findViewById(R.id.full_fragment_apply_filter_header);
            }
            int id = view.getId();
            if (id == R.id.button_filter_reset) {
                headerView.setVisibility(View.VISIBLE);
            }
            // Every other button id, reset included, is passed on to the child.
            filterFragment.onActionClicked(id);
        }
    }
}
