package edu.normerix.aits.auth.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/**
 * Error notice that reports OK, an optional negative button and cancellation, each with its tag,
 * to one listener.
 */
public class ErrorDialog extends DialogFragment implements DialogInterface.OnCancelListener {
    public interface ErrorDialogListener {
        public void onErrorDialogPositiveClick(DialogFragment dialog, String tag);
        public void onErrorDialogNegativeClick(DialogFragment dialog, String tag);
        public void onErrorDialogCancelled(DialogFragment dialog, String tag);
    }

    /**
     * The host that gets the events, looked up at each one so that a host recreated after a
     * configuration change or a process restore gets them: the calling fragment, kept as the
     * target fragment, or else the activity the dialog is shown in.
     */
    private ErrorDialogListener getListener() {
        return (ErrorDialogListener) (getTargetFragment() != null ? getTargetFragment() : getActivity());
    }

    // Dialog attributes
    private String mTitleText = null;
    private String mMessageText = null;
    private String mNegativeButtonText = null;
    private String mTag = null;

    // Creates a new instance of ErrorDialog
    static public ErrorDialog newInstance(Activity callingActivity, String titleText, String messageText, String negativeButtonText, String tag) {
        // Verify that the host activity implements the callback interface
        try {
            // Check that the host can receive the events
            ErrorDialogListener.class.cast(callingActivity);
        } catch (ClassCastException e) {
            // The calling activity doesn't implement the interface, throw exception
            throw new ClassCastException(callingActivity.toString()
                    + " must implement ErrorDialogListener");
        }

        ErrorDialog frag = new ErrorDialog();
        Bundle args = new Bundle();
        args.putString("title_text", titleText);
        args.putString("message_text", messageText);
        args.putString("negative_button_text", negativeButtonText);
        // The tag is echoed back in every callback so one listener can tell several dialogs apart.
        args.putString("tag", tag);
        frag.setArguments(args);
        return frag;
    }

    // Creates a new instance of ErrorDialog
    static public ErrorDialog newInstance(Fragment callingFragment, String titleText, String messageText, String negativeButtonText, String tag) {
        // Verify that the calling fragment implements the callback interface
        try {
            // Check that the host can receive the events
            ErrorDialogListener.class.cast(callingFragment);
        } catch (ClassCastException e) {
            // The calling fragment doesn't implement the interface, throw exception
            throw new ClassCastException(callingFragment.toString()
                    + " must implement ErrorDialogListener");
        }

        ErrorDialog frag = new ErrorDialog();
        frag.setTargetFragment(callingFragment, 0);
        Bundle args = new Bundle();
        args.putString("title_text", titleText);
        args.putString("message_text", messageText);
        args.putString("negative_button_text", negativeButtonText);
        args.putString("tag", tag);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored from arguments so recreation after a configuration change keeps the text.
        mTitleText = getArguments().getString("title_text");
        mMessageText = getArguments().getString("message_text");
        mNegativeButtonText = getArguments().getString("negative_button_text");
        mTag = getArguments().getString("tag");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(mTitleText);
        builder.setMessage(mMessageText);
        // Back press or outside touch cancels, which reaches the listener through onCancel.
        builder.setCancelable(true);
        builder.setOnCancelListener(this);

        // A null negative text means the dialog has only the OK button.
        if (mNegativeButtonText != null) {
            builder.setNegativeButton(mNegativeButtonText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            getListener().onErrorDialogNegativeClick(ErrorDialog.this, mTag);
                        }
                    });
        }

        builder.setPositiveButton(getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getListener().onErrorDialogPositiveClick(ErrorDialog.this, mTag);
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        getListener().onErrorDialogCancelled(ErrorDialog.this, mTag);
    }
}
