/*
 * Runs ShopFragment under Robolectric inside a bare FragmentActivity that stands in for the
 * editor, then drives it the way a user would. One test opens ShopActivity for result, downloads
 * the first pack, and checks the result extras and the files written. It then has the fragment
 * refresh its packs and switch to the new pack, and taps a cell to check what reaches the host.
 * The other test taps a cell after a data change but before layout, and expects no pick.
 */
package shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import beauty.picshop.neon.horns.devil.photo.editor.R;
import callbacks.EditorCallback;
import items.BrushItem;
import neon.horns.devil.photo.editor.popup.ShopActivity;

/**
 * The sticker panel hosted the way the editor hosts it, and the store it opens with 2311. The
 * assets hold stickerDefault/ and the packs hearts and stars; the stand-in store offers leaves.
 * ShadowAssetList lists asset folders as a device does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = ShadowAssetList.class)
public class ShopFragmentTest {

    /**
     * Receives picks through EditorCallback; the tests read picked and pickedPosition to see
     * whether a tap reached the host, and they stay null and -1 until one does.
     */
    public static class Host extends FragmentActivity implements EditorCallback {
        BrushItem picked;
        int pickedPosition = -1;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so the theme is in force before any view, the fragment's
            // included, is inflated.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // An id one past vp_shop, so it differs from the ViewPager id that shownGrid looks up
            // inside the fragment's own layout.
            container.setId(R.id.vp_shop + 1);
            setContentView(container);
        }

        @Override
        public void onItemClick(BrushItem item, int position) {
            picked = item;
            pickedPosition = position;
        }
    }

    private Host host;
    private ShopFragment shop;

    private void showShop() {
        // Robolectric starts no manifest provider; the platform would start Picasso's at launch.
        Robolectric.setupContentProvider(PicassoProvider.class, "beauty.picshop.neon.horns.devil.photo.editor.com.squareup.picasso");
        // setup().visible() takes the activity through resume and attaches its window, so the
        // fragment's views get measured and laid out.
        host = Robolectric.buildActivity(Host.class).setup().visible().get();
        shop = ShopFragment.newInstance(null, false);
        // commitNow attaches the fragment before returning, so its view exists for the idle below
        // and for shownGrid.
        host.getSupportFragmentManager().beginTransaction().add(R.id.vp_shop + 1, shop, "ShopFragmentTab").commitNow();
        // Runs the tasks posted to the main looper, so the pager's pages are created before a test
        // looks for them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView shownGrid() {
        shadowOf(Looper.getMainLooper()).idle();
        int current = ((androidx.viewpager.widget.ViewPager) shop.getView().findViewById(R.id.vp_shop)).getCurrentItem();
        for (Fragment page : shop.getChildFragmentManager().getFragments()) {
            // ViewPager keeps neighbouring pages resumed as well, so isResumed alone does not
            // single out the shown page; the visible hint narrows it, and the first match wins.
            if (page.isResumed() && page.getUserVisibleHint() && page.getView() != null) {
                return page.getView().findViewById(R.id.rcv_data);
            }
        }
        // current serves only this message, naming the pager index where no page qualified.
        throw new AssertionError("no page shown at " + current);
    }

    @Test
    public void aDownloadedPackLandsInTheFolderAndGetsItsPage() {
        showShop();
        Intent open = new Intent(host, ShopActivity.class).putExtra("request", 2311);
        // Robolectric records this start instead of launching anything; the next line reads back
        // the recorded intent.
        host.startActivityForResult(open, 2311);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        ShopActivity store = Robolectric.buildActivity(ShopActivity.class, started).setup().visible().get();
        RecyclerView packs = store.findViewById(R.id.rcv_shop_packs);
        // Lets the store bind its rows; without this, findViewHolderForAdapterPosition(0) can
        // return null.
        shadowOf(Looper.getMainLooper()).idle();
        packs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_pack_action).performClick();

        ShadowActivity shadowStore = shadowOf(store);
        assertEquals(Activity.RESULT_OK, shadowStore.getResultCode());
        assertTrue(shadowStore.getResultIntent().getBooleanExtra("is_download_completed", false));
        assertEquals("leaves", shadowStore.getResultIntent().getStringExtra("is_use_sticker"));
        File folder = new File(host.getFilesDir(), "s/leaves");
        // The download must write exactly three files under files/s/leaves.
        assertEquals(3, folder.list().length);

        // Refreshing comes first, so the fragment knows the new folder before usePack selects it.
        shop.refreshPacks();
        shop.usePack("leaves");
        RecyclerView grid = shownGrid();
        assertEquals(3, grid.getAdapter().getItemCount());
        // The first cell must map to leaf_dark.png inside that folder, with type 2.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(new File(folder, "leaf_dark.png").getAbsolutePath(), host.picked.getPath());
        assertEquals(2, host.picked.getType());
    }

    @Test
    public void aCellTappedWhileTheGridRefreshesPicksNothing() {
        showShop();
        RecyclerView grid = shownGrid();
        // No idle follows, so no layout pass runs between this call and the click.
        grid.getAdapter().notifyDataSetChanged();
        // Until the next layout the cell has no adapter position.
        grid.getChildAt(0).performClick();
        // The tap must not reach the host at all, rather than pick an item from stale positions.
        assertNull(host.picked);
    }
}
