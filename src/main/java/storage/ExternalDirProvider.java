package storage;

import android.content.Context;
import android.os.Environment;

import beauty.picshop.neon.horns.devil.photo.editor.R;

// The app's working folder on external storage, where the finished images are written.
public class ExternalDirProvider {

    public static String getExternalDir(Context context) {
        return context.getString(R.string.directory);
    }

    // Whether external storage, where the working folder lives, is mounted and writable.
    public static boolean isAvailable(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
