package neon.horns.devil.photo.editor.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import beauty.picshop.neon.horns.devil.photo.editor.R;

/**
 * The editor's text job: TextRenderer opens TextEditFragment in a container, a typed text is
 * confirmed, and the text that lands on the sticker layer is drawn for the export.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextEditFragmentTest {

    @Test
    public void confirmedTextBecomesATextStickerThatDraws() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        FrameLayout stickers = new FrameLayout(activity);
        FrameLayout editor = new FrameLayout(activity);
        editor.setId(View.generateViewId());
        root.addView(stickers);
        root.addView(editor);
        activity.setContentView(root);

        new TextRenderer().showTextEditor(activity, stickers, editor.getId());
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) editor.findViewById(R.id.text_lib_edittext)).setText("Hello");
        editor.findViewById(R.id.text_lib_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, editor.getChildCount());
        assertEquals(1, stickers.getChildCount());
        TextData textData = ((TextStickerView) stickers.getChildAt(0)).getTextData();
        assertEquals("Hello", textData.message);

        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        Bitmap export = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        TextRenderer.draw(new Canvas(export), textData, width);
        int white = 0;
        for (int y = (int) textData.yPos; y < Math.min(height, textData.yPos + 100); y++) {
            for (int x = 0; x < width; x++) {
                if (export.getPixel(x, y) == Color.WHITE) {
                    white++;
                }
            }
        }
        assertTrue("text pixels: " + white, white > 20);
    }
}
