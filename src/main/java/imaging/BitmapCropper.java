package imaging;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

// Matrices that place a bitmap in a box: covering it (crop) or inside it (fit), centred.
public class BitmapCropper {

    // Scales the bitmap to cover rect, keeping its aspect ratio, and centres it on rect.
    public static Matrix crop(Rect rect, Bitmap bitmap) {
        float scale = Math.max((float) rect.width() / bitmap.getWidth(), (float) rect.height() / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(rect.left + (rect.width() - bitmap.getWidth() * scale) / 2f, rect.top + (rect.height() - bitmap.getHeight() * scale) / 2f);
        return matrix;
    }

    // Scales the bitmap to fit inside width x height, keeping its aspect ratio, and centres it.
    public static Matrix computeFitMatrix(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
        return matrix;
    }
}
