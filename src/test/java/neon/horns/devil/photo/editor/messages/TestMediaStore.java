/*
 * Stands in for MediaStore in tests: a ContentProvider that keeps inserted rows in a list and
 * serves them back as MatrixCursors. addPhoto writes a real PNG to the cache folder and inserts
 * its row through the content resolver. It also hooks the row's URI to that file, so both queries
 * and image reads work. install must run first, because it registers the provider under the
 * MediaStore authority.
 */
package neon.horns.devil.photo.editor.messages;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Test-side MediaStore: rows kept in memory, each pointing at a real image file made by the test. */
public class TestMediaStore extends ContentProvider {
    /**
     * Index i holds the row whose _ID is i + 1.
     */
    private final List<ContentValues> rows = new ArrayList<>();
    // Every cursor handed out, so a test can check that its reader closed it.
    final List<Cursor> cursors = new ArrayList<>();

    static TestMediaStore install() {
        // Registered under MediaStore.AUTHORITY, so content resolver calls on MediaStore URIs land
        // on this instance.
        return Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Writes a width x height PNG, left half `left`, right half `right`, and inserts its row. */
    static long addPhoto(Context context, String album, int bucketId, int orientation, int width, int height, int left, int right) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        // The right half starts at width / 2. For width 16 that is columns 8 to 15, and for width
        // 8 columns 4 to 7.
        for (int x = width / 2; x < width; x++) for (int y = 0; y < height; y++) bitmap.setPixel(x, y, right);
        File file = File.createTempFile("photo", ".png", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Lets openInputStream on the row's URI read the PNG file, so the app can decode the image
        // through the resolver.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            }
        });
        // The id is the row's position plus one, as numbered by insert.
        return ContentUris.parseId(uri);
    }

    static long addPhoto(Context context, String album, int bucketId, int color) throws IOException {
        // An 8x8 photo of one color with orientation 0.
        return addPhoto(context, album, bucketId, 0, 8, 8, color, color);
    }

    private ContentValues row(Uri uri) {
        String last = uri.getLastPathSegment();
        // A numeric last segment names one row, so media/3 gives rows.get(2). Any other ending,
        // such as the table URI's "media", gives null for the whole table.
        return last.matches("\\d+") ? rows.get(Integer.parseInt(last) - 1) : null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        // _ID is written into the caller's own ContentValues after it is stored, so the first row
        // gets 1, the next 2, and so on.
        values.put(MediaStore.Images.Media._ID, rows.size());
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // selection, selectionArgs and sortOrder are not read, so rows always come back in
        // insertion order, filtered only by an id in the URI.
        MatrixCursor cursor = new MatrixCursor(projection);
        ContentValues only = row(uri);
        for (ContentValues values : rows) {
            // The id row is matched by identity, so an id query returns exactly that one row.
            if (only != null && only != values) continue;
            Object[] row = new Object[projection.length];
            // Columns are looked up by name in the stored values, and a column never put gives
            // null.
            for (int i = 0; i < projection.length; i++) row[i] = values.get(projection[i]);
            cursor.addRow(row);
        }
        // Every cursor is recorded before it is returned, so tests can later check isClosed on it.
        cursors.add(cursor);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Rows are never removed or changed: delete and update report zero rows touched.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
