/*
 * Holds two package-name constants and checks whether a given package is installed and enabled.
 */
package neon.horns.devil.photo.editor.messages;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PackageChecker {
    public static String whatsAppPackage = "com.whatsapp";
    public static String whatsAppBusinessPackage = "com.whatsapp.w4b";

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        ApplicationInfo info = null;
        try {
            info = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
            // not installed
        }

        // A missing package leaves info null, so false; a disabled app also gives false.
        return info != null && info.enabled;
    }
}
