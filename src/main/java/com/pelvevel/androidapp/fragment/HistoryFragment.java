/*
 * Shows the stored entries through EntryAdapter, with an ImageResizer for the icons, under a
 * header that cannot be selected and shows the last refresh time. The entries are read once, when
 * the activity is created.
 */
package com.pelvevel.androidapp.fragment;

import android.os.Bundle;
import android.widget.TextView;

import com.pelvevel.androidapp.R;
import com.pelvevel.androidapp.adapter.EntryAdapter;
import com.pelvevel.androidapp.displayingbitmaps.util.ImageResizer;
import com.pelvevel.androidapp.utils.Entry;
import com.pelvevel.androidapp.utils.Utils;

/**
 * Lists the stored history entries under the time of the last refresh.
 */
public class HistoryFragment extends CustomListFragment {
	/** Icon edge in pixels. */
	private static final int ICON_SIZE = 96;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		TextView lastUpdated = new TextView(getActivity());
		lastUpdated.setText(Utils.getLastRefreshTime(getActivity()));
		// The header is added before setListAdapter, because older list views reject a header
		// added after the adapter.
		getListView().addHeaderView(lastUpdated, null, false);

		setListAdapter(new EntryAdapter(
				getActivity(),
				R.layout.simple_list_item_1,
				Entry.getEntries(getActivity()),
				new ImageResizer(getActivity(), ICON_SIZE)));
	}
}
