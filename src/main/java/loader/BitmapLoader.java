package loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import app.bitmaps.BitmapUtils;

import bitmap.BitmapDecoder;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads stickers, brushes and picked images as they are stored (no turn for orientation). A size
 * of -1 keeps the full size; any other size bounds the longer side.
 */
public class BitmapLoader {

    // Null when the asset can't be read.
    public static Bitmap loadAsset(Context context, String assetPath, int size) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? null : BitmapUtils.scaleToFit(bitmap, size, size);
        } catch (IOException e) {
            return null;
        }
    }

    // Sampled down to about size; null when the file can't be read.
    public static Bitmap loadFile(String path, int size) {
        return BitmapDecoder.decodeFile(path, ExifInterface.ORIENTATION_NORMAL, size > 0 ? size : Integer.MAX_VALUE);
    }
}
