package neon.horns.devil.photo.editor.services.animation.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import beauty.picshop.neon.horns.devil.photo.editor.R;
import neon.horns.devil.photo.editor.integration.home.pojo.StickerView;
import neon.horns.devil.photo.editor.popup.ShopActivity;
import neon.horns.devil.photo.editor.trailing.server.reflection.CutActivity;
import shop.ShadowAssetList;

/** The editor's own jobs, each from its start through the cut screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = ShadowAssetList.class)
public class FrameEditorActivityTest extends EditorTestBase {
    private static final int BACKGROUND = Color.rgb(30, 60, 200);

    @Test
    public void cutOutAndEditOpensOnTheCutOut() throws Exception {
        startEditor();
        // The photo shown is the cut-out kept in tmp191119: the traced triangle, clear outside it.
        Bitmap photo = editor.alternateBitmap;
        assertEquals(PHOTO, photo.getPixel(photo.getWidth() / 2, photo.getHeight() * 2 / 3));
        assertEquals(0, Color.alpha(photo.getPixel(2, 2)));
        assertEquals(PHOTO, editor.sourceBitmap.getPixel(photo.getWidth() / 2, photo.getHeight() * 2 / 3));
    }

    @Test
    public void cutOutOnNewBackgroundOpensOverThePickedPhoto() throws Exception {
        startOnNewBackground();
        assertEquals(BACKGROUND, photo().getPixel(5, 5));
        Bitmap cutOut = sticker().getSavedStickerBitmap();
        assertEquals(PHOTO, cutOut.getPixel(cutOut.getWidth() / 2, cutOut.getHeight() * 2 / 3));
        assertEquals(0, Color.alpha(cutOut.getPixel(2, 2)));
    }

    @Test
    public void backgroundListPicksATemplateAndTheStoreReloadsIt() throws Exception {
        startEditor();
        click(R.id.button_pip);
        assertEquals(1, ((ViewFlipper) editor.findViewById(R.id.pip_view_flipper)).getDisplayedChild());
        RecyclerView list = editor.findViewById(R.id.recyclerView_pattern);
        assertEquals(2, list.getAdapter().getItemCount());
        tap(list, 1);
        tap(list, 0);
        Thread.sleep(300);
        idle();
        assertEquals(asset("cut/city/city_1.png"), photo().getPixel(5, 5));

        editor.findViewById(R.id.back_frame).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btnAddBackground).getVisibility());
        click(R.id.btnAddBackground);
        ShadowActivity.IntentForResult store = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(2313, store.requestCode);
        assertEquals(ShopActivity.class.getName(), store.intent.getComponent().getClassName());
        shadowOf(editor).receiveResult(store.intent, Activity.RESULT_OK, new Intent().putExtra("is_download_completed", true).putExtra("is_use_sticker", "beach"));
        idle();
        tap(list, 1);
        Thread.sleep(300);
        idle();
        assertEquals(asset("cut/beach/beach_2.png"), photo().getPixel(5, 5));
    }

    @Test
    public void maskFramePanelAppliesAFrameAndTransparencyBarsFadeFrameAndPhoto() throws Exception {
        startOnNewBackground();
        assertEquals(0, ((ViewFlipper) editor.findViewById(R.id.pip_view_flipper)).getDisplayedChild());
        RecyclerView frames = editor.findViewById(R.id.rcv_frame_list);
        assertEquals(3, frames.getAdapter().getItemCount());
        tap(frames, 1);
        // The frame's border is drawn round the picked photo, which shows inside it.
        int border = BitmapFactory.decodeStream(context.getAssets().open("frames/basic/frame_blue.png")).getPixel(1, 1);
        int x = editor.frameView.getWidth() / 2, y = editor.frameView.getHeight() / 2;
        assertTrue(count(render(editor.frameView), border) > 100);
        assertEquals(BACKGROUND, render(editor.frameView).getPixel(x, y));

        ((SeekBar) editor.findViewById(R.id.skb_pip_foreground)).setProgress(0);
        assertEquals(0, count(render(editor.frameView), border));
        ((SeekBar) editor.findViewById(R.id.skb_pip_background)).setProgress(0);
        assertEquals(0, Color.alpha(render(editor.frameView).getPixel(x, y)));
    }

    private void startOnNewBackground() throws Exception {
        cutAndSave(-4);
        ShadowActivity.IntentForResult picker = shadowOf(cut).getNextStartedActivityForResult();
        shadowOf(cut).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("background.png", BACKGROUND))));
        idle();
        startEditor(shadowOf(cut).getNextStartedActivity());
    }

    private Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    private int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int i = 0; i < bitmap.getWidth(); i++) {
            for (int j = 0; j < bitmap.getHeight(); j++) {
                if (bitmap.getPixel(i, j) == color) n++;
            }
        }
        return n;
    }

    private Bitmap photo() {
        return editor.alternateBitmap != null && (editor.cropMode == 0 || editor.cropMode == 2) ? editor.alternateBitmap : editor.sourceBitmap;
    }

    private StickerView sticker() {
        android.view.ViewGroup stickers = editor.findViewById(R.id.sticker_view_container);
        return (StickerView) stickers.getChildAt(stickers.getChildCount() - 1);
    }

    private int asset(String path) throws Exception {
        return BitmapFactory.decodeStream(context.getAssets().open(path)).getPixel(5, 5);
    }

    private void tap(RecyclerView list, int position) {
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }
}
