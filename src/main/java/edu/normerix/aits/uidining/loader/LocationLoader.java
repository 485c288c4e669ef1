package edu.normerix.aits.uidining.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.adapter.RowItem;
import edu.normerix.aits.uidining.database.DiningDB;
import edu.normerix.aits.uidining.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Background loader to fetch number of schedules for each dining option from
 * SQLite database and closing times and closing text for each location
 *
 */
public class LocationLoader extends AsyncTaskLoader<HashMap<String, List<RowItem>>> {

    /**
     * Last delivered result, kept so onStartLoading can hand it back without querying again; set
     * to null on reset.
     */
    private HashMap<String, List<RowItem>> mItems;

    /**
     * The args bundle is not read; every load builds the same fixed set of locations.
     */
    public LocationLoader(Context context, Bundle args) {
        super(context);
    }

    @Override
    public HashMap<String, List<RowItem>> loadInBackground() {

        // Keys are localized location titles; each list keeps its rows in the order they are
        // added. A HashMap gives no order across locations.
        HashMap<String, List<RowItem>> items = new HashMap<String, List<RowItem>>();

        DiningDB db = new DiningDB(getContext());
        SQLiteDatabase database = db.getReadableDatabase();

        List<RowItem> rows = new ArrayList<RowItem>();
        // Each drawable is paired with a DiningOptionID by hand here, so changing one literal
        // without the other shows the wrong icon.
        rows.add(buildRow(R.drawable.twentysix, 26, database));
        items.put(getContext().getString(R.string.title_arc), rows);

        rows = new ArrayList<RowItem>();
        rows.add(buildRow(R.drawable.four, 4, database));
        rows.add(buildRow(R.drawable.eleven, 11, database));
        rows.add(buildRow(R.drawable.nineteen, 19, database));
        items.put(getContext().getString(R.string.title_busey_evans), rows);

        rows = new ArrayList<RowItem>();
        rows.add(buildRow(R.drawable.six, 6, database));
        rows.add(buildRow(R.drawable.eight, 8, database));
        rows.add(buildRow(R.drawable.twentytwo, 22, database));
        rows.add(buildRow(R.drawable.sixteen, 16, database));
        items.put(getContext().getString(R.string.title_florida_avenue), rows);

        rows = new ArrayList<RowItem>();
        rows.add(buildRow(R.drawable.one, 1, database));
        rows.add(buildRow(R.drawable.seven, 7, database));
        rows.add(buildRow(R.drawable.twenty, 20, database));
        rows.add(buildRow(R.drawable.nine, 9, database));
        rows.add(buildRow(R.drawable.twentyone, 21, database));
        items.put(getContext().getString(R.string.title_ikenberry_commons), rows);

        rows = new ArrayList<RowItem>();
        rows.add(buildRow(R.drawable.twentyseven, 27, database));
        rows.add(buildRow(R.drawable.ten, 10, database));
        rows.add(buildRow(R.drawable.twentyeight, 28, database));
        rows.add(buildRow(R.drawable.seventeen, 17, database));
        items.put(getContext().getString(R.string.title_illini_union), rows);

        rows = new ArrayList<RowItem>();
        rows.add(buildRow(R.drawable.eighteen, 18, database));
        items.put(getContext().getString(R.string.title_illinois_street), rows);

        rows = new ArrayList<RowItem>();
        rows.add(buildRow(R.drawable.five, 5, database));
        rows.add(buildRow(R.drawable.dish, 24, database));
        rows.add(buildRow(R.drawable.twelve, 12, database));
        rows.add(buildRow(R.drawable.twentythree, 23, database));
        items.put(getContext().getString(R.string.title_lincoln_allen), rows);

        rows = new ArrayList<RowItem>();
        rows.add(buildRow(R.drawable.two, 2, database));
        rows.add(buildRow(R.drawable.fourteen, 14, database));
        items.put(getContext().getString(R.string.title_pennsylvania_avenue), rows);

        // Closed only after every buildRow call, because all of them share this connection.
        database.close();
        db.close();

        return items;
    }

    @Override public void deliverResult(HashMap<String, List<RowItem>> listData) {
        if (isReset()) {
            // An async query came in while the loader is reset.  We
            // don't need the result.
            if (listData != null) {
                onReleaseResources(listData);
            }
        }
        // The result is cached even when the loader is reset, so a later start redelivers it.
        mItems = listData;

        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(listData);
        }

        // At this point we can release the resources associated with
        // 'listData' if needed; now that the new result is delivered we
        // know that it is no longer in use.
        if (listData != null) {
            onReleaseResources(listData);
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override protected void onStartLoading() {
        if (mItems != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(mItems);
        }

        // takeContentChanged clears the changed flag, so one content change triggers exactly one
        // reload.
        if (takeContentChanged() || mItems == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override public void onCanceled(HashMap<String, List<RowItem>> listData) {
        super.onCanceled(listData);

        // At this point we can release the resources associated with 'listData'
        // if needed.
        onReleaseResources(listData);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with 'mItems'
        // if needed.
        if (mItems != null) {
            onReleaseResources(mItems);
            mItems = null;
        }

    }

    /**
     * Helper function to take care of releasing resources associated
     * with an actively loaded data set.
     */
    protected void onReleaseResources(HashMap<String, List<RowItem>> listData) {
        // For a simple List<> there is nothing to do.  For something
        // like a Cursor, we would close it here.
    }


    /**
     * Builds one location row from the first schedule, by start time, that has not yet ended. It
     * shows "open until" if now falls inside that schedule, "opens next at" if it is on today's
     * date, and otherwise "closed until" with its date. With no such schedule the description
     * stays empty. With no DiningOption row the title stays empty.
     */
    private RowItem buildRow(int drawableId, int id, SQLiteDatabase database) {
        long midnight = Utils.getMidnightAM();
        long currentTime = Utils.getCurrentTime();
        String text = "";
        String optionName = "";

        Cursor cursor = database
                .query("DiningOption", null, "DiningOptionID = ?", new String[] { String.valueOf(id) }, null, null, null);

        if (cursor.moveToNext()) {
            optionName = cursor.getString(cursor.getColumnIndex("DiningOptionName"));
        }
        cursor.close();

        cursor = database.query("DiningSchedule", null, "DiningOptionID = ? AND EndTime >= ?",
                new String[] { String.valueOf(id), String.valueOf(currentTime) }, null, null, "StartTime ASC");

        while (cursor.moveToNext()) {
            // Times are read as doubles and truncated to long so they compare directly with
            // currentTime and midnight.
            long eventDate = (long) (cursor.getDouble(cursor.getColumnIndex("EventDate")));
            long startTime = (long) (cursor.getDouble(cursor.getColumnIndex("StartTime")));
            long endTime = (long) (cursor.getDouble(cursor.getColumnIndex("EndTime")));

            // The end bound is exclusive: a schedule whose EndTime equals now passes the query but
            // falls to the other branches.
            if (currentTime >= startTime && currentTime < endTime)
                text = getContext().getString(R.string.open_until_text, Utils.formatDate(endTime, "h:mm a (z)"));
            else if (midnight == eventDate)
                text = getContext().getString(R.string.opens_next_at_text, Utils.formatDate(startTime, "h:mm a (z)"));
            else
                text = getContext().getString(R.string.closed_until_text, Utils.formatDate(eventDate, "MMM d"));

            // Only the earliest remaining schedule decides the text.
            break;
        }
        RowItem row = new RowItem();
        row.setImageId(drawableId);
        row.setTitle(optionName);
        row.setDescription(text);
        row.setDiningOptionId(id);
        // getCount counts every row the query matched, whatever the cursor position, so this is
        // the number of schedules not yet ended.
        row.setScheduleCount(cursor.getCount());
        cursor.close();

        return row;
    }
}
