package blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import beauty.picshop.neon.horns.devil.photo.editor.R;
import imaging.BitmapCropper;

/**
 * The editor's blur tool, shown as the editor shows it, with one brush stroke across the middle
 * row (y = 100) of a 200x200 photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurFragmentTest {

    private Bitmap result;

    private Bitmap brushAcrossMiddle(String mode, Bitmap photo) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().visible().get();
        BlurFragment fragment = BlurFragment.newInstance(mode);
        fragment.setCallback(new BlurFragment.Callback() {
            @Override
            public void onApply(Bitmap bitmap) {
                result = bitmap;
            }

            @Override
            public void onClose(boolean cancelled) {
            }
        });
        fragment.setBitmap(photo);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "blur_fragment").commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        View brush = ((ViewGroup) activity.findViewById(R.id.blur_container)).getChildAt(0);
        Matrix fit = BitmapCropper.computeFitMatrix(photo, brush.getWidth(), brush.getHeight());
        float[] line = {20, 100, 180, 100};
        fit.mapPoints(line);
        brush.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, line[0], line[1], 0));
        brush.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, line[2], line[3], 0));
        brush.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, line[2], line[3], 0));
        activity.findViewById(R.id.button_apply_action).performClick();
        return result;
    }

    @Test
    public void blurKeepsBrushedPartSharpAndBlursTheRest() {
        // Columns two pixels wide, black and white in turn.
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                photo.setPixel(x, y, x / 2 % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        Bitmap result = brushAcrossMiddle("blur", photo);

        assertEquals(Color.BLACK, result.getPixel(100, 100));
        assertEquals(Color.WHITE, result.getPixel(102, 100));
        int grey = Color.red(result.getPixel(100, 30));
        assertTrue(String.valueOf(grey), grey > 60 && grey < 200);
        assertEquals(Color.red(result.getPixel(102, 30)), grey, 40);
    }

    @Test
    public void colorSplashIsGreyExceptWhereBrushed() {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(220, 40, 40));
        Bitmap result = brushAcrossMiddle("colorSplash", photo);

        assertEquals(Color.rgb(220, 40, 40), result.getPixel(100, 100));
        int outside = result.getPixel(100, 30);
        assertEquals(Color.red(outside), Color.green(outside));
        assertEquals(Color.green(outside), Color.blue(outside));
    }
}
