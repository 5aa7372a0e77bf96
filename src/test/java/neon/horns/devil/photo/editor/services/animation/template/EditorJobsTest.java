package neon.horns.devil.photo.editor.services.animation.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import beauty.picshop.neon.horns.devil.photo.editor.R;
import neon.horns.devil.photo.editor.messages.TextStickerView;
import shop.ShadowAssetList;

/** The editor's jobs 6-10 (text, layout, watermark, save, discard), each from the cut screen's -6 start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = ShadowAssetList.class)
public class EditorJobsTest extends EditorTestBase {

    @Test
    public void addsATextThenEditsIt() throws Exception {
        startEditor();
        click(R.id.button_pip_text);
        typeAndConfirm("Hello");
        List<TextStickerView> texts = texts();
        assertEquals(1, texts.size());
        TextStickerView text = texts.get(0);
        assertEquals("Hello", text.getTextData().message);

        int[] at = new int[2];
        text.getLocationInWindow(at);
        tap(at[0] + text.getTextData().xPos + 5, at[1] + text.getTextData().yPos + 5);
        typeAndConfirm("Bye");
        assertEquals(1, texts().size());
        assertSame(text, texts().get(0));
        assertEquals("Bye", text.getTextData().message);
    }

    @Test
    public void rotatesAndFlipsThePhoto() throws Exception {
        startEditor();
        Bitmap before = photo();
        int w = before.getWidth(), h = before.getHeight();
        click(R.id.button_pip_layout);
        click(R.id.button_straighten_rotate_right);
        Bitmap turned = photo();
        assertMoved(before, turned, (x, y) -> new int[]{h - 1 - y, x});
        click(R.id.button_straighten_flip_horizontal);
        assertMoved(turned, photo(), (x, y) -> new int[]{h - 1 - x, y});
        click(R.id.button_straighten_flip_horizontal);
        click(R.id.button_straighten_rotate_left);
        assertMoved(before, photo(), (x, y) -> new int[]{x, y});
        click(R.id.button_straighten_flip_vertical);
        assertMoved(before, photo(), (x, y) -> new int[]{x, h - 1 - y});
    }

    private Bitmap photo() {
        return editor.alternateBitmap != null && (editor.cropMode == 0 || editor.cropMode == 2) ? editor.alternateBitmap : editor.sourceBitmap;
    }

    /** Each part of from (clear or not) is in to where the tool moves it. */
    private static void assertMoved(Bitmap from, Bitmap to, BiFunction<Integer, Integer, int[]> where) {
        assertEquals(from.getWidth() * from.getHeight(), to.getWidth() * to.getHeight());
        for (int y = 0; y < from.getHeight(); y += 5) {
            for (int x = 0; x < from.getWidth(); x += 5) {
                int[] p = where.apply(x, y);
                assertEquals(Color.alpha(from.getPixel(x, y)) > 127, Color.alpha(to.getPixel(p[0], p[1])) > 127);
            }
        }
    }

    private void tap(float x, float y) {
        View root = editor.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void typeAndConfirm(String message) {
        View panel = editor.findViewById(editor.pipFragmentContainerId);
        ((android.widget.EditText) panel.findViewById(R.id.text_lib_edittext)).setText(message);
        panel.findViewById(R.id.text_lib_ok).performClick();
        idle();
    }

    private List<TextStickerView> texts() {
        List<TextStickerView> texts = new ArrayList<>();
        ViewGroup layer = editor.stickerContainer2;
        for (int i = 0; i < layer.getChildCount(); i++) {
            if (layer.getChildAt(i) instanceof TextStickerView) texts.add((TextStickerView) layer.getChildAt(i));
        }
        return texts;
    }
}
