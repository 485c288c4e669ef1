package edu.normerix.aits.uidining.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import edu.normerix.aits.uidining.R;

/**
 * Tells the user that a newer version of the app is available.
 */
public class NewVersionDialog extends DialogFragment {

    public NewVersionDialog() {}

    /**
     * Create a new instance of the dialog fragment
     * @param activity from which the dialog is being shown
     * @return  DialogFragment
     */
    public static NewVersionDialog newInstance(Activity activity) {
        return new NewVersionDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.new_version_title)
                .setMessage(R.string.new_version_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
