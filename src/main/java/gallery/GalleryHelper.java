package gallery;

/**
 * Name checks for the bundled template folders.
 */
public class GalleryHelper {

    // Only folders make template groups: a name with a dot is a file (such as a folder's thumbnail
    // beside it) or a hidden entry.
    public static boolean isIgnoredName(String name) {
        return name.contains(".");
    }
}
