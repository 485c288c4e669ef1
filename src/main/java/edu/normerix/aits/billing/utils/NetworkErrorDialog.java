package edu.normerix.aits.billing.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import edu.normerix.aits.uidining.R;

/**
 * Fixed network-error alert with Retry as the positive button and a caller-supplied negative
 * button. Unlike ErrorDialog, its callbacks carry no tag.
 */
public class NetworkErrorDialog extends HostDialogFragment implements DialogInterface.OnCancelListener {

    private String mNegativeButtonText = null;

    // Callback interface
    public interface NetworkErrorDialogListener {
        public void onNetworkErrorDialogPositiveClick(DialogFragment dialog);
        public void onNetworkErrorDialogNegativeClick(DialogFragment dialog);
        public void onNetworkErrorDialogCancelled(DialogFragment dialog);
    }

    // The host that gets the events, looked up at each one
    private NetworkErrorDialogListener getListener() {
        return (NetworkErrorDialogListener) host();
    }

    public NetworkErrorDialog() {}

    /**
     * Create a new instance of the dialog fragment
     * @param activity from which the dialog is being shown
     * @param buttonText: text of the negative button
     * @return  DialogFragment
     */
    public static NetworkErrorDialog newInstance(Activity activity, String buttonText) {

        // A host that does not implement the listener fails here with a message naming it.
        try {
            // Check that the host can receive the events
            NetworkErrorDialogListener.class.cast(activity);
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NetworkErrorDialogListener");
        }

        NetworkErrorDialog fragment = new NetworkErrorDialog();

        // The label is kept in the arguments so it survives recreation. BillingUtils passes the
        // platform OK string.
        Bundle args = new Bundle();
        args.putString("negative_button_text", buttonText);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Create a new instance of the dialog fragment
     * @param hostFragment from which the dialog is being shown
     * @param buttonText: text of the negative button
     * @return  DialogFragment
     */
    public static NetworkErrorDialog newInstance(Fragment hostFragment, String buttonText) {

        try {
            // Check that the host can receive the events
            NetworkErrorDialogListener.class.cast(hostFragment);
        } catch (ClassCastException e) {
            // The fragment doesn't implement the interface, throw exception
            throw new ClassCastException(hostFragment.toString()
                    + " must implement NetworkErrorDialogListener");
        }

        NetworkErrorDialog fragment = new NetworkErrorDialog();
        fragment.mHostFragment = hostFragment;

        Bundle args = new Bundle();
        args.putString("negative_button_text", buttonText);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mNegativeButtonText = getArguments().getString("negative_button_text");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.network_error_title));
        builder.setMessage(getString(R.string.network_error_message));
        builder.setCancelable(true);
        builder.setOnCancelListener(this);
        // The positive button means retry; the host decides what retrying does.
        builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getListener().onNetworkErrorDialogPositiveClick(NetworkErrorDialog.this);
            }
        });
        builder.setNegativeButton(mNegativeButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getListener().onNetworkErrorDialogNegativeClick(NetworkErrorDialog.this);
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * A cancel by back press or outside touch is reported separately from the negative button, so
     * hosts can treat the two differently.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        getListener().onNetworkErrorDialogCancelled(this);
    }
}
