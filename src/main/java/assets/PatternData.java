package assets;

import android.app.Activity;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import java.io.File;
import java.util.ArrayList;

import pattern.PhotoItem;

/**
 * The collage's background catalogue: the section strip and the bundled pattern groups.
 */
public class PatternData {
    // Bundled patterns, one row per section after the colours and the downloaded folders.
    public static int[][] groups = {
            {R.drawable.wpattern_blue, R.drawable.wpattern_green},
            {R.drawable.wpattern_orange, R.drawable.wpattern_purple}
    };

    /**
     * Section strip in the order CollagePanel builds its lists: none, colours, one entry per
     * downloaded pattern folder, then each group shown by its first pattern.
     */
    public static ArrayList<PhotoItem> getDefaults(Activity activity) {
        ArrayList<PhotoItem> items = new ArrayList<>();
        items.add(new PhotoItem(R.drawable.wic_collage_none));
        items.add(new PhotoItem(R.drawable.wic_collage_color));
        File[] folders = new File(activity.getExternalFilesDir(null), "pattern").listFiles(File::isDirectory);
        if (folders != null) {
            for (File folder : folders) {
                items.add(new PhotoItem(folder.getPath(), folder.getName()));
            }
        }
        for (int[] group : groups) {
            items.add(new PhotoItem(group[0]));
        }
        return items;
    }

    // The files of a downloaded pattern folder; null when it is not a folder.
    public static ArrayList<PhotoItem> getPatterns(String path, String category) {
        File[] files = new File(path).listFiles(File::isFile);
        if (files == null) {
            return null;
        }
        ArrayList<PhotoItem> items = new ArrayList<>();
        for (File file : files) {
            items.add(new PhotoItem(file.getPath(), category));
        }
        return items;
    }
}
