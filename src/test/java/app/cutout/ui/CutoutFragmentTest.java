package app.cutout.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import beauty.picshop.neon.horns.devil.photo.editor.R;

/**
 * The motion tool as the editor shows it: a 360x360 white photo with a red square (which fits the
 * 360 px screen unscaled), a lasso around the square, a drag of 120 px and 3 copies.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CutoutFragmentTest {

    private Bitmap result;

    @Test
    public void lassoAndCopiesSliderGiveThatManyCopies() {
        Bitmap photo = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(photo).drawRect(40, 90, 60, 110, red);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CutoutFragment fragment = CutoutFragment.newInstance();
        fragment.setBitmap(photo);
        fragment.setListener(new CutoutFragment.CutoutListener() {
            @Override
            public void onApply(Bitmap bitmap) {
                result = bitmap;
            }

            @Override
            public void onClose(boolean cancelled) {
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "motion_fragment").commitNow();
        View footer = activity.findViewById(R.id.footer);
        assertEquals(View.INVISIBLE, footer.getVisibility());

        View cutout = ((ViewGroup) activity.findViewById(R.id.linear)).getChildAt(0);
        touch(cutout, MotionEvent.ACTION_DOWN, 30, 80);
        touch(cutout, MotionEvent.ACTION_MOVE, 70, 80);
        touch(cutout, MotionEvent.ACTION_MOVE, 70, 120);
        touch(cutout, MotionEvent.ACTION_MOVE, 30, 120);
        touch(cutout, MotionEvent.ACTION_UP, 30, 120);
        assertEquals(View.VISIBLE, footer.getVisibility());
        touch(cutout, MotionEvent.ACTION_DOWN, 50, 100);
        touch(cutout, MotionEvent.ACTION_MOVE, 170, 100);
        touch(cutout, MotionEvent.ACTION_UP, 170, 100);
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(3);
        activity.findViewById(R.id.button_apply_action).performClick();

        // Along the square's middle row: the square itself, then copies at +40, +80 and +120.
        int runs = 0;
        boolean inRun = false;
        for (int x = 0; x < 360; x++) {
            boolean reddish = result.getPixel(x, 100) != Color.WHITE;
            if (reddish && !inRun) {
                runs++;
            }
            inRun = reddish;
        }
        assertEquals(4, runs);
        assertEquals(Color.RED, result.getPixel(170, 100));
    }

    private void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
