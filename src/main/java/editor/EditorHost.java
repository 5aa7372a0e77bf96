package editor;

import android.graphics.Bitmap;

/**
 * What a tool fragment hosted by the editor reports back.
 */
public interface EditorHost {

    interface EditorCallback {
        // The tool's result, to become the editor's photo.
        void onBitmapReady(Bitmap bitmap);

        void onClose(boolean hasChanges);
    }
}
