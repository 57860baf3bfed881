/*
 * Binds a list of Entry records to list rows that show an icon and four text fields, reusing row
 * views through a holder stored in each view's tag. Each row shows the distance worked out from
 * the entry's coordinates, the date followed by a days-since value, the place, and the
 * city-and-state text. Every row gets the same icon, loaded through the shared ImageResizer.
 * Count, item lookup, clear and addAll all act on the list held in mItems rather than on
 * ArrayAdapter's own storage.
 */
package com.pelvevel.androidapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvevel.androidapp.R;
import com.pelvevel.androidapp.displayingbitmaps.ui.RecyclingImageView;
import com.pelvevel.androidapp.displayingbitmaps.util.ImageResizer;
import com.pelvevel.androidapp.utils.Entry;
import com.pelvevel.androidapp.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EntryAdapter extends ArrayAdapter<Entry>
{
	private Context mContext;
	private ImageResizer mImageResizer;
	private List<Entry> mItems;
	
	public EntryAdapter(Context context, int textViewResourceId, List<Entry> objects, ImageResizer imageResizer) {
		super(context, textViewResourceId, objects);
		mContext = context;
		mImageResizer = imageResizer;
		mItems = objects;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        if (convertView == null) {
            // Inflated with no parent; the holder saved in the tag lets recycled rows skip the
            // findViewById lookups.
            convertView = inflater.inflate(R.layout.simple_list_item_1, null);
            holder = new ViewHolder();
            holder.mIcon = (RecyclingImageView) convertView.findViewById(R.id.icon);
            holder.mIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.mText1 = (TextView) convertView.findViewById(R.id.text1);
            holder.mText2 = (TextView) convertView.findViewById(R.id.text2);
            holder.mText3 = (TextView) convertView.findViewById(R.id.text3);
            holder.mText4 = (TextView) convertView.findViewById(R.id.text4);
            convertView.setTag(holder);
		} else {
            holder = (ViewHolder)convertView.getTag();
		}
		
		Entry entry = getItem(position);

		String distance = Utils.distanceBetween(mContext, entry.getLatitude(), entry.getLongitude());

		// Stays empty if parsing fails, so the row then shows the date followed by only a space.
		String days = ""; //not found
		// Pattern is abbreviated month, two-digit day, comma, four-digit year. Parsing uses the
		// device's default locale, so the stored month names must match that locale.
		SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());

		// Any exception from parsing or from Utils.daysBetween is swallowed and the row is still
		// filled.
		try
		{
			Date date = formatter.parse(entry.getDate());
			days = Utils.daysBetween(date);
		}
		catch (Exception e)
		{

		}

		holder.mText1.setText(distance);
		holder.mText2.setText(entry.getDate() + " " + days);
		holder.mText3.setText(entry.getPlace());
		holder.mText4.setText(entry.getCityAndState());
        mImageResizer.loadImage(Utils.historyIcon(mContext), holder.mIcon);

        return convertView;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Entry getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public void clear() {
		// Empties the held list itself, which is also the list the caller passed in; no change
		// notification is sent here.
		mItems.clear();
	}

	public void addAll(List<Entry> list) {
		// Swaps in the given list by reference, without copying; getCount and getItem read from it
		// afterwards, and no change notification is sent.
		mItems = list;
	}

	private class ViewHolder {
		RecyclingImageView mIcon;
		TextView mText1;
		TextView mText2;
		TextView mText3;
		TextView mText4;
	}
}
