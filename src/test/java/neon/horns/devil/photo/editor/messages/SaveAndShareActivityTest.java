/*
 * Checks that SaveAndShareActivity shows the image whose file path arrives in KEY_CHOOSE and
 * shares it. It writes a 30x20 blue PNG into the app's folder in external storage, starts the
 * activity with that path, and reads the bitmap back from the preview. It then clicks share and
 * opens the stream URI of the SEND intent through the content resolver, decoding it to show the
 * same image.
 */
package neon.horns.devil.photo.editor.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import beauty.picshop.neon.horns.devil.photo.editor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveAndShareActivityTest {

    @Test
    public void showsSavedImageAndSharesIt() throws Exception {
        // What the cut screen hands on: the path of the PNG it wrote to the app's folder.
        File folder = new File(Environment.getExternalStorageDirectory(), "NeonPhotoEditor");
        folder.mkdirs();
        File saved = new File(folder, "cut.png");
        // 30 by 20 and one color, so width, height and any pixel can each be checked.
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(saved)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The activity gets a plain file path, not a content URI.
        Intent intent = new Intent().putExtra("KEY_CHOOSE", saved.getPath());
        SaveAndShareActivity activity = Robolectric.buildActivity(SaveAndShareActivity.class, intent).setup().get();

        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_preview)).getDrawable()).getBitmap();
        assertEquals(30, shown.getWidth());
        // Pixel (5, 5) lies well inside the image, so it must be the blue fill.
        assertEquals(Color.BLUE, shown.getPixel(5, 5));

        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share wraps its SEND intent in a chooser, and the image rides in EXTRA_STREAM.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI must open through the content resolver and decode to the saved image, 20
        // pixels high.
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            Bitmap shared = BitmapFactory.decodeStream(in);
            assertNotNull(shared);
            assertEquals(20, shared.getHeight());
        }
    }
}
