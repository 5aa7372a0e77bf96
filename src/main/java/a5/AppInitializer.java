package a5;

import android.content.Context;

// App-wide start-up: keeps the application context once, whichever screen calls first.
public class AppInitializer {
    private static Context appContext;

    public static void initialize(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }
}
