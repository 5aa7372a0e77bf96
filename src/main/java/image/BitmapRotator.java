package image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapRotator {

    /**
     * The bitmap turned clockwise by degrees, or null when there is nothing to turn or no memory
     * for the turned copy (the caller then keeps the bitmap as it is).
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
