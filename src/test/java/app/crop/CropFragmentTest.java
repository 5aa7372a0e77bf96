package app.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import beauty.picshop.neon.horns.devil.photo.editor.R;

/**
 * The crop screen as the editor opens it: the 16:9 button, then OK, hands back a 16:9 rectangle
 * inside the 400x300 photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CropFragmentTest {

    private int[] bounds;

    @Test
    public void ratioButtonGivesRectangleOfThatRatio() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().visible().get();
        CropFragment fragment = new CropFragment();
        fragment.setBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        fragment.setCropListener(new CropFragment.CropListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onApply(int left, int top, int right, int bottom) {
                bounds = new int[]{left, top, right, bottom};
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "crop_fragment").commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        fragment.getView().findViewById(R.id.button5).performClick();
        fragment.getView().findViewById(R.id.button_ok).performClick();

        assertEquals(0, bounds[0]);
        assertEquals(400, bounds[2]);
        assertEquals(16 / 9f, (bounds[2] - bounds[0]) / (float) (bounds[3] - bounds[1]), 0.02f);
        assertTrue(bounds[1] > 0 && bounds[3] < 300);
    }
}
