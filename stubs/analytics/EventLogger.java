package analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the app's analytics service (no registry serves it): each event name is written to
 * the Android log instead of being sent.
 */
public class EventLogger {

    public static void logEvent(Context context, String event) {
        Log.d("EventLogger", event);
    }
}
