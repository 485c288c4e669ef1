/*
 * Supplies the rows of the balances widget list from the database. onGetViewFactory gives each
 * widget its own factory. On every data refresh that factory reads the first Balance row into four
 * title/value items and also pushes a "last updated" text to the widget through a partial update.
 * The host then reads the count and the views from that cached list.
 */
package edu.normerix.aits.uidining.service;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.adapter.RowItem;
import edu.normerix.aits.uidining.database.DiningDB;
import edu.normerix.aits.uidining.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Populates the balances AppWidget with the data stored in the database
 * and updates its last refresh timestamp
 *
 */
@SuppressLint("NewApi")
public class AppWidgetBalancesService extends RemoteViewsService {
	
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new StackRemoteViewsFactory(getApplicationContext(), intent);
	}

	/**
	 * Holds the list for one widget; getCount and getViewAt read mWidgetItems, and only
	 * onDataSetChanged replaces it.
	 */
	private class StackRemoteViewsFactory implements RemoteViewsFactory {

		private int mAppWidgetId;
		private Context mContext;
		private List<RowItem> mWidgetItems = new ArrayList<RowItem>();
		
		public StackRemoteViewsFactory(Context applicationContext, Intent data) {
			mContext = applicationContext;
			// Falls back to INVALID_APPWIDGET_ID when the extra is missing.
			mAppWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		@Override
		public void onCreate() {
			
		}

		@Override
		public void onDataSetChanged() {
			// The widget host calls this before it asks for the count and the views, and blocking
			// database work is allowed here, so the whole list is rebuilt on each refresh.
			mWidgetItems = getBalances();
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
			RemoteViews rv = new RemoteViews(mContext.getPackageName(),
					R.layout.list_item_balance);
			rv.setTextViewText(android.R.id.text1, mWidgetItems.get(position)
					.getTitle());
			rv.setTextViewText(android.R.id.text2, mWidgetItems.get(position)
					.getDescription());
			
			return rv;
		}

		@Override
		public RemoteViews getLoadingView() {
			// Null lets the host use its default loading view.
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
			// Positions serve as ids, and a filled list holds its four entries in the same order
			// each time.
			return true;
		}
		
		/**
		 * Returns a List<RowItem> constructed from data read from the 'Balance'
		 * table inside the database
		 * 
		 * @return List<RowItem>
		 */
		private List<RowItem> getBalances() {
			
			// Initialize and open SQLite database
			DiningDB helper = new DiningDB(mContext);
			SQLiteDatabase database = helper.getWritableDatabase();
			List<RowItem> list = new ArrayList<RowItem>();

			Cursor cursor = database.query("Balance", null, null, null, null, null, null);

			// Only the first Balance row is read because of the break below; an empty table leaves
			// the list empty and the timestamp unchanged.
			while (cursor.moveToNext()) {
				
				DecimalFormat df_int = new DecimalFormat("#");
				// "$###,##0.00" renders 1234.5 as "$1,234.50", and "#" prints a whole number
				// without grouping.
				DecimalFormat df_float = new DecimalFormat("$###,##0.00");

				RowItem item = new RowItem();
				item.setTitle(getString(R.string.meal_plan));
				item.setDescription(cursor.getString(cursor.getColumnIndex("MealPlan")));
				list.add(item);

				item = new RowItem();
				item.setTitle(getString(R.string.meals_remaining));
				item.setDescription(df_int.format(cursor.getInt(cursor.getColumnIndex("MealsEaten"))));
				list.add(item);

				item = new RowItem();
				item.setTitle(getString(R.string.cafe_credits));
				item.setDescription(df_float.format(cursor.getDouble(cursor.getColumnIndex("CafeCredits"))));
				list.add(item);

				item = new RowItem();
				item.setTitle(getString(R.string.extra_credits));
				item.setDescription(df_float.format(cursor.getDouble(cursor.getColumnIndex("ExtraCredits"))));
				list.add(item);

				long ts = cursor.getLong(cursor.getColumnIndex("LastUpdate"));
				// The text is the "MMM d" date, then " at ", then the "h:mm a" time of LastUpdate,
				// and it is passed into the last_updated string.
				String time = Utils.formatDate(ts, "MMM d") + " at " + Utils.formatDate(ts, "h:mm a");
				
				// Update timestamp on AppWidget
				RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_balances);
				views.setTextViewText(R.id.last_refresh_text, mContext.getString(R.string.last_updated, time));

				// A partial update changes only the refresh text and leaves the list and the other
				// views as they are.
				AppWidgetManager.getInstance(mContext).partiallyUpdateAppWidget(mAppWidgetId, views);
				break;
			}
			cursor.close();
			database.close();
			helper.close();

			return list;
		}
		
	}

}
