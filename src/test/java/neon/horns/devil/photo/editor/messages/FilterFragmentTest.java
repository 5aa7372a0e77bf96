package neon.horns.devil.photo.editor.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.photo.frame.async.MyAsyncTask2;
import com.photo.frame.collageFunction.helper.Parameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import beauty.picshop.neon.horns.devil.photo.editor.R;

/**
 * The filter screen hosted the way the editor hosts it: a preset picked from the filter list
 * changes the pixels, and Apply hands back that bitmap with a copy of the effect Parameter.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class FilterFragmentTest {

    private Bitmap applied;
    private Parameter appliedParameter;

    @Test
    public void presetChangesPixelsAndApplyHandsBackBitmapAndParameter() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().visible().get();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 40, 40));

        FilterFragment fragment = new FilterFragment();
        fragment.setOriginalBitmap(photo);
        fragment.setFilterListener(new FilterFragment.FilterResultListener() {
            @Override
            public void onApply(Bitmap bitmap, Parameter parameter) {
                applied = bitmap;
                appliedParameter = parameter;
            }

            @Override
            public void onSelectionSaved(int selectionIndex) {
            }

            @Override
            public void onCancel() {
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "FULL_FRAGMENT").commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        Parameter frameParameter = new Parameter();
        fragment.updateFilterImage(photo, frameParameter);
        FilterEffectsFragment effects = fragment.filterFragment;
        while (effects.renderTask.getStatus() != MyAsyncTask2.Status.FINISHED) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = effects.getView().findViewById(R.id.beauty_RecyclerView);
        list.measure(1000, 300);
        list.layout(0, 0, 1000, 300);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        fragment.myClickHandler(fragment.getView().findViewById(R.id.button_apply_filter));

        assertNotNull(applied);
        int pixel = applied.getPixel(20, 15);
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.green(pixel), Color.blue(pixel));
        assertEquals(Color.rgb(200, 40, 40), photo.getPixel(20, 15));
        assertNotNull(appliedParameter);
        assertNotSame(effects.effectParameter, appliedParameter);
        assertEquals(frameParameter.getId(), appliedParameter.getId());
    }
}
