/*
 * Exercises the photo editor's text, layout, watermark, save and discard tools under Robolectric
 * on a fixed 360x640dp screen. It uses startEditor, click, idle, photo, editor, context and PHOTO
 * from EditorTestBase. The helpers read the editor's layers directly, or draw them into bitmaps
 * and count sampled pixels. That lets each test check what ends up drawn rather than only which
 * views exist. FileProvider's static roots are cleared around every test, so one test's saved-file
 * URIs cannot reach another's folders.
 */
package neon.horns.devil.photo.editor.services.animation.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import beauty.picshop.neon.horns.devil.photo.editor.R;
import neon.horns.devil.photo.editor.messages.SaveAndShareActivity;
import neon.horns.devil.photo.editor.messages.TextStickerView;
import shop.ShadowAssetList;

/** The editor's jobs 6-10 (text, layout, watermark, save, discard), each from the cut screen's -6 start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = ShadowAssetList.class)
public class EditorJobsTest extends EditorTestBase {

    /** FileProvider keeps each authority's roots in a static map, which would name another test's folders. */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        // The field is static, so it is read with a null receiver, and clearing it makes the next
        // FileProvider lookup build its roots afresh.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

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
        // Taps 5 pixels inside the text's drawn origin in window coordinates, which opens that
        // text again for editing.
        tap(at[0] + text.getTextData().xPos + 5, at[1] + text.getTextData().yPos + 5);
        typeAndConfirm("Bye");
        assertEquals(1, texts().size());
        // Editing keeps the same sticker view instead of adding a second one.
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
        // Turning right sends pixel (x, y) to (h - 1 - y, x). With h = 100, pixel (0, 0) lands at
        // (99, 0).
        assertMoved(before, turned, (x, y) -> new int[]{h - 1 - y, x});
        click(R.id.button_straighten_flip_horizontal);
        // The turned image is h wide, so a horizontal flip sends x to h - 1 - x.
        assertMoved(turned, photo(), (x, y) -> new int[]{h - 1 - x, y});
        click(R.id.button_straighten_flip_horizontal);
        click(R.id.button_straighten_rotate_left);
        // The second flip undoes the first and the left turn undoes the right turn, so every pixel
        // is back where it started.
        assertMoved(before, photo(), (x, y) -> new int[]{x, y});
        click(R.id.button_straighten_flip_vertical);
        assertMoved(before, photo(), (x, y) -> new int[]{x, h - 1 - y});
    }

    @Test
    public void watermarkGoesOffAndOn() throws Exception {
        startEditor();
        // A watermark is drawn from the start.
        assertTrue(watermarkPixels() > 0);
        click(R.id.button_pip_watermark);
        assertTrue(editor.findViewById(R.id.imvNone).isShown());
        click(R.id.imvNone);
        assertEquals(0, watermarkPixels());
        RecyclerView items = editor.findViewById(R.id.recyclerView_Watermark);
        // Choosing the first watermark in the list brings a drawn watermark back.
        items.getChildAt(0).performClick();
        idle();
        assertTrue(watermarkPixels() > 0);
    }

    @Test
    public void savesWithTheTextAndOpensTheSaveScreen() throws Exception {
        startEditor();
        click(R.id.button_pip_text);
        typeAndConfirm("Hello");
        click(R.id.button_save_pip_image);
        // The image is rendered and written on the save task's own thread.
        Intent next = null;
        // Polls up to 100 times at 100 ms, about ten seconds. The sleep lets the save thread work,
        // and idle runs whatever it posted to the main thread.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            idle();
            next = shadowOf(editor).getNextStartedActivity();
        }
        assertEquals(SaveAndShareActivity.class.getName(), next.getComponent().getClassName());
        // Here KEY_CHOOSE carries a content URI string, which is read back through the resolver.
        Uri uri = Uri.parse(next.getStringExtra("KEY_CHOOSE"));
        Bitmap saved;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            saved = BitmapFactory.decodeStream(in);
        }
        // The photo, the white text in its upper half and the white watermark at its foot.
        assertEquals(PHOTO, saved.getPixel(saved.getWidth() / 2, saved.getHeight() * 2 / 3));
        assertTrue(whitePixels(saved, 0, saved.getHeight() / 2) > 0);
        assertTrue(whitePixels(saved, saved.getHeight() * 3 / 4, saved.getHeight()) > 0);
    }

    @Test
    public void discardAsksThenExits() throws Exception {
        startEditor();
        click(R.id.button_cancel_pip_image);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button dismisses the dialog and keeps the editor open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Back asks the same discard question, and the positive button closes the editor.
        assertEquals(editor.getString(R.string.discard_unsave_change), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());
    }

    private static int whitePixels(Bitmap image, int top, int bottom) {
        int count = 0;
        // Samples every second row and column in [top, bottom), so the count is about a quarter of
        // the exactly white pixels. Anti-aliased edges are not counted.
        for (int y = top; y < bottom; y += 2) {
            for (int x = 0; x < image.getWidth(); x += 2) {
                if (image.getPixel(x, y) == Color.WHITE) count++;
            }
        }
        return count;
    }

    /** The pixels the watermark layer draws over the photo. */
    private int watermarkPixels() {
        View layer = editor.overlayContainer;
        // The layer must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap shot = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
        layer.draw(new Canvas(shot));
        int count = 0;
        for (int y = 0; y < shot.getHeight(); y += 2) {
            for (int x = 0; x < shot.getWidth(); x += 2) {
                // Any alpha above zero counts as watermark, since the layer is drawn alone onto a
                // transparent bitmap.
                if (Color.alpha(shot.getPixel(x, y)) > 0) count++;
            }
        }
        return count;
    }

    /** Each part of from (clear or not) is in to where the tool moves it. */
    private static void assertMoved(Bitmap from, Bitmap to, BiFunction<Integer, Integer, int[]> where) {
        // Compares areas rather than sizes, because a quarter turn swaps width and height.
        assertEquals(from.getWidth() * from.getHeight(), to.getWidth() * to.getHeight());
        for (int y = 0; y < from.getHeight(); y += 5) {
            for (int x = 0; x < from.getWidth(); x += 5) {
                int[] p = where.apply(x, y);
                // Only opaque versus clear is compared, with alpha above 127 meaning opaque, at
                // every fifth pixel in each direction. A wrong mapping shows up as shape, not
                // color.
                assertEquals(Color.alpha(from.getPixel(x, y)) > 127, Color.alpha(to.getPixel(p[0], p[1])) > 127);
            }
        }
    }

    private void tap(float x, float y) {
        View root = editor.getWindow().getDecorView();
        // Down at 0 ms and up at 50 ms at one point make a short tap, sent through the window's
        // normal touch routing.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void typeAndConfirm(String message) {
        // The text panel is looked up inside the editor's fragment container, the only place its
        // edit field and OK button are searched for.
        View panel = editor.findViewById(editor.pipFragmentContainerId);
        ((android.widget.EditText) panel.findViewById(R.id.text_lib_edittext)).setText(message);
        panel.findViewById(R.id.text_lib_ok).performClick();
        idle();
    }

    private List<TextStickerView> texts() {
        List<TextStickerView> texts = new ArrayList<>();
        ViewGroup layer = editor.stickerViewContainer;
        // Other children of the sticker layer are skipped, and texts keep their child order.
        for (int i = 0; i < layer.getChildCount(); i++) {
            if (layer.getChildAt(i) instanceof TextStickerView) texts.add((TextStickerView) layer.getChildAt(i));
        }
        return texts;
    }
}
