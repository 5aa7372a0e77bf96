package items;

import android.graphics.Bitmap;

/**
 * One thumbnail of a list: a drawable id, an asset or file path, or a bitmap, with a type code.
 * Sticker lists use 0 for an asset path and 2 for a file path; frame and background lists set 3
 * for an asset path and 0 for a file path.
 */
public class BrushItem {

    // Drawable of the item, -1 when it has none.
    public int resId = -1;
    public String path;
    public String title;
    // Handed to the StickerView made from this item.
    public String stickerFlag;
    // Picture shown in a list instead of path, when set.
    public String thumbPath;

    private int type;
    private Bitmap bitmap;

    public BrushItem() {
    }

    public BrushItem(int resId) {
        this.resId = resId;
    }

    public BrushItem(int resId, String path) {
        this.resId = resId;
        this.path = path;
    }

    // A file on storage (type 2).
    public BrushItem(String path, String title, String stickerFlag, String thumbPath) {
        this.path = path;
        this.title = title;
        this.stickerFlag = stickerFlag;
        this.thumbPath = thumbPath;
        this.type = 2;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
