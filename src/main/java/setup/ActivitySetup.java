package setup;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import androidx.core.content.ContextCompat;

import beauty.picshop.neon.horns.devil.photo.editor.R;

/**
 * Window setup shared by the full-screen tools: portrait only (their layout maths assume it) and
 * a status bar in the app's colour.
 */
public class ActivitySetup {

    public static void init(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
    }
}
