/*
 * Lists every schedule entry from today on for one dining option, in one section per event date. A
 * tapped entry opens the menu or service-unit screen. onActivityCreated creates the
 * SeparatedListAdapter, fills it through buildList, attaches it to the list and then sets the
 * click handler. buildList walks DiningSchedule rows in StartTime order and closes a section each
 * time the EventDate changes.
 */
package edu.normerix.aits.uidining.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import edu.normerix.aits.uidining.activity.FutureSchedulesActivity;
import edu.normerix.aits.uidining.activity.MenuActivity;
import edu.normerix.aits.uidining.activity.ServiceUnitActivity;
import edu.normerix.aits.uidining.adapter.RowItem;
import edu.normerix.aits.uidining.adapter.ScheduleListAdapter;
import edu.normerix.aits.uidining.adapter.SeparatedListAdapter;
import edu.normerix.aits.uidining.database.DiningDB;
import edu.normerix.aits.uidining.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the list of future schedules the user can select from
 */
public class FutureSchedulesFragment extends ListFragment {
	
	/**
	 * Sections are added to it by buildList, so it must be created before buildList runs.
	 */
	private SeparatedListAdapter mAdapter = null;
	
	/**
	 * Creates the fragment
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListShownNoAnimation(true);
        // Defaults are option -1 and no pods when the arguments are absent.
        final int diningOptionId = getArguments().getInt("DiningOptionID", -1);
        final boolean hasPods = getArguments().getBoolean("has_pods", false);
        
        mAdapter = new SeparatedListAdapter(getActivity());
        // Filled before setAdapter, so the list receives all sections at once.
        buildList(diningOptionId);
        
        final ListView listView = getListView();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final RowItem item = (RowItem) parent.getAdapter().getItem(position);
				
				Intent intent;
				// Locations with pods open ServiceUnitActivity, others MenuActivity; both get the
				// same extras.
				if (hasPods) {
					intent = new Intent(getActivity(), ServiceUnitActivity.class);
				} else {
					intent = new Intent(getActivity(), MenuActivity.class);
				}
				intent.putExtra("ScheduleID", item.getScheduleId());
				intent.putExtra("TimePeriod", item.getTitle());
				intent.putExtra("EventDate", item.getEventDate());
				intent.putExtra("calling_activity", FutureSchedulesActivity.class.getName());
				intent.putExtra("DiningOptionID", item.getDiningOptionId());
				startActivity(intent);				
        	}
		});
        listView.setFastScrollEnabled(true);
	}
	
	/**
	 * Builds the list sections, one per day, from the future DiningSchedule rows for the specified option ID
	 * 
	 * @param diningOptionId
	 */
	private void buildList(final int diningOptionId) {
		List<RowItem> schedules = new ArrayList<RowItem>();
		
    	DiningDB diningDB = new DiningDB(getActivity());    	
    	SQLiteDatabase db = diningDB.getReadableDatabase();

    	// Rows from today's midnight AM on, ordered by start time; rows of one date end up in one
    	// section only while they stay adjacent in this order.
    	Cursor c = db.query("DiningSchedule",
				null, "DiningOptionID = ? AND EventDate >= ?", 
				new String[] { String.valueOf(diningOptionId), String.valueOf(Utils.getMidnightAM()) },
				null, null, "StartTime ASC");
    	
    	RowItem scheduleRow = null;
    	
    	// -1 means no row has been seen yet; otherwise it holds the EventDate of the section being
    	// collected.
    	long date = -1;
    	while (c.moveToNext()) {
    		long eventDate = (long)c.getDouble(c.getColumnIndex("EventDate"));
    		// The date changed, so the collected rows become a section titled with the old date
    		// and collection restarts. Example: dates D1, D1, D2 put [r1, r2] under D1 here at r3,
    		// and [r3] under D2 after the loop.
    		if(date != -1 && date != eventDate) {
    			final ScheduleListAdapter scheduleAdapter = new ScheduleListAdapter(getActivity(), schedules);
    			mAdapter.addSection(Utils.formatDate(date, "EEEE, MMMM d"), scheduleAdapter);
    			schedules = new ArrayList<RowItem>();
    			date = eventDate;
    		} else if(date == -1) {
    			date = eventDate;
    		}
        	scheduleRow = new RowItem();
        	scheduleRow.setTitle(c.getString(c.getColumnIndex("TimePeriod")));
        	scheduleRow.setDescription(Utils.formatDate((long)c.getDouble(c.getColumnIndex("StartTime")), "h:mm a") + " - " + 
        			Utils.formatDate((long)c.getDouble(c.getColumnIndex("EndTime")), "h:mm a (z)"));
        	scheduleRow.setDiningOptionId(c.getInt(c.getColumnIndex("DiningOptionID")));
        	scheduleRow.setScheduleId(c.getInt(c.getColumnIndex("ScheduleID")));
        	scheduleRow.setEventDate((long)c.getDouble(c.getColumnIndex("EventDate")));
        	schedules.add(scheduleRow);
        	
        }
    	// Flushes the last section; an empty cursor adds no section at all.
    	if(schedules.size() > 0) {
    		final ScheduleListAdapter scheduleAdapter = new ScheduleListAdapter(getActivity(), schedules);
			mAdapter.addSection(Utils.formatDate(date, "EEEE, MMMM d"), scheduleAdapter);
    	}
        
    	c.close();
    	db.close();
    	diningDB.close();
	}
}
