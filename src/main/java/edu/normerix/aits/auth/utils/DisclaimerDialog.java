package edu.normerix.aits.auth.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import edu.normerix.aits.auth.R;

/**
 * Non-cancelable notice whose only exit is OK, which is reported to the calling fragment.
 */
public class DisclaimerDialog extends DialogFragment {
    public interface DisclaimerDialogListener {
        public void onDisclaimerDialogPositiveClick(DialogFragment dialog);
    }

    /**
     * The calling fragment, kept as the target fragment and looked up at the click, so that a
     * fragment recreated after a configuration change or a process restore gets it.
     */
    private DisclaimerDialogListener getListener() {
        return (DisclaimerDialogListener) getTargetFragment();
    }

    private AlertDialog mDialog;

    private String mMessageText;

    /**
     * The calling fragment must implement DisclaimerDialogListener, otherwise a ClassCastException
     * naming it is thrown.
     */
    static public DisclaimerDialog newInstance(Fragment callingFragment, String messageText) {
        // Verify that the calling fragment implements the callback interface
        try {
            // Check that the host can receive the events
            DisclaimerDialogListener.class.cast(callingFragment);
        } catch (ClassCastException e) {
            // The calling fragment doesn't implement the interface, throw exception
            throw new ClassCastException(callingFragment.toString()
                    + " must implement DisclaimerDialogListener");
        }

        DisclaimerDialog frag = new DisclaimerDialog();
        frag.setTargetFragment(callingFragment, 0);
        // The text goes in arguments so the framework restores it when the fragment is recreated.
        Bundle args = new Bundle();
        args.putString("message_text", messageText);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in onCreate so it is set before onCreateDialog builds the dialog.
        mMessageText = getArguments().getString("message_text");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.disclaimer);
        builder.setMessage(mMessageText);
        // Fragment-level setCancelable below is also needed, since DialogFragment controls
        // back-press and outside-touch cancelling.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getListener().onDisclaimerDialogPositiveClick(DisclaimerDialog.this);
                    }
                });

        // Create the AlertDialog object and return it
        setCancelable(false);
        mDialog = builder.create();
        return mDialog;
    }

    @Override
    public void onStart() {
        // The dialog's views exist only after super.onStart shows it, so the lookup must come
        // after this call.
        super.onStart();

        // Make links in the message text clickable
        ((TextView)mDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }
}
