/*
 * Configures a balances home-screen widget once the user has logged in through the inherited
 * authentication fragment. A successful login writes the session details to the "preferences"
 * SharedPreferences and then starts a RetrieveBalancesTask. The task reports its outcome as a
 * Message to mBalancesHandler. On success the handler sets up the widget named in the fragment
 * arguments and finishes the activity with RESULT_OK. On failure it shows a dialog chosen by tag,
 * and the dialog callbacks then retry, finish or log out. Every request is preceded by a loading
 * dialog, and every handler message begins by dismissing it.
 */
package edu.normerix.aits.uidining.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import edu.normerix.aits.auth.utils.AuthResponse;
import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.utils.ErrorDialog;
import edu.normerix.aits.billing.utils.LoadingDialog;
import edu.normerix.aits.uidining.utils.LogoutTask;
import edu.normerix.aits.billing.utils.NetworkErrorDialog;
import edu.normerix.aits.uidining.utils.RetrieveBalancesTask;
import edu.normerix.aits.uidining.widget.AppWidgetBalancesProvider;

public class AppWidgetBalancesConfigureFragment extends edu.normerix.aits.auth.AuthenticationFragment implements
		NetworkErrorDialog.NetworkErrorDialogListener, LoadingDialog.LoadingDialogListener,
		ErrorDialog.ErrorDialogListener {
	
	/**
	 * Dialogs are found in the fragment manager by these tags, and showDialog maps each tag to the
	 * dialog it builds. ErrorDialog callbacks pass the tag back, which is how the session-expired
	 * case is told apart from the other two error dialogs.
	 */
	private static final String LOADING_DIALOG = "loading_dialog";
	private static final String NETWORK_ERROR_DIALOG = "network_error_dialog";
	private static final String SESSION_EXPIRED_DIALOG = "session_expired_dialog";
	private static final String GENERIC_ERROR_DIALOG = "generic_error_dialog";
	private static final String NO_MEAL_PLAN_DIALOG = "no_meal_plan_dialog";
	/**
	 * Holds the most recent balances request. Each call to retrieveBalances replaces it, and
	 * onDestroy and onLoadingDialogCancelled cancel it.
	 */
	private RetrieveBalancesTask mBalancesTask;
	
	/**
	 * The bundle is expected to carry AppWidgetManager.EXTRA_APPWIDGET_ID, which the handler reads
	 * once balances arrive.
	 */
	public static AppWidgetBalancesConfigureFragment newInstance(Bundle bundle) {
		final AppWidgetBalancesConfigureFragment fragment = new AppWidgetBalancesConfigureFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
		
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
	 * handleMessage runs there and can work with fragments and the activity.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mBalancesHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			// Dismissing first means every outcome, success or error, removes the spinner that
			// retrieveBalances put up.
			dismissDialog(LOADING_DIALOG);
			
			switch (msg.what) {
				// Balances retrieved successfully
				case RetrieveBalancesTask.BALANCES_RETRIEVED:	
					
					Bundle args = getArguments();
					// getInt returns 0 when the extra is missing, and 0 equals
					// INVALID_APPWIDGET_ID. In that case widget setup is skipped, but the result
					// below is still sent.
					int widgetID = args.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
					
					if (widgetID != AppWidgetManager.INVALID_APPWIDGET_ID) {
						
						// Retrieve the singleton provider and set up the configured widget
						AppWidgetBalancesProvider appInstance = AppWidgetBalancesProvider.getInstance();
						appInstance.defaultAppWidget(getActivity(), widgetID);
					}						
					// An app widget configuration activity must return RESULT_OK with the widget
					// id for the host to keep the widget. The id is sent back even when setup was
					// skipped.
					Intent resultValue = new Intent();
					resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
					getActivity().setResult(Activity.RESULT_OK, resultValue);
					
					getActivity().finish();	
									
					break;
				// Session expired
				case RetrieveBalancesTask.BALANCES_SESSION_EXPIRED:
					showDialog(SESSION_EXPIRED_DIALOG);
					break;
				// Network error
				case RetrieveBalancesTask.BALANCES_REQUEST_ERROR:
					showDialog(NETWORK_ERROR_DIALOG);
					break;
				// Generic error
				case RetrieveBalancesTask.BALANCES_GENERIC_ERROR:
					showDialog(GENERIC_ERROR_DIALOG);
					break;
				// No meal plan
				case RetrieveBalancesTask.BALANCES_NO_MEAL_PLAN:
					showDialog(NO_MEAL_PLAN_DIALOG);
					break;
			}
		}
		
	};
	/**
	 * Store token, user name and remember-me flag after successful login
	 */
	@Override
	protected void onSuccessfulLogin(AuthResponse response) {
		// The base class handles its own login steps before this override stores anything.
		super.onSuccessfulLogin(response);

		String token = null;
		String netId = null;
		boolean rememberMe = false;
		if (response != null) {
			netId = response.getUsername();
			token = response.getToken();			
			rememberMe = response.getRememberMe();
		}

		// A null response leaves token null. Only a non-empty token other than the
		// "NOT_AUTHENTICATED" sentinel is stored and starts the balances request; anything else
		// does neither.
		if (token != null && token.length() > 0 && !token.equals("NOT_AUTHENTICATED")) {
			SharedPreferences prefs = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();			
			editor.putString("netid", netId);			
			editor.putString("session_ID", token);
			editor.putBoolean("rememeber_me", rememberMe);
			// commit writes synchronously, so the session is on disk before the balances request
			// starts.
			editor.commit();
			retrieveBalances();
		}
	}	
	
	@Override
	public void onDestroy() {		
		// Saves the typed user name and the remember-me box even when no login happened. An empty
		// or whitespace-only name leaves any stored "netid" untouched.
		SharedPreferences prefs = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();	
		String username = mUsernameEditText.getText().toString().trim();
		if (!username.equals("")) {
			editor.putString("netid", username);
		}
		// Boolean indicating whether the "Remember me" check box was selected
		editor.putBoolean("rememeber_me", mRememberMeCheckBox.isChecked());
		editor.commit();
		// A closed screen takes no late balances reply.
		if (mBalancesTask != null) mBalancesTask.cancel(false);
		super.onDestroy();
	}
	
	/**
	 * Runs only from the session-expired dialog. It clears "dining_token" and then starts
	 * LogoutTask on the activity.
	 */
	private void logout() {
		SharedPreferences prefs = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("dining_token", null);
		editor.commit();
		new LogoutTask(getActivity()).execute();
	}
	
	/**
	 * A new task is built on each call because an AsyncTask instance can run only once. The
	 * loading dialog is shown before the task starts so that the handler's dismiss has something
	 * to remove.
	 */
	private synchronized void retrieveBalances() {
		showDialog(LOADING_DIALOG);
		mBalancesTask = new RetrieveBalancesTask(mBalancesHandler, getActivity());
		mBalancesTask.execute();
	}
	
	/**
	 * Any fragment already under the same tag is removed in the same transaction, so each tag
	 * holds at most one dialog. commitAllowingStateLoss lets this run from the handler after the
	 * activity has saved its state.
	 */
	private void showDialog(String tag) {
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(tag);
		if (prev != null) {
			fragmentTransaction.remove(prev);
		}
		DialogFragment dialogFragment = null;
		if (tag.equals(LOADING_DIALOG)) {
			dialogFragment = LoadingDialog.newInstance(this, getString(R.string.login_message));
		} else if (tag.equals(NETWORK_ERROR_DIALOG)) {
			dialogFragment = NetworkErrorDialog.newInstance(this, getString(R.string.exit));
		} else if (tag.equals(SESSION_EXPIRED_DIALOG)) {
			dialogFragment = ErrorDialog.newInstance(this, getString(R.string.session_expired), tag);
		} else if (tag.equals(GENERIC_ERROR_DIALOG)) {
			dialogFragment = ErrorDialog.newInstance(this, getString(R.string.generic_balances_error), tag);
		} else if (tag.equals(NO_MEAL_PLAN_DIALOG)) {
			dialogFragment = ErrorDialog.newInstance(this, getString(R.string.no_meal_plan_error), tag);
		}
		fragmentTransaction.add(0, dialogFragment, tag);
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	private void dismissDialog(String tag) {
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		// The cast assumes the tag, if present, belongs to a DialogFragment, which holds for every
		// tag showDialog adds.
		DialogFragment dialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag(tag);
		if (dialogFragment != null) {
			dialogFragment.dismissAllowingStateLoss();
			fragmentTransaction.remove(dialogFragment);
		}
		// Like showDialog, allows running from the handler after the activity state has been saved.
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onLoadingDialogCancelled(DialogFragment dialog) {
		// Only a task that is still pending or running is cancelled; a finished one is left alone.
		// The loading dialog is dismissed in both cases.
		if (mBalancesTask != null) {
			if (mBalancesTask.getStatus() != RetrieveBalancesTask.Status.FINISHED) {
				mBalancesTask.cancel(false);
			}
		}
		dismissDialog(LOADING_DIALOG);
	}

	@Override
	public void onNetworkErrorDialogPositiveClick(DialogFragment dialog) {
		// Retry removes the network error dialog and starts a fresh request, which puts the
		// loading dialog back up.
		dismissDialog(NETWORK_ERROR_DIALOG);
		retrieveBalances();
	}

	@Override
	public void onNetworkErrorDialogNegativeClick(DialogFragment dialog) {
		dismissDialog(NETWORK_ERROR_DIALOG);
		getActivity().finish();
	}

	@Override
	public void onErrorDialogCancelled(DialogFragment dialog, String tag) {
		// Only the session-expired dialog logs out on cancel. The generic and no-meal-plan dialogs
		// simply close.
		if (tag.equals(SESSION_EXPIRED_DIALOG)) {
			logout();
		}
	}

	@Override
	public void onErrorDialogPositiveClick(DialogFragment dialog, String tag) {
		// The dialog is dismissed first whatever its tag. Logout follows only for an expired
		// session.
		dismissDialog(tag);
		if (tag.equals(SESSION_EXPIRED_DIALOG)) {
			logout();
		}
	}
	
	@Override
	public void onNetworkErrorDialogCancelled(DialogFragment dialog) {
		// Do nothing
	}
}
