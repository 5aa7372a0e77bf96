package neon.horns.devil.photo.editor.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import background.PatternSectionAdapter;
import beauty.picshop.neon.horns.devil.photo.editor.R;

/** The collage screen, started with the extras the gallery sends, over MediaStore rows made here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageArtActivityTest {
    private long red, wide, green;

    @Before
    public void setUp() throws Exception {
        TestMediaStore.install();
        // Robolectric starts no manifest provider; the platform would start Picasso's at launch.
        Robolectric.setupContentProvider(PicassoProvider.class, "beauty.picshop.neon.horns.devil.photo.editor.com.squareup.picasso");
        android.content.Context context = RuntimeEnvironment.getApplication();
        red = TestMediaStore.addPhoto(context, "Trip", 7, Color.RED);
        // 40x20, left half blue, right half yellow; stored turned by 90 degrees.
        wide = TestMediaStore.addPhoto(context, "Trip", 7, 90, 40, 20, Color.BLUE, Color.YELLOW);
        green = TestMediaStore.addPhoto(context, "Home", 9, Color.GREEN);
    }

    private CollageArtActivity start(boolean square, long... ids) {
        int[] orientations = new int[ids.length];
        for (int i = 0; i < ids.length; i++) orientations[i] = ids[i] == wide ? 90 : 0;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageArtActivity.class)
                .putExtra("photo_id_list", ids).putExtra("photo_orientation_list", orientations)
                .putExtra("is_scrap_book", false).putExtra("is_shape", false).putExtra("is_square_collage", square);
        CollageArtActivity activity = Robolectric.buildActivity(CollageArtActivity.class, intent).setup().get();
        ViewGroup collage = activity.findViewById(R.id.collage_view);
        // Photos load off the main thread; wait until every slot has its bitmap.
        for (int i = 0; i < 200 && !slots(collage).stream().allMatch(s -> s.getDrawable() instanceof BitmapDrawable
                && !(s.getDrawable() instanceof imageload.BitmapLoadTask.TaskDrawable)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static List<ImageView> slots(ViewGroup collage) {
        List<ImageView> slots = new ArrayList<>();
        for (int r = 0; r < collage.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) collage.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) slots.add((ImageView) row.getChildAt(c));
        }
        return slots;
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Colour of the collage, drawn, at the centre of a slot. */
    private static int centre(Bitmap collage, ImageView slot) {
        View row = (View) slot.getParent();
        return collage.getPixel(row.getLeft() + slot.getLeft() + slot.getWidth() / 2, row.getTop() + slot.getTop() + slot.getHeight() / 2);
    }

    private static void tap(RecyclerView list, int position) {
        list.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void collageShowsEveryPickedPhotoUpright() {
        CollageArtActivity activity = start(false, red, wide, red, green);
        View collage = activity.findViewById(R.id.collage_view);
        View container = activity.findViewById(R.id.collage_container);
        assertEquals(container.getWidth(), collage.getWidth());
        assertEquals(container.getHeight(), collage.getHeight());

        List<ImageView> slots = slots((ViewGroup) collage);
        assertEquals(4, slots.size());
        Bitmap drawn = draw(collage);
        assertEquals(Color.RED, centre(drawn, slots.get(0)));
        assertEquals(Color.RED, centre(drawn, slots.get(2)));
        assertEquals(Color.GREEN, centre(drawn, slots.get(3)));
        Bitmap turned = ((BitmapDrawable) slots.get(1).getDrawable()).getBitmap();
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
        // Turned clockwise, the left (blue) half is on top.
        assertEquals(Color.BLUE, turned.getPixel(10, 5));
        assertEquals(Color.YELLOW, turned.getPixel(10, 35));
    }

    @Test
    public void eachBackgroundKindChangesTheCollageBackground() {
        CollageArtActivity activity = start(true, green);
        View collage = activity.findViewById(R.id.collage_view);
        assertEquals(collage.getWidth(), collage.getHeight());
        RecyclerView sections = activity.findViewById(R.id.recycler_collage_sections);
        RecyclerView items = activity.findViewById(R.id.recycler_collage_patterns);
        assertEquals(Color.WHITE, draw(collage).getPixel(1, 1));

        tap(sections, 1);
        assertEquals(View.GONE, activity.findViewById(R.id.panel_collage_sections).getVisibility());
        tap(items, 2);
        assertEquals(0xFFE53935, draw(collage).getPixel(1, 1));

        activity.findViewById(R.id.button_collage_sections).performClick();
        tap(sections, 2);
        tap(items, 0);
        assertEquals(0xFF1E88E5, draw(collage).getPixel(1, 1));

        activity.findViewById(R.id.button_collage_photo).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        Intent picked = new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, red));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        assertEquals(Color.RED, draw(collage).getPixel(1, 1));

        activity.findViewById(R.id.button_collage_sections).performClick();
        tap(sections, 0);
        assertEquals(0, draw(collage).getPixel(1, 1));
        assertEquals(Color.GREEN, centre(draw(collage), slots((ViewGroup) collage).get(0)));
    }

    @Test
    public void saveWritesTheCollageAndOpensTheSaveScreen() throws Exception {
        CollageArtActivity activity = start(false, red, green);
        View collage = activity.findViewById(R.id.collage_view);
        activity.findViewById(R.id.button_collage_save).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getExtras().getString("KEY_CHOOSE");
        File folder = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.directory));
        assertEquals(folder, new File(path).getParentFile());
        assertTrue(path.endsWith(".png"));
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(path)) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertEquals(collage.getWidth(), saved.getWidth());
        assertEquals(collage.getHeight(), saved.getHeight());
        List<ImageView> slots = slots((ViewGroup) collage);
        assertEquals(Color.RED, centre(saved, slots.get(0)));
        assertEquals(Color.GREEN, centre(saved, slots.get(1)));
        assertNotEquals(Color.RED, saved.getPixel(1, 1));
    }

    @Test
    public void aTapWhileTheListRefreshesChangesNothing() {
        CollageArtActivity activity = start(true, green);
        View collage = activity.findViewById(R.id.collage_view);
        RecyclerView items = activity.findViewById(R.id.recycler_collage_patterns);
        tap(activity.findViewById(R.id.recycler_collage_sections), 2);
        items.getAdapter().notifyDataSetChanged();
        // Until the next layout the row has no adapter position.
        tap(items, 0);
        assertEquals(Color.WHITE, draw(collage).getPixel(1, 1));
    }

    private static void pickBackground(CollageArtActivity activity, Uri uri) {
        activity.findViewById(R.id.button_collage_photo).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void unreadableSecondBackgroundPhotoKeepsTheFirst() throws Exception {
        CollageArtActivity activity = start(false, green);
        View collage = activity.findViewById(R.id.collage_view);
        pickBackground(activity, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, red));
        File notes = new File(activity.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("not an image".getBytes());
        }
        pickBackground(activity, Uri.fromFile(notes));
        assertEquals(Color.RED, draw(collage).getPixel(1, 1));
    }

    @Test
    public void emptyPatternFolderLeavesLaterSectionsInPlace() throws Exception {
        assertTrue(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "pattern/empty").mkdirs());
        CollageArtActivity activity = start(false, green);
        RecyclerView sections = activity.findViewById(R.id.recycler_collage_sections);
        tap(sections, sections.getChildCount() - 1);
        tap(activity.findViewById(R.id.recycler_collage_patterns), 1);
        int purple = BitmapFactory.decodeResource(activity.getResources(), R.drawable.wpattern_purple).getPixel(0, 0);
        assertEquals(purple, draw(activity.findViewById(R.id.collage_view)).getPixel(1, 1));
    }

    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void colourItemActionPicksTheColourAtItsPosition() throws Exception {
        CollageArtActivity activity = start(false, green);
        // Nothing in the colour list raises an item action yet, so it is raised the way the list would.
        Object colours = ((List<?>) field(field(activity, "collagePanel"), "adapters")).get(0);
        ((PatternSectionAdapter.Listener) field(colours, "listener")).onItemAction(2, 0);
        assertEquals(0xFFE53935, draw(activity.findViewById(R.id.collage_view)).getPixel(1, 1));
    }
}
