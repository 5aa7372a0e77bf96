/*
 * Subclasses supply a layout and four hooks; onCreateView runs onPrepare, inflates without
 * attaching to the container, since the fragment manager adds the returned view, and hands the
 * root to initViews.
 */
package neon.horns.devil.photo.editor.messages;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A fragment that inflates getLayoutId() and hands the root to initViews. onPrepare runs before
 * the inflation, onRelease when the view goes.
 */
public abstract class BaseFragment extends Fragment {

    protected Context context;

    protected abstract int getLayoutId();

    protected abstract void initViews(View rootView);

    protected abstract void onPrepare();

    protected abstract void onRelease();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onPrepare();
        View rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        onRelease();
        super.onDestroyView();
    }
}
