package thumbnail;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import bitmap.BitmapDecoder;

public class ThumbnailLoader {
    // Longer side of a thumbnail decoded from the photo itself.
    private static final int THUMBNAIL_SIZE = 256;

    /**
     * MediaStore's mini thumbnail of the image, turned by orientation degrees. When MediaStore has
     * none, the photo itself is decoded, sampled down.
     */
    public static Bitmap loadThumbnail(Context context, long imageId, int orientation) {
        Bitmap thumbnail = null;
        try {
            thumbnail = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imageId,
                    MediaStore.Images.Thumbnails.MINI_KIND, null);
        } catch (Exception ignored) {
        }
        if (thumbnail == null) {
            return BitmapDecoder.decode(context,
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId),
                    orientation, THUMBNAIL_SIZE);
        }
        return BitmapDecoder.rotate(thumbnail, orientation);
    }
}
