package edu.normerix.aits.auth.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import edu.normerix.aits.auth.R;

/**
 * Dialog offering a retry button and a caller-labelled negative button after a network failure.
 * Retry, negative and cancel are each reported to the listener through their own callback.
 */
public class NetworkErrorDialog extends DialogFragment implements DialogInterface.OnCancelListener{

	private String mNegativeButtonText = null;
	/**
	 * The host that gets the events, looked up at each one so that a host recreated after a
	 * configuration change or a process restore gets them: the calling fragment, kept as the
	 * target fragment, or else the activity the dialog is shown in.
	 */
	private NetworkErrorDialogListener getListener() {
		return (NetworkErrorDialogListener) (getTargetFragment() != null ? getTargetFragment() : getActivity());
	}

	/**
	 * The activity must implement NetworkErrorDialogListener. Otherwise a ClassCastException
	 * naming it is thrown before any dialog is built.
	 */
	public static NetworkErrorDialog newInstance(Activity activity, String negativeButtonText) {
		try {
			// Check that the host can receive the events
			NetworkErrorDialogListener.class.cast(activity);
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement NetworkErrorDialogListener");
		}
		NetworkErrorDialog neDialog = new NetworkErrorDialog();
		Bundle args = new Bundle();
		// The label goes into the arguments Bundle so onCreate can read it back when the system
		// recreates the fragment.
		args.putString("negative_button_text", negativeButtonText);
		neDialog.setArguments(args);
		return neDialog;
	}

	public static NetworkErrorDialog newInstance(Fragment fragment, String negativeButtonText) {
		try {
			// Check that the host can receive the events
			NetworkErrorDialogListener.class.cast(fragment);
		} catch (ClassCastException e) {
			// The fragment doesn't implement the interface, throw exception
			throw new ClassCastException(fragment.toString()
					+ " must implement NetworkErrorDialogListener");
		}
		NetworkErrorDialog neDialog = new NetworkErrorDialog();
		neDialog.setTargetFragment(fragment, 0);
		Bundle args = new Bundle();
		args.putString("negative_button_text", negativeButtonText);
		neDialog.setArguments(args);
		return neDialog;
	}

	/* The host that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks.
	 * Each method passes the DialogFragment in case the host needs to query it.
	 */
	public interface NetworkErrorDialogListener {
		public void onNetworkErrorDialogPositiveClick(DialogFragment dialog);
		public void onNetworkErrorDialogNegativeClick(DialogFragment dialog);
		public void onNetworkErrorDialogCancelled(DialogFragment dialog);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This reads the label stored by newInstance. A fragment created without newInstance has
		// no arguments here.
		mNegativeButtonText = getArguments().getString("negative_button_text");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.network_error_title));
		builder.setMessage(getString(R.string.network_error_message));
		builder.setCancelable(true);
		// Back-press or touching outside the dialog goes to onCancel, which reports a cancel
		// rather than a negative click.
		builder.setOnCancelListener(this);
		builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Send the positive button event back to the host
				getListener().onNetworkErrorDialogPositiveClick(NetworkErrorDialog.this);
			}
		});
		builder.setNegativeButton(mNegativeButtonText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Send the negative button event back to the host
				getListener().onNetworkErrorDialogNegativeClick(NetworkErrorDialog.this);
			}
		});	
		return builder.create();
	}	
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Send the cancel event back to the host
		getListener().onNetworkErrorDialogCancelled(NetworkErrorDialog.this);
	}


}
