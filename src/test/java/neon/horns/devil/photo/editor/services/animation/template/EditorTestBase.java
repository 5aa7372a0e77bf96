package neon.horns.devil.photo.editor.services.animation.template;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import beauty.picshop.neon.horns.devil.photo.editor.R;
import neon.horns.devil.photo.editor.integration.home.pojo.StickerView;
import neon.horns.devil.photo.editor.integration.mapping.leading.MaskOverlayView;
import neon.horns.devil.photo.editor.trailing.server.reflection.CutActivity;

/**
 * Starts the editor the way a user reaches it: a photo made here, the cut screen with an outline
 * traced round its middle, then the cut screen's Save, whose intent starts the editor. Tests that
 * use it run with {@code @Config(shadows = ShadowAssetList.class)} so that asset folders list as on
 * a device, and report OpenGL ES 2 as every phone does (GPUImage is built at each start).
 */
public abstract class EditorTestBase {
    protected static final int PHOTO = Color.rgb(200, 40, 40);

    protected final Context context = RuntimeEnvironment.getApplication();
    protected FrameEditorActivity editor;
    protected CutActivity cut;

    @Before
    public void setUpHost() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        Robolectric.setupContentProvider(PicassoProvider.class, "beauty.picshop.neon.horns.devil.photo.editor.com.squareup.picasso");
    }

    protected File photo(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The cut screen's intent for the editor after Save with the given route (-6 or -4). */
    protected Intent cutAndSave(int from) throws Exception {
        return cutAndSave(new Intent(context, CutActivity.class)
                .putExtra("path", photo("photo.png", PHOTO).getPath())
                .putExtra("orientationImage", 1)
                .putExtra("from", from));
    }

    /** The cut screen started with this intent, an outline traced round the photo's middle, then Save. */
    protected Intent cutAndSave(Intent intent) {
        cut = Robolectric.buildActivity(CutActivity.class, intent).setup().visible().get();
        idle();
        ViewGroup container = cut.findViewById(R.id.linear);
        View mask = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof MaskOverlayView) mask = container.getChildAt(i);
        }
        float[] points = {180, 60, 300, 300, 60, 300};
        CutActivity.imageMatrix.mapPoints(points);
        for (int i = 0; i < points.length; i += 2) {
            mask.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, points[i], points[i + 1], 0));
        }
        mask.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, points[4], points[5], 0));
        idle();
        cut.findViewById(R.id.btnSave).performClick();
        idle();
        return shadowOf(cut).getNextStartedActivity();
    }

    protected FrameEditorActivity startEditor(Intent intent) {
        editor = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().visible().get();
        idle();
        return editor;
    }

    /** "Cut out and edit": the editor on the cut-out (-6). */
    protected FrameEditorActivity startEditor() throws Exception {
        return startEditor(cutAndSave(-6));
    }

    /** The editor's photo as BlurEraserView draws it. */
    protected Bitmap photo() {
        return editor.alternateBitmap != null && (editor.cropMode == 0 || editor.cropMode == 2) ? editor.alternateBitmap : editor.sourceBitmap;
    }

    protected void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    protected void click(int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    /** The view of the editor's tool fragment with this tag. */
    protected View tool(String tag) {
        return editor.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    protected void toolClick(String tag, int id) {
        tool(tag).findViewById(id).performClick();
        idle();
    }

    /** The sticker added last. */
    protected StickerView sticker() {
        ViewGroup stickers = editor.findViewById(R.id.sticker_view_container);
        return (StickerView) stickers.getChildAt(stickers.getChildCount() - 1);
    }

    /** The colour of an asset picture at (5, 5). */
    protected int asset(String path) throws Exception {
        return BitmapFactory.decodeStream(context.getAssets().open(path)).getPixel(5, 5);
    }
}
