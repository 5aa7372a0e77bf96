package storage;

import android.content.Context;

import beauty.picshop.neon.horns.devil.photo.editor.R;

// The app's working folder on external storage, where the finished images are written.
public class ExternalDirProvider {

    public static String getExternalDir(Context context) {
        return context.getString(R.string.directory);
    }
}
