/*
 * Lists, grouped by day, the dining schedule entries on which a searched item appears, leaving out
 * dining options the user has switched off in the location filters. buildList runs on each
 * onStart: it reads the distinct event dates for the item from SearchSchedule, then runs the
 * joined query from getSQL for each date and adds a dated section to a SeparatedListAdapter when
 * that date has rows. buildFilter extends the query's WHERE clause from shared preferences and
 * counts the excluded options into mFilterCount, which updateFilterButtonText shows on the filter
 * menu item. Tapping a row opens ServiceUnitActivity or MenuActivity with that row's schedule
 * details.
 */
package edu.normerix.aits.uidining.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.activity.LocationFilterActivity;
import edu.normerix.aits.uidining.activity.MenuActivity;
import edu.normerix.aits.uidining.activity.SearchResultsActivity;
import edu.normerix.aits.uidining.activity.ServiceUnitActivity;
import edu.normerix.aits.uidining.adapter.CustomBaseAdapter;
import edu.normerix.aits.uidining.adapter.RowItem;
import edu.normerix.aits.uidining.adapter.SeparatedListAdapter;
import edu.normerix.aits.uidining.database.DiningDB;
import edu.normerix.aits.uidining.utils.Constants;
import edu.normerix.aits.uidining.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsFragment extends ListFragment {
    // Id of the empty-text view created by ListFragment's default layout.
    private static final int INTERNAL_EMPTY_ID = 0x00ff0001;

    /**
     * Replaced by a fresh adapter on each buildList, so sections are never appended to an old
     * list.
     */
    private SeparatedListAdapter mAdapter;
    /**
     * Null until onCreateOptionsMenu runs; updateFilterButtonText does nothing while it is null.
     */
    private MenuItem mFilterMenuItem = null;
    /**
     * Number of switched-off location filters counted by the last buildFilter call.
     */
    private int mFilterCount = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the ListFragment default layout and only changes its empty-view text, so a list
        // with no rows shows the results-filtered message.
        View v = super.onCreateView(
                inflater, container, savedInstanceState);

        TextView tv = v.findViewById(INTERNAL_EMPTY_ID);
        tv.setText(getString(R.string.results_filtered));
        ListView lv = v.findViewById(android.R.id.list);
        lv.setEmptyView(v.findViewById(INTERNAL_EMPTY_ID));
        return v;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setListShownNoAnimation(true);
        getActivity().setTitle(getArguments().getString("FormalName"));

        mAdapter = new SeparatedListAdapter(getActivity());

        final ListView lv = getListView();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i;
                RowItem iDataRow = (RowItem) parent.getAdapter().getItem(position);

                // determine which activity we need to start.
                if (iDataRow.getDiningOptionId() == 1 || iDataRow.getDiningOptionId() == 2) {
                    // Dining options 1 and 2 open ServiceUnitActivity, which also receives the
                    // screen title; any other option id opens MenuActivity.
                    i = new Intent(getActivity(), ServiceUnitActivity.class);
                    i.putExtra("FormalName", getArguments().getString("FormalName"));
                } else {
                    i = new Intent(getActivity(), MenuActivity.class);
                }

                // Both activities get the same extras; TimePeriod carries the row title, which
                // buildList sets to the dining option name.
                i.putExtra("ScheduleID", iDataRow.getScheduleId());
                i.putExtra("TimePeriod", iDataRow.getTitle());
                i.putExtra("EventDate", iDataRow.getEventDate());
                i.putExtra("calling_activity", SearchResultsActivity.class.getName());
                i.putExtra("DiningOptionID", iDataRow.getDiningOptionId());

                startActivity(i);
            }
        });
        lv.setEmptyView(getView().findViewById(
                INTERNAL_EMPTY_ID));
        lv.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Rebuilding on every start means that returning from LocationFilterActivity applies any
        // changed filters.
        buildList();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_results_activity_menu, menu);
        // The filter item must be the first item of the inflated menu; it is kept so its label can
        // follow the filter count.
        mFilterMenuItem = menu.getItem(0);
        // The menu may be created after buildList has already counted the filters, so the label is
        // set here as well.
        updateFilterButtonText();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_filters) {
            Intent intent = new Intent(getActivity(), LocationFilterActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void buildList() {
        // Get data row
        int id = getArguments().getInt("_id");

        mAdapter = new SeparatedListAdapter(getActivity());

        // Get the dates
        List<Long> dates = new ArrayList<>();
        DiningDB appData = new DiningDB(getActivity());
        SQLiteDatabase db = appData.getReadableDatabase();

        // Grouping and ordering by EventDate yields each date once in ascending order; rows dated
        // D1, D1 and D2 give the list [D1, D2].
        Cursor c = db.query("SearchSchedule", null, "Item_IntID = ?",
                new String[]{String.valueOf(id)}, "EventDate", null, "EventDate, ScheduleID");

        while (c.moveToNext()) {
            dates.add(c.getLong(c.getColumnIndex("EventDate")));
        }
        c.close();

        // Get Schedule data for each date
        for (int i = 0; i < dates.size(); i++) {
            List<RowItem> rowItems = new ArrayList<>();
            RowItem iDataRow;
            String title;
            long date = dates.get(i);
            // Section header such as the weekday, the full month name and the day of month.
            title = Utils.formatDate(date, "EEEE, MMMM d");

            // Get this location's schedule
            Cursor eventCursor = db.rawQuery(getSQL(),
                    new String[]{String.valueOf(id), String.valueOf(date)});
            while (eventCursor.moveToNext()) {
                iDataRow = new RowItem();
                iDataRow.setTitle(eventCursor.getString(eventCursor.getColumnIndex("DiningOptionName")));

                // Start and end are read as doubles and truncated to long for formatting, giving a
                // description like "11:00 AM - 1:30 PM" followed by the zone abbreviation in
                // parentheses.
                double start = eventCursor.getDouble(eventCursor.getColumnIndex("StartTime"));
                double end = eventCursor.getDouble(eventCursor.getColumnIndex("EndTime"));

                iDataRow.setDescription(
                        Utils.formatDate((long) start, "h:mm a") +
                                " - " +
                                Utils.formatDate((long) end, "h:mm a (z)")
                );

                iDataRow.setDiningOptionId(eventCursor.getInt(eventCursor.getColumnIndex("DiningOptionID")));
                iDataRow.setScheduleId(eventCursor.getInt(eventCursor.getColumnIndex("ScheduleID")));
                iDataRow.setEventDate(date);

                // The row icon is looked up by dining option id in Constants.LOCATION_ICONS.
                iDataRow.setImageId(Constants.LOCATION_ICONS.get(eventCursor.getInt(eventCursor.getColumnIndex("DiningOptionID"))));

                rowItems.add(iDataRow);
            }

            eventCursor.close();

            // A date whose entries are all filtered out gets no section, so no empty header is
            // shown.
            if (rowItems.size() > 0) {
                mAdapter.addSection(title, new CustomBaseAdapter(getActivity(), rowItems));
            }
        }

        // One database handle serves the date query and every per-date query before it is closed
        // here.
        db.close();
        appData.close();

        // Installs the rebuilt adapter in place of the one set in onActivityCreated.
        getListView().setAdapter(mAdapter);
    }

    private String getSQL() {
        // Joins DiningSchedule to SearchSchedule on schedule id, date and dining option, and to
        // DiningOption for the name; the filter clauses go before ORDER BY, and rows sort by start
        // time then name. Each call runs buildFilter, so preferences are re-read and mFilterCount
        // recounted for every date.
        return "Select s.*, o.DiningOptionName" +
                " from " +
                "DiningSchedule" +
                " s, " +
                "DiningOption" +
                " o, " +
                "SearchSchedule" +
                " ss " +
                "where " +
                "ss.Item_IntID" +
                " = ? and " +
                "ss.EventDate" +
                " = ? and " +
                "s.ScheduleID" +
                " = " +
                "ss.ScheduleID" +
                " and " +
                "s.EventDate" +
                " = " +
                "ss.EventDate" +
                " and " +
                "s.DiningOptionID" +
                " = " +
                "ss.DiningOptionID" +
                " and " +
                "s.DiningOptionID" +
                " = " +
                "o.DiningOptionID" +
                buildFilter() +
                " order by " +
                "s.StartTime" +
                "," +
                "o.DiningOptionName";
    }

    private String buildFilter() {
        String filter = "";
        // Reset so the count reflects only the preferences read in this call.
        mFilterCount = 0;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        for (int i = 0; i < Constants.LOCATION_FILTER_PREFERENCES.length; i++) {
            // A missing preference defaults to true, so only options explicitly switched off are
            // excluded.
            boolean isOn = sharedPreferences.getBoolean(Constants.LOCATION_FILTER_PREFERENCES[i], true);
            // Every key in LOCATION_FILTER_PREFERENCES needs an entry in Constants.LOCATIONS,
            // since unboxing a missing value into an int throws.
            int diningOptionId = Constants.LOCATIONS.get(Constants.LOCATION_FILTER_PREFERENCES[i]);
            if (!isOn) {
                mFilterCount++;
                // With options 3 and 5 switched off the clause becomes " AND ss.DiningOptionID <>
                // 3 AND ss.DiningOptionID <> 5" and mFilterCount ends at 2.
                filter += " AND ss.DiningOptionID <> " + diningOptionId; //use not equal.
            }
        }
        updateFilterButtonText();
        return filter;
    }


    private void updateFilterButtonText() {
        if (mFilterMenuItem != null) {
            // A count of 0 shows the plain filters label, 1 the singular label, and anything
            // higher the plural label formatted with the count.
            if (mFilterCount == 0) {
                mFilterMenuItem.setTitle(R.string.menu_filters);
            } else if (mFilterCount == 1) {
                mFilterMenuItem.setTitle(R.string.one_active_filter);
            } else {
                mFilterMenuItem.setTitle(getString(R.string.active_filters, mFilterCount));
            }
        }
    }
}
