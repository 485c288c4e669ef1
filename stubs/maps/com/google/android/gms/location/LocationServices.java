package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play services' LocationServices (the fused location provider, a device
 * service): the last fix comes from the platform's LocationManager, the newest its providers
 * know.
 */
public final class LocationServices {
    /** Key a GoogleApiClient is built with to use FusedLocationApi. */
    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    public static final class FusedLocationProviderApi {
        private FusedLocationProviderApi() {
        }

        /**
         * @return the newest last known fix of the platform's providers, or null when there is none
         */
        public Location getLastLocation(GoogleApiClient client) {
            if (!client.hasApi(API) || !client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient not connected with LocationServices.API");
            }
            LocationManager manager = (LocationManager) client.getContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            Location last = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            return last;
        }
    }
}
