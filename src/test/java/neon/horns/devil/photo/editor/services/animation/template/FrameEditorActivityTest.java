package neon.horns.devil.photo.editor.services.animation.template;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import shop.ShadowAssetList;

/** The editor's own jobs, each from its start through the cut screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = ShadowAssetList.class)
public class FrameEditorActivityTest extends EditorTestBase {

    @Test
    public void cutOutAndEditOpensOnTheCutOut() throws Exception {
        startEditor();
        // The photo shown is the cut-out kept in tmp191119: the traced triangle, clear outside it.
        Bitmap photo = editor.alternateBitmap;
        assertEquals(PHOTO, photo.getPixel(photo.getWidth() / 2, photo.getHeight() * 2 / 3));
        assertEquals(0, Color.alpha(photo.getPixel(2, 2)));
        assertEquals(PHOTO, editor.sourceBitmap.getPixel(photo.getWidth() / 2, photo.getHeight() * 2 / 3));
    }
}
