/*
 * Wraps ListFragment's standard view in a vertical LinearLayout with an AdView below it, and sets
 * up the banner on every resume through Utils.setUpBannerAd.
 */
package com.pelvevel.androidapp.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.pelvevel.androidapp.R;
import com.pelvevel.androidapp.utils.Utils;

/**
 * A ListFragment with a banner ad below its list. ListFragment's own list and progress views are
 * kept, so setListShown works as usual.
 */
public class CustomListFragment extends ListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 gives the list all the space the ad leaves, so the ad keeps its
		// own height at the bottom.
		layout.addView(super.onCreateView(inflater, layout, savedInstanceState),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		AdView adView = new AdView(getActivity());
		// The ad view gets the fixed id R.id.adView, so it can be found in this layout by that id.
		adView.setId(R.id.adView);
		layout.addView(adView);
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.setUpBannerAd(getActivity(), this);
	}
}
