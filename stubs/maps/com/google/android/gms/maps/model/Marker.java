package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' Marker: a titled point a GoogleMap shows.
 */
public final class Marker {
    private final String mTitle;
    private final LatLng mPosition;

    public Marker(String title, LatLng position) {
        mTitle = title;
        mPosition = position;
    }

    public String getTitle() {
        return mTitle;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
