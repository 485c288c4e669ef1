/*
 * Runs the search, offers and location-filter flows through the real screens under Robolectric.
 * setUp builds MainActivity and waits until last_refresh is set and the daily_load fragment has no
 * child fragments left, so the database is filled before any test searches it. The suggestion test
 * reads the searchable configuration from the manifest metadata and its XML, and queries the
 * provider the way the search framework would. The tests then follow intents from
 * SearchableActivity to SearchResultsActivity and MenuActivity. The helpers read list rows back:
 * items as strings, and optionIds and positionOf over RowItem rows only, skipping date headers.
 */
package edu.normerix.aits.uidining.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.adapter.RowItem;
import edu.normerix.aits.uidining.utils.Constants;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xmlpull.v1.XmlPullParser;

import stubs.DiningService;
import stubs.StubServer;

/** Issue 6's jobs through the real screens, against the dining stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    /**
     * Namespace URI used to read android: attributes from the searchable XML.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private Application mApp;
    /**
     * MainActivity built in setUp; its daily load fills the data that every test searches.
     */
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        DiningService.register();
        mApp = RuntimeEnvironment.getApplication();
        // The app's start loads the day's options, schedules and food names
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both conditions are needed: last_refresh shows the load finished, and an empty child
        // fragment manager means no child fragment, such as a loading dialog, is still attached.
        idleUntil(() -> mMain.getSharedPreferences("preferences", 0).getLong("last_refresh", -1) != -1
                && mMain.getSupportFragmentManager().findFragmentByTag("daily_load")
                        .getChildFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void suggestionPickedGoesStraightToWhereItIsServed() throws Exception {
        PackageManager pm = mApp.getPackageManager();
        // The application's default_searchable metadata must name SearchableActivity, given
        // relative to the package.
        assertEquals(".activity.SearchableActivity", pm.getApplicationInfo(mApp.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("android.app.default_searchable"));
        // The searchable metadata is the resource id of the XML that holds the suggestion
        // authority and the selection.
        XmlResourceParser xml = mApp.getResources().getXml(pm.getActivityInfo(new ComponentName(mApp,
                SearchableActivity.class), PackageManager.GET_META_DATA).metaData.getInt("android.app.searchable"));
        // Advances past the document start to the root element, so getAttributeValue reads that
        // element's attributes.
        while (xml.next() != XmlPullParser.START_TAG) { }

        // What the search asks the provider while "burg" is typed, as its searchable says
        Cursor c = mApp.getContentResolver().query(new Uri.Builder().scheme("content")
                        .authority(xml.getAttributeValue(ANDROID, "searchSuggestAuthority"))
                        .appendPath(SearchManager.SUGGEST_URI_PATH_QUERY).build(), null,
                xml.getAttributeValue(ANDROID, "searchSuggestSelection"), new String[]{"burg"}, null);
        // Collects each suggestion's display text in the order of the cursor rows.
        List<String> names = new ArrayList<>();
        while (c.moveToNext()) {
            names.add(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }
        // Exactly two foods contain "burg", in the order the provider returns them.
        assertEquals("[Black Bean Burger, Cheeseburger]", names.toString());

        // Picking one searches by its ItemID; the one match goes straight on
        c.moveToFirst();
        // Builds the intent the framework sends for a picked suggestion: the suggestion's query
        // column goes in QUERY and its intent extra data, the ItemID, goes in EXTRA_DATA_KEY.
        Intent pick = new Intent(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)))
                .putExtra(SearchManager.EXTRA_DATA_KEY,
                        c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA)));
        SearchableActivity search = Robolectric.buildActivity(SearchableActivity.class, pick).setup().get();
        // When a single food matches, SearchableActivity starts the results screen itself and
        // finishes.
        idleUntil(search::isFinishing);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), next.getComponent().getClassName());
        // FormalName carries the chosen food's name to SearchResultsActivity.
        assertEquals("Black Bean Burger", next.getStringExtra("FormalName"));
    }

    @Test
    public void typedQueryListsFoodsOrSaysNone() throws Exception {
        // A typed query lists the matching food names; "Soup" matches exactly two.
        assertEquals("[Chicken Noodle Soup, Tomato Basil Soup]", items(search("Soup")).toString());

        ListView none = search("zzz");
        // With no match the adapter is empty, and the list's empty view is visible and shows the
        // no_results string.
        assertEquals(0, none.getAdapter().getCount());
        assertEquals(View.VISIBLE, none.getEmptyView().getVisibility());
        assertEquals(mApp.getString(R.string.no_results), ((TextView) none.getEmptyView()).getText().toString());
    }

    @Test
    public void chosenFoodListsWhereItIsServedLeavingOutSwitchedOffLocations() throws Exception {
        ListView found = search("Soup");
        // The position is looked up by name so the test does not depend on row order; a null view
        // is passed to performItemClick.
        found.performItemClick(null, items(found).indexOf("Tomato Basil Soup"), 0);
        // The list's context is the SearchableActivity that started the results intent.
        Intent chosen = shadowOf((SearchableActivity) found.getContext()).getNextStartedActivity();
        ActivityController<SearchResultsActivity> results =
                Robolectric.buildActivity(SearchResultsActivity.class, chosen).setup();
        // The results screen is titled with the chosen food.
        assertEquals("Tomato Basil Soup", results.get().getTitle().toString());

        ListView where = results.get().findViewById(android.R.id.list);
        // contains is used because date headers and row order are not fixed here; options 1 and 12
        // must both serve the food.
        List<Integer> options = optionIds(where);
        assertTrue(options.toString(), options.contains(1) && options.contains(12));

        // A row opens that meal's menu
        int row = options.indexOf(12);
        where.performItemClick(null, positionOf(where, row), 0);
        // Tapping the row for option 12 starts MenuActivity with that meal's schedule, ScheduleID
        // 1201.
        Intent menu = shadowOf(results.get()).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(1201, menu.getIntExtra("ScheduleID", -1));

        // Switched off in the location filters, Field of Greens is left out on return
        switchOff(12);
        // Cycling the controller through pause, stop, restart and resume makes the screen read the
        // filter preferences again, as it would on return from another screen.
        results.pause().stop().restart().start().resume();
        options = optionIds(where);
        assertTrue(options.toString(), options.contains(1));
        assertFalse(options.toString(), options.contains(12));

        // With every serving location off, the screen says the filters hid them
        switchOff(1);
        results.pause().stop().restart().start().resume();
        // With both serving options off, the list is empty and its empty view shows
        // results_filtered, not no_results.
        assertEquals(0, where.getAdapter().getCount());
        assertEquals(View.VISIBLE, where.getEmptyView().getVisibility());
        assertEquals(mApp.getString(R.string.results_filtered), ((TextView) where.getEmptyView()).getText().toString());
    }

    private void switchOff(int diningOptionId) {
        // Constants.LOCATIONS maps a preference key to a dining option id; every key mapped to the
        // given id is set false in the default shared preferences, which the filters read.
        for (Map.Entry<String, Integer> e : Constants.LOCATIONS.entrySet()) {
            // The Integer value is unboxed for the comparison with an int, so ids are compared by
            // value.
            if (e.getValue() == diningOptionId) {
                PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean(e.getKey(), false).commit();
            }
        }
    }

    @Test
    public void offersListedAndOneOpened() throws Exception {
        ListView drawer = mMain.findViewById(R.id.left_drawer);
        // Drawer position 3 opens the offers; the clicked view is made from the drawer's adapter.
        drawer.performItemClick(drawer.getAdapter().getView(3, null, drawer), 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        // The offers fragment is tagged with its drawer position.
        ListFragment offers = (ListFragment) mMain.getSupportFragmentManager().findFragmentByTag("3");
        // Waiting for both a set adapter and the loading dialog to be gone ensures the list holds
        // the loaded offers.
        idleUntil(() -> offers.getListView().getAdapter() != null
                && offers.getChildFragmentManager().findFragmentByTag("loading_dialog") == null);

        View first = offers.getListView().getAdapter().getView(0, null, offers.getListView());
        assertEquals("Free Coffee Friday", ((TextView) first.findViewById(R.id.title)).getText().toString());
        // Each offer's second line starts with its expiry text.
        assertTrue(((TextView) first.findViewById(R.id.titleDesc)).getText().toString().startsWith("Expires on "));

        offers.getListView().performItemClick(first, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping an offer shows an AlertDialog titled with that offer.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown.isShowing());
        assertEquals("Free Coffee Friday", shadowOf(shown).getTitle().toString());

        // A refresh failing after the state was saved (the user left) still shows its error
        StubServer.stop();
        // The refresh starts before the state is saved, so its failure arrives after
        // onSaveInstanceState and must still add rest_error_dialog.
        offers.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        new Instrumentation().callActivityOnSaveInstanceState(mMain, new Bundle());
        idleUntil(() -> offers.getChildFragmentManager().findFragmentByTag("rest_error_dialog") != null);

        // Offline, the refresh asks for the network instead
        shadowOf((ConnectivityManager) mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With no active network, the refresh shows network_error_dialog.
        offers.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(offers.getChildFragmentManager().findFragmentByTag("network_error_dialog"));
    }

    /** Submits a typed query to the search activity and waits for its list. */
    private ListView search(String query) throws Exception {
        // setup runs the activity through create, start and resume, so the search begins at once.
        SearchableActivity activity = Robolectric.buildActivity(SearchableActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // The adapter is set only once the results arrive.
        idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static List<String> items(ListView list) {
        // Collects each adapter item's toString, in adapter order.
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i).toString());
        }
        return items;
    }

    /** The dining option of each row, leaving out the date headers. */
    private static List<Integer> optionIds(ListView list) {
        List<Integer> ids = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Date headers are not RowItems and are skipped, so index i here differs from the list
        // position; positionOf maps it back.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof RowItem) {
                ids.add(((RowItem) adapter.getItem(i)).getDiningOptionId());
            }
        }
        return ids;
    }

    /**
     * Maps an index among RowItem rows to an adapter position, because row counts down only on
     * RowItems: for a header followed by two rows, row 1 skips position 0, becomes 0 at position 1
     * and returns 2.
     */
    private static int positionOf(ListView list, int row) {
        for (int i = 0; ; i++) {
            if (list.getAdapter().getItem(i) instanceof RowItem && row-- == 0) return i;
        }
    }

    /**
     * Polls the condition, moving the main looper's clock on by 50 ms and sleeping 50 ms so
     * background threads can progress, and fails after 30 seconds.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // A final idle runs any work posted by the step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
