package edu.normerix.aits.billing.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/**
 * Cancelable progress dialog shown while a request runs. A cancel by back press or outside touch
 * is reported to the host, which decides what cancelling does.
 */
public class LoadingDialog extends HostDialogFragment {

    // Callback interface
    public interface LoadingDialogListener {
        public void onLoadingDialogCancelled(DialogFragment dialog);
    }

    // The host that gets the events, looked up at each one
    private LoadingDialogListener getListener() {
        return (LoadingDialogListener) host();
    }

    public LoadingDialog() {}

    /**
     * Create a new instance of the dialog fragment
     * @param activity from which the dialog is being shown
     * @param message: text shown beside the progress indicator
     * @return  DialogFragment
     */
    public static LoadingDialog newInstance(Activity activity, String message) {
        try {
            LoadingDialogListener.class.cast(activity);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement LoadingDialogListener");
        }
        return create(message);
    }

    /**
     * Create a new instance of the dialog fragment
     * @param hostFragment from which the dialog is being shown
     * @param message: text shown beside the progress indicator
     * @return  DialogFragment
     */
    public static LoadingDialog newInstance(Fragment hostFragment, String message) {
        try {
            LoadingDialogListener.class.cast(hostFragment);
        } catch (ClassCastException e) {
            throw new ClassCastException(hostFragment.toString()
                    + " must implement LoadingDialogListener");
        }
        LoadingDialog fragment = create(message);
        fragment.mHostFragment = hostFragment;
        return fragment;
    }

    private static LoadingDialog create(String message) {
        LoadingDialog fragment = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getArguments().getString("message"));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        getListener().onLoadingDialogCancelled(this);
    }
}
