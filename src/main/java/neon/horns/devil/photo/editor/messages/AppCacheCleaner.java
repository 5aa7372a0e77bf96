/*
 * Deletes the app's external working directory tree, and offers a dialog that opens the store page
 * of whichever of two checked packages is installed. clearAppCache resets
 * TempFileRegistry.tempFiles and runs AppInitializer. It then resolves the directory through
 * ExternalDirProvider and FileLocator and removes it depth first. The nested DialogFragment routes
 * its neutral button through openStoreForInstalledApp to openStoreUrl, which targets the store app
 * and shows a toast when no activity can take the intent.
 */
package neon.horns.devil.photo.editor.messages;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import com.safedk.android.utils.Logger;

import a5.AppInitializer;
import b3.FileLocator;
import storage.ExternalDirProvider;
import w4.TempFileRegistry;

import java.io.File;
import java.util.ArrayList;

public class AppCacheCleaner {

  public static void clearAppCache(Context context) {
    // Any exception from initialization, lookup or deletion ends the cleanup quietly, and files
    // already removed stay removed.
    try {
      // The temp-file list is replaced first, so it is emptied even when the directory lookup
      // below returns early or throws.
      TempFileRegistry.tempFiles = new ArrayList<>();
      AppInitializer.initialize(context);
        String externDir = ExternalDirProvider.getExternalDir(context);
        // A null or empty directory name ends the call with nothing deleted.
        if (externDir == null || externDir.equals("")) {
          return;
        }
        
      // resolvePath turns the directory name into the full path that is removed.
      File file = new File(FileLocator.resolvePath(context, externDir));
      if(file.exists()) {
        deleteRecursive(file);
      }

    } catch (Exception e) {

    }
  }

  private static void deleteRecursive(File fileOrDirectory) {
    // Children are deleted before their parent, because File.delete removes a directory only once
    // it is empty.
    if (fileOrDirectory.isDirectory())
      for (File child : fileOrDirectory.listFiles())
        deleteRecursive(child);

    // The result of delete is ignored, so a file that cannot be removed is skipped and its parent
    // directory then stays in place.
    fileOrDirectory.delete();
  }

  public static void prepareCache(Context context) {
  }

  public static final class WhatsAppUpdateDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // OK only dismisses and the neutral button opens the store; a tap outside also closes the
      // dialog because it is cancelable.
      return new AlertDialog.Builder(getActivity())
          .setMessage(R.string.add_pack_fail_prompt_update_whatsapp)
          .setCancelable(true)
          .setPositiveButton(android.R.string.ok, this::onCancelClicked)
          .setNeutralButton(R.string.add_pack_fail_prompt_update_play_link,
              this::onUpdateClicked)
          .create();
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
      dismiss();
    }

    private void onUpdateClicked(DialogInterface dialog, int which) {
      openStoreForInstalledApp();
    }

    private void openStoreForInstalledApp() {

      // With no host activity there is no PackageManager to ask, so nothing happens.
      if (getActivity() != null) {
        final PackageManager pm = getActivity().getPackageManager();
        final boolean whatsAppInstalled =
            PackageChecker.isPackageInstalled(PackageChecker.whatsAppPackage, pm);
        final boolean whatsAppSmbInstalled =
            PackageChecker.isPackageInstalled(PackageChecker.whatsAppBusinessPackage, pm);

        // Both packages installed opens the developer page, one installed opens that package's
        // details page, and neither installed opens nothing.
        if (whatsAppInstalled && whatsAppSmbInstalled) {
          openStoreUrl("https://play.google.com/store/apps/developer?id=WhatsApp+Inc.");
        } else if (whatsAppInstalled) {
          openStoreUrl(
              "http://play.google.com/store/apps/details?id="
                  + PackageChecker.whatsAppPackage);
        } else if (whatsAppSmbInstalled) {
          openStoreUrl(
              "http://play.google.com/store/apps/details?id="
                  + PackageChecker.whatsAppBusinessPackage);
        }
      }
    }

    private void openStoreUrl(String url) {
      final Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(url));
      // Limiting the intent to the store app package means a device without it raises
      // ActivityNotFoundException rather than resolving the link to some other viewer.
      intent.setPackage("com.android.vending");
      try {
        startActivityFromFragment(this, intent);
      } catch (ActivityNotFoundException e) {
        Toast.makeText(getActivity(),
            R.string.cannot_find_play_store,
            Toast.LENGTH_LONG).show();
      }
    }

    public static void startActivityFromFragment(Fragment fragment, Intent intent) {
      Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
      // A null intent returns after the log line without starting anything.
      if (intent == null) {
          return;
      }
      fragment.startActivity(intent);
    }
  }
}
