/*
 * Adds one marker per stored entry, at its latitude and longitude, once the activity exists, and
 * applies the map type from the settings each time the fragment resumes.
 */
package com.pelvevel.androidapp.fragment;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelvevel.androidapp.utils.Entry;
import com.pelvevel.androidapp.utils.Utils;

/**
 * A map with one marker per history entry, titled with its place.
 */
public class MapFragment extends SupportMapFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		GoogleMap map = getMap();
		// Markers are added only here, so entries stored later appear only when the fragment is
		// created again.
		for (Entry entry : Entry.getEntries(getActivity())) {
			map.addMarker(new MarkerOptions()
					.position(new LatLng(entry.getLatitude(), entry.getLongitude()))
					.title(entry.getPlace()));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Applied on every resume, so a change made in the settings shows on return.
		getMap().setMapType(Utils.getMapType(getActivity()));
	}
}
