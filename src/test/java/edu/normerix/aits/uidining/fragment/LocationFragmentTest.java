/*
 * Checks the status line shown on each location row of LocationFragment. The test inserts a
 * DiningSchedule row for option 4 starting later today, calls refreshList and waits until that
 * location's description is filled. It then compares the descriptions with Utils.formatDate
 * applied to the relevant times.
 */
package edu.normerix.aits.uidining.fragment;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import edu.normerix.aits.uidining.TestApp;
import edu.normerix.aits.uidining.activity.MainActivity;
import edu.normerix.aits.uidining.database.DiningDB;
import edu.normerix.aits.uidining.utils.Utils;
import stubs.DiningService;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LocationFragmentTest {

    @Before
    public void setUp() throws Exception {
        DiningService.register();
    }

    @Test
    public void rowsTellOpenUntilOpensNextAtOrClosedUntil() throws Exception {
        MainActivity activity = TestApp.launchMain();
        LocationFragment fragment = (LocationFragment) activity.getSupportFragmentManager().findFragmentByTag("0");
        // A meal later today for an option the service gives none
        long now = Utils.getCurrentTime();
        SQLiteDatabase db = new DiningDB(activity).getWritableDatabase();
        ContentValues meal = new ContentValues();
        meal.put("ScheduleID", 401);
        meal.put("DiningOptionID", 4);
        // The EventDate of today's midnight, from getMidnightAM, makes the meal count as today's.
        meal.put("EventDate", Utils.getMidnightAM());
        meal.put("TimePeriod", "Dinner");
        meal.put("StartTime", now + 600);
        meal.put("EndTime", now + 1200);
        db.insert("DiningSchedule", null, meal);
        db.close();
        // The list is not rebuilt synchronously, hence the wait on the description.
        fragment.refreshList();
        TestApp.waitFor(() -> !TestApp.row(fragment.getListAdapter(), "Busey-Evans Dining Hall").getDescription().isEmpty());

        ListAdapter rows = fragment.getListAdapter();
        // Plain strings are area headers and the other items are RowItems, so positions 0 and 2
        // are headers with a location between them.
        assertEquals("ARC", rows.getItem(0));
        assertEquals("Ignite", rows.getItem(1).toString());
        assertEquals("Busey-Evans", rows.getItem(2));
        // Served all day: open until midnight
        assertEquals("Open until " + Utils.formatDate(Utils.getMidnightPM(), "h:mm a (z)"),
                TestApp.row(rows, "Caffeinator").getDescription());
        // A meal later today gives "Opens next at" with its start time.
        assertEquals("Opens next at " + Utils.formatDate(now + 600, "h:mm a (z)"),
                TestApp.row(rows, "Busey-Evans Dining Hall").getDescription());
        // Served from tomorrow on
        assertEquals("Closed until " + Utils.formatDate(Utils.getMidnightPM(), "MMM d"),
                TestApp.row(rows, "Field of Greens").getDescription());
        // An option with no schedule at all gets an empty description.
        assertEquals("", TestApp.row(rows, "Busey Beanery").getDescription());
    }
}
