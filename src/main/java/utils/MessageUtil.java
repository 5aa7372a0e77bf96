package utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Short messages, the soft keyboard, and the editor's saved slider values.
 */
public class MessageUtil {

    private static final String PREFS = "setting";

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the soft keyboard before a panel takes its place.
     */
    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static int getInt(Context context, String key, int defValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
