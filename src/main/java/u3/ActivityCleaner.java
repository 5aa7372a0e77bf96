package u3;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Cleanup of a screen that is about to finish.
 */
public class ActivityCleaner {

    // Takes the screen's views down, so the bitmaps they hold can be freed before the screen goes.
    public static void clear(Activity activity) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).removeAllViews();
    }
}
