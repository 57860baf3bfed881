// Stand-in for the maps SDK's SupportMapFragment: renders no map; its view lists the map type and
// the markers as text.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        mMap = new GoogleMap(view);
        return view;
    }

    public GoogleMap getMap() {
        return mMap;
    }
}
