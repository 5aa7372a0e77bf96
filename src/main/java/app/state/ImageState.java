/*
 * Holds one image's bitmap, null until set, together with a new default BlurFilter.
 */
package app.state;

import android.graphics.Bitmap;

import filter.BlurFilter;

public class ImageState {
    public Bitmap bitmap;
    public BlurFilter options;

    public ImageState() {
        this.bitmap = null;
        this.options = new BlurFilter();
    }
}
