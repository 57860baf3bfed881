// Stand-in for the maps SDK's GoogleMap: keeps its type and markers and shows them as text on the
// fragment's view; draws nothing.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    private final TextView mView;
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private int mMapType = MAP_TYPE_NORMAL;

    GoogleMap(TextView view) {
        mView = view;
        show();
    }

    public void setMapType(int type) {
        mMapType = type;
        show();
    }

    public int getMapType() {
        return mMapType;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), options.getTitle());
        mMarkers.add(marker);
        show();
        return marker;
    }

    private void show() {
        // Each change rewrites the whole text in place of drawn tiles and pins: "Map type 2", then
        // one "title at latitude, longitude" line per marker in the order added.
        StringBuilder text = new StringBuilder("Map type " + mMapType);
        for (Marker marker : mMarkers) {
            text.append('\n').append(marker.getTitle()).append(" at ")
                .append(marker.getPosition().latitude).append(", ").append(marker.getPosition().longitude);
        }
        mView.setText(text);
    }
}
