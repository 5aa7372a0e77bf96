package media;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import bitmap.BitmapDecoder;

/**
 * One photo of the collage, read from MediaStore by id and turned by its orientation. The first
 * decode is kept as the cache, so a photo placed twice is decoded once.
 */
public class PhotoItem {
    private final Context context;
    private final long id;
    private final int orientation;
    private final int maxSize;
    private Bitmap cache;

    public PhotoItem(Context context, long id, int orientation, int maxSize) {
        this.context = context;
        this.id = id;
        this.orientation = orientation;
        this.maxSize = maxSize;
    }

    // Null until getBitmap has decoded the photo.
    public Object getCache() {
        return cache;
    }

    // The cached decode, scaled down by sampleSize (1 gives it as is).
    public Bitmap getCacheBitmap(int sampleSize) {
        if (sampleSize <= 1) {
            return cache;
        }
        return Bitmap.createScaledBitmap(cache, cache.getWidth() / sampleSize, cache.getHeight() / sampleSize, true);
    }

    // Decodes the photo no larger than maxSize, upright, and keeps it as the cache.
    public Bitmap getBitmap() {
        cache = BitmapDecoder.decode(context,
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), orientation, maxSize);
        return cache;
    }
}
