/*
 * Shows one dining location's schedule for today, or for its next day with service, as the first
 * section of a list. Below it are two single rows: one opens future schedules and one opens
 * location details. onActivityCreated reads the location name, option ID and pod flag from the
 * arguments, inflates a date header, then calls getSchedules. That method queries DiningSchedule,
 * builds the schedule rows and also writes the header's date text into mDateText. The click
 * listener routes each row by its title to another activity, passing the option ID and the calling
 * activity's name along.
 */
package edu.normerix.aits.uidining.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.activity.DetailActivity;
import edu.normerix.aits.uidining.activity.FutureSchedulesActivity;
import edu.normerix.aits.uidining.activity.LocationDetailActivity;
import edu.normerix.aits.uidining.activity.MenuActivity;
import edu.normerix.aits.uidining.activity.ServiceUnitActivity;
import edu.normerix.aits.uidining.adapter.DetailListAdapter;
import edu.normerix.aits.uidining.adapter.RowItem;
import edu.normerix.aits.uidining.adapter.ScheduleListAdapter;
import edu.normerix.aits.uidining.database.DiningDB;
import edu.normerix.aits.uidining.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DetailFragment extends ListFragment {

	/**
	 * Date label inside the list header, assigned in onActivityCreated just before getSchedules
	 * sets its text to either "Today (...)" or a plain weekday, month and day.
	 */
	private TextView mDateText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is kept across configuration changes, and options-menu callbacks are
		// enabled for this fragment.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Shows the list right away instead of the progress indicator; all rows below are built
		// synchronously in this method.
		setListShownNoAnimation(true);
		getActivity().setTitle(getArguments().getString("DiningLocation"));
		
		final String diningLocation = getArguments().getString("DiningLocation");
		// Defaults to -1 when the argument is absent, and getSchedules then queries DiningOptionID
		// = -1.
		final int diningOptionId = getArguments().getInt("DiningOptionID", -1);
		final boolean hasPods = getArguments().getBoolean("has_pods", false);

		final DetailListAdapter adapter = new DetailListAdapter(getActivity());
		RowItem futureSchedulesRow = null;
		
        LinearLayout header = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.list_date_header, null);
        // Must be assigned here, before getSchedules on the next line writes the header date into
        // it.
        mDateText = header.findViewById(R.id.list_title);
				
		ScheduleListAdapter scheduleAdapter = new ScheduleListAdapter(getActivity(), getSchedules(diningOptionId));
		// Today's (or the next served day's) schedule rows form the first section, described by
		// the date header above the list.
		adapter.addFirstSection(scheduleAdapter);
		
		RowItem[] futureSchedulesRows = new RowItem[1];
		
		// Single-row section whose description carries the location name and whose option ID is
		// forwarded on click.
		futureSchedulesRow = new RowItem();
		futureSchedulesRow.setTitle(getString(R.string.future_schedules));
		futureSchedulesRow.setDescription(diningLocation);
		futureSchedulesRow.setDiningOptionId(diningOptionId);
		
		futureSchedulesRows[0] = futureSchedulesRow;
		
		final ArrayAdapter<RowItem> futureSchedulesAdapter = new ArrayAdapter<RowItem>(getActivity(), android.R.layout.simple_list_item_1, futureSchedulesRows);
		
        // The two extra sections get whitespace-only titles of one and two spaces, different from
        // each other.
        adapter.addSection(" ", futureSchedulesAdapter);
        
        RowItem[] locationDetailsRows = new RowItem[1];
		
        RowItem locationDetailsRow = new RowItem();
		locationDetailsRow.setTitle(getString(R.string.location_details));
		locationDetailsRow.setDescription(diningLocation);
		locationDetailsRow.setDiningOptionId(diningOptionId);
		
		locationDetailsRows[0] = locationDetailsRow;
        
        final ArrayAdapter<RowItem> locationDetailsAdapter = new ArrayAdapter<RowItem>(getActivity(), android.R.layout.simple_list_item_1, locationDetailsRows);
		
        adapter.addSection("  ", locationDetailsAdapter);
        
        final ListView listView = this.getListView();
        // The header is added before setAdapter, as older ListView versions require; it is a plain
        // header, so tapping it yields a null item.
        listView.addHeaderView(header);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions include the header view, and the list's own adapter resolves them; the
				// header resolves to null and is ignored.
				RowItem item = (RowItem) parent.getAdapter().getItem(position);
				if(item == null) {
					return;
				}
				
				Intent intent;
				// Rows are told apart by comparing the title with the same localized strings used
				// to build them; any other row is a schedule entry.
				if (item.getTitle().equals(
						DetailFragment.this.getString(R.string.future_schedules))) {
					intent = new Intent(DetailFragment.this.getActivity(),
							FutureSchedulesActivity.class);
					intent.putExtra("has_pods", hasPods);
				} else if (item.getTitle().equals(
						DetailFragment.this.getString(R.string.location_details))) {
					intent = new Intent(DetailFragment.this.getActivity(),
							LocationDetailActivity.class);
					intent.putExtra("DiningLocation", item.getDescription());
				} else {
					// Locations with pods open ServiceUnitActivity, others MenuActivity; both
					// receive the schedule's ID, time period and event date.
					if (hasPods) {
						intent = new Intent(DetailFragment.this.getActivity(),
								ServiceUnitActivity.class);
					} else {
						intent = new Intent(DetailFragment.this.getActivity(),
								MenuActivity.class);
					}
					intent.putExtra("ScheduleID", item.getScheduleId());
					intent.putExtra("TimePeriod", item.getTitle());
					intent.putExtra("EventDate", item.getEventDate());
				}
				
				// Every target receives the caller's class name and the tapped row's option ID.
				intent.putExtra("calling_activity", DetailActivity.class
						.getName());
				intent.putExtra("DiningOptionID", item.getDiningOptionId());
				startActivity(intent);				
        	}
		});
	}
	
	/**
	 * First asks for rows whose EndTime lies strictly between today's midnight AM and midnight PM,
	 * or whose EventDate equals midnight AM, ordered by StartTime. If none match, it finds the
	 * earliest EventDate from today on and loads every row of that date. The header takes the
	 * first row dated today or later, else today.
	 */
	private List<RowItem> getSchedules(int diningOptionId) {
		List<RowItem> schedules = new ArrayList<RowItem>();
		
    	DiningDB diningDB = new DiningDB(getActivity());    	
    	SQLiteDatabase db = diningDB.getReadableDatabase();

    	final long currentDate = Utils.getMidnightAM();
    	final long midnightPM = Utils.getMidnightPM();
    	
    	// Turns true once the header text is fixed, so only the first qualifying row sets it.
    	boolean displayDate = false;
    	String headerDate = null;
    	Cursor c = db.query("DiningSchedule",
				null, "DiningOptionID = ? AND ((EndTime > ? AND EndTime < ? ) OR EventDate = ?)", 
				new String[] {String.valueOf(diningOptionId), 
        				String.valueOf(currentDate), 
        				String.valueOf(midnightPM),
        				String.valueOf(currentDate)},
				null, null, "StartTime ASC");
    	
    	RowItem scheduleRow = null;
    	
    	if(c.getCount() > 0) {
    		while (c.moveToNext()) {
    			// Stored times are read as double and truncated to long before being compared with
    			// the day bounds.
    			long eventDate = (long)c.getDouble(c.getColumnIndex("EventDate"));
    			// A row kept only by the EndTime window may carry an earlier EventDate; such a row
    			// does not set the header.
    			if(displayDate == false && eventDate >= currentDate) {
    				headerDate = buildDateHeader(eventDate, currentDate);
    				displayDate = true;
    			}
            	scheduleRow = new RowItem();
            	scheduleRow.setTitle(c.getString(c.getColumnIndex("TimePeriod")));
            	// Description is start and end in 12-hour time, the end with its zone, e.g. "11:00
            	// AM - 2:00 PM (CST)".
            	scheduleRow.setDescription(Utils.formatDate((long)c.getDouble(c.getColumnIndex("StartTime")), "h:mm a") + " - " + 
            			Utils.formatDate((long)c.getDouble(c.getColumnIndex("EndTime")), "h:mm a (z)"));
            	scheduleRow.setDiningOptionId(c.getInt(c.getColumnIndex("DiningOptionID")));
            	scheduleRow.setScheduleId(c.getInt(c.getColumnIndex("ScheduleID")));
            	scheduleRow.setEventDate(eventDate);
            	schedules.add(scheduleRow);
    		}
    	} else {
    		// If there is no schedule for the current day, show the most recent future schedule
    		c.close();
    		c = db.query("DiningSchedule",
    				null, "DiningOptionID = ? AND EventDate >= ?", 
    				new String[] {String.valueOf(diningOptionId),
    				String.valueOf(currentDate)},
    				null, null, "EventDate ASC");
        	// Stays -1 when no row from today on exists; the next query then asks for EventDate =
        	// -1, and if nothing comes back the header falls back to today.
        	long eventDate = -1;
    		if(c.moveToNext()) {    			
    			eventDate = (long)c.getDouble(c.getColumnIndex("EventDate"));    			
    		}    		
    		c.close();
    		// Loads every row of that one earliest date, ordered by start time.
    		c = db.query("DiningSchedule",
    				null, "DiningOptionID = ? AND EventDate = ?", 
    				new String[] {String.valueOf(diningOptionId),
    				String.valueOf(eventDate)},
    				null, null, "StartTime ASC");
    		while (c.moveToNext()) {
    			eventDate = (long)c.getDouble(c.getColumnIndex("EventDate"));
    			if(displayDate == false && eventDate >= currentDate) {
    				headerDate = buildDateHeader(eventDate, currentDate);
    				displayDate = true;
    			}
            	scheduleRow = new RowItem();
            	scheduleRow.setTitle(c.getString(c.getColumnIndex("TimePeriod")));
            	scheduleRow.setDescription(Utils.formatDate((long)c.getDouble(c.getColumnIndex("StartTime")), "h:mm a") + " - " + 
            			Utils.formatDate((long)c.getDouble(c.getColumnIndex("EndTime")), "h:mm a (z)"));
            	scheduleRow.setDiningOptionId(c.getInt(c.getColumnIndex("DiningOptionID")));
            	scheduleRow.setScheduleId(c.getInt(c.getColumnIndex("ScheduleID")));
            	scheduleRow.setEventDate(eventDate);
            	schedules.add(scheduleRow);
    		}
    		c.close();
    	}
    	
    	// No row on or after today set the header, so it names today.
    	if(displayDate == false) {
    		headerDate = buildDateHeader(currentDate, currentDate);
        }
    	
    	mDateText.setText(headerDate);
    	
    	c.close();
    	db.close();
    	diningDB.close();
    	
    	return schedules;
	}
	
	/**
	 * Prefixes "Today" only when the event date equals midnight AM exactly; any other value gives
	 * just the weekday, month and day.
	 */
	private String buildDateHeader(long eventDate, long currentDate) {
		String headerDate;
		
		if(eventDate == currentDate) {
			headerDate = "Today (" + Utils.formatDate(eventDate, "EEEE, MMMM d") + ")";
		} else {
			headerDate = Utils.formatDate(eventDate, "EEEE, MMMM d");
		}
		
		return headerDate;
	}
	
}
