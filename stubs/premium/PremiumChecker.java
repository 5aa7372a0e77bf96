package premium;

import android.content.Context;

/**
 * Stand-in for the app's premium (billing) check; there is no billing in this build, so premium
 * is never granted. Only a test may set the flag.
 */
public class PremiumChecker {

    static boolean premium = false;

    public static boolean isPremium(Context context) {
        return premium;
    }
}
