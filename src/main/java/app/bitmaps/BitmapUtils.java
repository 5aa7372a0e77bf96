/*
 * Scales a bitmap to fit a box while keeping its aspect ratio, centres it on a larger transparent
 * canvas, and crops fully empty edges from a bitmap. addPadding relies on scaleToFit for the
 * centred image, then recycles both the bitmap it was given and the scaled copy, so callers must
 * not touch their input afterwards.
 */
package app.bitmaps;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitmapUtils {

    public static Bitmap addPadding(Bitmap bitmap, int padding, int targetWidth, int targetHeight) {
        // The canvas is the target size plus padding in each dimension, so centring leaves half
        // the padding on each side; ARGB_8888 keeps that margin transparent.
        Bitmap paddingBitmap = Bitmap.createBitmap(targetWidth + padding, targetHeight + padding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(paddingBitmap);
        Bitmap centerBitmap = BitmapUtils.scaleToFit(bitmap, targetWidth, targetHeight);
        // Example: target 100x100 with padding 20 gives a 120x120 canvas; a 100x50 scaled image is
        // drawn at cx 10, cy 35.
        float cx = (paddingBitmap.getWidth() - centerBitmap.getWidth()) / 2f;
        float cy = (paddingBitmap.getHeight() - centerBitmap.getHeight()) / 2f;
        canvas.drawBitmap(centerBitmap, cx, cy, null);
        bitmap.recycle();
        centerBitmap.recycle();
        return paddingBitmap;
    }

    /**
     * Returns the input unchanged when either target is zero or negative.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int targetWidth, int targetHeight) {
        if (targetHeight <= 0 || targetWidth <= 0) {
            return bitmap;
        }
        float bitmapRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        float targetRatio = (float) targetWidth / (float) targetHeight;
        int newWidth, newHeight;
        // Example: a 200x100 bitmap (ratio 2) in a 100x100 box takes the else branch and becomes
        // 100x50; in a 300x100 box (ratio 3) it becomes 200x100. The casts truncate fractions.
        if (targetRatio > bitmapRatio) {
            newWidth = (int) (targetHeight * bitmapRatio);
            newHeight = targetHeight;
        } else {
            newWidth = targetWidth;
            newHeight = (int) (targetWidth / bitmapRatio);
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    // Crops away the fully transparent columns and rows around the content
    public static Bitmap trimBorders(Bitmap b) {
        int imgHeight = b.getHeight();
        int imgWidth = b.getWidth();


        int smallX = 0, largeX = imgWidth;
        int smallY = 0, largeY = imgHeight;

        // getPixels fills row by row, so the pixel at (x, y) sits at index x + y * width.
        int[] pixels = new int[imgHeight * imgWidth];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());

        // The first column with any non-zero pixel is the left edge; only a value of exactly 0
        // counts as empty.
        loop:
        for (int i = 0; i < b.getWidth(); i++) {
            for (int k = 0; k < b.getHeight(); k++) {
                if (pixels[i + k * b.getWidth()] != 0) {
                    smallX = i;
                    break loop;
                }
            }
        }
        // Columns left of smallX are already known to be empty, so the top-row scan starts at
        // smallX.
        loop:
        for (int i = 0; i < b.getHeight(); i++) {
            for (int k = smallX; k < b.getWidth(); k++) {
                if (pixels[i * b.getWidth() + k] != 0) {
                    smallY = i;
                    break loop;
                }
            }
        }
        loop:
        for (int i = b.getWidth() - 1; i >= smallX; i--) {
            for (int k = b.getHeight() - 1; k >= smallY; k--) {
                if (pixels[i + k * b.getWidth()] != 0) {
                    // The right and bottom bounds are exclusive, hence the +1. If every pixel is
                    // 0, no scan finds anything and the full bounds are kept.
                    largeX = i + 1;
                    break loop;
                }
            }
        }
        loop:
        for (int i = b.getHeight() - 1; i >= smallY; i--) {
            for (int k = b.getWidth() - 1; k >= smallX; k--) {
                if (pixels[i * b.getWidth() + k] != 0) {
                    largeY = i + 1;
                    break loop;
                }
            }
        }

        return Bitmap.createBitmap(b, smallX, smallY, largeX - smallX, largeY - smallY);
    }
}
