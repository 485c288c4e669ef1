/*
 * Lists the service units open for one dining option, schedule and event date. The data comes from
 * a local SQLite cache and is refreshed from a REST service when it is missing or stored with
 * status 1. onActivityCreated reads the arguments into fields and calls buildList. buildList
 * checks DiningSchedule to decide whether to fetch, then groups the Menus rows by ServiceUnit into
 * one adapter section. A fetched response is parsed into the database by Utils.parseMenus, and the
 * list is rebuilt from there. Errors show a one-row stub and a NetworkErrorDialog whose buttons
 * either retry the fetch or return to the calling activity. Because the instance is retained,
 * mShowingErrorDialog lets the dialog reappear after recreation. Tapping a row opens MenuActivity.
 */
package edu.normerix.aits.uidining.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.activity.MenuActivity;
import edu.normerix.aits.uidining.activity.ServiceUnitActivity;
import edu.normerix.aits.uidining.adapter.RowItem;
import edu.normerix.aits.uidining.adapter.SeparatedListAdapter;
import edu.normerix.aits.uidining.database.DiningDB;
import edu.normerix.aits.billing.utils.NetworkErrorDialog;
import edu.normerix.aits.uidining.utils.RESTRequestTask;
import edu.normerix.aits.uidining.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ServiceUnitFragment extends ListFragment implements
	RESTRequestTask.RESTRequestTaskListener,
	NetworkErrorDialog.NetworkErrorDialogListener {

	/**
	 * Tag for the error dialog in the child fragment manager, so that showDialog and dismissDialog
	 * can find an existing instance.
	 */
	static final private String NETWORK_ERROR_DIALOG = "network_error_dialog";

    /**
     * Holds the most recent fetch; it is replaced on each fetch, and onStop cancels it if it has
     * not finished.
     */
    private RESTRequestTask mRESTRequestTask;
    private ListView mList = null;
    /**
     * Fully qualified class name of the activity to return to; the dialog callbacks resolve it
     * with Class.forName.
     */
    private String mCallingActivity = null;
    /**
     * Set when status-1 cached rows are on screen while a fresh fetch runs. A later request error
     * then leaves those rows visible instead of replacing them with the error stub.
     */
    private boolean mShowingCachedMenu = false;
	/**
	 * Each id and the date default to -1 when the argument is absent.
	 */
	private int mDiningOptionId = -1;
	private int mScheduleId = -1;
	private long mEventDate = -1;
	private String mTimePeriod = null;
	private String mFormalName = null;
    /**
     * Kept across recreation of the retained instance. When true, onActivityCreated re-shows the
     * dialog instead of querying and fetching again.
     */
    private boolean mShowingErrorDialog = false;
    private SeparatedListAdapter mAdapter = null;

    /***********************************************************************
     * Fragment Lifecycle Callbacks - Begin
     **********************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(getArguments().getString("TimePeriod"));
        // The list starts visible; fetchMenu hides it only while a request is pending.
        setListShownNoAnimation(true);
        mCallingActivity = getArguments().getString("calling_activity");
		mDiningOptionId = getArguments().getInt("DiningOptionID", -1);
		mScheduleId = getArguments().getInt("ScheduleID", -1);
		mEventDate = getArguments().getLong("EventDate", -1);
		mTimePeriod = getArguments().getString("TimePeriod");
        mFormalName = getArguments().getString("FormalName");

        mList = getListView();

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RowItem rowItem = (RowItem) parent.getAdapter().getItem(
						position);
				Intent intent = new Intent(getActivity(), MenuActivity.class);
				intent.putExtra("ScheduleID", rowItem.getScheduleId());
				intent.putExtra("TimePeriod", rowItem.getDescription());
				intent.putExtra("EventDate", rowItem.getEventDate());
				intent.putExtra("calling_activity",ServiceUnitActivity.class.getName());
				intent.putExtra("DiningOptionID", rowItem.getDiningOptionId());
                // Puts back the " Serving" suffix that buildList strips from titles. For example,
                // a stored unit "Grill Serving" is displayed as "Grill" but sent as the header
                // "Grill Serving".
                String menuHeader = rowItem.getTitle()+" Serving";
                intent.putExtra("ServiceUnit",menuHeader);
				startActivity(intent);
			}
        });

        // If the error dialog was up before recreation, only the stub row is restored and the
        // dialog is re-added. No new fetch starts until the user picks retry.
        if(mShowingErrorDialog) {
        	mList.setAdapter(buildStubList(getString(R.string.loading_menus_error)));
        	showDialog();
        } else {
        	buildList();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // cancel(false) does not interrupt work already running in the background. It only marks
        // the task cancelled, so its result is not delivered as a normal completion.
        if (mRESTRequestTask != null && mRESTRequestTask.getStatus() != AsyncTask.Status.FINISHED) {
            mRESTRequestTask.cancel(false);
        }
    }

    /***********************************************************************
     * Fragment Lifecycle Callbacks - End
     **********************************************************************/

    /***********************************************************************
     * Search Dining - Begin
     **********************************************************************/


    synchronized private void buildList() {
    	// Makes two passes over the database: first it checks the DiningSchedule status for the
    	// current option, schedule and date, then it reads the matching Menus rows. Every exit
    	// path closes the cursor, the database and the helper.
    	List<RowItem> rows = new ArrayList<RowItem>();

        DiningDB dbHelper = new DiningDB(getActivity());
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Status 1 (stored before the last daily load) is shown and refreshed, as in MenuFragment.
        String selection = "DiningOptionID = ? AND ScheduleID = ? AND EventDate = ?  AND (Status = ? OR Status = ?)";

        String who = String.valueOf(mDiningOptionId);
        String what = String.valueOf(mScheduleId);
        String when = String.valueOf(mEventDate);
        // Only schedule rows with status 4 or 1 count as present. Any other status, or no row at
        // all, is treated as not found and triggers a fetch.
        String status = String.valueOf(4);

        String[] selectionArgs = {who, what, when, status, String.valueOf(1)};

        Cursor cursor = null;
        cursor = db.query(
        			"DiningSchedule",               // The table to query
        			null,               	  		//All columns
        			selection,                    	// The columns for the WHERE clause
        			selectionArgs,                	// The values for the WHERE clause
        			null,                         	// don't group the rows
        			null,                         	// don't filter by row groups
        			null         		            // The sort order
				);

        boolean found = false;
        int menuStatus = 1;
        // When several schedule rows match, only the first row's status decides whether a refresh
        // is needed.
        if (cursor.getCount() > 0){
        	found = true;
        	cursor.moveToNext();
        	menuStatus = cursor.getInt(cursor.getColumnIndex("Status"));
        }

        cursor.close();

        // Nothing is shown yet in this case. The list is built later, when onRESTRequestResponse
        // stores the response and calls buildList again.
        if(!found) {
            // No entry in database, fetch from the server
            db.close();
            dbHelper.close();
            fetchMenu();
            return;
        } else if(menuStatus == 1) {
        	// This entry is loaded from cache, fetch data and replace
        	mShowingCachedMenu = true;
            // The status-1 rows are still read and displayed below, so the user sees cached menus
            // while the refresh runs in the background.
            fetchMenu();
        }

        // A new adapter is built on every call and replaces whatever the list showed before.
        mAdapter = new SeparatedListAdapter(getActivity());

        String[] projection = {"ServiceUnit", "EventDate"};
        String serviceSelection = "";
        String[] selectionServiceArg;
        // When a FormalName argument is present, the Menus query is further restricted to rows
        // with that FormalName.
        if (mFormalName == null) {
        	serviceSelection = "DiningOptionID = ? AND ScheduleID = ? AND EventDate = ?";
        	selectionServiceArg = new String[] {String.valueOf(mDiningOptionId), String.valueOf(mScheduleId), String.valueOf(mEventDate)};
        } else {
        	serviceSelection = "DiningOptionID = ? AND ScheduleID = ? AND EventDate = ? AND FormalName = ?";
        	selectionServiceArg = new String[] {String.valueOf(mDiningOptionId), String.valueOf(mScheduleId), String.valueOf(mEventDate), String.valueOf(mFormalName)};
        }
        // Find service units that are open
        cursor = db.query(
                "Menus",        	// The table to query
                projection,               	// The columns to return
                serviceSelection,             	// The columns for the WHERE clause
                selectionServiceArg,                // The values for the WHERE clause
                "ServiceUnit",                         // group by service unit
                null,                         // don't filter by row groups
                "ServiceUnit ASC"     			 // The sort order
        );

        // Grouping by ServiceUnit returns one row per unit, sorted by name. The EventDate is taken
        // from one row of each group.
        while(cursor.moveToNext()) {
            RowItem display = new RowItem();
            display.setTitle(cursor.getString(cursor.getColumnIndex("ServiceUnit")).replace(" Serving", ""));
            display.setDescription(mTimePeriod);
            display.setDiningOptionId(mDiningOptionId);
            display.setScheduleId(mScheduleId);
            // The date column is read as a double and cast to long, so any fractional part is
            // dropped.
            display.setEventDate((long)cursor.getDouble(cursor.getColumnIndex("EventDate")));
            rows.add(display);
        }

		// With no matching units no section is added, and the list is given an adapter with no
		// rows.
		if(rows.size()>0){
			RowItem displayRow[] = new RowItem[(rows.size())];
			for (int i = 0; i < rows.size(); i++) {
				displayRow[i] = rows.get(i);
			}

			ArrayAdapter<RowItem> openAdapter = new ArrayAdapter<RowItem>(getActivity(), android.R.layout.simple_list_item_1, displayRow);
			mAdapter.addSection(getString(R.string.food_stations_open), openAdapter);
		}

        mList.setAdapter(mAdapter);

        cursor.close();
        db.close();
        dbHelper.close();
    }

    private void fetchMenu()
    {
        // Hides the list behind a progress indicator until onRESTRequestResponse or
        // onRESTRequestError calls setListShown(true).
        setListShown(false);
        String url = Utils.makeMenuURL(mDiningOptionId,mEventDate);
        mRESTRequestTask = new RESTRequestTask(url,this,null);

        mRESTRequestTask.execute();
    }

    /***********************************************************************
     * Search Dining - End
     **********************************************************************/

    /***********************************************************************
     * RESTRequestTask Callbacks - Begin
     **********************************************************************/

    // Builds a stub list composed of a single info message
    private ArrayAdapter<String> buildStubList(String message){
    	// Wraps a single message in a one-element array, so the list shows it as its only row.
    	String[] displayRow  = new String[1];
        displayRow[0] = message;
        return new ArrayAdapter<String>(getActivity(),
        		android.R.layout.simple_list_item_1, displayRow);
    }

    @Override
    public void onRESTRequestResponse(String result, String tag) {
    	// With a null result nothing is parsed, and the list simply becomes visible again with its
    	// previous contents.
    	if (null != result) {
    		try {
    			// parseMenus writes the response into the database; buildList then reads it back
    			// through the same queries as the cached path.
    			Utils.parseMenus(getActivity(), mDiningOptionId, mEventDate, result);
    			buildList();
    		} catch (JSONException e) {
    		}
        }
        // Runs after success, a null result or a parse failure alike, so the progress indicator
        // never stays up after a response.
        setListShown(true);
    }

    @Override
    public void onRESTRequestError(String error) {
        setListShown(true);
        // Show an information message if loading failed and we are not showing anything
        if(!mShowingCachedMenu) {
        	mList.setAdapter(buildStubList(getString(R.string.loading_menus_error)));
        	showDialog();
        }
     }

    void showDialog() {
        // Any existing dialog is removed in the same transaction before the new one is added, so
        // at most one exists under the tag.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        Fragment prev = getChildFragmentManager().findFragmentByTag(NETWORK_ERROR_DIALOG);
        if (prev != null) {
            ft.remove(prev);
        }

        NetworkErrorDialog newFragment = NetworkErrorDialog.newInstance(this, getString(android.R.string.cancel));
        ft.add(0, newFragment, NETWORK_ERROR_DIALOG);
        ft.commit();
        // Recorded so that a recreated view (see onActivityCreated) re-shows the dialog.
        mShowingErrorDialog = true;
    }

    void dismissDialog() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        NetworkErrorDialog prev = (NetworkErrorDialog) getChildFragmentManager().findFragmentByTag(NETWORK_ERROR_DIALOG);
        if (prev != null) {
        	prev.dismiss();
            ft.remove(prev);
        }

        ft.commit();
        mShowingErrorDialog = false;
    }

    /***********************************************************************
     * RESTRequestTask Callbacks - End
     **********************************************************************/

    /***********************************************************************
     * Error Dialog Callbacks - Begin (NetworkErrorDialog.NetworkErrorDialogListener)
     **********************************************************************/

    @Override
    public void onNetworkErrorDialogCancelled(DialogFragment dialog) {
   		try {
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the calling activity to the
			// front and closes the activities above it.
			Intent intent = new Intent(getActivity(), Class.forName(mCallingActivity));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(intent);
		} catch (ClassNotFoundException e) { }
    }

	@Override
	public void onNetworkErrorDialogPositiveClick(DialogFragment dialog) {
        // Retries the same request as fetchMenu after removing the dialog. mShowingCachedMenu is
        // left unchanged, so a second failure behaves like the first.
        dismissDialog();
        setListShown(false);
        String url = Utils.makeMenuURL(mDiningOptionId,mEventDate);
        mRESTRequestTask = new RESTRequestTask(url,this,null);
        mRESTRequestTask.execute();
	}

    @Override
	public void onNetworkErrorDialogNegativeClick(DialogFragment dialog) {
        // Unlike the cancel callback, the dialog is dismissed first and the flag cleared before
        // navigating back to the calling activity.
        dismissDialog();
   		try {
			Intent intent = new Intent(getActivity(), Class.forName(mCallingActivity));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(intent);
		} catch (ClassNotFoundException e) { }
	}

    /***********************************************************************
     * Error Dialog Callbacks - End
     **********************************************************************/

}
