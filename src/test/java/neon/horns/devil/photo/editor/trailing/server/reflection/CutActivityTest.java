/*
 * Exercises the cut screen under Robolectric, with AsyncTask work run inline on the calling
 * thread. start writes a 100x100 solid PNG, launches the screen with the extras the home sends and
 * idles the main looper. Tests trace a triangle on the MaskOverlayView via stroke, which maps
 * image pixels to screen points through the shared static CutActivity.imageMatrix. They then
 * erase, restore, pan or feather on the EraserView and check the cut bitmap or the saved PNG. The
 * from extra picks what save does: 0 opens the save screen, -4 opens a background picker then the
 * editor, and -6 writes a temp file and starts the editor.
 */
package neon.horns.devil.photo.editor.trailing.server.reflection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.robolectric.RuntimeEnvironment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import beauty.picshop.neon.horns.devil.photo.editor.R;
import eraser.EraserView;
import neon.horns.devil.photo.editor.integration.mapping.leading.MaskOverlayView;
import neon.horns.devil.photo.editor.messages.SaveAndShareActivity;

/**
 * The cut screen started the way the home starts it (path, orientationImage, from) on a 100x100
 * photo, which it widens to the 360 px screen. The outline is a triangle traced by touch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CutActivityTest {

    /**
     * The editor is matched by class name string against the started intent's component, so the
     * test needs no reference to that class.
     */
    private static final String EDITOR = "neon.horns.devil.photo.editor.services.animation.template.FrameEditorActivity";
    /**
     * Pairs of x,y in widened-image pixels: apex (180,60), base corners (300,300) and (60,300).
     * The box is 60..300 on both axes, which gives the 240x240 crop checked after saving.
     */
    private static final float[] TRIANGLE = {180, 60, 300, 300, 60, 300};
    private static final int PHOTO = Color.rgb(200, 40, 40);

    private final Context context = RuntimeEnvironment.getApplication();
    private CutActivity activity;

    @Before
    public void runTasksInline() {
        // Background work then runs at once on the submitting thread, so after idle() the main
        // looper has no AsyncTask result left to wait for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private File photo(String name) throws Exception {
        // ARGB_8888 keeps an alpha channel, and PNG is lossless, so every pixel of the file
        // decodes back to exactly PHOTO.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void start(int from) throws Exception {
        start(from, photo("photo.png"));
    }

    private void start(int from, File file) {
        Intent intent = new Intent(context, CutActivity.class);
        intent.putExtra("path", file.getPath());
        intent.putExtra("orientationImage", 1);
        intent.putExtra("from", from);
        // visible() attaches the window, so views get laid out and can receive dispatched touches.
        activity = Robolectric.buildActivity(CutActivity.class, intent).setup().visible().get();
        idle();
    }

    private void idle() {
        // Runs every task queued on the main looper, including work posted by clicks and touches.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup container() {
        return activity.findViewById(R.id.linear);
    }

    /**
     * Returns the first child of the given type. The AssertionError when none is found also checks
     * which stage the screen is in: the outline view before the outline is closed, and the eraser
     * after.
     */
    private <T extends View> T shown(Class<T> type) {
        for (int i = 0; i < container().getChildCount(); i++) {
            if (type.isInstance(container().getChildAt(i))) {
                return type.cast(container().getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    // A finger stroke through the given image points (in pixels of the widened image).
    private void stroke(View view, float... points) {
        // mapPoints writes in place, so cloning keeps the caller's array, such as TRIANGLE,
        // unchanged.
        float[] screen = points.clone();
        // Reading the matrix at each stroke makes the touches follow the image after it has been
        // panned.
        CutActivity.imageMatrix.mapPoints(screen);
        for (int i = 0; i < screen.length; i += 2) {
            // The first point is DOWN and the rest are MOVE, with event time equal to the array
            // index. For TRIANGLE the times are 0, 2 and 4, then UP at time 5 repeats the last
            // point (60,300).
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, screen[i], screen[i + 1], 0));
        }
        // Index of the final x; the UP event reuses the final point.
        int last = screen.length - 2;
        view.dispatchTouchEvent(MotionEvent.obtain(0, last + 1, MotionEvent.ACTION_UP, screen[last], screen[last + 1], 0));
        idle();
    }

    private void closeOutline() {
        stroke(shown(MaskOverlayView.class), TRIANGLE);
    }

    private Bitmap cutOut() {
        return shown(EraserView.class).getCropBitmap();
    }

    private Intent save() {
        activity.findViewById(R.id.btnSave).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void closedOutlineGivesCutOutTransparentOutside() throws Exception {
        start(0);
        assertEquals(View.GONE, activity.findViewById(R.id.tablayout_cut).getVisibility());
        closeOutline();

        Bitmap cut = cutOut();
        // The 100 px photo is widened to the 360 px screen.
        assertEquals(360, cut.getWidth());
        assertEquals(PHOTO, cut.getPixel(180, 250));
        // At y=100 the triangle's left edge runs through x=160 (180 − 120·40/240), so x=80 is
        // outside. At (180,330) the point lies below the base at y=300.
        assertEquals(0, Color.alpha(cut.getPixel(80, 100)));
        assertEquals(0, Color.alpha(cut.getPixel(180, 330)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tablayout_cut).getVisibility());
    }

    @Test
    public void eraseStrokeWithSlidersClearsAndUndoRestores() throws Exception {
        start(0);
        closeOutline();
        ((SeekBar) activity.findViewById(R.id.seekbar_brush_size)).setProgress(40);
        ((SeekBar) activity.findViewById(R.id.seekbar_brush_hardness)).setProgress(100);
        View undo = activity.findViewById(R.id.btn_brush_undo);
        assertFalse(undo.isEnabled());

        // A horizontal stroke along y=250 from x=120 to x=240. With size 40, the asserts place the
        // erased band's edge between 15 and 25 px from the line.
        stroke(shown(EraserView.class), 120, 250, 240, 250);
        Bitmap cut = cutOut();
        assertEquals(0, Color.alpha(cut.getPixel(180, 235)));
        assertEquals(255, Color.alpha(cut.getPixel(180, 225)));
        assertTrue(undo.isEnabled());

        // Undo must bring back both the line and the band's edge, then disable itself once nothing
        // is left to undo.
        undo.performClick();
        assertEquals(PHOTO, cutOut().getPixel(180, 250));
        assertEquals(PHOTO, cutOut().getPixel(180, 235));
        assertFalse(undo.isEnabled());
    }

    @Test
    public void restoreModePaintsErasedPixelsBack() throws Exception {
        // The hardness setting is stored before start() so it is in place when the screen opens.
        context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("hardness", 100).commit();
        start(0);
        closeOutline();
        EraserView eraser = shown(EraserView.class);
        stroke(eraser, 120, 250, 240, 250);
        assertEquals(0, Color.alpha(cutOut().getPixel(180, 250)));

        activity.findViewById(R.id.btn_brush_restore).performClick();
        // The restore stroke runs longer than the erase stroke. Restoring at (180,250) shows
        // erased pixels return, while (180,330) stays clear because it lies outside the triangle.
        stroke(eraser, 100, 250, 260, 250);
        assertEquals(PHOTO, cutOut().getPixel(180, 250));
        // Restoring stops at the outline.
        assertEquals(0, Color.alpha(cutOut().getPixel(180, 330)));
    }

    @Test
    public void moveModePansTheImageThenErasingResumes() throws Exception {
        context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("hardness", 100).commit();
        start(0);
        closeOutline();
        activity.findViewById(R.id.btn_brush_move).performClick();
        float[] before = new float[9];
        CutActivity.imageMatrix.getValues(before);
        MaskOverlayView mover = shown(MaskOverlayView.class);
        mover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        mover.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 130, 100, 0));
        mover.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 130, 100, 0));
        float[] after = new float[9];
        CutActivity.imageMatrix.getValues(after);
        // Index 2 of the matrix values is the x translation; a 30 px drag to the right must move
        // it by exactly 30.
        assertEquals(before[2] + 30, after[2], 0.01);

        activity.findViewById(R.id.btn_brush_move).performClick();
        // The eraser follows the moved image: a stroke at the photo's middle still erases there.
        stroke(shown(EraserView.class), 120, 250, 240, 250);
        assertEquals(0, Color.alpha(cutOut().getPixel(180, 250)));
    }

    @Test
    public void featherSliderSoftensTheSavedEdge() throws Exception {
        start(0);
        closeOutline();
        ((TabLayout) activity.findViewById(R.id.tablayout_cut)).getTabAt(1).select();
        idle();
        ((SeekBar) activity.findViewById(R.id.seekbar_feather)).setProgress(10);

        Bitmap saved = BitmapFactory.decodeFile(save().getExtras().getString("KEY_CHOOSE"));
        // The crop is the triangle's box (60..300); its bottom edge is row 239.
        int edge = Color.alpha(saved.getPixel(120, 237));
        assertTrue("edge alpha " + edge, edge > 0 && edge < 200);
        assertEquals(255, Color.alpha(saved.getPixel(120, 150)));
    }

    @Test
    public void saveFromHomeWritesPngAndOpensSaveScreen() throws Exception {
        start(0);
        closeOutline();
        Intent next = save();

        assertEquals(SaveAndShareActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getExtras().getString("KEY_CHOOSE");
        // The saved file must sit under external storage in the folder named by
        // R.string.directory.
        assertTrue(path.startsWith(new File(android.os.Environment.getExternalStorageDirectory(), activity.getString(R.string.directory)).getPath()));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // One pixel of tolerance allows for rounding of the 240 px crop box.
        assertEquals(240, saved.getWidth(), 1);
        assertEquals(240, saved.getHeight(), 1);
        assertEquals(PHOTO, saved.getPixel(120, 200));
        // Crop (5,5) is image point (65,65), outside the triangle, so it must be transparent.
        assertEquals(0, Color.alpha(saved.getPixel(5, 5)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveForNewBackgroundOpensPickerThenEditor() throws Exception {
        start(-4);
        closeOutline();
        // With from -4, save starts a chooser; the for-result start behind it wraps a GET_CONTENT
        // intent under request code 999.
        assertEquals(Intent.ACTION_CHOOSER, save().getAction());
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(999, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        File background = photo("background.png");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(background)));
        idle();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EDITOR, editor.getComponent().getClassName());
        // The editor is told -2 for this route, not the -4 the cut screen was given.
        assertEquals(-2, editor.getIntExtra("fromFrame", 0));
        assertEquals(background.getPath(), editor.getStringExtra("background"));
        assertTrue(new File(editor.getStringExtra("selectedImagePath")).exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveForEditorWritesTmpAndStartsEditor() throws Exception {
        start(-6);
        closeOutline();
        Intent editor = save();

        assertEquals(EDITOR, editor.getComponent().getClassName());
        assertEquals(-6, editor.getIntExtra("fromFrame", 0));
        assertEquals(false, editor.getBooleanExtra("shop", true));
        // getFileStreamPath resolves inside the app's files directory, where the -6 route leaves
        // its PNG.
        assertNotNull(BitmapFactory.decodeFile(activity.getFileStreamPath("tmp191119").getPath()));
    }

    @Test
    public void backLeavesBeforeOutlineAndStartsOverAfterIt() throws Exception {
        start(0);
        closeOutline();
        // The first back after the outline is closed returns to the outline stage: the tabs are
        // hidden, the outline view is shown again and the screen stays open. A second back
        // finishes the screen.
        activity.findViewById(R.id.btnBack).performClick();
        idle();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.tablayout_cut).getVisibility());
        shown(MaskOverlayView.class);

        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }

    private File notAnImage() throws Exception {
        // Text that BitmapFactory cannot decode into an image.
        File file = new File(context.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not an image".getBytes());
        }
        return file;
    }

    private void assertClosedAsUnreadable() {
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.cut_image_unreadable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadableFileForTemplateClosesWithAMessage() throws Exception {
        start(-3, notAnImage());
        assertClosedAsUnreadable();
    }

    @Test
    public void unreadableFileForRoute975ClosesWithAMessage() throws Exception {
        // Route 975 must handle an unreadable file the same way the template route -3 does.
        start(975, notAnImage());
        assertClosedAsUnreadable();
    }

    @Test
    public void failedSaveStaysWithAMessage() throws Exception {
        start(0);
        closeOutline();
        // A plain file where the save folder belongs: the folder can't be made, nothing is written.
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), activity.getString(R.string.directory)).createNewFile());
        assertNull(save());
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.cut_save_failed), ShadowToast.getTextOfLatestToast());
    }
}
