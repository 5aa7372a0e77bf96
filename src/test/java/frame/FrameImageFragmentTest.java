package frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import beauty.picshop.neon.horns.devil.photo.editor.R;
import shop.ShadowAssetList;

/**
 * The frame tool added the way the editor adds it, on a 100x100 red photo. The first frame of
 * assets/frames/basic is a blue border an eighth of its width wide with a clear middle.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = ShadowAssetList.class)
public class FrameImageFragmentTest {

    public static class Host extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.rcv_frame_list + 1);
            setContentView(container);
        }
    }

    private Bitmap applied;

    @Test
    public void applyHandsBackThePhotoWithTheFrameOverIt() {
        Robolectric.setupContentProvider(PicassoProvider.class, "beauty.picshop.neon.horns.devil.photo.editor.com.squareup.picasso");
        Host host = Robolectric.buildActivity(Host.class).setup().visible().get();
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        FrameImageFragment fragment = new FrameImageFragment();
        fragment.setSourceBitmap(photo);
        fragment.setImageListener(new FrameImageFragment.ImageListener() {
            @Override
            public void onApply(Bitmap bitmap) {
                applied = bitmap;
            }

            @Override
            public void onFinish(boolean done) {
            }
        });
        host.getSupportFragmentManager().beginTransaction().add(R.id.rcv_frame_list + 1, fragment, "frameImageFragment").commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView frames = fragment.getView().findViewById(R.id.rcv_frame_list);
        assertEquals(2, frames.getAdapter().getItemCount());
        frames.findViewHolderForAdapterPosition(0).itemView.performClick();
        fragment.getView().findViewById(R.id.btn_frame_apply).performClick();

        assertNotNull(applied);
        assertEquals(100, applied.getWidth());
        assertEquals(Color.rgb(40, 80, 220), applied.getPixel(3, 50));
        assertEquals(Color.rgb(40, 80, 220), applied.getPixel(50, 96));
        assertEquals(Color.RED, applied.getPixel(50, 50));
    }
}
