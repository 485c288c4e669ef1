/*
 * Tests the daily load that MainActivity runs in its fragment tagged daily_load. A successful load
 * fills DiningOption and DiningSchedule through DiningDB, writes last_refresh and
 * previous_load_completed, and broadcasts an app widget update. The failure tests stop the server
 * with StubServer.stop, then check the Exit and Retry buttons of the network error dialog,
 * including after state is restored. The last test cancels loading dialogs while another screen's
 * request is also waiting. Waits go through TestApp.waitFor.
 */
package edu.normerix.aits.uidining.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import edu.normerix.aits.uidining.TestApp;
import edu.normerix.aits.uidining.activity.MainActivity;
import edu.normerix.aits.uidining.database.DiningDB;
import stubs.DiningService;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyLoadFragmentTest {

    @Before
    public void setUp() throws Exception {
        DiningService.register();
    }

    @Test
    public void loadFillsTheDatabaseAndTheList() throws Exception {
        MainActivity activity = TestApp.launchMain();

        // A new DiningDB on the same context opens the database the load wrote.
        SQLiteDatabase db = new DiningDB(activity).getReadableDatabase();
        Cursor option = db.rawQuery("SELECT MoreInfo FROM DiningOption WHERE DiningOptionID = 9", null);
        assertTrue(option.moveToFirst() && option.getString(0).startsWith("Caffeinator, Ikenberry Commons."));
        // The all-day cafe is served on each of the stand-in's three days, all new rows
        Cursor schedules = db.rawQuery("SELECT COUNT(*), MIN(Status), MAX(Status) FROM DiningSchedule WHERE DiningOptionID = 9", null);
        // MIN and MAX of Status are both 2, so every one of the three rows has that status.
        schedules.moveToFirst();
        assertEquals(3, schedules.getInt(0));
        assertEquals(2, schedules.getInt(1));
        assertEquals(2, schedules.getInt(2));
        db.close();

        // A last_refresh above zero shows the load finished; -1 is the default used when it is
        // unset.
        assertTrue(TestApp.prefs(activity).getLong("last_refresh", -1) > 0);
        assertTrue(TestApp.prefs(activity).getBoolean("previous_load_completed", false));
        boolean widgetsTold = false;
        // Scans every broadcast sent from the application for the widget update action.
        for (Intent broadcast : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            widgetsTold |= "edu.normerix.aits.uidining.APPWIDGET_UPDATE".equals(broadcast.getAction());
        }
        assertTrue(widgetsTold);
    }

    @Test
    public void networkErrorBeforeAnyLoadOffersExitOrRetry() throws Exception {
        StubServer.stop();
        // With the server stopped, the first load fails.
        ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment load = run.get().getSupportFragmentManager().findFragmentByTag("daily_load");
        TestApp.waitFor(() -> load.getChildFragmentManager().findFragmentByTag("network_error_dialog") != null);
        // Restored after the process ended, the dialog's Exit leaves the restored screen
        Bundle state = new Bundle();
        // Saving the state and building a new activity from the bundle restores the dialog, and
        // Exit must then finish the new activity.
        run.saveInstanceState(state);
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        // The negative button is Exit.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.waitFor(first::isFinishing);
        assertTrue(first.isFinishing());

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment secondLoad = second.getSupportFragmentManager().findFragmentByTag("daily_load");
        TestApp.waitFor(() -> secondLoad.getChildFragmentManager().findFragmentByTag("network_error_dialog") != null);
        // The failed load leaves last_refresh unset.
        assertEquals(-1, TestApp.prefs(second).getLong("last_refresh", -1));
        // The service is back: Retry loads
        DiningService.register();
        // The same dialog is still showing; Retry runs the load again against the service that was
        // registered again.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> TestApp.prefs(second).getLong("last_refresh", -1) != -1);
        assertTrue(TestApp.prefs(second).getBoolean("previous_load_completed", false));
        assertFalse(second.isFinishing());
    }

    @Test
    public void cancellingTheLoadLeavesAlsoUnderAnotherScreensLoadingDialog() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        // Waits for the first daily load to finish before the state is altered.
        TestApp.waitFor(() -> TestApp.prefs(activity).getLong("last_refresh", -1) != -1);
        // Back to the offers from another screen the next day; the requests wait, so the load's
        // and the offers' loading dialogs both stay up
        TestApp.prefs(activity).edit().putLong("last_refresh", 1).commit();
        // An executor that drops every command keeps the AsyncTasks from running, so neither
        // request completes and both loading dialogs stay up.
        ShadowPausedAsyncTask.overrideExecutor(command -> { });
        // newIntent with drawer_position 3 switches to the offers, and the old last_refresh of 1
        // starts a new daily load as well.
        main.newIntent(new Intent(activity, MainActivity.class).putExtra("drawer_position", 3));
        ShadowLooper.idleMainLooper();

        // Cancelling the offers' loading dialog leaves the activity running.
        cancelLoadingDialog(activity.getSupportFragmentManager().findFragmentByTag("3"));
        assertFalse(activity.isFinishing());
        // Cancelling the daily load's dialog finishes the activity, even with the other screen's
        // request still open.
        cancelLoadingDialog(activity.getSupportFragmentManager().findFragmentByTag("daily_load"));
        assertTrue(activity.isFinishing());
    }

    /**
     * Cancels the DialogFragment tagged loading_dialog under host, then idles the main looper so
     * the cancel handling runs.
     */
    private static void cancelLoadingDialog(Fragment host) {
        ((DialogFragment) host.getChildFragmentManager().findFragmentByTag("loading_dialog")).getDialog().cancel();
        ShadowLooper.idleMainLooper();
    }
}
