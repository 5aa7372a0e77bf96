package album;

import java.util.ArrayList;
import java.util.List;

/**
 * One MediaStore bucket as the gallery lists it. imageIds and orientations are parallel lists in
 * query order; items holds one photo.PhotoItem per image once the album is built.
 */
public class AlbumBucket {
    public int bucketId;
    public String name;
    public long coverImageId;
    public List<Long> imageIds = new ArrayList<>();
    public List<Integer> orientations = new ArrayList<>();
    public List<photo.PhotoItem> items = new ArrayList<>();
}
