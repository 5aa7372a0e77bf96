package overlay;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.cutout.ui.CutoutFragment;
import beauty.picshop.neon.horns.devil.photo.editor.R;

/**
 * The glitch tool on a white photo with a black bar from x = 40 to 60, shifted by 5 pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayFragmentTest {

    private Bitmap result;

    @Test
    public void applyGivesPhotoWithRedAndBlueChannelsMovedApart() {
        Bitmap photo = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        for (int x = 40; x < 60; x++) {
            for (int y = 0; y < 50; y++) {
                photo.setPixel(x, y, Color.BLACK);
            }
        }
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        OverlayFragment fragment = new OverlayFragment();
        fragment.setSourceBitmap(photo);
        fragment.setListener(new CutoutFragment.CutoutListener() {
            @Override
            public void onApply(Bitmap bitmap) {
                result = bitmap;
            }

            @Override
            public void onClose(boolean cancelled) {
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "glitch_fragment").commitNow();
        ((SeekBar) activity.findViewById(R.id.glitch_shift)).setProgress(5);
        activity.findViewById(R.id.button_apply_action).performClick();

        // Left of the bar the red comes from the bar, right of it the blue does.
        assertEquals(Color.CYAN, result.getPixel(37, 20));
        assertEquals(Color.YELLOW, result.getPixel(62, 20));
        assertEquals(Color.WHITE, result.getPixel(20, 20));
        assertEquals(Color.BLACK, result.getPixel(50, 20));
    }
}
