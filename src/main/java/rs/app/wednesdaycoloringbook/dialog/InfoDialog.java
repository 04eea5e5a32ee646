/*
 * Shows the tool instructions in an AlertDialog whose OK button, given no listener, only closes
 * it.
 */
package rs.app.wednesdaycoloringbook.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import rs.app.wednesdaycoloringbook.R;

/**
 * First-run dialog that tells how the coloring tools are used.
 */
public class InfoDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireActivity throws if the dialog isn't attached, so this runs only while it is shown
        // by an activity.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.info_title)
                .setMessage(R.string.info_text)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
