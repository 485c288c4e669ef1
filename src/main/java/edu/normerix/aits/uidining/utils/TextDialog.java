/*
 * Shows an alert whose title and message come from the arguments Bundle that newInstance fills.
 * The framework restores that Bundle when it recreates the fragment, so the text survives. The OK
 * button has no listener and only closes the dialog.
 */
package edu.normerix.aits.uidining.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Alert with a title, a message and an OK button that just closes it.
 */
public class TextDialog extends DialogFragment {

    /**
     * The framework needs a public no-argument constructor to recreate the fragment, which is why
     * the values go through arguments instead.
     */
    public TextDialog() {}

    public static TextDialog newInstance(String title, String message) {
        TextDialog fragment = new TextDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(getString(android.R.string.ok), null)
                .create();
    }
}
