/*
 * Reloads dining data at most once per refresh period and tells the host activity when a load has
 * finished. A load clears the SearchItem and SearchSchedule tables and fetches settings through
 * RESTRequestTask. JSONParserTask then parses the response and reports back in onJSONParsed. A
 * successful parse records "last_refresh" and "previous_load_completed", broadcasts a widget
 * update and calls the host's listener. The fragment is retained, so if a completion arrives while
 * no activity is attached it is kept in mResendEvent and delivered on the next onActivityCreated.
 * Dialogs live in this fragment's child fragment manager.
 */
package edu.normerix.aits.uidining.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.database.DiningDB;
import edu.normerix.aits.uidining.utils.JSONParserTask;
import edu.normerix.aits.billing.utils.LoadingDialog;
import edu.normerix.aits.billing.utils.NetworkErrorDialog;
import edu.normerix.aits.uidining.utils.RESTRequestTask;
import edu.normerix.aits.uidining.utils.Utils;

/**
 * A fragment that reloads Dining data from Service on a daily basis 
 */
public class DailyLoadFragment extends Fragment implements RESTRequestTask.RESTRequestTaskListener,
		JSONParserTask.JSONParserListener, NetworkErrorDialog.NetworkErrorDialogListener,
		LoadingDialog.LoadingDialogListener {
	
	/**
	 * Set in onAttach and cleared in onDetach. It is null while the retained fragment is between
	 * activities.
	 */
	private OnDailyLoadCompleteListener mListener;
	private static final String LOADING_DIALOG = "loading_dialog";
	private static final String NETWORK_ERROR_DIALOG = "network_error_dialog";
	private RESTRequestTask mRESTRequestTask;
	private JSONParserTask mJSONParserTask;
	private SharedPreferences mPrefs;
	/**
	 * Set when a parse succeeds while detached. Cleared once the completion is delivered after the
	 * activity is recreated.
	 */
	boolean mResendEvent = false;

	/**
	 * The container Activity must implement this interface so the fragment can
	 * deliver messages
	 */
	public interface OnDailyLoadCompleteListener {
		/** Called by the fragment when the daily load has completed. */
		public void onDailyLoadComplete();
	}

	/**
	 * Ensure the activity implements OnDailyLoadCompleteListener callback interface
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that lacks the interface fails here with a message naming the activity.
			mListener = (OnDailyLoadCompleteListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnDailyLoadCompleteListener");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Being retained keeps the running tasks, mPrefs and mResendEvent through configuration
		// changes; onCreate does not run again on recreation.
		setRetainInstance(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A load can start only on a fresh creation. On recreation, saved state is non-null and
		// only a pending completion is redelivered. mPrefs is assigned only in this branch and
		// survives through retention.
		if (savedInstanceState == null) {	
			
			mPrefs = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
			long lastHomeScreenRefresh = mPrefs.getLong("last_refresh", -1);
			// && binds tighter than ||. A load runs when no refresh was ever recorded, or when the
			// last refresh is before Utils.get5am() and the current time is at or after it. With
			// get5am 500, a last refresh of 400 at time 600 reloads, while a last refresh of 550
			// skips.
			if (lastHomeScreenRefresh == -1 || lastHomeScreenRefresh < Utils.get5am() && Utils.getCurrentTime() >= Utils.get5am()) {
			
				// Load current daily data
				showDialog(LOADING_DIALOG);

				// Clear the local database so we can reload
				DiningDB ddb = new DiningDB(getActivity());
				// The tables are cleared before the request, so after a failed request they stay
				// empty until a later load succeeds.
				SQLiteDatabase db = ddb.getWritableDatabase();
				db.delete("SearchItem", null, null);
				db.delete("SearchSchedule", null, null);
				db.close();
				ddb.close();

				// Get the latest settings data from the service
				mRESTRequestTask = new RESTRequestTask("https://dining.example/MobileDining2/WebService/SettingTable.aspx?ts=5-10-2012%2014:30:00&t=json&k=YOUR_API_KEY",
						this, null);
				// A successful response goes on to onRESTRequestResponse; a failure goes to
				// onRESTRequestError.
				mRESTRequestTask.execute();
			}
		} else if (mResendEvent && mListener != null) {
			mResendEvent = false;
			mListener.onDailyLoadComplete();
		}
	}

	@Override
	public void onDestroy() {
		// Because the fragment is retained, this runs only on real destruction, not on rotation.
		// Only unfinished tasks are cancelled.
		super.onDestroy();
		if (mRESTRequestTask != null) {
			if (mRESTRequestTask.getStatus() != RESTRequestTask.Status.FINISHED) {
				mRESTRequestTask.cancel(false);
			}
		}
		if (mJSONParserTask != null) {
			if (mJSONParserTask.getStatus() != JSONParserTask.Status.FINISHED) {
				mJSONParserTask.cancel(false);
			}
		}
	}

	/**
	 * Drop the listener reference when detached from the activity.
	 */
	@Override
	public void onDetach() {
		mListener = null;
		super.onDetach();
	}
	
	void showDialog(String tag) {
		FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
		Fragment prev = this.getChildFragmentManager().findFragmentByTag(tag);
		if (prev != null) {
			fragmentTransaction.remove(prev);
		}
		DialogFragment dialogFragment = null;
		if (tag.equals(LOADING_DIALOG)) {
			dialogFragment = LoadingDialog.newInstance(this, getString(R.string.download_info_message));
			// The loading dialog shows the download_info_message text, unlike the login text used
			// on the widget screen.
			Log.v("Delete me","is the loaf working?");
		} else if (tag.equals(NETWORK_ERROR_DIALOG)) {
			dialogFragment = NetworkErrorDialog.newInstance(this, getString(R.string.exit));
		}
		fragmentTransaction.add(0, dialogFragment, tag);
		fragmentTransaction.commit();
	}
	
	void dismissDialog(String tag) {
		FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
		DialogFragment dialogFragment = (DialogFragment) this.getChildFragmentManager().findFragmentByTag(tag);
		if (dialogFragment != null) {
			dialogFragment.dismiss();
			fragmentTransaction.remove(dialogFragment);
		}
		fragmentTransaction.commit();
	}
	
	@Override
	public void onLoadingDialogCancelled(DialogFragment dialog) {
		// Cancelling the load stops both stages, whichever is running, and then closes the
		// activity.
		if (mRESTRequestTask != null) {
			if (mRESTRequestTask.getStatus() != RESTRequestTask.Status.FINISHED) {
				mRESTRequestTask.cancel(false);
			}
		}
		if (mJSONParserTask != null) {
			if (mJSONParserTask.getStatus() != JSONParserTask.Status.FINISHED) {
				mJSONParserTask.cancel(false);
			}
		}
		dismissDialog(LOADING_DIALOG);
		getActivity().finish();
	}
	
	@Override
	public void onRESTRequestResponse(String response, String tag) {
		// The raw response string goes to the parser, whose result comes back through
		// onJSONParsed.
		mJSONParserTask = new JSONParserTask(getActivity(), response, this);
		mJSONParserTask.execute();
	}

	@Override
	public void onRESTRequestError(String error) {
		// After a load has completed once, a request error passes silently: no dialog, no retry
		// and no completion callback.
		dismissDialog(LOADING_DIALOG);
		
		// Only show network error dialog if no load has completed before
		if (!mPrefs.getBoolean("previous_load_completed", false)) {
			showDialog(NETWORK_ERROR_DIALOG);
		}
	}
	
	@Override
	public void onJSONParsed(boolean result) {
		// A failed parse records nothing, so the next load check tries again. The loading dialog
		// is dismissed either way.
		if (result) {
			SharedPreferences.Editor editor = mPrefs.edit();
			// This timestamp is the "last_refresh" value that the load condition compares against
			// Utils.get5am().
			editor.putLong("last_refresh", Utils.getCurrentTime());
			editor.putBoolean("previous_load_completed", true);
			editor.commit();
			// Update AppWidgets
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
              Intent broadcastIntent = new Intent("edu.normerix.aits.uidining.APPWIDGET_UPDATE");
              getActivity().sendBroadcast(broadcastIntent);
			}
			if (mListener != null) {
				mListener.onDailyLoadComplete();
			} else {
				// No activity is attached, so the completion waits for the next onActivityCreated.
				mResendEvent = true;
			}
		}

		// Exit loading
		dismissDialog(LOADING_DIALOG);
	}

	@Override
	public void onNetworkErrorDialogCancelled(DialogFragment dialog) {
		// Cancelling the network error dialog closes the activity, just like the negative button.
		getActivity().finish();		
	}

	@Override
	public void onNetworkErrorDialogPositiveClick(DialogFragment dialog) {
		dismissDialog(NETWORK_ERROR_DIALOG);
		// A failed load leaves "last_refresh" unchanged, so the check that started it normally
		// passes again and the load restarts.
		performLoadIfNecessary();
	}

	@Override
	public void onNetworkErrorDialogNegativeClick(DialogFragment dialog) {
		dismissDialog(NETWORK_ERROR_DIALOG);
		getActivity().finish();		
	}
	
	private void performLoadIfNecessary() {
		// Repeats the fresh-start load in onActivityCreated, re-reading the preferences first.
		mPrefs = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
		long lastHomeScreenRefresh = mPrefs.getLong("last_refresh", -1);
		if (lastHomeScreenRefresh == -1 || lastHomeScreenRefresh < Utils.get5am() && Utils.getCurrentTime() >= Utils.get5am()) {
			// Load current daily data
			showDialog(LOADING_DIALOG);

			// Clear the local database so we can reload
			DiningDB ddb = new DiningDB(getActivity());
			SQLiteDatabase db = ddb.getWritableDatabase();
			db.delete("SearchItem", null, null);
			db.delete("SearchSchedule", null, null);
			db.close();
			ddb.close();

			// Get the latest settings data from the service
			mRESTRequestTask = new RESTRequestTask("https://dining.example/MobileDining2/WebService/SettingTable.aspx?ts=5-10-2012%2014:30:00&t=json&k=YOUR_API_KEY",
					this, null);
			mRESTRequestTask.execute();
		}
	}

}
