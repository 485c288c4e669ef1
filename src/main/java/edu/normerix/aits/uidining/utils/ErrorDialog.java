package edu.normerix.aits.uidining.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/**
 * Alert with a message and an OK button. The click and a cancel reach the host fragment with the
 * dialog's tag, so one host can tell its dialogs apart.
 */
public class ErrorDialog extends DialogFragment implements DialogInterface.OnCancelListener {

    // Callback interface
    public interface ErrorDialogListener {
        public void onErrorDialogPositiveClick(DialogFragment dialog, String tag);
        public void onErrorDialogCancelled(DialogFragment dialog, String tag);
    }

    /**
     * The host fragment, kept as the target fragment and looked up at each event, so that a host
     * recreated after a configuration change or a process restore gets it.
     */
    private ErrorDialogListener getListener() {
        return (ErrorDialogListener) getTargetFragment();
    }

    public ErrorDialog() {}

    /**
     * Create a new instance of the dialog fragment
     * @param hostFragment from which the dialog is being shown
     * @param message: dialog message
     * @param tag: dialog tag
     * @return  DialogFragment
     */
    public static ErrorDialog newInstance(Fragment hostFragment, String message, String tag) {
        try {
            ErrorDialogListener.class.cast(hostFragment);
        } catch (ClassCastException e) {
            throw new ClassCastException(hostFragment.toString()
                    + " must implement ErrorDialogListener");
        }

        ErrorDialog fragment = new ErrorDialog();
        fragment.setTargetFragment(hostFragment, 0);
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getArguments().getString("message"));
        builder.setCancelable(true);
        builder.setOnCancelListener(this);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getListener().onErrorDialogPositiveClick(ErrorDialog.this, getArguments().getString("tag"));
            }
        });
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        getListener().onErrorDialogCancelled(this, getArguments().getString("tag"));
    }
}
