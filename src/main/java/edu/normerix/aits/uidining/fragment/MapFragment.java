/*
 * Shows a Google map of eight fixed dining locations, each marker tied to a street address. The
 * map is requested asynchronously, and onMapReady stores it and runs setUpMap. setUpMap turns on
 * the my-location layer, adds the markers, and moves the camera to a fixed centre. Tapping a
 * marker's info window opens a geo intent built from that marker's address. A location client
 * connects in onResume and disconnects in onPause. It lets the my-location button check for a last
 * known location and, when there is none, open the location settings or show a toast.
 */
package edu.normerix.aits.uidining.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import edu.normerix.aits.uidining.R;

import java.util.HashMap;

public class MapFragment extends SupportMapFragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        GoogleMap.OnMyLocationButtonClickListener,
        OnMapReadyCallback {
    /**
     * Zoom level used each time the camera moves to the default centre.
     */
    private static int ZOOM = 14;
    private GoogleMap mMap;
    /**
     * Set just before getMapAsync is called in setUpMapIfNeeded and never cleared, so that method
     * requests the map at most once.
     */
    private boolean mMapRequested;
    private GoogleApiClient mLocationClient;
    /**
     * Keys are the Marker objects returned by addMarker, which the info window listener later
     * receives. Values are the matching address strings.
     */
    private HashMap<Marker, String> mMarkerInfoMap = new HashMap<Marker, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On a first creation the instance is retained. On a restore, the map is requested
        // directly here before the guarded request below.
        if (savedInstanceState == null) {
            setRetainInstance(true);
        } else {
            getMapAsync(this);
        }
        setUpMapIfNeeded();
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(R.string.title_map);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the map only while mMap is still null and no request is pending.
        setUpMapIfNeeded();
        // A client is built and connected on each resume, and onPause disconnects it, so the
        // connection lasts from resume to pause.
        setUpLocationClientIfNeeded();
        mLocationClient.connect();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The client stays null until the first onResume builds it.
        if (mLocationClient != null) {
            mLocationClient.disconnect();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.map_fragment_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_dining_locations:
                goToDefaultLocation();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * animateCamera moves the view smoothly to the fixed centre at ZOOM instead of jumping there.
     */
    private void goToDefaultLocation() {
        LatLng center = new LatLng(40.104862, -88.22785);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(center, ZOOM);
        mMap.animateCamera(cameraUpdate);
    }

    /**
     * Each marker's address is stored under the Marker object itself, so a tapped info window can
     * find its address.
     */
    private void addDefaultMarkers() {
        Marker marker = mMap.addMarker(new MarkerOptions().position(
                new LatLng(40.10377, -88.235396)).title(
                getString(R.string.title_ikenberry_commons)));
        mMarkerInfoMap.put(marker, getString(R.string.address_ikenberry_commons));

        marker = mMap.addMarker(new MarkerOptions().position(
                new LatLng(40.109654, -88.221384)).title(
                getString(R.string.title_illinois_street)));
        mMarkerInfoMap.put(marker, getString(R.string.address_illinois_street));

        marker = mMap.addMarker(new MarkerOptions().position(
                new LatLng(40.105625, -88.222951)).title(
                getString(R.string.title_busey_evans)));
        mMarkerInfoMap.put(marker, getString(R.string.address_busey_evans));

        marker = mMap.addMarker(new MarkerOptions().position(
                new LatLng(40.100847, -88.236045)).title(
                getString(R.string.title_arc)));
        mMarkerInfoMap.put(marker, getString(R.string.address_arc));

        marker = mMap.addMarker(new MarkerOptions().position(new LatLng(40.099905, -88.220419)).title(
                getString(R.string.title_pennsylvania_avenue)));
        mMarkerInfoMap.put(marker, getString(R.string.address_pennsylvania_avenue));

        marker = mMap.addMarker(new MarkerOptions().position(
                new LatLng(40.104057, -88.220054)).title(
                getString(R.string.title_lincoln_allen)));
        mMarkerInfoMap.put(marker, getString(R.string.address_lincoln_allen));

        marker = mMap.addMarker(new MarkerOptions().position(
                new LatLng(40.098838, -88.221009)).title(
                getString(R.string.title_florida_avenue)));
        mMarkerInfoMap.put(marker, getString(R.string.address_florida_avenue));

        marker = mMap.addMarker(new MarkerOptions().position(
                new LatLng(40.10929, -88.227226)).title(
                getString(R.string.title_illini_union)));
        mMarkerInfoMap.put(marker, getString(R.string.address_illini_union));
    }

    // Requests the map asynchronously; onMapReady finishes the setup.
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map, and request
        // it only once while the first request is still pending.
        if (mMap == null && !mMapRequested) {
            mMapRequested = true;
            getMapAsync(this);
        }
    }

    private void setUpMap() {
        // Turning on the my-location layer needs location permission to have been granted. Without
        // it, the Maps API throws SecurityException.
        mMap.setMyLocationEnabled(true);
        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                try {
                    // Spaces become '+' for the geo query; for example, "1 Main St" gives
                    // "geo:0,0?q=1+Main+St". The catch covers a marker with no stored address and
                    // a device with no app that handles the intent.
                    String address = mMarkerInfoMap.get(marker).replace(' ', '+');
                    Intent in = new Intent(
                            Intent.ACTION_VIEW, Uri
                            .parse("geo:0,0?q=" + address));
                    startActivity(in);
                } catch (Exception e) {
                    // Ignored
                }
            }
        });
        // Runs only from onMapReady, after mMap has been assigned.
        addDefaultMarkers();
        goToDefaultLocation();
    }

    private void setUpLocationClientIfNeeded() {
        mLocationClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    private boolean showMyLocation() {
        if (mLocationClient != null && mLocationClient.isConnected()) {
            // If no last location is known, a disabled GPS provider sends the user to the location
            // settings. If GPS is on, a toast reports the error. Either way the method returns
            // true, which consumes the click so the map does not try to centre on the user.
            if (LocationServices.FusedLocationApi.getLastLocation(mLocationClient) == null) {
                LocationManager manager = (LocationManager) getActivity()
                        .getSystemService(Context.LOCATION_SERVICE);
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    return true;
                } else {
                    Toast.makeText(getActivity().getApplicationContext(),
                            R.string.gps_error,
                            Toast.LENGTH_LONG).show();
                    return true;
                }
            }
        }
        // Returns false when the client is missing or disconnected, or a last location exists, so
        // the map's default my-location behaviour runs.
        return false;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Do nothing
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Do nothing
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Do nothing
    }

    @Override
    public boolean onMyLocationButtonClick() {
        return showMyLocation();
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mMap is stored before setUpMap, because setUpMap and the methods it calls all read mMap.
        mMap = googleMap;
        setUpMap();
    }
}
