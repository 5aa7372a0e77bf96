/*
 * Opens each editor tool from its button on the cut-out, works it on the photo and applies it,
 * then checks through photo() that the tool's result became the editor's photo. Tools render on a
 * background thread, so settle() alternates real sleeps with looper idling until their results
 * post back. fragment() and open() query the fragment manager by tag, and drag() and touch() feed
 * synthetic gestures. Pixel probes (middle, edge, lastRed) compare samples against PHOTO. One test
 * holds the render thread with a latched MyAsyncTask2 to force an ordering, and one constructs
 * CutoutEditView directly.
 */
package neon.horns.devil.photo.editor.services.animation.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.photo.frame.async.MyAsyncTask2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import beauty.picshop.neon.horns.devil.photo.editor.R;
import imaging.BitmapCropper;
import neon.horns.devil.photo.editor.messages.CutoutEditView;
import shop.ShadowAssetList;

/**
 * Each tool from its editor button on the cut-out (a red triangle, clear round it): opened, worked
 * on the photo and applied, after which its result is the editor's photo; and Back reaches each
 * tool's exit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = ShadowAssetList.class)
public class EditorToolsTest extends EditorTestBase {

    @Test
    public void filterPresetBecomesThePhoto() throws Exception {
        startEditor();
        // The adjust button opens the filter panel; settle() lets its background renders finish
        // before a preset is picked.
        click(R.id.button_pip_adj);
        settle();
        RecyclerView presets = editor.findViewById(R.id.beauty_RecyclerView);
        // The preset at position 1 is expected to make the red photo grey, so all three channels
        // end up equal.
        presets.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        click(R.id.button_apply_filter);

        int pixel = middle(photo());
        assertNotEquals(PHOTO, pixel);
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.green(pixel), Color.blue(pixel));
        // Applying is expected to close the filter panel's fragment.
        assertFalse(open("FULL_FRAGMENT"));
    }

    @Test
    public void lightStrengthLetGoWhileALightRendersIsRendered() throws Exception {
        startEditor();
        click(R.id.button_pip_adj);
        settle();
        ((TabLayout) editor.findViewById(R.id.tabLayoutFilter)).getTabAt(2).select();
        // Tab 2 shows the light list in overlay_RecyclerView.
        idle();
        ((RecyclerView) editor.findViewById(R.id.overlay_RecyclerView)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // The light renders off the main thread; its result waits there while the bar is let go at 0.
        Thread.sleep(500);
        SeekBar strength = editor.findViewById(R.id.skb_filter_transparent);
        // Dragging from 5 px short of the right end to x = 0 and letting go leaves the strength at
        // 0, so the pixel checked at the end must still be PHOTO.
        drag(strength, strength.getWidth() - 5, strength.getHeight() / 2f, 0, strength.getHeight() / 2f);
        settle();
        click(R.id.button_apply_filter);

        assertEquals(PHOTO, middle(photo()));
    }

    @Test
    public void presetPickedWhileALightWaitsToRenderKeepsItsFilter() throws Exception {
        startEditor();
        click(R.id.button_pip_adj);
        settle();
        TabLayout tabs = editor.findViewById(R.id.tabLayoutFilter);
        tabs.getTabAt(2).select();
        idle();
        // Another task holds the render thread, so the light's render waits behind it.
        CountDownLatch busy = new CountDownLatch(1);
        new MyAsyncTask2<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching the exception cleared.
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        }.execute();
        try {
            ((RecyclerView) editor.findViewById(R.id.overlay_RecyclerView)).findViewHolderForAdapterPosition(1).itemView.performClick();
            // The light is picked and then tab 0 is selected while the light's render is still
            // queued, so the preset pick races with it.
            tabs.getTabAt(0).select();
            idle();
            ((RecyclerView) editor.findViewById(R.id.beauty_RecyclerView)).findViewHolderForAdapterPosition(1).itemView.performClick();
        } finally {
            busy.countDown();
        }
        // After release, settle() lets the queued light render run and post back before apply.
        settle();
        click(R.id.button_apply_filter);

        int pixel = middle(photo());
        assertNotEquals(PHOTO, pixel);
        // Only red and green are compared, because the photo has to be grey from the preset and
        // not left as PHOTO.
        assertEquals(Color.red(pixel), Color.green(pixel));
    }

    @Test
    public void cutoutEditViewTouchedBeforeItHasACropRectangle() {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The same 40 × 40 bitmap fills all four arguments, and the view is never laid out, so the
        // touch lands before any crop rectangle exists.
        CutoutEditView view = new CutoutEditView(context, bitmap, bitmap, bitmap, bitmap);
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }

    @Test
    public void overlayTextureAndItsOpacityBecomeThePhoto() throws Exception {
        startEditor();
        click(R.id.button_overlay);
        RecyclerView overlays = editor.findViewById(R.id.rcv_overlay_list);
        overlays.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        // Full-strength overlay colour at the middle sample, kept to bound the half-strength
        // value.
        int full = middle(photo());
        assertNotEquals(PHOTO, full);

        SeekBar opacity = editor.findViewById(R.id.skb_overlay_transparent);
        // Dragging from near the right end to the middle sets about half opacity.
        drag(opacity, opacity.getWidth() - 5, opacity.getHeight() / 2f, opacity.getWidth() / 2f, opacity.getHeight() / 2f);
        settle();
        int half = middle(photo());
        // The hex string is the failure message; green strictly between PHOTO's and full strength
        // shows a blend.
        assertTrue(Integer.toHexString(half), Color.green(half) > Color.green(PHOTO) && Color.green(half) < Color.green(full));
        // Where the cut-out is clear, the overlay at half strength alone, not over the last render.
        assertTrue(Color.alpha(photo().getPixel(3, 3)) < 255);
    }

    @Test
    public void blurBackgroundKeepsBrushedEdgeSharp() throws Exception {
        // The helper has already brushed the half-height row and applied the tool; the returned
        // bitmap is the photo from before.
        Bitmap before = brushAcrossLeftEdgeAndApply(R.id.button_pip_blur);
        int y = before.getHeight() / 2;
        // On the brushed row, 2 px inside the left edge stays exactly PHOTO; at five sixths down,
        // the same offset has been blurred into partial alpha.
        assertEquals(PHOTO, photo().getPixel(edge(before, y) + 2, y));
        y = before.getHeight() * 5 / 6;
        assertTrue(Color.alpha(photo().getPixel(edge(before, y) + 2, y)) < 255);
    }

    @Test
    public void colorSplashIsGreyExceptWhereBrushed() throws Exception {
        Bitmap before = brushAcrossLeftEdgeAndApply(R.id.button_pip_color);
        int y = before.getHeight() / 2;
        // The brushed spot keeps PHOTO, while the middle sample has turned grey with red equal to
        // blue.
        assertEquals(PHOTO, photo().getPixel(edge(before, y) + 3, y));
        int grey = middle(photo());
        assertNotEquals(PHOTO, grey);
        assertEquals(Color.red(grey), Color.blue(grey));
    }

    @Test
    public void blurEffectSaveBecomesThePhoto() throws Exception {
        startEditor();
        Bitmap before = photo();
        click(R.id.button_pip_blur_effect);
        Fragment effect = fragment("effect_fragment");
        // imvMotion picks the motion effect before Save applies it.
        effect.getView().findViewById(R.id.imvMotion).performClick();
        effect.getView().findViewById(R.id.btnSave).performClick();
        idle();

        assertSmeared(before);
        assertNull(fragment("effect_fragment"));
    }

    @Test
    public void blurEffectEraserOpensTheBlurToolOnTheEffect() throws Exception {
        startEditor();
        Bitmap before = photo();
        click(R.id.button_pip_blur_effect);
        // The eraser hands the effect over to blur_fragment, and applying that closes both
        // fragments.
        fragment("effect_fragment").getView().findViewById(R.id.btnEraser).performClick();
        idle();
        fragment("blur_fragment").getView().findViewById(R.id.button_apply_action).performClick();
        idle();

        assertSmeared(before);
        assertNull(fragment("blur_fragment"));
        assertNull(fragment("effect_fragment"));
    }

    @Test
    public void motionLeavesCopiesOfTheLassoedPart() throws Exception {
        startEditor();
        click(R.id.button_pip_motion);
        Fragment motion = fragment("motion_fragment");
        // The lasso view is the first child of the motion tool's container.
        View lasso = ((ViewGroup) motion.getView().findViewById(R.id.linear)).getChildAt(0);
        // A 20 px square just inside the triangle's right edge, dragged 120 px out into the clear.
        int y = lasso.getHeight() / 4;
        // The lasso view is rendered because its coordinates differ from the photo's, and the red
        // column has to be found in view pixels.
        Bitmap shown = Bitmap.createBitmap(lasso.getWidth(), lasso.getHeight(), Bitmap.Config.ARGB_8888);
        lasso.draw(new Canvas(shown));
        // The square spans lastRed - 25 to lastRed - 5, ending 5 px inside the edge.
        int x = lastRed(shown, y) - 15;
        touch(lasso, MotionEvent.ACTION_DOWN, x - 10, y - 10);
        touch(lasso, MotionEvent.ACTION_MOVE, x + 10, y - 10);
        touch(lasso, MotionEvent.ACTION_MOVE, x + 10, y + 10);
        touch(lasso, MotionEvent.ACTION_MOVE, x - 10, y + 10);
        touch(lasso, MotionEvent.ACTION_UP, x - 10, y + 10);
        // Drags from the square's centre to 120 px right of it.
        drag(lasso, x, y, x + 120, y);
        ((SeekBar) motion.getView().findViewById(R.id.seekBar)).setProgress(3);
        // Seek bar progress 3 was set just above, and three copies are counted after apply.
        motion.getView().findViewById(R.id.button_apply_action).performClick();
        idle();

        // Past the triangle, clear before: the three copies, 40 px apart with clear gaps between.
        Bitmap result = photo();
        int copies = 0;
        // Each step from a clear pixel to a non-clear one counts one copy, starting past the
        // lassoed square at x + 20.
        for (int i = x + 20; i < result.getWidth(); i++) {
            if (Color.alpha(result.getPixel(i, y)) > 0 && Color.alpha(result.getPixel(i - 1, y)) == 0) copies++;
        }
        assertEquals(3, copies);
        assertNull(fragment("motion_fragment"));
    }

    private static int lastRed(Bitmap bitmap, int y) {
        // Returns -1 when no pixel in the row equals PHOTO exactly.
        int last = -1;
        for (int i = 0; i < bitmap.getWidth(); i++) {
            if (bitmap.getPixel(i, y) == PHOTO) last = i;
        }
        return last;
    }

    @Test
    public void pipPutsThePhotoInTheFrameWindow() throws Exception {
        startEditor();
        click(R.id.button_pip_pip);
        View screen = editor.getWindow().getDecorView();
        // Runs one draw pass over the whole window into a throwaway bitmap before the tool is
        // applied.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        fragment("pip_fragment").getView().findViewById(R.id.button_apply_action).performClick();
        idle();

        // The placeholder frame is 400x400: a green ring from 60 to 340 round the window.
        assertEquals(400, photo().getWidth());
        // Centre (200, 200) is in the window and shows the photo.
        assertEquals(PHOTO, photo().getPixel(200, 200));
        // x = 70 lies in the green ring, which spans 60 to 340.
        assertEquals(Color.rgb(40, 160, 60), photo().getPixel(70, 200));
        // Outside the ring the background is the photo blurred: its edge fades over many shades.
        Set<Integer> shades = new HashSet<>();
        // Columns 0 to 59 at row 300 are left of the ring; more than 10 distinct reds there shows
        // a gradient.
        for (int i = 0; i < 60; i++) {
            shades.add(Color.red(photo().getPixel(i, 300)));
        }
        assertTrue(shades.size() > 10);
        assertNull(fragment("pip_fragment"));
    }

    @Test
    public void backReachesEachToolsExit() throws Exception {
        startEditor();
        // Buttons pair with tags by index; blur and colour splash both open blur_fragment.
        int[] buttons = {R.id.button_pip_adj, R.id.button_pip_blur, R.id.button_pip_color, R.id.button_pip_blur_effect,
                R.id.button_pip_motion, R.id.button_pip_pip};
        String[] tags = {"FULL_FRAGMENT", "blur_fragment", "blur_fragment", "effect_fragment", "motion_fragment", "pip_fragment"};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertTrue(tags[i], open(tags[i]));
            back();
            assertFalse(tags[i], open(tags[i]));
        }
        // The overlay panel is not a tagged fragment, so Back is checked through its list being
        // hidden.
        click(R.id.button_overlay);
        back();
        assertFalse(editor.findViewById(R.id.rcv_overlay_list).isShown());
        click(R.id.button_pip_blur_effect);
        // Back from the blur tool opened by the effect's eraser is expected to return to the
        // effect fragment, not close both.
        fragment("effect_fragment").getView().findViewById(R.id.btnEraser).performClick();
        idle();
        back();
        assertFalse(open("blur_fragment"));
        assertTrue(open("effect_fragment"));
    }

    /** Brushes a row across the photo's left edge, half-way down, in the tool the button opens. */
    private Bitmap brushAcrossLeftEdgeAndApply(int button) throws Exception {
        startEditor();
        Bitmap before = photo();
        click(button);
        Fragment tool = fragment("blur_fragment");
        View brush = ((ViewGroup) tool.getView().findViewById(R.id.blur_container)).getChildAt(0);
        // The fit matrix maps photo pixels to brush-view pixels, so the row from x = 0 to half
        // width at half height lands on the photo's left side.
        Matrix fit = BitmapCropper.computeFitMatrix(before, brush.getWidth(), brush.getHeight());
        float[] row = {0, before.getHeight() / 2f, before.getWidth() / 2f, before.getHeight() / 2f};
        fit.mapPoints(row);
        drag(brush, row[0], row[1], row[2], row[3]);
        tool.getView().findViewById(R.id.button_apply_action).performClick();
        idle();
        // The apply button is expected to close the tool.
        assertNull(fragment("blur_fragment"));
        return before;
    }

    /** Where the triangle's edges met clear pixels, a blur has left some colour. */
    private void assertSmeared(Bitmap before) {
        int y = before.getHeight() * 2 / 3;
        // Before the tool, 2 px left of the edge was fully clear; after it, some alpha must have
        // spread there.
        assertEquals(0, Color.alpha(before.getPixel(edge(before, y) - 2, y)));
        assertTrue(Color.alpha(photo().getPixel(edge(before, y) - 2, y)) > 0);
    }

    /** What BlurEraserView draws. */
    private int middle(Bitmap bitmap) {
        // (w / 2, 2h / 3) lies inside the triangle near its base.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() * 2 / 3);
    }

    /** The first pixel of row y, from the left, that is mostly opaque. */
    private int edge(Bitmap bitmap, int y) {
        int x = 0;
        // Alpha of 128 or more counts as mostly opaque; there is no upper bound, so a row with no
        // such pixel runs past the width and throws.
        while (Color.alpha(bitmap.getPixel(x, y)) < 128) {
            x++;
        }
        return x;
    }

    private Fragment fragment(String tag) {
        return editor.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private boolean open(String tag) {
        // A fragment that is present but hidden or without a visible view counts as closed.
        return fragment(tag) != null && fragment(tag).isVisible();
    }

    private void back() {
        editor.onBackPressed();
        idle();
    }

    private void touch(View view, int action, float x, float y) {
        // Every event shares down time and event time 0; only the action and position differ.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        // A single midpoint move between down and up.
        touch(view, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
        idle();
    }

    /** Lets renders on the tools' background thread finish and post back. */
    private void settle() throws Exception {
        // Each round sleeps 50 ms of real time, then idle() advances the looper 500 ms, which
        // gives background renders about half a second in all.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle();
        }
    }
}
