package b3;

import android.content.Context;
import android.os.Environment;

// Turns a folder name of the app into its absolute path on external storage.
public class FileLocator {

    public static String resolvePath(Context context, String folder) {
        return Environment.getExternalStorageDirectory().toString() + "/" + folder;
    }
}
