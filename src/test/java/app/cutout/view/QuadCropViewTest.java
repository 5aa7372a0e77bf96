package app.cutout.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import neon.horns.devil.photo.editor.integration.home.pojo.StickerView;

/**
 * The sticker skew tool as the editor opens it: over a sticker, on its saved bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuadCropViewTest {

    @Test
    public void draggingACornerWarpsTheStickerBitmap() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        StickerView sticker = new StickerView(context, bitmap, null, null, null, "", null);
        QuadCropView view = new QuadCropView(context, sticker, sticker.getSavedStickerBitmap());

        // The bottom-right corner is dragged in to (70, 70).
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 70, 70, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 70, 70, 0));
        view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

        Bitmap warped = view.getSourceBitmap();
        assertEquals(Color.RED, warped.getPixel(10, 10));
        assertEquals(0, Color.alpha(warped.getPixel(90, 90)));
        assertNotNull(sticker.getSrc2());
    }
}
