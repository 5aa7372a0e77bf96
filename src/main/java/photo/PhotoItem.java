package photo;

import android.content.Context;
import android.graphics.Bitmap;

import thumbnail.ThumbnailLoader;

/**
 * One entry of the gallery: an album (cover image, name, count = photos in it) or a photo
 * (count = how many times it is picked).
 */
public class PhotoItem {
    private final Context context;
    private final String name;
    private int count;
    private final boolean isAlbum;
    private final long imageId;
    private final int orientation;
    private Bitmap thumbnail;

    public PhotoItem(Context context, String name, int count, boolean isAlbum, long imageId, int orientation) {
        this.context = context;
        this.name = name;
        this.count = count;
        this.isAlbum = isAlbum;
        this.imageId = imageId;
        this.orientation = orientation;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getId() {
        return imageId;
    }

    public boolean isAlbum() {
        return isAlbum;
    }

    // Loaded on first use and kept, since list cells ask again on every bind.
    public Bitmap getThumbnail() {
        if (thumbnail == null) {
            thumbnail = ThumbnailLoader.loadThumbnail(context, imageId, orientation);
        }
        return thumbnail;
    }

    // The album name; the spinner shows it.
    @Override
    public String toString() {
        return name;
    }
}
