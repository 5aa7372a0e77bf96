package util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import image.BitmapRotator;

import java.io.File;
import java.io.IOException;

import neon.horns.devil.photo.editor.trailing.server.reflection.CutActivity;

// Bitmap and screen helpers shared by the cut screen, the gallery and the collage.
public class BitmapRecycler {

    // A size in the given TypedValue unit (1 = dp) converted to pixels of this screen.
    public static int getMaxSize(Context context, int unit, float size) {
        return (int) TypedValue.applyDimension(unit, size, context.getResources().getDisplayMetrics());
    }

    // Drops the cut screen's static copy of its image so the editor has the memory for its own.
    public static void beforeOpenEditor(Activity activity) {
        CutActivity.cachedBitmap = null;
    }

    public static void styleTabLayout(TabLayout tabLayout, Context context) {
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.colorAccent));
        tabLayout.setTabTextColors(ContextCompat.getColor(context, R.color.cut_tab_text), ContextCompat.getColor(context, R.color.colorAccent));
    }

    // The EXIF orientation tag of a JPEG file (1 = normal when it has none).
    public static int getExifOrientation(String path) throws IOException {
        return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    }

    // Widens a small image to 500 pixels, keeping its aspect ratio.
    public static Bitmap upscale(Bitmap bitmap) {
        return scaleToWidth(bitmap, 500);
    }

    // Narrows a large image to 1500 pixels, keeping its aspect ratio.
    public static Bitmap downscale(Bitmap bitmap) {
        return scaleToWidth(bitmap, 1500);
    }

    // Turns the bitmap of the file at path upright for its EXIF orientation (6, 3, 8 = 90, 180, 270).
    public static Bitmap rotateToOrientation(Bitmap bitmap, String path, int exifOrientation) {
        int degrees = exifOrientation == 6 ? 90 : exifOrientation == 3 ? 180 : exifOrientation == 8 ? 270 : 0;
        Bitmap rotated = BitmapRotator.rotate(bitmap, degrees);
        return rotated != null ? rotated : bitmap;
    }

    private static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        return Bitmap.createScaledBitmap(bitmap, width, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()), true);
    }

    // A sticker blur slider position (0-100) as a blur radius (0-25).
    public static float toBlurRadius(int progress) {
        return progress / 4f;
    }

    // The slider position that gives a blur radius: the inverse of toBlurRadius.
    public static int blurToProgress(int radius) {
        return radius * 4;
    }

    // A folder of downloaded items in the app's files, such as "/s/" for stickers and "/f/" for frames.
    public static File getDirectory(Context context, String folder, String name) {
        return new File(context.getFilesDir() + folder + name);
    }

    // A downloaded pack folder; a hidden one (a download still in progress) is none.
    public static boolean isFrameFolder(String name) {
        return !name.startsWith(".");
    }

    // Deletes the copies of picked images kept in the cache folder once they are decoded.
    public static void clearBitmapCache(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    // A cut-out image in the bundled templates: a PNG, which keeps the transparent background.
    public static boolean isCutoutFile(String name) {
        return name.endsWith(".png");
    }

    // Bundled items are named by their path inside the assets; downloaded ones by an absolute path.
    public static boolean isAssetPath(String path) {
        return !path.startsWith("/");
    }

    // The longer side of an exported image: maxSize pixels, or the screen's longer side if that is more.
    public static int getMaxDimension(Context context, int maxSize) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(maxSize, Math.max(metrics.widthPixels, metrics.heightPixels));
    }
}
