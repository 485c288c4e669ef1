/*
 * Fills a schedule widget's list with the meal periods of one dining option. On each refresh the
 * factory reads the option id and the date saved in the SharedPreferences file named after the
 * widget id. It loads that date's DiningSchedule rows, or the rows of the next later date that has
 * any, and keeps them for getCount and getViewAt. Each row view carries a fill-in intent with the
 * schedule's ids, its period and its date.
 */
package edu.normerix.aits.uidining.service;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.adapter.RowItem;
import edu.normerix.aits.uidining.database.DiningDB;
import edu.normerix.aits.uidining.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the dining option saved in Shared Preferences for an AppWidget and populates
 * the AppWidget with its schedule from the database; each row carries a fill-in intent
 * for the selected schedule
 *
 */
@SuppressLint("NewApi")
public class AppWidgetSchedulesService extends RemoteViewsService {
	
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new StackRemoteViewsFactory(getApplicationContext(), intent);
	}

	/**
	 * One factory serves one widget; the widget id read in the constructor selects both the
	 * preferences file and the widget that gets partial updates.
	 */
	private class StackRemoteViewsFactory implements RemoteViewsFactory {
		
		private int mDiningOptionId;
		private int mAppWidgetId;
		private Context mContext;
		private List<RowItem> mWidgetItems = new ArrayList<RowItem>();
		
		public StackRemoteViewsFactory(Context applicationContext, Intent data) {
			mContext = applicationContext;
			mAppWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		@Override
		public void onCreate() {
			
		}

		@Override
		public void onDataSetChanged() {
			// Preferences are read on every refresh, so an option or date newly saved for this
			// widget shows at the next data change.
			SharedPreferences prefs = mContext.getSharedPreferences(String.valueOf(mAppWidgetId), Context.MODE_PRIVATE);
			// With no saved option the id is -1, and the queries then look up that id.
			mDiningOptionId = prefs.getInt("DiningOptionID", -1);
			// Without a saved date, the value of Utils.getMidnightAM() is used.
			long date = prefs.getLong("event_date", Utils.getMidnightAM());
			
			mWidgetItems = getList(mDiningOptionId, date);
		}

		@Override
		public void onDestroy() {
			mWidgetItems.clear();
		}

		@Override
		public int getCount() {
			return mWidgetItems.size();
		}

		@Override
		public RemoteViews getViewAt(int position) {
			RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.row);
			rv.setTextViewText(android.R.id.text1, mWidgetItems.get(position).getTitle());
			rv.setTextViewText(android.R.id.text2, mWidgetItems.get(position).getDescription());
			
			// The platform merges these extras into the pending intent template registered for the
			// list, so a tap passes the row's ScheduleID, period title, EventDate and
			// DiningOptionID.
			Intent fillInIntent = new Intent();
			fillInIntent.putExtra("ScheduleID", mWidgetItems.get(position).getScheduleId());
			fillInIntent.putExtra("TimePeriod", mWidgetItems.get(position).getTitle()); 
			fillInIntent.putExtra("EventDate", mWidgetItems.get(position).getEventDate());
			fillInIntent.putExtra("DiningOptionID", mWidgetItems.get(position).getDiningOptionId());
			
			rv.setOnClickFillInIntent(R.id.row, fillInIntent);
			
			return rv;
		}

		@Override
		public RemoteViews getLoadingView() {
			return null;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, and the same position can hold a different period after the
			// date or the option changes.
			return false;
		}
		
		/**
		 * Returns a List<RowItem> constructed from data read from a collection
		 * inside the database
		 * 
		 * @param id
		 *            ID of the dining option being accessed inside the database
		 * @param date
		 *            Date of events being fetched from DiningSchedule table
		 * @return List<RowItem>
		 */
		private List<RowItem> getList(int id, long date) {
			
			List<RowItem> list = new ArrayList<RowItem>();

			// buildTitle opens and closes its own database connection before this one is opened.
			buildTitle(id);

			// Initialize and open SQLite database
			DiningDB helper = new DiningDB(mContext);
			SQLiteDatabase database = helper.getReadableDatabase();
			boolean reachedDate = false;

			// Rows are sorted by StartTime, so the list runs from the day's earliest period to its
			// latest.
			Cursor cursor = database.query("DiningSchedule", null, "DiningOptionID = ? AND EventDate = ?",
					new String[] { String.valueOf(id), String.valueOf(date) }, null, null, "StartTime ASC");

			// Example: the saved date is a Monday with no rows and the next rows are on Wednesday.
			// The query sorted by EventDate yields Wednesday first, and the third query loads all
			// of Wednesday's periods, each row keeping Wednesday as its EventDate.
			if (cursor.getCount() == 0) {

				cursor.close();

				// No events on the requested date; fall back to the next date that has events
				cursor = database.query("DiningSchedule", null, "DiningOptionID = ? AND EventDate >= ?",
						new String[] { String.valueOf(id), String.valueOf(date) }, null, null, "EventDate ASC");

				// Stays -1 when no date on or after the requested one has rows, and the next query
				// then searches for EventDate -1.
				long eventDate = -1;

				if (cursor.moveToNext())
					eventDate = (long) (cursor.getDouble(cursor.getColumnIndex("EventDate")));

				cursor.close();

				cursor = database.query("DiningSchedule", null, "DiningOptionID = ? AND EventDate = ?",
						new String[] { String.valueOf(id), String.valueOf(eventDate) }, null, null, "StartTime ASC");

				while (cursor.moveToNext()) {
					long rowEventDate = (long) (cursor.getDouble(cursor.getColumnIndex("EventDate")));
					
					if(!reachedDate && rowEventDate >= date)
						reachedDate = true;
	
					RowItem row = new RowItem();
					row.setTitle(cursor.getString(cursor.getColumnIndex("TimePeriod")));
					// The description is the start as "h:mm a", then " - ", then the end as "h:mm
					// a (z)", so the time zone is shown once, after the end time.
					row.setDescription(Utils.formatDate((long) (cursor.getDouble(cursor.getColumnIndex("StartTime"))), "h:mm a")
							+ " - "
							+ Utils.formatDate((long) (cursor.getDouble(cursor.getColumnIndex("EndTime"))), "h:mm a (z)"));
					row.setDiningOptionId(cursor.getInt(cursor.getColumnIndex("DiningOptionID")));
					row.setScheduleId(cursor.getInt(cursor.getColumnIndex("ScheduleID")));
					row.setEventDate(rowEventDate);
					list.add(row);
				}

				cursor.close();
			} else {

				while (cursor.moveToNext()) {
					
					long rowEventDate = (long) (cursor.getDouble(cursor.getColumnIndex("EventDate")));
					
					if(!reachedDate && rowEventDate >= date)
						reachedDate = true;
					
					RowItem row = new RowItem();
					row.setTitle(cursor.getString(cursor.getColumnIndex("TimePeriod")));
					row.setDescription(Utils.formatDate((long) (cursor.getDouble(cursor.getColumnIndex("StartTime"))), "h:mm a")
							+ " - "
							+ Utils.formatDate((long) (cursor.getDouble(cursor.getColumnIndex("EndTime"))), "h:mm a (z)"));
					row.setDiningOptionId(cursor.getInt(cursor.getColumnIndex("DiningOptionID")));
					row.setScheduleId(cursor.getInt(cursor.getColumnIndex("ScheduleID")));
					row.setEventDate(rowEventDate);
					list.add(row);
				}

			}
			
			// Refresh the AppWidget layout
			RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_schedules);
			// A partial update is built from the schedules layout with nothing set on it; partial
			// updates keep the views already on the widget.
			AppWidgetManager.getInstance(mContext).partiallyUpdateAppWidget(mAppWidgetId, remoteViews);

			cursor.close();
			database.close();
			helper.close();

			return list;
		}
		
		/**
		 * Builds title for the application based on which dining option user has
		 * selected
		 * 
		 * @param id
		 *            ID of the individual dining option queried from DiningOption
		 */
		private void buildTitle(int id) {
			// Reads the option's name and counts its schedules that end at or after now, using its
			// own database connection.
			String optionName = "";
			long currentTime = Utils.getCurrentTime();

			DiningDB helper = new DiningDB(mContext);
			SQLiteDatabase database = helper.getReadableDatabase();

			Cursor cursor = database.query("DiningOption", null, "DiningOptionID = ?",
					new String[] { String.valueOf(id) }, null, null, null);

			// The loop stops after the first row; an unknown id leaves the name empty.
			while (cursor.moveToNext()) {
				optionName = cursor.getString(cursor.getColumnIndex("DiningOptionName"));
				break;
			}
			cursor.close();

			// EndTime >= now keeps periods still running or yet to come, and this cursor's
			// getCount gives the schedule count.
			cursor = database.query("DiningSchedule", null, "DiningOptionID = ? AND EndTime >= ?",
					new String[] { String.valueOf(id), String.valueOf(currentTime) }, null, null, "StartTime ASC");

			RowItem item = new RowItem();
			item.setTitle(optionName);
			item.setDiningOptionId(id);
			item.setScheduleCount(cursor.getCount());
			
			cursor.close();
			database.close();
			helper.close();
		}
		
	}

}
