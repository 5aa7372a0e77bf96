/*
 * Contract for setting source bounds and drawing a bitmap onto a canvas with a paint.
 */
package drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public interface BitmapDrawer {

   void applyBounds(Rect srcBounds);
   void draw(Canvas canvas, Paint paint, Bitmap bmp);
}
