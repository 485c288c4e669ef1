/*
 * Drives MainActivity under Robolectric to open the drawer's map entry and check what MapFragment
 * shows. setUp builds the activity and pumps the main looper until the first daily load stores its
 * last_refresh time. chooseMapEntry clicks drawer item 1 and looks the fragment up by tag "1".
 * mapOf takes the GoogleMap from getMapAsync, relying on the callback running before it returns.
 * One test grants location first and checks markers, camera and the info window's geo intent; the
 * other grants it only after the activity asks.
 */
package edu.normerix.aits.uidining.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import edu.normerix.aits.uidining.R;
import edu.normerix.aits.uidining.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    /**
     * Fine location comes first; the second test checks that the activity's request starts with
     * LOCATION[0], and answers with both permissions granted.
     */
    private static final String[] LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Registered before the activity is built, because building it starts the daily load that
        // the loop below waits for.
        stubs.DiningService.register();
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Wait for the first daily load, as its loading dialog makes the user do.
        for (int i = 0; i < 300 && mActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE)
                .getLong("last_refresh", -1) == -1; i++) {
            // Sleeps and idles the main looper by turns, at most 300 rounds of 100 ms (about 30
            // seconds). If last_refresh is still -1 after that, setUp goes on without failing.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private MapFragment chooseMapEntry() {
        ListView drawer = (ListView) mActivity.findViewById(R.id.left_drawer);
        // The looper is idled so the fragment transaction commits before the lookup by tag.
        shadowOf(drawer).performItemClick(1);
        ShadowLooper.idleMainLooper();
        return (MapFragment) mActivity.getSupportFragmentManager().findFragmentByTag("1");
    }

    private static GoogleMap mapOf(MapFragment fragment) {
        // A one-element array, because the anonymous callback can't assign a local; map[0] stays
        // null if getMapAsync doesn't call back before returning.
        final GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        return map[0];
    }

    @Test
    public void mapShowsTheBuildingsAndOpensAnAddress() {
        // Granted before the drawer click, so the map opens at once instead of asking.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        MapFragment fragment = chooseMapEntry();
        assertTrue(fragment.isVisible());
        GoogleMap map = mapOf(fragment);

        int[] titles = {R.string.title_ikenberry_commons, R.string.title_illinois_street,
                R.string.title_busey_evans, R.string.title_arc, R.string.title_pennsylvania_avenue,
                R.string.title_lincoln_allen, R.string.title_florida_avenue, R.string.title_illini_union};
        // Latitude and longitude pairs in the same order as titles; marker i must match index i of
        // both within 1e-6 degrees.
        double[][] buildings = {{40.10377, -88.235396}, {40.109654, -88.221384}, {40.105625, -88.222951},
                {40.100847, -88.236045}, {40.099905, -88.220419}, {40.104057, -88.220054},
                {40.098838, -88.221009}, {40.10929, -88.227226}};
        assertEquals(8, map.getMarkers().size());
        for (int i = 0; i < 8; i++) {
            Marker marker = map.getMarkers().get(i);
            assertEquals(mActivity.getString(titles[i]), marker.getTitle());
            assertEquals(buildings[i][0], marker.getPosition().latitude, 1e-6);
            assertEquals(buildings[i][1], marker.getPosition().longitude, 1e-6);
        }
        assertEquals(40.104862, map.getCamera().target.latitude, 1e-6);
        assertEquals(-88.22785, map.getCamera().target.longitude, 1e-6);
        assertEquals(14f, map.getCamera().zoom, 0f);

        // Marker 7 matches the last title. Its info window must start an ACTION_VIEW geo intent
        // with that address, each space turned into a plus, so an address "A B" gives
        // "geo:0,0?q=A+B".
        map.clickInfoWindow(map.getMarkers().get(7));
        Intent geo = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertEquals("geo:0,0?q=" + mActivity.getString(R.string.address_illini_union).replace(' ', '+'),
                geo.getData().toString());
    }

    @Test
    public void mapWaitsForTheLocationPermissions() {
        // Without the permissions, the click leaves no fragment under tag "1" and the activity
        // requests them instead.
        assertNull(chooseMapEntry());
        assertEquals(LOCATION[0], shadowOf(mActivity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // Request code 1 with both results granted; the callback is called directly, since
        // granting above doesn't deliver it.
        mActivity.onRequestPermissionsResult(1, LOCATION,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Idled so the map fragment is added before the lookup under tag "1".
        ShadowLooper.idleMainLooper();
        assertEquals(8, mapOf((MapFragment) mActivity.getSupportFragmentManager().findFragmentByTag("1"))
                .getMarkers().size());
        // The locations stay under their tag for the next daily load.
        assertNotNull(mActivity.getSupportFragmentManager().findFragmentByTag("0"));
    }
}
