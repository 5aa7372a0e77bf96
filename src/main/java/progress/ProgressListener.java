/*
 * Wraps one non-cancelable Dialog that holds a ProgressBar on a transparent window. show and
 * dismiss check the current state first, so repeated calls do nothing, and setProgressVisible only
 * chooses between the two.
 */
package progress;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * A modal spinner shown over an activity while it loads or saves.
 */
public class ProgressListener {

    private final Activity activity;
    private final Dialog dialog;

    public ProgressListener(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        // Back and taps outside the dialog do not close it; only dismiss does.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show() {
        // Skips an activity that is finishing, whose window may be going away, and a dialog that
        // is already showing.
        if (!activity.isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setProgressVisible(boolean visible) {
        if (visible) {
            show();
        } else {
            dismiss();
        }
    }
}
