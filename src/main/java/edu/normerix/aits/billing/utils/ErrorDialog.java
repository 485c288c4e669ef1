package edu.normerix.aits.billing.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import edu.normerix.aits.uidining.activity.AddCreditCardActivity;
import edu.normerix.aits.uidining.activity.MyAnonymousCheckoutActivity;
import edu.normerix.aits.uidining.activity.MyCheckoutActivity;

/**
 * Alert with a title, a message, an OK button and an optional negative button. Every click and
 * cancel reaches the listener with the dialog's tag, so one host can tell its dialogs apart.
 */
public class ErrorDialog extends HostDialogFragment implements DialogInterface.OnCancelListener {

    private String mTitleText = null;
    private String mMessageText = null;
    private String mNegativeButtonText = null;
    private String mTag = null;
    private Bundle mResponse;

    // Callback interface
    public interface ErrorDialogListener {
        public void onErrorDialogPositiveClick(DialogFragment dialog, String tag);
        public void onErrorDialogNegativeClick(DialogFragment dialog, String tag);
        public void onErrorDialogCancelled(DialogFragment dialog, String tag);
    }

    // The host that gets the events, looked up at each one
    private ErrorDialogListener getListener() {
        return (ErrorDialogListener) host();
    }

    public ErrorDialog() {}

    /**
     * Create a new instance of the dialog fragment and set the title and message
     * @param activity from which the dialog is being shown
     * @param title: dialog title
     * @param message: dialog message
     * @param buttonText: text of the negative button (optional)
     * @param tag: dialog tag
     * @return  DialogFragment
     */
    public static ErrorDialog newInstance(Activity activity, String title, String message,
            String buttonText, String tag) {

        // A host that does not implement the listener fails here, before any dialog is created.
        try {
            // Check that the host can receive the events
            ErrorDialogListener.class.cast(activity);
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement ErrorDialogListener");
        }

        ErrorDialog fragment = new ErrorDialog();

        // Values go into the arguments bundle rather than fields so they survive the fragment
        // being recreated. onCreate reads them back under the same keys.
        Bundle args = new Bundle();
        args.putString("title_text", title);
        args.putString("message_text", message);
        args.putString("negative_button_text", buttonText);
        args.putString("tag", tag);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Create a new instance of the dialog fragment and set the title and message
     * @param hostFragment from which the dialog is being shown
     * @param title: dialog title
     * @param message: dialog message
     * @param buttonText: text of the negative button (optional)
     * @param tag: dialog tag
     * @return  DialogFragment
     */
    public static ErrorDialog newInstance(Fragment hostFragment, String title, String message,
            String buttonText, String tag) {

        try {
            // Check that the host can receive the events
            ErrorDialogListener.class.cast(hostFragment);
        } catch (ClassCastException e) {
            // The fragment doesn't implement the interface, throw exception
            throw new ClassCastException(hostFragment.toString()
                    + " must implement ErrorDialogListener");
        }

        ErrorDialog fragment = new ErrorDialog();
        fragment.mHostFragment = hostFragment;

        Bundle args = new Bundle();
        args.putString("title_text", title);
        args.putString("message_text", message);
        args.putString("negative_button_text", buttonText);
        args.putString("tag", tag);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mTitleText = getArguments().getString("title_text");
        mMessageText = getArguments().getString("message_text");
        mNegativeButtonText = getArguments().getString("negative_button_text");
        mTag = getArguments().getString("tag");

        // Only these two tags show details of the last failed operation, taken from the host
        // activity according to its type. With any other host mResponse stays null.
        if (Constants.PROCESS_TRANSACTION_ERROR_DIALOG.equals(mTag) ||
                Constants.GENERIC_ERROR_DIALOG.equals(mTag)) {
            if (getActivity() instanceof MyCheckoutActivity) {
                mResponse = ((MyCheckoutActivity) getActivity()).processTransactionErrorData();
            }
            if (getActivity() instanceof MyAnonymousCheckoutActivity) {
                mResponse = ((MyAnonymousCheckoutActivity) getActivity()).getLastError();
                // For anonymous checkout, a null last error falls back to
                // recordTransactionErrorData.
                if (mResponse == null) {
                    mResponse = ((MyAnonymousCheckoutActivity) getActivity()).recordTransactionErrorData();
                }
            }
			if (getActivity() instanceof AddCreditCardActivity) {
				mResponse = ((AddCreditCardActivity) getActivity()).getLastError();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(mTitleText);
        String responseErrorMessage = "";
        // With message "Try again" and a response, the text becomes "Try again\n" followed by the
        // Bundle's toString. Status "baddata" with offenders "cc" replaces that dump with a fixed
        // card-number sentence after a blank line.
        if (mResponse != null) {
            responseErrorMessage = "\n" + mResponse.toString();
            if ("baddata".equals(mResponse.getString("status")) &&
                    "cc".equals(mResponse.getString("offenders"))) {
                responseErrorMessage = "\n\n" + "Unable to save card because of bad number format (card number).";
            }
        }
        builder.setMessage(mMessageText + responseErrorMessage);
        builder.setCancelable(true);
        builder.setOnCancelListener(this);
        // A null button text, which every BillingUtils caller passes, leaves only the OK button.
        if (mNegativeButtonText != null) {
            builder.setNegativeButton(mNegativeButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getListener().onErrorDialogNegativeClick(ErrorDialog.this, mTag);
                }
            });
        }
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getListener().onErrorDialogPositiveClick(ErrorDialog.this, mTag);
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Back press or a touch outside the dialog cancels it. That is reported with the tag,
     * separately from either button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        getListener().onErrorDialogCancelled(this, mTag);
    }
}
