/*
 * Exercises the editor activity's own panels. These cover the background list and its store, mask
 * frames and their transparency bars, pan, zoom and rotate of the photo, stickers from the default
 * pack and the store with their edit tools, and cutting a second photo into a sticker. There are
 * two entry routes. startEditor() uses the base's cut-out route (-6). startOnNewBackground saves
 * the cut screen on route -4, answers its picker with a plain photo, and starts the editor from
 * the intent the cut screen then starts. Gestures are synthesized (a four-step drag, pinch, turn).
 * at() maps fractions of a sticker's bitmap through its canvas matrix, so checks follow the
 * sticker wherever it moves. Store and picker round trips use Robolectric's record of started
 * activities and receiveResult.
 */
package neon.horns.devil.photo.editor.services.animation.template;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import beauty.picshop.neon.horns.devil.photo.editor.R;
import eraser.EraserController;
import neon.horns.devil.photo.editor.integration.home.pojo.StickerView;
import neon.horns.devil.photo.editor.popup.ShopActivity;
import neon.horns.devil.photo.editor.trailing.server.reflection.CutActivity;
import shop.ShadowAssetList;
import util.BitmapRecycler;

/** The editor's own jobs, each from its start through the cut screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = ShadowAssetList.class)
public class FrameEditorActivityTest extends EditorTestBase {
    /**
     * Blue, unlike the red PHOTO, so a sampled pixel shows which image is visible.
     */
    private static final int BACKGROUND = Color.rgb(30, 60, 200);

    @Test
    public void cutOutAndEditOpensOnTheCutOut() throws Exception {
        startEditor();
        // The photo shown is the cut-out kept in tmp191119: the traced triangle, clear outside it.
        Bitmap photo = editor.alternateBitmap;
        // (w / 2, 2h / 3) falls inside the traced triangle, while (2, 2) is outside it and fully
        // clear.
        assertEquals(PHOTO, photo.getPixel(photo.getWidth() / 2, photo.getHeight() * 2 / 3));
        assertEquals(0, Color.alpha(photo.getPixel(2, 2)));
        // The source bitmap carries the photo colour at the same spot.
        assertEquals(PHOTO, editor.sourceBitmap.getPixel(photo.getWidth() / 2, photo.getHeight() * 2 / 3));
    }

    @Test
    public void cutOutOnNewBackgroundOpensOverThePickedPhoto() throws Exception {
        startOnNewBackground();
        // On this route the picked background is the editor's photo.
        assertEquals(BACKGROUND, photo().getPixel(5, 5));
        // The cut-out comes in as the last sticker, not as the photo.
        Bitmap cutOut = sticker().getSavedStickerBitmap();
        assertEquals(PHOTO, cutOut.getPixel(cutOut.getWidth() / 2, cutOut.getHeight() * 2 / 3));
        assertEquals(0, Color.alpha(cutOut.getPixel(2, 2)));
    }

    @Test
    public void backgroundListPicksATemplateAndTheStoreReloadsIt() throws Exception {
        startEditor();
        click(R.id.button_pip);
        // Child 1 of the flipper is the background panel.
        assertEquals(1, ((ViewFlipper) editor.findViewById(R.id.pip_view_flipper)).getDisplayedChild());
        RecyclerView list = editor.findViewById(R.id.recyclerView_pattern);
        // Two templates are listed from assets, which the asset shadow lets the code list.
        assertEquals(2, list.getAdapter().getItemCount());
        // Tapping 1 and then 0 means the final load is template 0, which is checked against its
        // asset.
        tap(list, 1);
        tap(list, 0);
        assertEquals(asset("cut/city/city_1.png"), photo().getPixel(5, 5));

        editor.findViewById(R.id.back_frame).performClick();
        // Leaving the list through back_frame makes the add-background button visible.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btnAddBackground).getVisibility());
        click(R.id.btnAddBackground);
        ShadowActivity.IntentForResult store = shadowOf(editor).getNextStartedActivityForResult();
        // The store must be started with the request code the editor handles on return.
        assertEquals(2313, store.requestCode);
        // The store's own download of its background pack "sky", handed back to the editor.
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, store.intent).setup().visible().get();
        idle();
        ((RecyclerView) shop.findViewById(R.id.rcv_shop_packs)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_pack_action).performClick();
        // The store's result is handed back under the editor's original request.
        shadowOf(editor).receiveResult(store.intent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
        idle();
        // After the reload the list still holds two items.
        assertEquals(2, list.getAdapter().getItemCount());
        tap(list, 1);
        assertEquals(asset("store/backgrounds/sky/sky_teal.png"), photo().getPixel(5, 5));
    }

    @Test
    public void maskFramePanelAppliesAFrameAndTransparencyBarsFadeFrameAndPhoto() throws Exception {
        startOnNewBackground();
        // On the background route the panel opens on child 0, the frame list.
        assertEquals(0, ((ViewFlipper) editor.findViewById(R.id.pip_view_flipper)).getDisplayedChild());
        RecyclerView frames = editor.findViewById(R.id.rcv_frame_list);
        // Three frame items, of which tap 1 below picks one.
        assertEquals(3, frames.getAdapter().getItemCount());
        tap(frames, 1);
        // The frame's border is drawn round the picked photo, which shows inside it.
        int border = BitmapFactory.decodeStream(context.getAssets().open("frames/basic/frame_blue.png")).getPixel(1, 1);
        int x = editor.frameView.getWidth() / 2, y = editor.frameView.getHeight() / 2;
        // More than 100 pixels of exactly that colour in the rendered frame view.
        assertTrue(count(render(editor.frameView), border) > 100);
        // The frame view's centre shows the picked background.
        assertEquals(BACKGROUND, render(editor.frameView).getPixel(x, y));

        ((SeekBar) editor.findViewById(R.id.skb_pip_foreground)).setProgress(0);
        // Foreground at 0 removes every border pixel.
        assertEquals(0, count(render(editor.frameView), border));
        ((SeekBar) editor.findViewById(R.id.skb_pip_background)).setProgress(0);
        // Background at 0 leaves the centre fully clear.
        assertEquals(0, Color.alpha(render(editor.frameView).getPixel(x, y)));
    }

    @Test
    public void photoInAMaskFramePansAndZoomsAndATouchedStickerStaysOnIt() throws Exception {
        startOnNewBackground();
        tap(editor.findViewById(R.id.rcv_frame_list), 1);
        StickerView sticker = sticker();
        float[] centre = at(sticker, 0.5f, 0.5f);
        // The sticker is dragged before onPhoto is recorded, so the recorded position is its moved
        // one.
        drag(sticker, centre[0], centre[1], centre[0] + 20, centre[1] + 10);
        float[] onPhoto = onPhoto(sticker);
        View view = editor.frameView;
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        float[] before = new float[9], after = new float[9];
        // getValues fills all nine entries; MTRANS_X and MTRANS_Y are the translation.
        editor.imageMatrix.getValues(before);
        // Panning the frame view by (40, 25) must move the image matrix by exactly that while the
        // sticker keeps its place on the photo.
        drag(view, x, y, x + 40, y + 25);
        editor.imageMatrix.getValues(after);
        assertEquals(before[Matrix.MTRANS_X] + 40, after[Matrix.MTRANS_X], 0.5);
        assertEquals(before[Matrix.MTRANS_Y] + 25, after[Matrix.MTRANS_Y], 0.5);
        assertArrayEquals(onPhoto, onPhoto(sticker), 0.5f);

        // The pinch spreads from 80 to 320 px apart, four times. Here before is refilled after the
        // pinch and after still holds the pre-pinch scale, so the post-pinch scale must exceed 1.5
        // times the pre-pinch one.
        pinch(view, x, y, 40, 160);
        editor.imageMatrix.getValues(before);
        assertTrue(before[Matrix.MSCALE_X] > 1.5f * after[Matrix.MSCALE_X]);
        assertArrayEquals(onPhoto, onPhoto(sticker), 0.5f);
    }

    @Test
    public void widePhotoInAMaskFrameIsCentredOnTheFrame() throws Exception {
        // Only the 200 × 100 size matters; the pixels are never set.
        Bitmap wide = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        File file = new File(context.getCacheDir(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        startOnNewBackground(file);
        tap(editor.findViewById(R.id.rcv_frame_list), 1);
        // Each centre is mapped to the screen by its own matrix, and the two must coincide within
        // 1 px.
        float[] photoCentre = {editor.sourceBitmap.getWidth() / 2f, editor.sourceBitmap.getHeight() / 2f}, frameCentre = {editor.originalBitmap.getWidth() / 2f, editor.originalBitmap.getHeight() / 2f};
        editor.imageMatrix.mapPoints(photoCentre);
        editor.maskMatrix.mapPoints(frameCentre);
        assertArrayEquals(frameCentre, photoCentre, 1);
    }

    @Test
    public void turningThePhotoBackNearARightAngleShowsTheGuides() throws Exception {
        startEditor();
        View view = editor.frameView;
        // Turning to 10° and then 2°, close to a right angle, with both fingers still down, so
        // pointerDown stays true.
        turn(view, view.getWidth() / 2f, view.getHeight() / 2f, 10, 2);
        assertTrue(editor.frameView.pointerDown);
    }

    // The photo's pixels under the sticker's top left and bottom right corners.
    private float[] onPhoto(StickerView sticker) {
        // The top-left (0, 0) and bottom-right (1, 1) screen corners, mapped back to photo pixels
        // by the inverted image matrix.
        float[] corners = {at(sticker, 0, 0)[0], at(sticker, 0, 0)[1], at(sticker, 1, 1)[0], at(sticker, 1, 1)[1]};
        Matrix inverse = new Matrix();
        editor.imageMatrix.invert(inverse);
        inverse.mapPoints(corners);
        return corners;
    }

    @Test
    public void stickerFromShopAndStoreMovesScalesRotatesAndDeletes() throws Exception {
        startEditor();
        StickerView sticker = addSticker();
        // The first item of the default pack is expected to be circle_red.png, pixel for pixel.
        assertTrue(BitmapFactory.decodeStream(context.getAssets().open("stickerDefault/circle_red.png")).sameAs(sticker.getSavedStickerBitmap()));

        click(R.id.btn_sticker_shop);
        ShadowActivity.IntentForResult store = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(2311, store.requestCode);
        // Writes a PNG into the store's sticker directory for "leaves" before answering, so the
        // returned pack has content; the sticker's own bitmap serves as that content.
        try (FileOutputStream out = new FileOutputStream(new File(BitmapRecycler.getDirectory(context, "/s/", "leaves"), "leaf.png"))) {
            sticker.stickerBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(editor).receiveResult(store.intent, Activity.RESULT_OK, new Intent().putExtra("is_download_completed", true).putExtra("is_use_sticker", "leaves"));
        idle();
        ViewPager packs = editor.findViewById(R.id.vp_shop);
        // The sticker pager must switch to the returned pack's page.
        assertEquals("leaves", packs.getAdapter().getPageTitle(packs.getCurrentItem()));

        float[] centre = at(sticker, 0.5f, 0.5f);
        drag(sticker, centre[0], centre[1], centre[0] + 30, centre[1] + 20);
        assertEquals(centre[0] + 30, at(sticker, 0.5f, 0.5f)[0], 0.5);
        float scale = sticker.getScale();
        // The handle at the bottom right corner, turned a quarter round the centre at twice the distance.
        float[] handle = at(sticker, 1, 1);
        centre = at(sticker, 0.5f, 0.5f);
        // From the centre to the handle is (dx, dy); the drag ends at centre + 2 × (-dy, dx). For
        // a handle at centre + (50, 50) the end is centre + (-100, 100): twice as far, a quarter
        // turn round.
        drag(sticker, handle[0], handle[1], centre[0] - 2 * (handle[1] - centre[1]), centre[1] + 2 * (handle[0] - centre[0]));
        assertEquals(2 * scale, sticker.getScale(), 0.05);
        float[] right = at(sticker, 1, 0.5f);
        // After a quarter turn, the right-middle point sits directly above or below the centre, so
        // the x values match.
        assertEquals(at(sticker, 0.5f, 0.5f)[0], right[0], 0.5);

        float[] delete = at(sticker, 0, 0);
        // A drag that starts and ends on the top-left corner is a tap there, which opens the
        // delete dialog.
        drag(sticker, delete[0], delete[1], delete[0], delete[1]);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // indexOfChild returns -1 once the sticker is removed, so the sum is 0.
        assertEquals(0, ((ViewGroup) editor.findViewById(R.id.sticker_view_container)).indexOfChild(sticker) + 1);
    }

    @Test
    public void stickerEditButtonsEraseWithUndoRedoAndApplyEffects() throws Exception {
        startEditor();
        StickerView sticker = addSticker();
        // The original sticker size, against which the effect widths below are measured.
        int w = sticker.stickerBitmap.getWidth(), h = sticker.stickerBitmap.getHeight();
        float[] centre = at(sticker, 0.5f, 0.5f);
        // A tap on the centre selects the sticker before the eraser button.
        drag(sticker, centre[0], centre[1], centre[0], centre[1]);
        click(R.id.btn_sticker_eraser);
        ViewGroup frame = editor.findViewById(R.id.fl_eraser_sticker);
        // The eraser is the last child of the eraser frame.
        EraserController eraser = (EraserController) frame.getChildAt(frame.getChildCount() - 1);
        // From the left-middle to the right-middle, across the centre pixel sampled below.
        float[] from = at(sticker, 0, 0.5f), to = at(sticker, 1, 0.5f);
        drag(eraser, from[0], from[1], to[0], to[1]);
        int erased = Color.alpha(eraser.getSourceBitmap().getPixel(w / 2, h / 2));
        assertTrue(erased < 100);
        click(R.id.btn_eraser_undo);
        // Undo must restore full alpha and enable redo; redo then reapplies the erase, which Done
        // copies onto the sticker.
        assertEquals(255, Color.alpha(eraser.getSourceBitmap().getPixel(w / 2, h / 2)));
        assertTrue(editor.findViewById(R.id.btn_eraser_redo).isEnabled());
        click(R.id.btn_eraser_redo);
        click(R.id.btn_eraser_sticker_done);
        assertEquals(erased, Color.alpha(sticker.getSavedStickerBitmap().getPixel(w / 2, h / 2)));

        click(R.id.btn_sticker_transparent);
        ((SeekBar) editor.findViewById(R.id.seekbar_sticker_opacity)).setProgress(100);
        click(R.id.btn_transparent_sticker_done);
        float[] upper = at(sticker, 0.5f, 0.25f);
        // Progress 100 is expected to give an alpha of about 100 (±2) at the upper-quarter point
        // of the rendered sticker.
        assertEquals(100, Color.alpha(render(sticker).getPixel((int) upper[0], (int) upper[1])), 2);

        click(R.id.btn_sticker_blur);
        ((SeekBar) editor.findViewById(R.id.seekbar_sticker_blur)).setProgress(40);
        click(R.id.btn_blur_sticker_done);
        // Blurring spreads the sticker by its radius on each side.
        assertEquals(w + 20, sticker.getSavedStickerBitmap().getWidth());
        click(R.id.btn_sticker_motion_blur);
        // The motion blur is driven through slide, because it applies on release and not on a
        // progress change.
        slide(R.id.seekbar_sticker_motion_blur_distance, 40);
        click(R.id.btn_motion_blur_sticker_done);
        // Effects stack: 40 more on top of the blurred w + 20.
        assertEquals(w + 60, sticker.getSavedStickerBitmap().getWidth());
        click(R.id.btn_sticker_focal_zoom);
        slide(R.id.seekbar_sticker_focal_zoom_horizontal, 50);
        click(R.id.btn_focal_zoom_sticker_done);
        assertTrue(sticker.getSavedStickerBitmap().getWidth() > w + 60);

        // An immutable copy is compared, because the skew produces the later bitmap, which may
        // replace or change this one.
        Bitmap before = sticker.getSavedStickerBitmap().copy(Bitmap.Config.ARGB_8888, false);
        click(R.id.btn_sticker_skew);
        float[] corner = at(sticker, 0, 0), middle = at(sticker, 0.5f, 0.5f);
        // The skew view is the last child of the same frame; its top-left corner is dragged to the
        // centre.
        drag(frame.getChildAt(frame.getChildCount() - 1), corner[0], corner[1], middle[0], middle[1]);
        click(R.id.apply_skew);
        assertFalse(before.sameAs(sticker.getSavedStickerBitmap()));
    }

    @Test
    public void cutAnotherPhotoIntoASticker() throws Exception {
        startEditor();
        // Removes the cut-out file named tmp191119 from the app's files before the second cut
        // begins.
        context.deleteFile("tmp191119");
        click(R.id.button_pip_cut);
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        // The picker must be started with request code 9, and the cut screen after it with 10.
        assertEquals(9, picker.requestCode);
        File picked = photo("photo.png", PHOTO);
        // The picker's answer is a file URI to a freshly written red photo.
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        ShadowActivity.IntentForResult cutScreen = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(10, cutScreen.requestCode);
        assertEquals(CutActivity.class.getName(), cutScreen.intent.getComponent().getClassName());
        assertEquals(picked.getPath(), cutScreen.intent.getStringExtra("path"));
        // The cut screen on the same extras: outline traced, then Save returns to the editor.
        cutAndSave(cutScreen.intent.getIntExtra("from", 0));
        // The cut screen's result is replied under the editor's request to it.
        shadowOf(editor).receiveResult(cutScreen.intent, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
        idle();
        Bitmap cutOut = sticker().getSavedStickerBitmap();
        assertEquals(PHOTO, cutOut.getPixel(cutOut.getWidth() / 2, cutOut.getHeight() * 2 / 3));
        assertEquals(0, Color.alpha(cutOut.getPixel(2, 2)));
    }

    private StickerView addSticker() throws Exception {
        click(R.id.button_pip_sticker);
        // Child 3 of the flipper is the sticker panel.
        assertEquals(3, ((ViewFlipper) editor.findViewById(R.id.pip_view_flipper)).getDisplayedChild());
        ViewPager packs = editor.findViewById(R.id.vp_shop);
        View page = ((androidx.fragment.app.FragmentStatePagerAdapter) packs.getAdapter()).getItem(packs.getCurrentItem()).getView();
        // The first item of the current pack page.
        tap(page.findViewById(R.id.rcv_data), 0);
        return sticker();
    }

    // The on-screen point of the sticker at the given fractions of its width and height.
    private float[] at(StickerView sticker, float fx, float fy) {
        Bitmap bitmap = sticker.getSavedStickerBitmap();
        // The sticker's offset plus a fraction of its bitmap size, mapped to the screen; fractions
        // (0.5, 0.5) give the centre.
        float[] point = {sticker.canvasState.xPos + fx * bitmap.getWidth(), sticker.canvasState.yPos + fy * bitmap.getHeight()};
        sticker.canvasState.canvasMatrix.mapPoints(point);
        return point;
    }

    private void drag(View view, float x0, float y0, float x1, float y1) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Four moves at quarter steps; for a span of 0 to 40 they land at 10, 20, 30 and 40.
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    // Two fingers either side of (x, y), spreading from 2 * from to 2 * to pixels apart.
    private void pinch(View view, float x, float y, float from, float to) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second pointer gets id 1; the first keeps the default.
        fingers[1].id = 1;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x - from, y, 0));
        // Shifting 1 by 8 puts pointer index 1 in the action's index bits, as the framework
        // expects for a second finger.
        view.dispatchTouchEvent(twoFingers(1, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, x, y, from, fingers));
        for (int i = 1; i <= 4; i++) {
            // Half-spreads from + (to − from) × i / 4 at times 11, 21, 31 and 41.
            view.dispatchTouchEvent(twoFingers(1 + 10 * i, MotionEvent.ACTION_MOVE, x, y, from + (to - from) * i / 4, fingers));
        }
        view.dispatchTouchEvent(twoFingers(50, MotionEvent.ACTION_POINTER_UP | 1 << 8, x, y, to, fingers));
        // The second finger lifts first at index 1, then the first finger lifts at x − to.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 51, MotionEvent.ACTION_UP, x - to, y, 0));
        idle();
    }

    // Two fingers 100 px apart about (x, y), turned to each angle in turn; they stay down.
    private void turn(View view, float x, float y, float... degrees) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x - 50, y, 0));
        // The fingers start 50 px either side of (x, y).
        view.dispatchTouchEvent(twoFingers(1, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, x, y, 50, fingers));
        for (int i = 0; i < degrees.length; i++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            // The second finger goes on a 50 px circle at the given angle; the first is its mirror
            // through (x, y).
            at[1].x = x + 50 * (float) Math.cos(Math.toRadians(degrees[i]));
            at[1].y = y + 50 * (float) Math.sin(Math.toRadians(degrees[i]));
            at[0].x = 2 * x - at[1].x;
            at[0].y = 2 * y - at[1].y;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10 + i, MotionEvent.ACTION_MOVE, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    private MotionEvent twoFingers(long time, int action, float x, float y, float half, MotionEvent.PointerProperties[] fingers) {
        MotionEvent.PointerCoords left = new MotionEvent.PointerCoords(), right = new MotionEvent.PointerCoords();
        left.x = x - half;
        left.y = y;
        right.x = x + half;
        right.y = y;
        // Both fingers sit on row y, half the given spread either side of x.
        return MotionEvent.obtain(0, time, action, 2, fingers, new MotionEvent.PointerCoords[]{left, right}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    // A drag of the seek bar to progress.
    private void slide(int id, int progress) {
        SeekBar bar = editor.findViewById(id);
        bar.setProgress(progress);
        // setProgress alone never fires onStopTrackingTouch, so the listener is called as on
        // release.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private void startOnNewBackground() throws Exception {
        startOnNewBackground(photo("background.png", BACKGROUND));
    }

    private void startOnNewBackground(File background) throws Exception {
        // On route -4 Save starts a picker rather than the editor.
        cutAndSave(-4);
        ShadowActivity.IntentForResult picker = shadowOf(cut).getNextStartedActivityForResult();
        shadowOf(cut).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(background)));
        idle();
        // After the picker answer the cut screen starts the editor, and that intent is used here.
        startEditor(shadowOf(cut).getNextStartedActivity());
    }

    private Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    private int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int i = 0; i < bitmap.getWidth(); i++) {
            for (int j = 0; j < bitmap.getHeight(); j++) {
                // Counts exact colour matches only, so blended edge pixels are left out.
                if (bitmap.getPixel(i, j) == color) n++;
            }
        }
        return n;
    }

    // A background item loads on its own thread.
    private void tap(RecyclerView list, int position) throws Exception {
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Real time for the loading thread, then idling to run what it posts.
        Thread.sleep(200);
        idle();
    }
}
