package util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import image.BitmapRotator;

import java.io.File;
import java.io.IOException;

import neon.horns.devil.photo.editor.trailing.server.reflection.CutActivity;

// Bitmap and screen helpers shared by the cut screen, the gallery and the collage.
public class BitmapRecycler {

    // A size in the given TypedValue unit converted to pixels of this screen.
    public static int toPixels(Context context, int unit, float size) {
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

    // Turns the bitmap of the file at path upright for its EXIF orientation.
    public static Bitmap rotateToOrientation(Bitmap bitmap, String path, int exifOrientation) {
        int degrees = exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : exifOrientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : exifOrientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        Bitmap rotated = BitmapRotator.rotate(bitmap, degrees);
        return rotated != null ? rotated : bitmap;
    }

    private static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        return Bitmap.createScaledBitmap(bitmap, width, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()), true);
    }

    // Tints the bar and its thumb in the app's accent colour.
    public static void setupSeekBar(Activity activity, SeekBar seekBar) {
        ColorStateList accent = ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.colorAccent));
        seekBar.setProgressTintList(accent);
        seekBar.setThumbTintList(accent);
    }

    // Frees the pixels of a bitmap that is no longer drawn (null and recycled ones are skipped).
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    // True for a file name with a picture extension (png, jpg, jpeg, webp), in any case.
    public static boolean isImageFile(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".webp");
    }

    // The app's folder files/<dir><name> (dir as "/s/" stickers, "/f/" frames), made if missing.
    public static File getDirectory(Context context, String dir, String name) {
        File folder = new File(context.getFilesDir().getPath() + dir + name);
        folder.mkdirs();
        return folder;
    }

    // A sticker blur slider position (0-100) as a blur radius (0-25).
    public static float toBlurRadius(int progress) {
        return progress / 4f;
    }

    // The slider position that gives a blur radius: the inverse of toBlurRadius.
    public static int blurToProgress(int radius) {
        return radius * 4;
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
