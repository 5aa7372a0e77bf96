package statelistener;

import app.state.ImageState;
import filter.BlurFilter;

public interface StateSelectListener {
    void onStateSelected(ImageState state, BlurFilter options, int pos);
}
