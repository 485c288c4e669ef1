/*
 * Runs the balances and schedules home-screen widgets end to end under Robolectric. Each test
 * creates a widget through ShadowAppWidgetManager, then drives a configure activity, MainActivity,
 * RetrieveBalancesTask or an alarm, and reads what the widget shows. setUp starts StubServer and
 * registers DiningService and SignInService so sign-in and balance requests get replies.
 * bindList() turns the widget's remote adapter intent into a laid-out ListView, and rows() reads
 * it back as label=value text. waitFor() and idle() alternate real sleeps with main-looper time,
 * so background tasks can finish and post results.
 */
package edu.normerix.aits.uidining.widget;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Instrumentation;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.activity.AppWidgetBalancesConfigure;
import edu.normerix.aits.uidining.activity.AppWidgetSchedulesConfigure;
import edu.normerix.aits.uidining.activity.MainActivity;
import edu.normerix.aits.uidining.activity.MenuActivity;
import edu.normerix.aits.uidining.adapter.RowItem;
import edu.normerix.aits.uidining.service.AppWidgetBalancesService;
import edu.normerix.aits.uidining.service.AppWidgetSchedulesService;
import edu.normerix.aits.uidining.utils.RetrieveBalancesTask;
import edu.normerix.aits.uidining.utils.Utils;
import stubs.DiningService;
import stubs.SignInService;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widgets under Robolectric's AppWidgetManager, against the stand-ins. The test
 * plays the widget host's part for the lists: it asks the service named by the widget's remote
 * adapter intent for its factory, as the host binds it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWidgetsTest {

    private Application mApp;
    private AppWidgetManager mManager;
    /**
     * Creates widgets and returns the view each widget's updates are applied to.
     */
    private ShadowAppWidgetManager mShadowManager;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        DiningService.register();
        SignInService.register();
        mApp = RuntimeEnvironment.getApplication();
        mManager = AppWidgetManager.getInstance(mApp);
        mShadowManager = shadowOf(mManager);
    }

    @Test
    public void balancesWidgetShowsTheFourBalancesAfterSigningIn() throws Exception {
        // The returned ID goes to the configure activity as EXTRA_APPWIDGET_ID and must come back
        // in its result.
        int id = mShadowManager.createWidget(AppWidgetBalancesProvider.class, R.layout.appwidget_balances);
        AppWidgetBalancesConfigure configure = Robolectric.buildActivity(AppWidgetBalancesConfigure.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        signInToConfigure(configure);
        // The balances reply comes after the state was saved: the user left the screen
        new Instrumentation().callActivityOnSaveInstanceState(configure, new Bundle());
        // Finishing marks the end of the configure flow; waitFor fails the test after 30 seconds.
        waitFor(() -> configure.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(id, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // Four text1=text2 rows from the balances service; the cafe credits label comes from
        // resources, and amounts carry a dollar sign and two decimals.
        assertEquals("[Meal Plan=Classic 12 + 200 Cafe Credits, Meals Remaining=120, "
                        + mApp.getString(R.string.cafe_credits) + "=$200.00, Extra Credits=$15.50]",
                rows(bindList(id, R.id.balances_list, AppWidgetBalancesService.class)));
    }

    @Test
    public void balancesConfigureClosedWhileLoadingTakesNoLateReply() throws Exception {
        int id = mShadowManager.createWidget(AppWidgetBalancesProvider.class, R.layout.appwidget_balances);
        ActivityController<AppWidgetBalancesConfigure> configure = Robolectric.buildActivity(
                AppWidgetBalancesConfigure.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup();
        RetrieveBalancesTask task = signInToConfigure(configure.get());
        // Tears the activity down while its task is still running; the test passes if the task
        // still finishes within 30 seconds and its late reply raises nothing.
        configure.pause().stop().destroy();
        waitFor(() -> task.getStatus() == RetrieveBalancesTask.Status.FINISHED);
    }

    /** Signs in on the configure screen and runs the main looper until its balances request is out. */
    private static RetrieveBalancesTask signInToConfigure(AppWidgetBalancesConfigure configure) throws Exception {
        ((TextView) configure.findViewById(R.id.auth_username)).setText("jdoe");
        ((TextView) configure.findViewById(R.id.auth_password)).setText("dining123");
        configure.findViewById(R.id.auth_login_button).performClick();
        // The configure screen's fragment sits in android.R.id.content; its task field is read by
        // reflection.
        Object fragment = configure.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Up to 1500 rounds of 20 ms, about 30 seconds, running one main-looper task per round
        // until mBalancesTask is set.
        for (int i = 0; i < 1500 && ReflectionHelpers.getField(fragment, "mBalancesTask") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Null if the field was never set within the polling limit.
        return ReflectionHelpers.getField(fragment, "mBalancesTask");
    }

    @Test
    public void balancesWidgetFollowsAnExpiredSession() throws Exception {
        // Four stored balances give the widget four rows before any request is made.
        Utils.parseAndStoreBalances(mApp, "{\"Balances\": {\"ExtraCredits\": 1, \"CafeCredits\": 2,"
                + " \"MealsRemaining\": 3, \"MealPlan\": \"Old Plan\"}}");
        // A token the dining service does not recognise.
        mApp.getSharedPreferences("preferences", 0).edit().putString("dining_token", "ended-session").commit();
        int id = mShadowManager.createWidget(AppWidgetBalancesProvider.class, R.layout.appwidget_balances);
        assertEquals(4, bindList(id, R.id.balances_list, AppWidgetBalancesService.class).getAdapter().getCount());

        // The stand-in knows no such session: the task ends with LOGOUT and the widget follows
        RetrieveBalancesTask task = new RetrieveBalancesTask(mApp);
        task.execute();
        waitFor(() -> task.getStatus() == RetrieveBalancesTask.Status.FINISHED);

        View widget = mShadowManager.getViewFor(id);
        // Signed out, the widget shows balances_signed_out in last_refresh_text and hides the
        // list.
        assertEquals(mApp.getString(R.string.balances_signed_out),
                ((TextView) widget.findViewById(R.id.last_refresh_text)).getText().toString());
        assertEquals(View.GONE, widget.findViewById(R.id.balances_list).getVisibility());
    }

    @Test
    public void balancesWidgetFollowsASignOut() throws Exception {
        // Seeds a dining token before the widget and MainActivity are created.
        mApp.getSharedPreferences("preferences", 0).edit().putString("dining_token", "live").commit();
        int id = mShadowManager.createWidget(AppWidgetBalancesProvider.class, R.layout.appwidget_balances);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // last_refresh is written once the daily load is done, so the clicks below do not overlap
        // that load.
        waitFor(() -> main.getSharedPreferences("preferences", 0).getLong("last_refresh", -1) != -1);
        // Selects the drawer's item at position 2, then the logout menu item, idling the looper
        // after each so its posted work runs.
        shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(2);
        idle();
        shadowOf(main).clickMenuItem(R.id.menu_logout);
        idle();

        View widget = mShadowManager.getViewFor(id);
        assertEquals(mApp.getString(R.string.balances_signed_out),
                ((TextView) widget.findViewById(R.id.last_refresh_text)).getText().toString());
        assertEquals(View.GONE, widget.findViewById(R.id.balances_list).getVisibility());
    }

    @Test
    public void schedulesWidgetShowsTheChosenOptionsMealsAndOpensTheMenu() throws Exception {
        // Schedules are stored first so the configure list has locations to show.
        loadSchedules();
        int id = mShadowManager.createWidget(AppWidgetSchedulesProvider.class, R.layout.appwidget_schedules);
        AppWidgetSchedulesConfigure configure = Robolectric.buildActivity(AppWidgetSchedulesConfigure.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        // The location list's adapter is filled asynchronously, hence the wait for a non-empty
        // adapter.
        ListFragment locations = (ListFragment) configure.getSupportFragmentManager().findFragmentById(R.id.content);
        waitFor(() -> locations.getListAdapter() != null && locations.getListAdapter().getCount() > 0);
        ListView list = locations.getListView();
        ListAdapter adapter = list.getAdapter();
        // Clicks the row whose RowItem has DiningOptionID 9; rows that are not RowItem are
        // skipped.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof RowItem && ((RowItem) item).getDiningOptionId() == 9) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                break;
            }
        }

        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        // Choosing the location returns RESULT_OK and sets the widget title to that option's name.
        assertEquals("Caffeinator",
                ((TextView) mShadowManager.getViewFor(id).findViewById(R.id.schedules_title)).getText().toString());
        ListView widgetList = bindList(id, R.id.schedules_list, AppWidgetSchedulesService.class);
        // Only the start is checked, since the text after = comes from the loaded data.
        assertTrue(rows(widgetList).startsWith("[All Day="));

        // The row's fill-in intent starts MenuActivity with the period, option 9 and
        // Utils.getMidnightAM() as EventDate.
        widgetList.performItemClick(widgetList.getChildAt(0), 0, 0);
        Intent menu = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("All Day", menu.getStringExtra("TimePeriod"));
        assertEquals(9, menu.getIntExtra("DiningOptionID", -1));
        assertEquals(Utils.getMidnightAM(), menu.getLongExtra("EventDate", -1));
    }

    @Test
    public void updateBroadcastRearmsTheAlarmAndRefreshesTheSchedulesWidget() throws Exception {
        int id = mShadowManager.createWidget(AppWidgetSchedulesProvider.class, R.layout.appwidget_schedules);
        // Points the widget at option 9 directly, without the configure screen.
        AppWidgetSchedulesProvider.getInstance().defaultAppWidget(mApp, id, 9, "Caffeinator");
        TextView title = mShadowManager.getViewFor(id).findViewById(R.id.schedules_title);
        // A stale title shows whether a later update redraws it; this relies on updates landing on
        // this same view.
        title.setText("stale");

        // The app's start schedules the alarm; its daily load sends the update broadcast
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.getSharedPreferences("preferences", 0).getLong("last_refresh", -1) != -1);
        assertEquals("Caffeinator", title.getText().toString());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        // Start-up leaves exactly one alarm scheduled.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm midnight = alarms.peekNextScheduledAlarm();
        // The alarm's PendingIntent carries the app's widget update action.
        assertEquals("edu.normerix.aits.uidining.APPWIDGET_UPDATE",
                shadowOf(midnight.operation).getSavedIntent().getAction());

        // At midnight: the receiver arms the next one and the widget shows the new day
        title.setText("stale");
        // After firing, exactly one alarm is scheduled again and the title and list are redrawn.
        alarms.fireAlarm(midnight);
        idle();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("Caffeinator", title.getText().toString());
        assertTrue(rows(bindList(id, R.id.schedules_list, AppWidgetSchedulesService.class)).startsWith("[All Day="));
    }

    /** The day's schedules, as the daily load stores them. */
    private void loadSchedules() throws Exception {
        // Fetches the settings table reply over HTTP and merges it; the parser task is never
        // cancelled, so the merge is kept.
        String json = edu.normerix.aits.uidining.utils.HTTPUtils.performRESTRequest(new URL(
                "https://dining.example/MobileDining2/WebService/SettingTable.aspx?ts=5-10-2012%2014:30:00&t=json&k=YOUR_API_KEY"));
        Utils.loadOptionAndScheduleData(mApp, json,
                new edu.normerix.aits.uidining.utils.JSONParserTask(mApp, json, null));
    }

    /**
     * Does what the host does for a widget's collection: binds the service named by the remote
     * adapter intent the widget was last given, and lays the factory's items out in its list.
     */
    private ListView bindList(int id, int listId, Class<? extends RemoteViewsService> service) {
        // Reads the shadow's private per-widget records by reflection to get the RemoteViews last
        // given to this widget.
        Map<Integer, Object> widgets = ReflectionHelpers.getField(mShadowManager, "widgetInfos");
        RemoteViews views = ReflectionHelpers.getField(widgets.get(id), "lastRemoteViews");
        Intent intent = null;
        // Scans the recorded actions for the adapter-intent one; with no break, the last such
        // action wins.
        for (Object action : (List<?>) ReflectionHelpers.getField(views, "mActions")) {
            if (action.getClass().getSimpleName().equals("SetRemoteViewsAdapterIntent")) {
                intent = ReflectionHelpers.getField(action, "mIntent");
            }
        }
        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.buildService(service, intent).create().get().onGetViewFactory(intent);
        // onCreate before onDataSetChanged, in the host's order, so the factory holds its data
        // before getCount is asked.
        factory.onCreate();
        factory.onDataSetChanged();
        ListView list = mShadowManager.getViewFor(id).findViewById(listId);
        // Forwards count, IDs and views to the factory; getItem returns null.
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return factory.getCount(); }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return factory.getItemId(position); }
            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews item = factory.getViewAt(position);
                // The host marks collection items, so their fill-in intents are kept
                ReflectionHelpers.callInstanceMethod(item, "addFlags", ReflectionHelpers.ClassParameter.from(int.class,
                        ReflectionHelpers.getStaticField(RemoteViews.class, "FLAG_WIDGET_IS_COLLECTION_CHILD")));
                // Inflates the item's RemoteViews under the list so its text and click handling
                // become real views.
                return item.apply(mApp, parent);
            }
        });
        // A fixed 480 by 800 measure and layout makes the ListView create child views; only rows
        // that fit in 800 pixels exist for rows() to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String rows(ListView list) {
        // Builds "[text1=text2, ...]" from the laid-out children in order.
        StringBuilder rows = new StringBuilder("[");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(i == 0 ? "" : ", ")
                    .append(((TextView) row.findViewById(android.R.id.text1)).getText()).append('=')
                    .append(((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        return rows.append(']').toString();
    }

    private static void idle() throws InterruptedException {
        // Ten rounds of 50 ms looper time and 20 ms real sleep, letting background threads post
        // results and the looper run them.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Lets background work and the main looper run until the condition holds (at most 30 s). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is in real time, because background tasks run on real threads.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // One more idle runs work posted as the condition became true.
        idle();
    }
}
