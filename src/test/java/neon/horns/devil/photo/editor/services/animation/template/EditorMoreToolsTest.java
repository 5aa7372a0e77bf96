/*
 * Drives the editor's glitch, brush, border, frame and crop tools, and Back with a tool open,
 * through the editor's own buttons. Each test starts from the cut-out that startEditor() produces
 * and reads the result back through photo(). A tool is opened by its editor button and then found
 * by its fragment tag. Its controls are worked directly (seek bar progress, a tab, synthetic
 * strokes) before its apply button is clicked. Pixel helpers locate the cut-out's right edge by
 * alpha and count yellowish pixels, so checks sample places derived from the photo rather than
 * fixed coordinates. The frame test builds ShopActivity from the intent the editor started and
 * hands its result back to the editor.
 */
package neon.horns.devil.photo.editor.services.animation.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import beauty.picshop.neon.horns.devil.photo.editor.R;
import neon.horns.devil.photo.editor.configs.utility.ui.BrushView;
import neon.horns.devil.photo.editor.popup.ShopActivity;
import shop.ShadowAssetList;

/** The editor's glitch, brush, border, frame and crop tools, each from its button (the overlay editor: HomeStartsTest). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = ShadowAssetList.class)
public class EditorMoreToolsTest extends EditorTestBase {

    @Test
    public void glitchSplitsTheCutOutsEdges() throws Exception {
        startEditor();
        Bitmap before = photo();
        // The glitch button has to be clicked first, because tool() looks the fragment up by tag
        // and uses its view straight away.
        click(R.id.button_pip_glitch);
        ((SeekBar) tool("glitch_fragment").findViewById(R.id.glitch_shift)).setProgress(5);
        // Applying commits the shift of 5 and is expected to close the tool, which the check on
        // the fragment tag below confirms.
        toolClick("glitch_fragment", R.id.button_apply_action);

        // Inside the cut-out's right edge, red now comes from the clear pixels past it.
        Bitmap after = photo();
        // Two thirds down, the row crosses the traced triangle near its broad base, so there is an
        // opaque run with clear pixels to its right.
        int y = after.getHeight() * 2 / 3;
        // lastOpaque scans in from the right, so minus 1 is one pixel inside the edge, where the
        // untouched photo still has exactly PHOTO.
        int x = lastOpaque(before, y) - 1;
        assertEquals(PHOTO, before.getPixel(x, y));
        // PHOTO is rgb(200, 40, 40), so red 0 with green still 40 shows that only one channel
        // moved.
        assertEquals(0, Color.red(after.getPixel(x, y)));
        assertEquals(Color.green(PHOTO), Color.green(after.getPixel(x, y)));
        // A missing fragment with this tag means applying closed the tool.
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("glitch_fragment"));
    }

    @Test
    public void brushStampsOnThePhotoAndTheEraserTakesItOff() throws Exception {
        startEditor();
        // PHOTO's green of 40 fails the green > 150 test in yellow(), and clear pixels are 0, so
        // the count starts at 0 and any yellow later comes from the brush.
        assertEquals(0, yellow(photo()));
        click(R.id.button_pip_brush);
        // The BrushView is reached by searching the fragment's view tree for the first view of
        // that class.
        BrushView brush = (BrushView) find((ViewGroup) tool("brushFragment"), BrushView.class);
        // The strokes run at half and a third of the view's height, the same fractions that
        // yellowBand samples in the check at the end.
        stroke(brush, brush.getHeight() / 2f);
        stroke(brush, brush.getHeight() / 3f);
        // The eraser tab takes the paint of the second stroke off.
        ((TabLayout) tool("brushFragment").findViewById(R.id.tablayout_brushes)).getTabAt(1).select();
        // Idling lets the tab selection take effect before the next stroke.
        idle();
        // Retracing the second stroke's row with the eraser tab selected.
        stroke(brush, brush.getHeight() / 3f);
        toolClick("brushFragment", R.id.btnSave_brush);

        // The first brush folder stamps red and yellow dots in turn; the erased stroke keeps few.
        Bitmap after = photo();
        assertTrue(yellow(after) > 0);
        // Even doubled, the erased band's yellow count must stay below the untouched band's, so
        // erasing removed more than half of it.
        assertTrue(2 * yellowBand(after, after.getHeight() / 3) < yellowBand(after, after.getHeight() / 2));
    }

    private void stroke(View view, float y) {
        // Down at the left edge, one move to the right edge, then up; the rising event times 0, 1
        // and 2 keep the events in order.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, view.getWidth(), y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, view.getWidth(), y, 0));
        idle();
    }

    // Yellow pixels in the rows within 15 of y.
    private static int yellowBand(Bitmap bitmap, int y) {
        // With height 31 the band covers rows y - 15 to y + 15. For y = 320 that is rows 305 to
        // 335. A y within 15 rows of either edge would put the band outside the bitmap, and
        // createBitmap would throw.
        return yellow(Bitmap.createBitmap(bitmap, 0, y - 15, bitmap.getWidth(), 31));
    }

    @Test
    public void borderOutlinesTheCutOut() throws Exception {
        startEditor();
        click(R.id.btnFrameEditorBorderBitmap);
        // Next applies the border tool with its default outline.
        toolClick("borderBitmapFragment", R.id.btnNext);

        // The tool fits the photo into 512 px; the default outline adds 14 px of white round it.
        Bitmap after = photo();
        // 512 + 2 × 14 = 540 on the longer side; the tolerance of 2 allows for rounding.
        assertEquals(540, Math.max(after.getWidth(), after.getHeight()), 2);
        int y = after.getHeight() * 2 / 3;
        // Three pixels in from the last opaque pixel lies inside the 14 px white outline.
        assertEquals(Color.WHITE, after.getPixel(lastOpaque(after, y) - 3, y));
    }

    @Test
    public void frameDownloadedFromTheStoreIsDrawnOverThePhoto() throws Exception {
        startEditor();
        click(R.id.button_frame_overlay);
        // The store button starts the store for a result; the request code checked next is the one
        // the editor expects back.
        toolClick("frameImageFragment", R.id.btn_frame_store);
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(2312, started.requestCode);
        // The store is built from the exact intent the editor started, so it sees the same extras.
        ShopActivity store = Robolectric.buildActivity(ShopActivity.class, started.intent).setup().visible().get();
        idle();
        ((RecyclerView) store.findViewById(R.id.rcv_shop_packs)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_pack_action).performClick();
        // Hands the store's result code and intent back to the editor, as a returning activity
        // would.
        shadowOf(editor).receiveResult(started.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        idle();
        toolClick("frameImageFragment", R.id.btn_frame_apply);

        // The store's frame pack "bold" is a purple border; the editor shows its first frame.
        Bitmap after = photo();
        // x = 1 at half height lies on the frame's border, not on the photo.
        assertEquals(Color.rgb(140, 50, 180), after.getPixel(1, after.getHeight() / 2));
    }

    @Test
    public void cropCutsThePhotoToTheRatio() throws Exception {
        startEditor();
        Bitmap before = photo();
        click(R.id.button_pip_crop);
        // button5 picks the ratio and button_ok commits it; the check allows 0.05 around 16/9 ≈
        // 1.778, for example 640 × 360.
        toolClick("crop_fragment", R.id.button5);
        toolClick("crop_fragment", R.id.button_ok);

        Bitmap after = photo();
        assertEquals(16 / 9f, after.getWidth() / (float) after.getHeight(), 0.05f);
        // A smaller height shows that the crop removed rows to reach the ratio.
        assertTrue(after.getHeight() < before.getHeight());
    }

    @Test
    public void backWithAToolOpenKeepsThePhoto() throws Exception {
        startEditor();
        Bitmap before = photo();
        click(R.id.button_pip_glitch);
        ((SeekBar) tool("glitch_fragment").findViewById(R.id.glitch_shift)).setProgress(5);
        // Back arrives while the glitch shift of 5 is set but not applied.
        editor.onBackPressed();
        idle();

        assertNull(editor.getSupportFragmentManager().findFragmentByTag("glitch_fragment"));
        // assertSame requires the very same Bitmap instance, so the photo was not replaced by any
        // render.
        assertSame(before, photo());
    }

    /** What BlurEraserView draws. */
    private static View find(ViewGroup group, Class<?> type) {
        // Depth-first search in child order that returns the first descendant of the given class;
        // the group itself is never tested, and null means no match.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            View found = type.isInstance(child) ? child : child instanceof ViewGroup ? find((ViewGroup) child, type) : null;
            if (found != null) return found;
        }
        return null;
    }

    private static int lastOpaque(Bitmap bitmap, int y) {
        int x = bitmap.getWidth() - 1;
        while (Color.alpha(bitmap.getPixel(x, y)) < 255) x--;
        return x;
    }

    private static int yellow(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                // Yellow here means red and green above 150 with blue below 100; white fails on
                // blue, and PHOTO fails on green.
                if (Color.red(c) > 150 && Color.green(c) > 150 && Color.blue(c) < 100) count++;
            }
        }
        return count;
    }
}
