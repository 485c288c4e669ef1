/*
 * Shows one dining period's menu as a list split into course sections, read from the local SQLite
 * tables, and fetches the menu over REST when the schedule has no stored menu or only a status-1
 * one. onActivityCreated reads the option, schedule, service unit and date from the arguments, and
 * onStart either rebuilds the list or restores the error state. buildList checks DiningSchedule,
 * then queries Menus with the active preference filters appended to the WHERE clause. A REST
 * response is parsed into the database and buildList runs again. A failure shows a one-row message
 * and a retry dialog unless a stored menu is already on screen.
 */
package edu.normerix.aits.uidining.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.activity.FilterActivity;
import edu.normerix.aits.uidining.activity.FoodDetailActivity;
import edu.normerix.aits.uidining.adapter.RowItem;
import edu.normerix.aits.uidining.adapter.SeparatedListAdapter;
import edu.normerix.aits.uidining.database.DiningDB;
import edu.normerix.aits.uidining.utils.Constants;
import edu.normerix.aits.billing.utils.NetworkErrorDialog;
import edu.normerix.aits.uidining.utils.RESTRequestTask;
import edu.normerix.aits.uidining.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MenuFragment extends ListFragment
		implements RESTRequestTask.RESTRequestTaskListener,
		NetworkErrorDialog.NetworkErrorDialogListener {
	private static final String NETWORK_ERROR_DIALOG = "network_error_dialog";

	private MenuItem mFilterMenuItem;

	private RESTRequestTask mRESTRequestTask;

	private ListView mList = null;
	/**
	 * Set when a status-1 menu is shown while a fresh copy is fetched; onRESTRequestError then
	 * leaves that list in place and shows no dialog.
	 */
	private boolean mShowingCachedMenu = false;
	private int mFilterCount = 0;
	private int mDiningOptionId = -1;
	private int mScheduleId = -1;
	private String mServiceUnit = null;
	private long mEventDate = -1;
	/**
	 * Set by showDialog and cleared by dismissDialog; onStart reads it so a restarted fragment
	 * shows the error row and dialog again instead of querying.
	 */
	private boolean mShowingErrorDialog = false;

	private SeparatedListAdapter mAdapter = null;

	/* Override default onCreate. */

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		// The retained instance keeps these fields, including the error flag, across activity
		// recreation.
		this.setRetainInstance(true);
		this.setHasOptionsMenu(true);
	}

	/* Override default onActivityCreated. */

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);

		Bundle args = getArguments();

		// The fragment needs arguments; a null Bundle here would throw before any field is set.
		getActivity().setTitle(args.getString("TimePeriod"));
		setListShownNoAnimation(true);
		mDiningOptionId = args.getInt("DiningOptionID", -1);
		mScheduleId = args.getInt("ScheduleID", -1);
		mServiceUnit = args.getString("ServiceUnit");
		mEventDate = args.getLong("EventDate", -1);
		mList = getListView();
		mList.setFastScrollEnabled(true);

		/* Attach an item click listener to launch a detail activity. */
		mList.setOnItemClickListener(new FoodOnItemClickListener());
	}

	/* Override default onStart. */

	@Override
	public void onStart() {
		super.onStart();

		// The error row and dialog are rebuilt here because the list adapter is not kept with the
		// retained fields.
		if (mShowingErrorDialog) {
			mList.setAdapter(buildStubList(
					getString(R.string.loading_menus_error)));
			showDialog();
		} else {
			buildList();
		}
	}

	/* Override default onStop. */

	@Override
	public void onStop() {
		super.onStop();

		// A finished task is left alone; cancel(false) marks a running one cancelled without
		// interrupting its thread.
		if (mRESTRequestTask != null &&
				mRESTRequestTask.getStatus() != AsyncTask.Status.FINISHED) {
			mRESTRequestTask.cancel(false);
		}
	}

	/* Override default onCreateOptionsMenu. */

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_fragment_menu, menu);

		// Takes the first inflated item as the filter button and titles it from the count that the
		// last buildFilter left.
		mFilterMenuItem = menu.getItem(0);
		updateFilterButtonText();

		super.onCreateOptionsMenu(menu, inflater);
	}

	/* Override default onOptionsItemSelected. */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_filters) {
			startActivity(new Intent(getActivity(), FilterActivity.class));
		}

		return super.onOptionsItemSelected(item);
	}

	private class FoodOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			RowItem item;

			try {
				// Message rows from buildStubList hold Strings, so the cast fails and the click
				// does nothing; any other lookup failure is ignored the same way.
				item = (RowItem) parent.getAdapter().getItem(position);
			} catch (Exception e) {
				return;
			}

			Intent intent = new Intent(getActivity(), FoodDetailActivity.class);
			intent.putExtra("FormalName", item.getTitle());
			intent.putExtra("Traits", item.getDescription());
			intent.putExtra("ItemID", item.getItemId());
			startActivity(intent);
		}
	}

	private synchronized void buildList() {
		List<RowItem> subAdapterItems = new ArrayList<RowItem>();
		DiningDB dbHelper = new DiningDB(getActivity());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String whereClause = "DiningOptionID = ? AND ScheduleID = ?";
		String[] whereArgs;
		Cursor cursor;
		boolean menuStored = false;
		int menuStatus = 1;

		// The same clause prefix serves both the schedule lookup and the Menus query, so the three
		// leading arguments line up in both.
		whereClause += " AND EventDate = ? ";
		/* Only schedule entries with status 4 or 1 have a stored menu. */
		whereArgs = new String[] {String.valueOf(mDiningOptionId),
				String.valueOf(mScheduleId), String.valueOf(mEventDate),
				String.valueOf(4), String.valueOf(1)};
		// The two trailing arguments fill the Status placeholders; only the first matching row is
		// read.
		cursor = db.query("DiningSchedule", null,
				whereClause + " AND (Status = ? OR Status = ?)", whereArgs,
				null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToNext();
			menuStatus = cursor.getInt(cursor.getColumnIndex("Status"));
			menuStored = true;
		}
		cursor.close();

		// With no stored menu, nothing is listed now; onRESTRequestResponse calls buildList again
		// after the reply has been parsed.
		if (!menuStored) {
			db.close();
			dbHelper.close();
			fetchMenu();
		} else {
			RowItem[] array;
			String course, activeCourse = null;

			// Status 1 shows the stored rows and also refetches; status 4 uses the stored rows
			// alone.
			if (menuStatus == 1) {
				/* Set flag to indicate that we are showing cached menu
				- user should not be re-prompted to refresh data if network
				error occurs. */
				mShowingCachedMenu = true;
				fetchMenu();
			}

			mAdapter = new SeparatedListAdapter(getActivity());
			String filter = buildFilter();
			// Filter clauses carry literals and no placeholders, so whereArgs stays at three
			// values, or four when the ServiceUnit clause follows.
			whereClause += filter;
			if (mServiceUnit != null) {
				whereClause += " AND ServiceUnit = ?";
				whereArgs = new String[] {String.valueOf(mDiningOptionId),
						String.valueOf(mScheduleId),
						String.valueOf(mEventDate), mServiceUnit};
			} else {
				whereArgs = new String[] {String.valueOf(mDiningOptionId),
						String.valueOf(mScheduleId),
						String.valueOf(mEventDate)};
			}
			// Sorting by CourseSort keeps each course's rows together, which the grouping loop
			// below relies on to emit one section per course.
			cursor = db.query("Menus", null, whereClause, whereArgs,
					null, null, "CourseSort ASC, FormalName ASC");
			while (cursor.moveToNext()) {
				/* Check to see if we are in a new Course section yet. */
				course = cursor.getString(cursor.getColumnIndex("Course"));
				// A course change flushes the collected rows as one section. For rows in courses
				// A, A, B, the third row adds section A with two items, then starts B.
				if (activeCourse != null && !activeCourse.equals(course)) {
					array = new RowItem[subAdapterItems.size()];
					for (int i = 0; i < subAdapterItems.size(); i++) {
						array[i] = subAdapterItems.get(i);
					}
					ArrayAdapter<RowItem> subAdapter = new ArrayAdapter<RowItem>(
							getActivity(), android.R.layout.simple_list_item_1,
							array);
					mAdapter.addSection(activeCourse, subAdapter);

					/* Start new subAdapter. */
					subAdapterItems = new ArrayList<RowItem>();
					activeCourse = course;
				} else if (activeCourse == null) {
					activeCourse = course;
				} /* Else { activeCourse == course (continue adding items) } */

				/* Insert current record. */
				String formalName = cursor.getString(
						cursor.getColumnIndex("FormalName"));
				String traits = cursor.getString(
						cursor.getColumnIndex("Traits"));
				int itemId = cursor.getInt(cursor.getColumnIndex("ItemID"));
				RowItem item = new RowItem();
				item.setTitle(formalName);
				item.setDescription(traits);
				item.setItemId(itemId);
				subAdapterItems.add(item);
			}
			// The loop only flushes on a change, so the last course is added here; an empty result
			// adds no section.
			if (subAdapterItems.size() > 0) {
				/* Wrap up by adding the last subAdapter. */
				array = new RowItem[subAdapterItems.size()];
				for (int i = 0; i < subAdapterItems.size(); i++) {
					array[i] = subAdapterItems.get(i);
				}
				ArrayAdapter<RowItem> subAdapter = new ArrayAdapter<RowItem>(
						getActivity(), android.R.layout.simple_list_item_1,
						array);
				mAdapter.addSection(activeCourse, subAdapter);
			}
			// An empty result under active filters shows a message; an empty result with no
			// filters shows the empty sectioned adapter.
			if (cursor.getCount() == 0 && !filter.equals("")) {
				/* Do not show list adapter since no items match active
				   filters. */
				mList.setAdapter(buildStubList(
						getString(R.string.no_foods_match)));
			} else {
				mList.setAdapter(mAdapter);
			}

			cursor.close();
			db.close();
			dbHelper.close();
		}
	}

	/*
	 * Build the SQL filter clause from the filter preferences and update the
	 * menu filter button's text with the number of active filters.
	 */
	private String buildFilter() {
		// Reset here so the count reflects only the preferences read in this call.
		mFilterCount = 0;
		String whereClause = "";
		SharedPreferences settings =
				PreferenceManager.getDefaultSharedPreferences(getActivity());

		/* This loop appends new elements to white list. */
		for (int i = 0; i < 5; i++) {
			boolean preference = settings.getBoolean(
					Constants.FILTER_PREFERENCES[i], false);
			if (preference) {
				mFilterCount++;
				whereClause += " AND Traits LIKE '%" +
						Constants.FILTER_PREFERENCE_VALUES.get(i) + "%'";
			}
		}

		/* This loop creates blacklist. */
		for (int i = 5; i <
				Constants.FILTER_PREFERENCES.length; i++) {
			boolean preference = settings.getBoolean(
					Constants.FILTER_PREFERENCES[i], true);
			if (!preference) {
				/* Enabled filter. */
				mFilterCount++;
				whereClause += " AND Traits NOT LIKE '%," +
						Constants.FILTER_PREFERENCE_VALUES.get(i) + ",%'";
			}
		}

		updateFilterButtonText();
		return whereClause;
	}

	/**
	 * No-op until onCreateOptionsMenu has stored the item; 0, 1 and larger counts each use their
	 * own string.
	 */
	private void updateFilterButtonText() {
		if (mFilterMenuItem != null) {
			if (mFilterCount == 0) {
				mFilterMenuItem.setTitle(R.string.menu_filters);
			} else if (mFilterCount == 1) {
				mFilterMenuItem.setTitle(R.string.one_active_filter);
			} else {
				mFilterMenuItem.setTitle(getString(R.string.active_filters,
						mFilterCount));
			}
		}
	}

	private void fetchMenu() {
		// Hides the list behind the progress view until onRESTRequestResponse or
		// onRESTRequestError shows it again.
		setListShown(false);
		String url = Utils.makeMenuURL(mDiningOptionId, mEventDate);
		mRESTRequestTask = new RESTRequestTask(url, this, null);
		mRESTRequestTask.execute();
	}

	private ArrayAdapter<String> buildStubList(String message) {
		return new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_list_item_1, new String[] {message});
	}

	/*
	 * RESTRequestTaskListener Methods
	 */

	@Override
	public void onRESTRequestResponse(String responseJson, String tag) {
		// A null response changes nothing but re-showing the list.
		if (responseJson != null) {
			try {
				Utils.parseMenus(getActivity(), mDiningOptionId, mEventDate,
						responseJson);
				buildList();
			} catch (JSONException e) {
				/* Response could not be parsed. */
				mList.setAdapter(buildStubList(
						getString(R.string.loading_menus_error)));
				showDialog();
			}
		}
		setListShown(true);
	}

	@Override
	public void onRESTRequestError(String error) {
		setListShown(true);
		if (!mShowingCachedMenu) {
			mList.setAdapter(buildStubList(
					getString(R.string.loading_menus_error)));
			showDialog();
		}
	}

	/*
	 * Dialog code
	 */

	void showDialog() {
		// Any earlier error dialog under the same tag is removed in the same transaction, so at
		// most one is attached.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();

		Fragment prev = getChildFragmentManager().findFragmentByTag(
				NETWORK_ERROR_DIALOG);
		if (prev != null) {
			ft.remove(prev);
		}

		NetworkErrorDialog dialog = NetworkErrorDialog.newInstance(
				this, getString(android.R.string.cancel));
		// Container id 0 attaches the dialog to no view; it displays as its own window.
		ft.add(0, dialog, NETWORK_ERROR_DIALOG);
		ft.commit();
		mShowingErrorDialog = true;
	}

	void dismissDialog() {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();

		NetworkErrorDialog dialog =
				(NetworkErrorDialog) getChildFragmentManager()
				.findFragmentByTag(NETWORK_ERROR_DIALOG);

		if (dialog != null) {
			dialog.dismiss();
			ft.remove(dialog);
		}

		ft.commit();
		mShowingErrorDialog = false;
	}

	@Override
	public void onNetworkErrorDialogCancelled(
			DialogFragment dialogFragment) {
		// Cancelling the dialog closes the hosting activity.
		getActivity().finish();
	}

	@Override
	public void onNetworkErrorDialogPositiveClick(
			DialogFragment dialogFragment) {
		// Repeats fetchMenu's steps after closing the dialog; the cached-menu flag is not changed.
		dismissDialog();
		setListShown(false);
		String url = Utils.makeMenuURL(mDiningOptionId, mEventDate);
		mRESTRequestTask = new RESTRequestTask(url, this, null);
		mRESTRequestTask.execute();
	}

	@Override
	public void onNetworkErrorDialogNegativeClick(
			DialogFragment dialogFragment) {
		dismissDialog();
		getActivity().finish();
	}
}
