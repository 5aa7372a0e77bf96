package history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The watermark laid over a 200x100 blue photo shown at (0, 0), scale 1, as the editor lays it
 * over its frame view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActionHistoryTest {

    private static int changedPixels(View view, Bitmap photo) {
        Bitmap shown = photo.copy(Bitmap.Config.ARGB_8888, true);
        view.draw(new Canvas(shown));
        int changed = 0;
        for (int y = 0; y < shown.getHeight(); y++) {
            for (int x = 0; x < shown.getWidth(); x++) {
                if (shown.getPixel(x, y) != photo.getPixel(x, y)) {
                    changed++;
                }
            }
        }
        return changed;
    }

    @Test
    public void drawsOnThePhotoAndClearRemovesIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        ActionHistory watermark = new ActionHistory(activity, photo, 0, 0, 1, true, () -> { });
        watermark.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        watermark.layout(0, 0, 200, 100);

        assertTrue(changedPixels(watermark, photo) > 0);
        // The text sits inside the photo, at its lower right.
        assertTrue(watermark.getWaterMarkPositionX() > 0 && watermark.getWaterMarkPositionY() <= 100);

        watermark.clear();
        assertTrue(watermark.isWatermarkHidden());
        assertEquals(0, changedPixels(watermark, photo));
    }
}
