/*
 * Drives the collage gallery of PhotoEditorActivity end to end under Robolectric, against an
 * in-memory MediaStore filled by TestMediaStore. Each test starts from the same three photos made
 * in setUp, two in the Trip album and one in Home. It opens the gallery through the home's collage
 * button and reaches views by id on the current activity. Picks go through the album list and the
 * photo grid with small helpers that drain the main looper after every click, so posted work has
 * run before the next assert.
 */
package neon.horns.devil.photo.editor.messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.gallery.GalleryNavigator;
import beauty.picshop.neon.horns.devil.photo.editor.R;
import gallery.GalleryChooserFragment;

/** The collage gallery, opened from the home's collage button over MediaStore rows made here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageGalleryTest {
    /**
     * Kept so galleryReopenedAfterTheHomeIsRecreatedStillCancels can swap in the recreated
     * activity.
     */
    private ActivityController<PhotoEditorActivity> controller;
    private PhotoEditorActivity activity;
    /**
     * Held so a test can walk every cursor the provider handed out.
     */
    private TestMediaStore store;
    /**
     * Row ids from the provider, which numbers rows 1, 2, 3 in insertion order, so red is 1, green
     * 2 and blue 3.
     */
    private long red, green, blue;

    @Before
    public void setUp() throws Exception {
        // Registered before the activity is built, so every MediaStore query the app makes reads
        // these in-memory rows.
        store = TestMediaStore.install();
        controller = Robolectric.buildActivity(PhotoEditorActivity.class).setup();
        activity = controller.get();
        // Granted after setup but before any gallery is opened, so the gallery can read images
        // without a permission prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Trip gets red (8x8) and then green (16x8, both halves green), so Trip's grid holds red
        // at cell 0 and green at cell 1, while Home holds blue alone.
        red = TestMediaStore.addPhoto(activity, "Trip", 7, Color.RED);
        green = TestMediaStore.addPhoto(activity, "Trip", 7, 0, 16, 8, Color.GREEN, Color.GREEN);
        blue = TestMediaStore.addPhoto(activity, "Home", 9, Color.BLUE);
    }

    private void idle() {
        // Runs the tasks posted to the main thread, such as fragment transactions and adapter
        // updates, so the views are current before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private GalleryChooserFragment openGallery() {
        // The collage button opens the gallery, and the idle lets its fragment transaction commit
        // before the lookup.
        view(R.id.btn_collage).performClick();
        idle();
        return GalleryNavigator.findGalleryFragment(activity);
    }

    /** Opens album `album` from the list and picks the given grid cells in order. */
    private GridView pick(int album, int... cells) {
        RecyclerView albums = (RecyclerView) view(R.id.recyclerGroupAlbum);
        // The album is chosen by child index in the list, so it must already be laid out on
        // screen.
        albums.getChildAt(album).performClick();
        idle();
        return pick((GridView) view(R.id.gridView), cells);
    }

    private GridView pick(GridView grid, int... cells) {
        for (int cell : cells) {
            // getChildAt indexes only the visible children, so the position minus the first
            // visible position gives the cell's own view. For example, cell 14 with 9 cells
            // scrolled away is child 5. Picking the same cell again adds another pick of it.
            grid.performItemClick(grid.getChildAt(cell - grid.getFirstVisiblePosition()), cell, cell);
            idle();
        }
        return grid;
    }

    private LinearLayout footer() {
        return (LinearLayout) view(R.id.selected_image_linear);
    }

    private TextView cellCount(GridView grid, int cell) {
        // Takes the raw child index, so it matches the grid position only while the grid is
        // scrolled to its top.
        return grid.getChildAt(cell).findViewById(R.id.textViewSelectedItemCount);
    }

    @Test
    public void albumsAreListedWithCoverNameAndCount() {
        openGallery();
        RecyclerView albums = (RecyclerView) view(R.id.recyclerGroupAlbum);
        assertEquals(View.VISIBLE, albums.getVisibility());
        // The grid stays hidden until an album is chosen from the list.
        assertEquals(View.GONE, view(R.id.gridView).getVisibility());
        // Albums are grouped by bucket, so the three rows give two entries: Trip with 2 photos,
        // then Home.
        assertEquals(2, albums.getChildCount());
        View trip = albums.getChildAt(0);
        assertEquals("Trip", ((TextView) trip.findViewById(R.id.textAlbumName)).getText().toString());
        assertEquals("2", ((TextView) trip.findViewById(R.id.textAlbumCount)).getText().toString());
        assertEquals("Home", ((TextView) albums.getChildAt(1).findViewById(R.id.textAlbumName)).getText().toString());
        BitmapDrawable cover = (BitmapDrawable) ((ImageView) trip.findViewById(R.id.imageAlbumCover)).getDrawable();
        // The cover is Trip's first photo, the all-red one, so any pixel is red.
        assertEquals(Color.RED, cover.getBitmap().getPixel(0, 0));
    }

    @Test
    public void albumQueryCursorIsClosed() {
        openGallery();
        int albumQueries = 0;
        for (Cursor cursor : store.cursors) {
            // Only queries whose projection includes BUCKET_ID, the album listing, are checked. A
            // MatrixCursor reports -1 for a column it lacks.
            if (cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID) < 0) continue;
            albumQueries++;
            assertTrue(cursor.isClosed());
        }
        // Without this, a gallery that never listed albums would pass the loop with nothing
        // checked.
        assertTrue(albumQueries > 0);
    }

    @Test
    public void pickShowsInTheFooterAndCountsOnItsCell() {
        openGallery();
        // Album 0 is Trip, and cell 1, the green photo, is picked twice.
        GridView grid = pick(0, 1, 1);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals("Trip", ((TextView) view(R.id.textSpinnerGroup)).getText().toString());
        assertEquals(2, footer().getChildCount());
        BitmapDrawable thumb = (BitmapDrawable) ((ImageView) footer().getChildAt(1).findViewById(R.id.imageView)).getDrawable();
        assertEquals(Color.GREEN, thumb.getBitmap().getPixel(0, 0));
        // The cell shows how many times its photo was picked, here 2, and cell 0, never picked,
        // keeps its counter hidden.
        assertEquals("2", cellCount(grid, 1).getText().toString());
        assertEquals(View.VISIBLE, cellCount(grid, 1).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.choose).getVisibility());
        assertEquals(View.INVISIBLE, cellCount(grid, 0).getVisibility());
        assertEquals("2", ((TextView) view(R.id.button_footer_count)).getText().toString());
    }

    @Test
    public void limitStopsAPick() {
        openGallery();
        // Ten picks of the same cell with a limit of nine: the tenth is refused with a toast.
        pick(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        assertEquals("Max 9", ((TextView) view(R.id.gallery_max)).getText().toString());
        assertEquals(9, footer().getChildCount());
        assertEquals("You can pick up to 9 photos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removeOneThenClearAllEmptyTheSelection() {
        openGallery();
        // The footer then holds red, green and red.
        GridView grid = pick(0, 0, 1, 0);
        // Removes the footer's middle entry, the green pick, leaving red twice. Cell 1 loses its
        // counter and cell 0 still counts 2.
        footer().getChildAt(1).findViewById(R.id.imageView_delete).performClick();
        assertEquals(2, footer().getChildCount());
        assertEquals(View.INVISIBLE, cellCount(grid, 1).getVisibility());
        assertEquals("2", cellCount(grid, 0).getText().toString());

        // The first delete-all click clears nothing and only shows the remove-all control that
        // confirms it.
        view(R.id.gallery_delete_all).performClick();
        assertEquals(2, footer().getChildCount());
        assertEquals(View.VISIBLE, view(R.id.gallery_remove_all).getVisibility());
        view(R.id.gallery_remove_all).performClick();
        assertEquals(0, footer().getChildCount());
        assertEquals(View.INVISIBLE, cellCount(grid, 0).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.gallery_remove_all).getVisibility());

        // With nothing picked, next starts no collage.
        view(R.id.gallery_next).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void removingAPickInAScrolledGridClearsItsOwnCell() throws Exception {
        // Fifteen photos in a third bucket make the Many album, index 2, long enough for the grid
        // to scroll.
        for (int i = 0; i < 15; i++) TestMediaStore.addPhoto(activity, "Many", 11, Color.GRAY);
        openGallery();
        GridView grid = pick(2);
        grid.setSelection(14);
        idle();
        // Proves the grid really scrolled, so child index and position now differ and the check
        // below covers that case.
        assertTrue(grid.getFirstVisiblePosition() > 0);
        pick(grid, 14);
        View cell = grid.getChildAt(14 - grid.getFirstVisiblePosition());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.textViewSelectedItemCount).getVisibility());
        // The only pick is footer entry 0. Removing it must clear the cell view found by position,
        // not the child at raw index 14.
        footer().getChildAt(0).findViewById(R.id.imageView_delete).performClick();
        assertEquals(View.INVISIBLE, cell.findViewById(R.id.textViewSelectedItemCount).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.choose).getVisibility());
    }

    @Test
    public void submitNeedsAPickThenStartsTheCollageWithIdsOrientationsAndFlags() throws Exception {
        // Inserted fourth in Trip, so it sits at cell 2 with orientation 90.
        long turned = TestMediaStore.addPhoto(activity, "Trip", 7, 90, 8, 8, Color.RED, Color.RED);
        // Opens the gallery through the permission helper rather than the collage button. The
        // three flags come back below as is_scrap_book, is_shape and is_square_collage.
        PhotoPermissions.requestMediaImagesFlags(activity, activity, true, false, true);
        idle();
        view(R.id.gallery_next).performClick();
        assertEquals("Pick at least 1 photo(s)", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The picks run turned, red, turned, so ids and orientations keep the pick order and
        // repeats.
        pick(0, 2, 0, 2);
        view(R.id.tv_count).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(404, started.requestCode);
        assertEquals(CollageArtActivity.class.getName(), started.intent.getComponent().getClassName());
        assertArrayEquals(new long[]{turned, red, turned}, started.intent.getLongArrayExtra("photo_id_list"));
        assertArrayEquals(new int[]{90, 0, 90}, started.intent.getIntArrayExtra("photo_orientation_list"));
        assertTrue(started.intent.getBooleanExtra("is_scrap_book", false));
        assertFalse(started.intent.getBooleanExtra("is_shape", true));
        assertTrue(started.intent.getBooleanExtra("is_square_collage", false));
        // Submitting also hides the gallery fragment.
        assertTrue(GalleryNavigator.findGalleryFragment(activity).isHidden());
    }

    @Test
    public void cancelHidesTheGalleryByItsButtonOrBack() {
        GalleryChooserFragment gallery = openGallery();
        assertTrue(gallery.isVisible());
        view(R.id.gallery_header_back_button).performClick();
        idle();
        assertTrue(gallery.isHidden());

        // Reopening shows the same fragment instance again rather than adding a new one.
        assertEquals(gallery, openGallery());
        assertTrue(gallery.isVisible());
        // Back closes the gallery first and leaves the home activity running.
        activity.onBackPressed();
        idle();
        assertTrue(gallery.isHidden());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void galleryReopenedAfterTheHomeIsRecreatedStillCancels() {
        openGallery();
        // After recreation the views and the gallery belong to the new activity, so the field must
        // point at it for the helpers to find them.
        activity = controller.recreate().get();
        GalleryChooserFragment gallery = openGallery();
        view(R.id.gallery_header_back_button).performClick();
        idle();
        assertTrue(gallery.isHidden());
    }
}
