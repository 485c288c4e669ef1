/*
 * Drives MainActivity under Robolectric, launched through TestApp.launchMain, and checks the
 * action bar title, the fragment tagged with the drawer position, the drawer ListView and the
 * shared preferences. The tests cover four cases: the drawer that opens on the first start only,
 * drawer clicks that attach one position's fragment and detach the previous one, the way back from
 * another activity's drawer through an intent carrying drawer_position, and the About menu item. A
 * fifth test checks the new-version dialog, which appears only when the installed versionCode is
 * below the service's.
 */
package edu.normerix.aits.uidining.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.TestApp;
import edu.normerix.aits.uidining.fragment.LocationFragment;
import edu.normerix.aits.uidining.fragment.LoginFragment;
import stubs.DiningService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test so that every launch below finds the dining service set up for its
        // daily load.
        DiningService.register();
    }

    @Test
    public void startsToLocationsWithTheDrawerOpenOnce() throws Exception {
        MainActivity activity = TestApp.launchMain();

        assertEquals("Locations", activity.getSupportActionBar().getTitle());
        // Fragments are tagged with their drawer position as a string, so tag "0" is the first
        // entry, Locations.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("0") instanceof LocationFragment);
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // The drawer holds five entries at positions 0 to 4, and Search is the last.
        assertEquals(5, drawer.getCount());
        assertEquals("Search", drawer.getItemAtPosition(4));
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        // The first start writes show_drawer as false, which is why the second activity built
        // below starts with its drawer closed.
        assertFalse(TestApp.prefs(activity).getBoolean("show_drawer", true));

        // Second start: the drawer stays closed
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(((DrawerLayout) again.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    @Test
    public void drawerEntriesSwapTheScreen() throws Exception {
        MainActivity activity = TestApp.launchMain();
        FragmentManager fragments = activity.getSupportFragmentManager();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);

        // Position 2 is the Balances entry, whose screen is a LoginFragment.
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        // The fragment transaction is not applied at once, so the test waits for the tag to appear
        // before asserting.
        TestApp.waitFor(() -> fragments.findFragmentByTag("2") != null);
        assertTrue(fragments.findFragmentByTag("2") instanceof LoginFragment);
        assertEquals("Balances", activity.getSupportActionBar().getTitle());
        // Switching screens detaches the previous fragment rather than removing it, so tag "0" can
        // still be found and reattached later.
        assertTrue(fragments.findFragmentByTag("0").isDetached());

        // Another drawer screen sends the user back to MainActivity with the chosen entry
        Intent info = new Intent(activity, LocationDetailActivity.class).putExtra("DiningOptionID", 9)
                .putExtra("drawer_position", 2);
        // Building another drawer activity with drawer_position 2 shows that its drawer sends
        // clicks back to MainActivity.
        LocationDetailActivity other = Robolectric.buildActivity(LocationDetailActivity.class, info).setup().get();
        ListView otherDrawer = (ListView) other.findViewById(R.id.left_drawer);
        otherDrawer.performItemClick(otherDrawer.getChildAt(0), 0, 0);
        Intent back = shadowOf(other).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP lets the MainActivity that is already running receive the intent
        // through onNewIntent.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The intent's position 0 reattaches the Locations fragment and detaches Balances.
        activity.onNewIntent(back);
        TestApp.waitFor(() -> !fragments.findFragmentByTag("0").isDetached());
        assertEquals("Locations", activity.getSupportActionBar().getTitle());
        assertTrue(fragments.findFragmentByTag("2").isDetached());
    }

    @Test
    public void aboutOpensFromTheMenu() throws Exception {
        MainActivity activity = TestApp.launchMain();

        // A true result shows that the activity handled menu_about.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_about));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent that was started is replayed into a real AboutActivity to check what it
        // displays.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        // The About screen's first content child is a single TextView holding the name and the
        // version, joined by a newline.
        assertEquals("UI Dining\nVersion 1.0", text.getText().toString());
    }

    @Test
    public void newVersionNoticeOnlyWhenTheServiceIsNewer() throws Exception {
        // The stand-in reports version 1, the app's own versionCode
        MainActivity activity = TestApp.launchMain();
        // With equal versions, no fragment is tagged new_version_dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("new_version_dialog"));

        // An older installed app: the next daily load brings the notice
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 0;
        // A last_refresh of -1 marks no load done, so the next launch runs the daily load again,
        // and the version check comes with it.
        TestApp.prefs(activity).edit().putLong("last_refresh", -1).commit();
        MainActivity older = TestApp.launchMain();
        TestApp.waitFor(() -> older.getSupportFragmentManager().findFragmentByTag("new_version_dialog") != null);
        assertNotNull(older.getSupportFragmentManager().findFragmentByTag("new_version_dialog"));
    }
}
