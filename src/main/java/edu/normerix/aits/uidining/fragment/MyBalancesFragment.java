/*
 * Shows the meal-plan balances stored in the local Balance table and refreshes them through
 * RetrieveBalancesTask, whose result codes reach mBalancesHandler. A refresh first shows a loading
 * dialog. The handler dismisses it and either rebuilds the list from the database or shows one of
 * the tagged error dialogs. Those dialogs' callbacks retry, finish the activity or log out. Logout
 * clears the stored token, runs LogoutTask and replaces this fragment with LoginFragment. It is
 * reached from the menu, from an expired-session dialog, or from a LOGOUT_INTENT broadcast caught
 * by a receiver that lives from onCreate to onDestroy.
 */
package edu.normerix.aits.uidining.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.adapter.MyBalancesAdapter;
import edu.normerix.aits.uidining.adapter.RowItem;
import edu.normerix.aits.uidining.database.DiningDB;
import edu.normerix.aits.uidining.utils.ErrorDialog;
import edu.normerix.aits.billing.utils.LoadingDialog;
import edu.normerix.aits.uidining.utils.LogoutTask;
import edu.normerix.aits.billing.utils.NetworkErrorDialog;
import edu.normerix.aits.uidining.utils.RetrieveBalancesTask;
import edu.normerix.aits.uidining.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MyBalancesFragment extends Fragment implements
		NetworkErrorDialog.NetworkErrorDialogListener,
		LoadingDialog.LoadingDialogListener,
		ErrorDialog.ErrorDialogListener {
	/**
	 * Broadcasting this action makes mLogoutReceiver log this fragment out.
	 */
	public static final String LOGOUT_INTENT =
			"edu.normerix.aits.uidining.fragment.MyBalancesFragment.LOGOUT";

	private static final String LOADING_DIALOG = "loading_dialog";
	private static final String NETWORK_ERROR_DIALOG = "network_error_dialog";
	private static final String SESSION_EXPIRED_DIALOG =
			"session_expired_dialog";
	private static final String GENERIC_ERROR_DIALOG = "generic_error_dialog";
	private static final String NO_MEAL_PLAN_DIALOG = "no_meal_plan_dialog";

	private TextView mFooterText = null;

	private RetrieveBalancesTask mBalancesTask;
	private MyBalancesAdapter mAdapter = null;

	/* Handles the result codes sent by the balance retrieval task. */
	@SuppressLint("HandlerLeak")
	private Handler mBalancesHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first so that every outcome, including success, clears the loading dialog.
			dismissDialog(LOADING_DIALOG);
			switch (msg.what) {
			case RetrieveBalancesTask.BALANCES_RETRIEVED:
				buildList();
				break;
			case RetrieveBalancesTask.BALANCES_SESSION_EXPIRED:
				showDialog(SESSION_EXPIRED_DIALOG);
				break;
			case RetrieveBalancesTask.BALANCES_REQUEST_ERROR:
				showDialog(NETWORK_ERROR_DIALOG);
				break;
			case RetrieveBalancesTask.BALANCES_NO_MEAL_PLAN:
				showDialog(NO_MEAL_PLAN_DIALOG);
				break;
			case RetrieveBalancesTask.BALANCES_GENERIC_ERROR:
				showDialog(GENERIC_ERROR_DIALOG);
				break;
			}
		};
	};

	private BroadcastReceiver mLogoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MyBalancesFragment.this.logout();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRetainInstance(true);
		this.setHasOptionsMenu(true);

		/* Init logout receiver. */
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(LOGOUT_INTENT);
		// Registered here and unregistered in onDestroy, so a logout broadcast reaches this
		// fragment while it exists. The retained fragment outlives its first activity, so the
		// application context holds the receiver.
		getActivity().getApplicationContext().registerReceiver(mLogoutReceiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.activity_my_balances, container, false);

		ListView balanceList =
				rootView.findViewById(R.id.info_list);
		// Starts empty; buildList fills it from the database on every onResume.
		mAdapter = new MyBalancesAdapter(getActivity(), new ArrayList<RowItem>());

		/* Set up the header and footer views. */
		LinearLayout headerLayout = new LinearLayout(getActivity());
		TextView headerText = new TextView(getActivity());
		headerText.setClickable(false);
		// Padding values are raw pixels, not density-scaled units.
		headerText.setPadding(18, 30, 0, 16);
		headerText.setGravity(Gravity.CENTER);
		headerText.setTextAppearance(getActivity(),
				android.R.style.TextAppearance_Medium);
		headerText.setTextColor(Color.parseColor("#20427e"));
		headerText.setTypeface(null, Typeface.BOLD);
		headerText.setText(getString(R.string.balances_and_credits));
		headerLayout.addView(headerText);
		LinearLayout footerLayout = new LinearLayout(getActivity());
		footerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mFooterText = new TextView(getActivity());
		mFooterText.setClickable(false);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setTextAppearance(getActivity(),
				android.R.style.TextAppearance_Medium);
		mFooterText.setTextColor(Color.parseColor("#20427e"));
		footerLayout.addView(mFooterText);
		// Header and footer are added before setAdapter, which older ListView versions require.
		balanceList.addHeaderView(headerLayout);
		balanceList.addFooterView(footerLayout);

		balanceList.setAdapter(mAdapter);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		getActivity().setTitle(R.string.title_my_dining);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to the foreground redisplays whatever the Balance table holds, without a
		// network request.
		buildList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		getActivity().getApplicationContext().unregisterReceiver(mLogoutReceiver);
		// A closed screen takes no late balances reply.
		if (mBalancesTask != null) mBalancesTask.cancel(false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.my_balances_fragment_menu, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.menu_logout:
			logout();
			return true;
		case R.id.menu_refresh:
			retrieveBalances();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private synchronized void buildList() {
		String lastUpdated = "";
		DiningDB dbHelper = new DiningDB(getActivity());
		// The single stored row, if any, becomes four title and value rows plus the footer
		// timestamp.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<RowItem> items = new ArrayList<RowItem>();
		RowItem item;
		Cursor cursor;
		long lastUpdateTimestamp;
		DecimalFormat numFormat = new DecimalFormat("#");
		DecimalFormat currencyFormat = new DecimalFormat("$###,##0.00");

		cursor = db.query("Balance", null, null, null, null, null, null);
		// Only the first row is read; an empty table leaves the list empty and the footer's time
		// blank.
		if (cursor.moveToNext()) {
			/* Build balance rows from the stored record. */
			item = new RowItem();
			item.setTitle(getString(R.string.meal_plan));
			item.setDescription(
					cursor.getString(cursor.getColumnIndex("MealPlan")));
			items.add(item);

			item = new RowItem();
			item.setTitle(getString(R.string.meals_remaining));
			item.setDescription(numFormat.format(
					cursor.getInt(cursor.getColumnIndex("MealsEaten"))));
			items.add(item);

			item = new RowItem();
			item.setTitle(getString(R.string.cafe_credits));
			// The currency pattern groups thousands and keeps two decimals, so 1234.5 becomes
			// "$1,234.50" and 0 becomes "$0.00".
			item.setDescription(currencyFormat.format(
					cursor.getDouble(cursor.getColumnIndex("CafeCredits"))));
			items.add(item);

			item = new RowItem();
			item.setTitle(getString(R.string.extra_credits));
			item.setDescription(currencyFormat.format(
					cursor.getDouble(cursor.getColumnIndex("ExtraCredits"))));
			items.add(item);

			lastUpdateTimestamp =
					cursor.getLong(cursor.getColumnIndex("LastUpdate"));
			// The stored timestamp is formatted twice, giving a month-and-day part, " at ", and an
			// hour-and-minute part with AM or PM.
			lastUpdated = Utils.formatDate(lastUpdateTimestamp, "MMM d") +
					" at " + Utils.formatDate(lastUpdateTimestamp, "h:mm a");
		}
		cursor.close();
		db.close();
		dbHelper.close();

		// The footer is set on every call, so an empty table still yields the last-updated string
		// with an empty time.
		mAdapter.setRowItems(items);
		mFooterText.setText(getString(R.string.last_updated, lastUpdated));
		mAdapter.notifyDataSetChanged();
	}

	private void logout() {
		/* Clear dining token. */
		SharedPreferences.Editor editor =
				getActivity().getSharedPreferences("preferences",
						Context.MODE_PRIVATE).edit();
		// A null value removes the key; commit writes it synchronously before LogoutTask starts.
		editor.putString("dining_token", null);
		editor.commit();

		new LogoutTask(getActivity()).execute();

		/* Switch to log in fragment. */
		LoginFragment loginFragment = new LoginFragment();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// commitAllowingStateLoss lets the switch happen from a broadcast or dialog callback even
		// after the activity has saved its state.
		ft.replace(R.id.content, loginFragment, "2");
		ft.commitAllowingStateLoss();
	}

	/*
	 * Balance retrieval code
	 */

	public synchronized void retrieveBalances() {
		// The loading dialog is shown before the task starts; mBalancesHandler dismisses it when a
		// result code arrives.
		showDialog(LOADING_DIALOG);
		mBalancesTask = new RetrieveBalancesTask(mBalancesHandler,
				getActivity());
		mBalancesTask.execute();
	}

	/*
	 * Dialog code
	 */

	private void showDialog(String tag) {
		// These dialogs use the activity's fragment manager, not a child manager.
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		/* Remove previous fragment if present. */
		Fragment prev = getFragmentManager().findFragmentByTag(tag);
		if (prev != null) {
			ft.remove(prev);
		}

		// Each tag passed to this method by this class matches one branch, so a dialog is always
		// created.
		DialogFragment dialog = null;
		if (tag.equals(LOADING_DIALOG)) {
			dialog = LoadingDialog.newInstance(
					this, getString(R.string.login_message));
		} else if (tag.equals(NETWORK_ERROR_DIALOG)) {
			dialog = NetworkErrorDialog.newInstance(
					this, getString(R.string.exit));
		} else if (tag.equals(SESSION_EXPIRED_DIALOG)) {
			dialog = ErrorDialog.newInstance(
					MyBalancesFragment.this,
					getString(R.string.session_expired), tag);
		} else if (tag.equals(GENERIC_ERROR_DIALOG)) {
			dialog = ErrorDialog.newInstance(
					MyBalancesFragment.this,
					getString(R.string.generic_balances_error), tag);
		} else if (tag.equals(NO_MEAL_PLAN_DIALOG)) {
			dialog = ErrorDialog.newInstance(
					MyBalancesFragment.this,
					getString(R.string.no_meal_plan_error), tag);
		}
		ft.add(0, dialog, tag);
		ft.commitAllowingStateLoss();
	}

	/* Dismiss and remove a dialog based on tag. */
	private void dismissDialog(String tag) {
		// The transaction is committed even when no dialog with this tag is found.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		DialogFragment dialog =
				(DialogFragment) getFragmentManager().findFragmentByTag(tag);

		if (dialog != null) {
			dialog.dismissAllowingStateLoss();
			ft.remove(dialog);
		}

		ft.commitAllowingStateLoss();
	}

	@Override
	public void onLoadingDialogCancelled(DialogFragment dialogFragment) {
		/* Cancel balance retrieval. */
		if (mBalancesTask != null &&
				mBalancesTask.getStatus() != AsyncTask.Status.FINISHED) {
			mBalancesTask.cancel(false);
		}
		dismissDialog(LOADING_DIALOG);
	}

	@Override
	public void onNetworkErrorDialogCancelled(DialogFragment dialogFragment) {
	}

	@Override
	public void onNetworkErrorDialogPositiveClick(
			DialogFragment dialogFragment) {
		dismissDialog(NETWORK_ERROR_DIALOG);
		retrieveBalances();
	}

	@Override
	public void onNetworkErrorDialogNegativeClick(
			DialogFragment dialogFragment) {
		dismissDialog(NETWORK_ERROR_DIALOG);
		getActivity().finish();
	}

	@Override
	public void onErrorDialogCancelled(DialogFragment dialogFragment,
			String tag) {
		// Cancelling a session-expired dialog logs out just as its button does; other error
		// dialogs simply close.
		if (tag.equals(SESSION_EXPIRED_DIALOG)) {
			logout();
		}
	}

	@Override
	public void onErrorDialogPositiveClick(DialogFragment dialogFragment,
			String tag) {
		// The tag identifies which dialog was clicked, so the same dismissal serves all three
		// error dialogs.
		dismissDialog(tag);
		if (tag.equals(SESSION_EXPIRED_DIALOG)) {
			logout();
		}
	}
}
