/*
 * Drives the home screen's start buttons through to the editor, with the home activity built and
 * set up once per test in a field. tapAndPick clicks a button and hands over to pick, which grants
 * the read-images permission if it is not yet held and answers the photo picker with a generated
 * file. pick then returns whatever the home starts next. Tests feed that intent to the base
 * class's editor helpers and check the editor's photo, layers or lists. fromStore reaches the same
 * pick step through the store activity, passing its result back to the home first.
 */
package neon.horns.devil.photo.editor.services.animation.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ViewGroup;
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

import beauty.picshop.neon.horns.devil.photo.editor.R;
import frame.FrameImageFragment;
import neon.horns.devil.photo.editor.integration.home.pojo.StickerView;
import neon.horns.devil.photo.editor.messages.PhotoEditorActivity;
import neon.horns.devil.photo.editor.popup.ShopActivity;
import shop.ShadowAssetList;

/** The home's starts into the editor, each from its button through the permission and the picker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = ShadowAssetList.class)
public class HomeStartsTest extends EditorTestBase {
    /**
     * Colour painted into picked photos, so reading it back from the editor's photo shows that the
     * picked file is the one that was opened.
     */
    private static final int PICKED = Color.rgb(30, 160, 90);

    /**
     * JUnit makes a new test instance for each test, so each test gets its own freshly set-up
     * home.
     */
    private final PhotoEditorActivity home = Robolectric.buildActivity(PhotoEditorActivity.class).setup().get();

    // The home asks for the photo: the permission asked for is granted (once; then it is held)
    // and the picker answers with a photo of the given colour. Returns what the home starts.
    private Intent pick(int color) throws Exception {
        ShadowActivity shadow = shadowOf(home);
        // The permission is granted in the shadow application before the result callback runs, so
        // any check the home makes from that callback already sees it held.
        if (home.checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            shadowOf(home.getApplication()).grantPermissions(request.requestedPermissions);
            home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // This takes the picker start off the shadow's queue, so a later call sees only newer
        // starts; if the home started nothing for result, picker is null and the next line fails.
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // receiveResult matches the picker by its intent and delivers RESULT_OK with a file Uri to
        // the home's result handler.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("picked.png", color))));
        // Null when the home started nothing after the pick; callers pass the value straight on.
        return shadow.getNextStartedActivity();
    }

    private Intent tapAndPick(int button, int color) throws Exception {
        home.findViewById(button).performClick();
        return pick(color);
    }

    @Test
    public void cutOutOntoATemplateOpensOnTheFirstTemplateWithTheCutOutOverIt() throws Exception {
        startEditor(cutAndSave(tapAndPick(R.id.btn_cut_template, PHOTO)));
        assertEquals(asset("cut/beach/beach_1.png"), photo().getPixel(5, 5));
        Bitmap cutOut = sticker().getSavedStickerBitmap();
        assertEquals(PHOTO, cutOut.getPixel(cutOut.getWidth() / 2, cutOut.getHeight() * 2 / 3));
        assertEquals(0, Color.alpha(cutOut.getPixel(2, 2)));
        // Background lists the template folders.
        assertEquals(1, ((ViewFlipper) editor.findViewById(R.id.pip_view_flipper)).getDisplayedChild());
        assertEquals(2, ((RecyclerView) editor.findViewById(R.id.recyclerView_pattern)).getAdapter().getItemCount());
    }

    @Test
    public void editAPhotoOpensItInTheEditor() throws Exception {
        startEditor(tapAndPick(R.id.btn_edit_photo, PICKED));
        assertEquals(PICKED, photo().getPixel(5, 5));
    }

    @Test
    public void overlayOpensTheOverlayEditorWhoseSaveBecomesThePhoto() throws Exception {
        startEditor(tapAndPick(R.id.btn_overlay, PICKED));
        toolClick("overlayFragment", R.id.btnSave);

        // The first overlay (purple, 200 px) is the base; the photo lies over its middle at alpha 100.
        Bitmap after = photo();
        assertEquals(200, after.getWidth());
        assertEquals(Color.rgb(120, 60, 200), after.getPixel(2, 2));
        assertNotEquals(Color.rgb(120, 60, 200), after.getPixel(100, 110));
    }

    @Test
    public void aDoubleTappedOverlayLayerIsCopiedBesideIt() throws Exception {
        startEditor(tapAndPick(R.id.btn_overlay, PICKED));
        ViewGroup layers = tool("overlayFragment").findViewById(R.id.llStickerContainer);
        int count = layers.getChildCount();
        StickerView layer = (StickerView) layers.getChildAt(count - 1);
        // The centre of the layer's bitmap, in bitmap pixels, is mapped through the layer's matrix
        // into view coordinates so the touches land on the layer.
        float[] middle = {layer.getSavedStickerBitmap().getWidth() / 2f, layer.getSavedStickerBitmap().getHeight() / 2f};
        layer.canvasState.canvasMatrix.mapPoints(middle);
        // The events alternate DOWN, UP, DOWN, UP at times 0, 50, 100 and 150 ms, all at one
        // point, forming two taps.
        for (int i = 0; i < 4; i++) {
            layer.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, middle[0], middle[1], 0));
        }

        // The copy is expected at the original's transform moved 100 px right, as the child added
        // right after the original's index.
        Matrix beside = new Matrix(layer.canvasState.canvasMatrix);
        beside.postTranslate(100, 0);
        assertEquals(beside, ((StickerView) layers.getChildAt(count)).canvasState.canvasMatrix);
    }

    @Test
    public void storePackOfEachKindIsInUseOnANewCutOut() throws Exception {
        // The store lists stickers "leaves", frames "bold" and backgrounds "sky".
        startEditor(cutAndSave(fromStore(0)));
        ViewPager packs = editor.findViewById(R.id.vp_shop);
        assertEquals("leaves", packs.getAdapter().getPageTitle(packs.getCurrentItem()));

        startEditor(cutAndSave(fromStore(1)));
        FrameImageFragment frames = (FrameImageFragment) editor.getSupportFragmentManager().findFragmentByTag("frameImageFragment");
        assertEquals(1, ((RecyclerView) frames.getView().findViewById(R.id.rcv_frame_list)).getAdapter().getItemCount());

        startEditor(cutAndSave(fromStore(2)));
        // Only the backgrounds case waits 200 ms before idling the main looper, so the background
        // pixel is read only after that delay and the queued main-thread work.
        Thread.sleep(200);
        idle();
        assertEquals(asset("store/backgrounds/sky/sky_blue.png"), photo().getPixel(5, 5));
    }

    // The store opened from the home; its row's Download hands the pack back, and the home asks
    // for the photo to cut with it.
    private Intent fromStore(int row) throws Exception {
        home.findViewById(R.id.btn_store).performClick();
        // The store button must start the store for result; this consumes that start.
        ShadowActivity.IntentForResult store = shadowOf(home).getNextStartedActivityForResult();
        // Building the store from the home's own intent keeps any extras the home sent.
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, store.intent).setup().visible().get();
        idle();
        ((RecyclerView) shop.findViewById(R.id.rcv_shop_packs)).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btn_pack_action).performClick();
        // Copying the store's result code and intent into the home stands in for the system
        // returning the result.
        shadowOf(home).receiveResult(store.intent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
        Intent cutScreen = pick(PHOTO);
        // Each store row, whatever its kind, must reach the cut screen with from set to -3; the
        // default 0 would show the extra is missing.
        assertEquals(-3, cutScreen.getIntExtra("from", 0));
        return cutScreen;
    }
}
