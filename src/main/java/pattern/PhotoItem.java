package pattern;

/**
 * One collage pattern or pattern section: a bundled drawable (resId), or when asset is true a
 * downloaded file or folder at path.
 */
public class PhotoItem {
    public boolean asset;
    public String path;
    public int resId;
    private String category;

    public PhotoItem(int resId) {
        this.resId = resId;
    }

    public PhotoItem(String path, String category) {
        this.asset = true;
        this.path = path;
        this.category = category;
    }

    // The name of the downloaded pattern folder this item belongs to.
    public String getCategory() {
        return category;
    }
}
