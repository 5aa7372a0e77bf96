/*
 * Shows or reuses the gallery picker fragment inside a container and turns its result into a
 * launch of the collage screen. showGallery looks up the fragment by a fixed tag, adds it if
 * absent or shows it if present, and in both cases installs a new callback bound to the activity
 * and that fragment. On cancel the callback hides the fragment; on submit it packs the chosen ids,
 * orientations and flags into an intent for CollageArtActivity with request code 404, then hides
 * it. The lookup helpers read fragments by tag from the same support fragment manager.
 */
package app.gallery;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.safedk.android.utils.Logger;

import gallery.GalleryChooserFragment;

import neon.horns.devil.photo.editor.messages.CollageArtActivity;
import neon.horns.devil.photo.editor.messages.PremiumDialogFragment;

public class GalleryNavigator {

    public static GalleryChooserFragment showGallery(FragmentActivity activity, int containerId, boolean isSingleMode) {
        FragmentManager fm = activity.getSupportFragmentManager();
        String tag = "GalleryFragmentTag";

        // Reuses a fragment already registered under the tag. A reused fragment is given a new
        // callback too, since one restored after the activity was recreated has none.
        GalleryChooserFragment fragment = (GalleryChooserFragment) fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new GalleryChooserFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(containerId, fragment, tag);
            // commitAllowingStateLoss lets this run even after the activity has saved its state,
            // at the cost that the change may not survive a state restore.
            transaction.commitAllowingStateLoss();
            // The callback is set right after the commit is scheduled, so it is in place on the
            // instance being added.
            fragment.setCallback(createGalleryListener(activity, fragment, isSingleMode));
        } else {
            fragment.setCallback(createGalleryListener(activity, fragment, isSingleMode));
            activity.getSupportFragmentManager().beginTransaction()
                    .show(fragment)
                    .commitAllowingStateLoss();
        }
        return fragment;
    }

    public static GalleryChooserFragment.Callback createGalleryListener(FragmentActivity activity, GalleryChooserFragment fragment, boolean isSingleMode) {
        return new GalleryChooserFragment.Callback() {
            @Override public void onCancel() {
                activity.getSupportFragmentManager().beginTransaction()
                        .hide(fragment)
                        .commitAllowingStateLoss();
            }

            @Override public void onSubmit(long[] ids, int[] orientations, boolean isScrapBook, boolean isShape, boolean isSquareCollage) {
                Intent intent = new Intent(activity, CollageArtActivity.class);
                intent.putExtra("photo_id_list", ids);
                intent.putExtra("photo_orientation_list", orientations);
                intent.putExtra("is_scrap_book", isScrapBook);
                intent.putExtra("is_shape", isShape);
                intent.putExtra("is_square_collage", isSquareCollage);
                startActivityForResultSafely(activity, intent, 404);
                // Launches first, then hides the picker so it is out of view when the collage
                // screen returns.
                activity.getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
            }
        };
    }

    // Logs the call and skips it when there is no intent.
    private static void startActivityForResultSafely(FragmentActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static PremiumDialogFragment findPremiumDialog(FragmentActivity activity) {
        // Returns null if no fragment has this tag; a fragment of another type under it would make
        // the cast throw.
        return (PremiumDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BuyPremiumDialogFragment");
    }

    /**
     * Uses the same tag as showGallery, so it finds the fragment that showGallery added.
     */
    public static GalleryChooserFragment findGalleryFragment(FragmentActivity activity){
        return (GalleryChooserFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("GalleryFragmentTag");
    }
}
