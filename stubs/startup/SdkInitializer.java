package startup;

import android.util.Log;

/**
 * Stand-in for the start-up of the app's outside SDKs (ads, analytics), which no registry serves:
 * it notes once that they are started; their own stand-ins need no set-up.
 */
public class SdkInitializer {

    private static boolean initialized;

    public static void initialize() {
        if (!initialized) {
            initialized = true;
            Log.d("SdkInitializer", "SDKs started");
        }
    }
}
