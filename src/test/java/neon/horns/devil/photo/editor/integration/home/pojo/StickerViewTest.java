package neon.horns.devil.photo.editor.integration.home.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * A selected sticker in the editor's sticker layer: a tap on its delete handle (top-left corner)
 * asks, and confirming removes it and tells the host.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {

    @Test
    public void deleteHandleRemovesTheSticker() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        Bitmap icon = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        StickerView sticker = new StickerView(activity, bitmap, null, icon, icon, "", null);
        Matrix matrix = new Matrix();
        matrix.setTranslate(50, 50);
        sticker.setMatix(matrix);
        StickerView[] removed = new StickerView[1];
        sticker.setStickerViewEditModeListener(new StickerView.ItemRemovedListener() {
            public void onItemRemoved(StickerView stickerView) { removed[0] = stickerView; }
            public void onStickerAdded(Bitmap b, Matrix m) { }
            public void onItemSelected(StickerView stickerView) { }
        });
        container.addView(sticker);
        sticker.setViewSelected(true);

        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 52, 48, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, container.getChildCount());
        assertSame(sticker, removed[0]);
    }
}
