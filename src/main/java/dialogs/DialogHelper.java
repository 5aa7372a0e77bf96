package dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Small confirm dialogs.
 */
public class DialogHelper {

    /**
     * Asks message with a positive button (and a Cancel button when withCancel); only the positive
     * button calls onConfirm. A null title shows none.
     */
    public static void showConfirm(Activity activity, String title, String message, String positive,
                                   boolean cancelable, boolean withCancel, DialogInterface.OnClickListener onConfirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, onConfirm);
        if (withCancel) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }
}
