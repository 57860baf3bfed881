// Stand-in for the maps SDK's Marker.
package com.google.android.gms.maps.model;

/**
 * Fixed position and title, unlike SDK Markers.
 */
public final class Marker {
    private final LatLng mPosition;
    private final String mTitle;

    public Marker(LatLng position, String title) {
        mPosition = position;
        mTitle = title;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }
}
