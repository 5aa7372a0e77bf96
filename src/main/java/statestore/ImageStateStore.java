package statestore;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import app.bitmaps.BitmapUtils;
import app.state.ImageState;
import beauty.picshop.neon.horns.devil.photo.editor.R;

/**
 * The states of the filter list, one per filter. getAll gives each state a thumbnail of its
 * bitmap with its filter applied.
 */
public class ImageStateStore {
    private static final List<ImageState> states = new ArrayList<>();

    public static void clear() {
        states.clear();
    }

    public static void add(ImageState state) {
        states.add(state);
    }

    public static List<ImageState> getAll(Context context) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.thumb_save_size);
        for (ImageState state : states) {
            if (state.bitmap != null) {
                Bitmap thumb = BitmapUtils.scaleToFit(state.bitmap, size, size).copy(Bitmap.Config.ARGB_8888, true);
                state.bitmap = state.options.apply(thumb);
            }
        }
        return states;
    }
}
