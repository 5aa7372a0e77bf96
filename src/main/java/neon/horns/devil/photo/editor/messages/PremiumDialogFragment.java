package neon.horns.devil.photo.editor.messages;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import beauty.picshop.neon.horns.devil.photo.editor.R;

/**
 * Tells that an item needs premium; shown under the tag "BuyPremiumDialogFragment". There is no
 * billing in this build, so it offers no purchase and premium stays locked.
 */
public class PremiumDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.premium_title)
                .setMessage(R.string.premium_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
