package neon.horns.devil.photo.editor.messages;

import android.app.Activity;
import android.content.Context;

import beauty.picshop.neon.horns.devil.photo.editor.R;

/**
 * The filter screen's textures and light overlays (index 0 = none), the blend mode of each
 * texture, and the limit past which items are locked unless unlocked is set.
 */
public class EffectResources {
    public static final int BLEND_SCREEN = 0;
    public static final int BLEND_MULTIPLY = 1;
    public static final int BLEND_OVERLAY = 2;

    public static int[] textureResIds = {R.drawable.wno_pattern_frame, R.drawable.wtexture_paper,
            R.drawable.wtexture_grain, R.drawable.wtexture_canvas, R.drawable.wtexture_stone};
    public static int[] blendModes = {BLEND_SCREEN, BLEND_MULTIPLY, BLEND_OVERLAY, BLEND_MULTIPLY, BLEND_SCREEN};
    public static int[] overlayResIds = {R.drawable.wno_pattern_frame, R.drawable.wlight_warm,
            R.drawable.wlight_cool, R.drawable.wlight_rose, R.drawable.wlight_gold};

    public static boolean unlocked;

    public interface LoadCallback {
        void onLoad();
    }

    public interface DoneCallback {
        void onDone();
    }

    public interface StateCallback {
        void onState();
    }

    // A list thumbnail is a fifth of the screen width.
    public static int thumbnailWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels / 5;
    }

    // Bytes the heap can still grow by.
    public static long availableMemory() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }

    // Loads the native image library the filters were built for.
    public static void init(Context context) {
        System.loadLibrary("NativeImageProcessor");
    }
}
