/*
 * Helpers for a sticker editing screen: a listener that raises the selected sticker view above its
 * siblings, and hiding of the ShopFragment found by the tag ShopFragmentTab. hideFragment caches
 * that fragment, and hideIfShowing later checks the cached one.
 */
package sticker;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.photo.frame.collageFunction.textsticker.BaseData;

import neon.horns.devil.photo.editor.messages.DeletableDecorateView;
import neon.horns.devil.photo.editor.messages.TextStickerView;

import shop.ShopFragment;

public class StickerPanel {

    ShopFragment stickerFragment;

    /**
     * The returned listener ignores data changes and only reorders views on selection.
     */
    public static TextStickerView.StickerListener createStickerListener(final ViewGroup viewGroup) {
        return new TextStickerView.StickerListener() {
            @Override
            public void onSelected(DeletableDecorateView deletableDecorateAssetView) {
                    deletableDecorateAssetView.bringToFront();

                // Before KitKat, bringToFront does not relayout the parent by itself, so the
                // container is asked to lay out again.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                    viewGroup.requestLayout();
                }
            }
            @Override
            public void onDataChanged(BaseData data) {

            }
        };
    }

    @SuppressLint("CommitTransaction")
    public void hideFragment(FragmentActivity activity, final ViewGroup container) {

        if (activity != null && container != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            // The lookup result is stored even when it is null, which replaces any fragment cached
            // earlier.
            stickerFragment = (ShopFragment) fm.findFragmentByTag("ShopFragmentTab");
            if (stickerFragment != null) {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.hide(stickerFragment).commit();
            }
        }
    }

    /**
     * stickerFragment is only assigned in hideFragment. Before that runs, this always returns
     * false.
     */
    public boolean hideIfShowing() {
        if (stickerFragment != null && stickerFragment.isVisible()) {
            // Returns true only after hiding the panel of a visible cached fragment.
            stickerFragment.hidePanel();
            return true;
        } else {
            return false;
        }
    }


}
