package bitmap;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import b3.FileLocator;

import image.BitmapRotator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import util.BitmapRecycler;

/**
 * Decodes picked images: sampled down to a size limit and turned upright.
 */
public class BitmapDecoder {

    /**
     * Halves the sampling until the longer side is at most maxSize, then turns the result by
     * rotation degrees. Null when the image can't be read.
     */
    public static Bitmap decode(Context context, Uri uri, int rotation, int maxSize) {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            options.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = resolver.openInputStream(uri)) {
                return rotate(BitmapFactory.decodeStream(in, null, options), rotation);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    public static Bitmap rotate(Bitmap bitmap, int rotation) {
        Bitmap rotated = BitmapRotator.rotate(bitmap, rotation);
        return rotated != null ? rotated : bitmap;
    }

    // MediaStore's ORIENTATION in degrees; 0 for a source that has none.
    public static int readRotation(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    // The picked image's Uri as a string.
    public static String pathFromIntent(Intent data) {
        return data.getData().toString();
    }

    /**
     * The image file at path, sampled down like decode and turned upright for its EXIF
     * orientation tag (1 = as it is). Null when the file can't be read.
     */
    public static Bitmap decodeFile(String path, int orientation, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : BitmapRecycler.rotateToOrientation(bitmap, path, orientation);
    }

    /**
     * Writes bitmap as name (PNG when png, else JPEG) into the folder dir of external storage and
     * returns the file's content Uri, for the save screen and for sharing. Null when it can't be
     * written.
     */
    public static Uri saveBitmap(Context context, Bitmap bitmap, String name, String dir, boolean png) {
        File folder = new File(FileLocator.resolvePath(context, dir));
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
