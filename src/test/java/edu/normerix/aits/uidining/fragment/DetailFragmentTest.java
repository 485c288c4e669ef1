/*
 * Follows the path from the Locations list to an option's day view, then to its future schedules
 * and its info screen. tap finds a RowItem by title, clicks it and returns the intent the list's
 * activity started. Each intent then builds the next activity, whose ListFragment in R.id.content
 * is read back through list.
 */
package edu.normerix.aits.uidining.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.TestApp;
import edu.normerix.aits.uidining.activity.DetailActivity;
import edu.normerix.aits.uidining.activity.FutureSchedulesActivity;
import edu.normerix.aits.uidining.activity.LocationDetailActivity;
import edu.normerix.aits.uidining.activity.MainActivity;
import edu.normerix.aits.uidining.activity.MenuActivity;
import edu.normerix.aits.uidining.adapter.RowItem;
import edu.normerix.aits.uidining.utils.Utils;
import stubs.DiningService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailFragmentTest {

    @Before
    public void setUp() throws Exception {
        DiningService.register();
    }

    /** Taps the row with that title and returns the intent it started. */
    private static Intent tap(ListView list, String title) {
        // Only RowItem rows are compared, since headers are other item types; if no title matches,
        // nothing is clicked and the result is the next unread started intent, or null.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof RowItem && title.equals(((RowItem) item).getTitle())) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    private static ListView list(FragmentActivity activity) {
        // The detail screens host their list fragment in R.id.content.
        return ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content)).getListView();
    }

    @Test
    public void dayListsTodaysMealsAndOpensFutureSchedulesAndInfo() throws Exception {
        MainActivity main = TestApp.launchMain();
        // Tag "0" is the Locations fragment.
        ListView locations = ((ListFragment) main.getSupportFragmentManager().findFragmentByTag("0")).getListView();
        // An option without schedules opens its info straight away
        assertEquals(LocationDetailActivity.class.getName(), tap(locations, "Busey Beanery").getComponent().getClassName());
        // An option with schedules opens DetailActivity instead of the info screen.
        Intent day = tap(locations, "Caffeinator");
        assertEquals(DetailActivity.class.getName(), day.getComponent().getClassName());

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, day).setup().get();
        ListView meals = list(detail);
        assertEquals("Caffeinator", detail.getSupportActionBar().getTitle());
        // The header names today, formatted from Utils.getMidnightAM.
        assertEquals("Today (" + Utils.formatDate(Utils.getMidnightAM(), "EEEE, MMMM d") + ")",
                ((TextView) detail.findViewById(R.id.list_title)).getText().toString());
        // Position 1 holds the single meal; the count of six includes the Future Schedules and
        // Location Details rows tapped below.
        assertEquals("All Day", meals.getItemAtPosition(1).toString());
        assertEquals(6, meals.getCount());
        assertEquals(MenuActivity.class.getName(), tap(meals, "All Day").getComponent().getClassName());

        // Future Schedules is a row of the same list, found by title like the meals.
        Intent future = tap(meals, "Future Schedules");
        FutureSchedulesActivity futureActivity = Robolectric.buildActivity(FutureSchedulesActivity.class, future).setup().get();
        ListView days = list(futureActivity);
        // Three days, each a date header and its meal
        assertEquals(6, days.getCount());
        // Position 2 is the second day's header, dated by Utils.getMidnightPM.
        assertEquals(Utils.formatDate(Utils.getMidnightPM(), "EEEE, MMMM d"), days.getItemAtPosition(2));

        Intent info = tap(meals, "Location Details");
        // The info intent carries the location name in DiningLocation.
        assertEquals("Caffeinator", info.getStringExtra("DiningLocation"));
        LocationDetailActivity infoActivity = Robolectric.buildActivity(LocationDetailActivity.class, info).setup().get();
        assertTrue(((TextView) infoActivity.findViewById(R.id.location_detail_text)).getText().toString()
                .startsWith("Caffeinator, Ikenberry Commons. Coffee"));
    }
}
