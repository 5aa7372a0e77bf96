package eraser;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import neon.horns.devil.photo.editor.integration.home.pojo.StickerView;

/**
 * The editor's sticker eraser over a sticker placed 20 px right and down: a stroke in erase mode
 * clears pixels, undo brings them back and redo clears them again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserControllerTest {

    @Test
    public void eraseUndoRedo() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        StickerView sticker = new StickerView(context, bitmap, null, null, null, "", null);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setTranslate(20, 20);
        sticker.setMatix(matrix);
        EraserController eraser = new EraserController(context, sticker);
        eraser.setMode(2);
        eraser.setSizeEraser(20);
        eraser.setHardnessEraser(100);
        boolean[] redoEnabled = new boolean[1];
        eraser.setUndoRedoStageChangeListener(new EraserController.TemplateDecorator() {
            public void onRedoEnabled() { redoEnabled[0] = true; }
            public void onRedoDisabled() { redoEnabled[0] = false; }
            public void onUndoEnabled() { }
            public void onUndoDisabled() { }
        });

        eraser.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 70, 60, 0));
        eraser.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 70, 90, 0));
        eraser.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 70, 90, 0));
        assertEquals(0, Color.alpha(eraser.getSourceBitmap().getPixel(50, 55)));
        assertEquals(Color.BLUE, eraser.getSourceBitmap().getPixel(10, 10));

        eraser.undo();
        assertEquals(Color.BLUE, eraser.getSourceBitmap().getPixel(50, 55));
        assertEquals(true, redoEnabled[0]);

        eraser.redo();
        assertEquals(0, Color.alpha(eraser.getSourceBitmap().getPixel(50, 55)));
        // The sticker itself changes only when the host takes the result.
        assertEquals(Color.BLUE, sticker.stickerBitmap.getPixel(50, 55));
    }
}
