package glitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.cutout.ui.CutoutFragment;
import beauty.picshop.neon.horns.devil.photo.editor.R;

/**
 * The PIP tool on a 200x100 photo, red on the left half and blue on the right. The placeholder
 * frame is 400x400: a green ring from 60 to 340 around the window from 80 to 320.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlitchFragmentTest {

    private Bitmap result;

    @Test
    public void applyGivesPhotoInFrameWindowOverBlurredBackground() {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        for (int x = 100; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                photo.setPixel(x, y, Color.BLUE);
            }
        }
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().visible().get();
        GlitchFragment fragment = new GlitchFragment();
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
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "pip_fragment").commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        activity.findViewById(R.id.button_apply_action).performClick();

        assertEquals(400, result.getWidth());
        // The photo, sharp, in the window: the halves meet at x = 200.
        assertEquals(Color.RED, result.getPixel(195, 200));
        assertEquals(Color.BLUE, result.getPixel(205, 200));
        // The frame's ring on top.
        assertEquals(Color.rgb(40, 160, 60), result.getPixel(70, 200));
        // Outside the frame the blurred photo: red and blue mix where the halves meet.
        int mixed = result.getPixel(200, 30);
        assertTrue(Integer.toHexString(mixed), Color.red(mixed) > 40 && Color.red(mixed) < 215 && Color.blue(mixed) > 40);
        assertEquals(Color.RED, result.getPixel(30, 30));
    }
}
