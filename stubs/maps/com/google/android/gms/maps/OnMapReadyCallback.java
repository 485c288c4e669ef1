package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services' map-ready callback (see SupportMapFragment): told the
 * GoogleMap once the fragment holding it has a view.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
