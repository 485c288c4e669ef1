package edu.normerix.aits.uidining.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.activity.MainActivity;
import edu.normerix.aits.uidining.activity.MenuActivity;
import edu.normerix.aits.uidining.activity.ServiceUnitActivity;
import edu.normerix.aits.uidining.service.AppWidgetSchedulesService;

/**
 * Schedules AppWidget: shows one dining option's meals through {@link AppWidgetSchedulesService};
 * tapping a meal opens its menu. Each widget keeps its option in the preferences file named
 * after its widget id.
 */
public class AppWidgetSchedulesProvider extends AppWidgetProvider {

	public static final String APPWIDGET_UPDATE = "edu.normerix.aits.uidining.APPWIDGET_UPDATE";

	private static AppWidgetSchedulesProvider sInstance;

	public static synchronized AppWidgetSchedulesProvider getInstance() {
		if (sInstance == null) {
			sInstance = new AppWidgetSchedulesProvider();
		}
		return sInstance;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			SharedPreferences prefs = context.getSharedPreferences(String.valueOf(appWidgetId), Context.MODE_PRIVATE);
			// A widget whose configuration never finished has no option yet
			if (prefs.contains("DiningOptionID")) {
				appWidgetManager.updateAppWidget(appWidgetId, buildViews(context, appWidgetId,
						prefs.getInt("DiningOptionID", -1), prefs.getString("DiningOptionName", "")));
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (APPWIDGET_UPDATE.equals(intent.getAction())) {
			// A new day (or a new daily load): the lists reread the schedules
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			int[] ids = manager.getAppWidgetIds(new ComponentName(context, AppWidgetSchedulesProvider.class));
			onUpdate(context, manager, ids);
			manager.notifyAppWidgetViewDataChanged(ids, R.id.schedules_list);
		} else {
			super.onReceive(context, intent);
		}
	}

	/**
	 * Stores the dining option for the widget and sets the widget up.
	 */
	public void defaultAppWidget(Context context, int appWidgetId, int diningOptionId, String title) {
		SharedPreferences.Editor editor = context.getSharedPreferences(String.valueOf(appWidgetId), Context.MODE_PRIVATE).edit();
		editor.putInt("DiningOptionID", diningOptionId);
		editor.putString("DiningOptionName", title);
		editor.commit();
		AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId,
				buildViews(context, appWidgetId, diningOptionId, title));
	}

	private RemoteViews buildViews(Context context, int appWidgetId, int diningOptionId, String title) {
		// The data Uri makes the intent unique to the widget, so each widget gets its own factory
		Intent intent = new Intent(context, AppWidgetSchedulesService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_schedules);
		views.setTextViewText(R.id.schedules_title, title);
		views.setRemoteAdapter(R.id.schedules_list, intent);
		views.setEmptyView(R.id.schedules_list, R.id.schedules_empty);

		// Dining options 1 and 2 have pods; the rows' fill-in intents add the meal's extras
		Intent menuIntent = new Intent(context, (diningOptionId == 1 || diningOptionId == 2)
				? ServiceUnitActivity.class : MenuActivity.class);
		menuIntent.putExtra("calling_activity", MainActivity.class.getName());
		PendingIntent template = PendingIntent.getActivity(context, appWidgetId, menuIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setPendingIntentTemplate(R.id.schedules_list, template);
		return views;
	}
}
