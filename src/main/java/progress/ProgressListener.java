package progress;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Modal loading indicator shown while a screen works.
 */
public class ProgressListener {
    private final ProgressDialog dialog;

    public ProgressListener(Activity activity) {
        dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
