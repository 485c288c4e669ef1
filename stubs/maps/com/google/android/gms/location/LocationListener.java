package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services' fused-location listener: told of new location fixes.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
