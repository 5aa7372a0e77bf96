/*
 * Builds a grid of photo slots from the ids and orientations in the launch extras, then sizes it
 * once the container has been laid out. CollagePanel picks the background and calls back into the
 * CollageListener methods at the end, which set a photo, a colour icon, a tiled pattern or nothing
 * behind the slots. A background photo picked through the chooser comes back in onActivityResult
 * and is handed to the panel under its request code. Saving renders the on-screen view into a PNG,
 * so it needs the collage already laid out, because Bitmap.createBitmap rejects a zero width or
 * height.
 */
package neon.horns.devil.photo.editor.messages;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b3.FileLocator;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import collage.CollagePanel;
import display.DisplayInfo;
import imageload.BitmapLoadTask;
import media.PhotoItem;

import storage.ExternalDirProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Collage screen: the photos picked in the gallery ("photo_id_list", "photo_orientation_list") in
 * a grid, square when "is_square_collage" is set, on a background chosen through CollagePanel;
 * Save writes it as a PNG and opens the save screen.
 */
public class CollageArtActivity extends AppCompatActivity implements CollagePanel.CollageListener {
    /**
     * Request code of the background chooser; onActivityResult forwards only this code to the
     * panel.
     */
    static final int REQUEST_BACKGROUND_PHOTO = 999;

    private LinearLayout collageView;
    private CollagePanel collagePanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_art);
        Bundle extras = getIntent().getExtras();
        final boolean isSquareCollage = extras.getBoolean("is_square_collage");
        collageView = findViewById(R.id.collage_view);
        addPhotos(extras.getLongArray("photo_id_list"), extras.getIntArray("photo_orientation_list"));

        // The collage takes the space above the panels, cut to a square when asked.
        final FrameLayout container = findViewById(R.id.collage_container);
        // post runs after the container's layout pass, when getWidth and getHeight are real rather
        // than 0. Example: a 1080 by 1400 container gives a centred 1080 by 1080 collage when
        // square, or the full 1080 by 1400 otherwise.
        container.post(() -> {
            int width = container.getWidth();
            int height = container.getHeight();
            if (isSquareCollage) {
                width = height = Math.min(width, height);
            }
            collageView.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        });

        RecyclerView patternList = findViewById(R.id.recycler_collage_patterns);
        patternList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // The activity is passed both as the context and as the CollageListener that receives the
        // chosen backgrounds.
        collagePanel = new CollagePanel(this, this, findViewById(R.id.panel_collage_sections),
                findViewById(R.id.panel_collage_patterns), patternList, DisplayInfo.screenWidth, DisplayInfo.screenWidth);
        int itemSize = getResources().getDimensionPixelSize(R.dimen.collage_pattern_item_size);
        collagePanel.setup(this, itemSize, itemSize);
        RecyclerView sectionList = findViewById(R.id.recycler_collage_sections);
        sectionList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        sectionList.setAdapter(collagePanel.patternAdapter);

        findViewById(R.id.button_collage_sections).setOnClickListener(v ->
                findViewById(R.id.panel_collage_sections).setVisibility(View.VISIBLE));
        findViewById(R.id.button_collage_photo).setOnClickListener(v -> pickBackgroundPhoto());
        findViewById(R.id.button_collage_save).setOnClickListener(v -> saveCollage());
    }

    /**
     * Rows of about the square root of the count, one slot per pick. A photo picked twice shares
     * its PhotoItem, so the second slot takes the first one's decode.
     */
    private void addPhotos(long[] ids, int[] orientations) {
        // Example: 5 photos give ceil(sqrt 5) = 3 columns, so rows of 3 and 2. Each row has height
        // 0 and weight 1, so all rows share the height equally. Slots in the shorter last row come
        // out wider. An empty id array gives 0 columns and the loop never runs.
        int columns = (int) Math.ceil(Math.sqrt(ids.length));
        int space = getResources().getDimensionPixelSize(R.dimen.collage_space);
        HashMap<Long, PhotoItem> photos = new HashMap<>();
        LinearLayout row = null;
        for (int i = 0; i < ids.length; i++) {
            // Index 0 always opens a row, so row is set before the first addView.
            if (i % columns == 0) {
                row = new LinearLayout(this);
                collageView.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            }
            ImageView slot = new ImageView(this);
            slot.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Width 0 with weight 1 splits a row's width equally among its slots, less the margin
            // on every side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(space, space, space, space);
            row.addView(slot, params);

            // The map is keyed by media id, so a repeated id reuses the first PhotoItem and its
            // orientation.
            PhotoItem photo = photos.get(ids[i]);
            if (photo == null) {
                photo = new PhotoItem(this, ids[i], orientations[i], DisplayInfo.screenWidth);
                photos.put(ids[i], photo);
            }
            // A decode is started only when BitmapLoadTask.shouldStart agrees for this id and
            // slot. The slot shows the TaskDrawable wrapping the task before the task is executed
            // with the id.
            if (BitmapLoadTask.shouldStart(ids[i], slot)) {
                BitmapLoadTask task = new BitmapLoadTask(this, slot, photo, true, 1);
                slot.setImageDrawable(new BitmapLoadTask.TaskDrawable(getResources(), null, task));
                task.execute(ids[i]);
            }
        }
    }

    private void pickBackgroundPhoto() {
        Intent pickPhoto = new Intent();
        pickPhoto.setType("image/*");
        pickPhoto.setAction(Intent.ACTION_GET_CONTENT);
        try {
            // With no app able to pick images, the chooser launch throws ActivityNotFoundException
            // and a toast is shown instead.
            startActivityForResult(Intent.createChooser(pickPhoto, "Select Picture"), REQUEST_BACKGROUND_PHOTO);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BACKGROUND_PHOTO) {
            collagePanel.onActivityResult(resultCode, data);
        }
    }

    // Draws the collage as shown into a PNG under the working folder and hands it to the save screen.
    private void saveCollage() {
        // The bitmap has the view's on-screen size, not the photos' full resolution, and draw
        // captures the background plus every slot as displayed.
        Bitmap collage = Bitmap.createBitmap(collageView.getWidth(), collageView.getHeight(), Bitmap.Config.ARGB_8888);
        collageView.draw(new Canvas(collage));
        File folder = new File(FileLocator.resolvePath(this, ExternalDirProvider.getExternalDir(this)));
        folder.mkdirs();
        // The file name is the current time in milliseconds, so each save makes a new file.
        File file = new File(folder, System.currentTimeMillis() + ".png");
        // try-with-resources closes the stream on both paths. On an IOException a toast is shown
        // and the save screen is not opened. PNG is lossless, so the quality value has no effect.
        try (FileOutputStream out = new FileOutputStream(file)) {
            collage.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, getString(R.string.collage_save_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(getApplicationContext(), SaveAndShareActivity.class);
        Bundle extras = new Bundle();
        // SaveAndShareActivity turns a value starting with "/" into a FileProvider Uri and parses
        // anything else as a Uri.
        extras.putString("KEY_CHOOSE", file.getPath());
        intent.putExtras(extras);
        startActivity(intent);
    }

    // A photo picked as the background fills the collage behind the slots.
    @Override
    public void onBitmapReady(Bitmap bitmap) {
        collageView.setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    // An index into the colour icons.
    @Override
    public void onPatternSelected(int patternIndex) {
        // patternIndex must be a valid index into ICON_IDS, which has 6 entries (0 to 5).
        collageView.setBackgroundResource(PatternIconAdapter.ICON_IDS[patternIndex]);
    }

    // A pattern is tiled; a null bitmap (position -1) removes the background.
    @Override
    public void onPatternBitmap(int pos, Bitmap bitmap) {
        if (bitmap == null) {
            collageView.setBackground(null);
            return;
        }
        BitmapDrawable pattern = new BitmapDrawable(getResources(), bitmap);
        // REPEAT on both axes tiles the pattern bitmap at its own size across the whole collage
        // instead of stretching it.
        pattern.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        collageView.setBackground(pattern);
    }

    // Called before each section opens; the collage keeps nothing open to close.
    @Override
    public void onClosed() {
    }
}
