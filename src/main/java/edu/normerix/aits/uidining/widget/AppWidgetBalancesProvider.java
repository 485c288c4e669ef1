package edu.normerix.aits.uidining.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.service.AppWidgetBalancesService;

/**
 * Balances AppWidget: lists the stored balances through {@link AppWidgetBalancesService} and
 * follows the results of every balance request (retrieved, error, logout).
 */
public class AppWidgetBalancesProvider extends AppWidgetProvider {

	public static final String BALANCES_RETRIEVED = "edu.normerix.aits.uidining.BALANCES_RETRIEVED";
	public static final String BALANCES_ERROR = "edu.normerix.aits.uidining.BALANCES_ERROR";
	public static final String LOGOUT = "edu.normerix.aits.uidining.LOGOUT";

	private static AppWidgetBalancesProvider sInstance;

	public static synchronized AppWidgetBalancesProvider getInstance() {
		if (sInstance == null) {
			sInstance = new AppWidgetBalancesProvider();
		}
		return sInstance;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			defaultAppWidget(context, appWidgetId);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int[] ids = manager.getAppWidgetIds(new ComponentName(context, AppWidgetBalancesProvider.class));
		if (BALANCES_RETRIEVED.equals(action)) {
			// Rebuild each widget; its list then rereads the Balance table and the timestamp
			onUpdate(context, manager, ids);
			manager.notifyAppWidgetViewDataChanged(ids, R.id.balances_list);
		} else if (BALANCES_ERROR.equals(action)) {
			// Keep the last balances; only the last-updated line tells of the error
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_balances);
			views.setTextViewText(R.id.last_refresh_text, context.getString(R.string.balances_error));
			manager.partiallyUpdateAppWidget(ids, views);
		} else if (LOGOUT.equals(action)) {
			// Signed out: no balances are shown until the next successful retrieval
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_balances);
			views.setViewVisibility(R.id.balances_list, View.GONE);
			views.setTextViewText(R.id.last_refresh_text, context.getString(R.string.balances_signed_out));
			manager.updateAppWidget(ids, views);
		} else {
			super.onReceive(context, intent);
		}
	}

	/**
	 * Sets up the widget with the balances list.
	 */
	public void defaultAppWidget(Context context, int appWidgetId) {
		AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, buildViews(context, appWidgetId));
	}

	/**
	 * Tells the balances widgets the outcome of a balance request.
	 *
	 * @param action BALANCES_RETRIEVED, BALANCES_ERROR or LOGOUT
	 */
	public void notifyChange(Context context, String action) {
		context.sendBroadcast(new Intent(action));
	}

	private RemoteViews buildViews(Context context, int appWidgetId) {
		// The data Uri makes the intent unique to the widget, so each widget gets its own factory
		Intent intent = new Intent(context, AppWidgetBalancesService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_balances);
		views.setRemoteAdapter(R.id.balances_list, intent);
		views.setViewVisibility(R.id.balances_list, View.VISIBLE);
		return views;
	}
}
