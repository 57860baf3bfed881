/*
 * Binds tweet data, held in Entry records, to two-line list rows showing a user name, the status
 * text and an icon. Rows are reused through a holder kept in each view's tag. Unlike EntryAdapter,
 * it leaves count and item storage to ArrayAdapter. Each row's image is loaded from the entry's
 * URL through the shared ImageFetcher.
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
import com.pelvevel.androidapp.displayingbitmaps.util.ImageFetcher;
import com.pelvevel.androidapp.utils.Entry;

import java.util.List;

public class TwitterAdapter extends ArrayAdapter<Entry> {

	private Context mContext;
	private ImageFetcher mImageFetcher;
	
	public TwitterAdapter(Context context, int resource, List<Entry> objects, ImageFetcher imageFetcher) {
		super(context, resource, objects);
		mContext = context;
		mImageFetcher = imageFetcher;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        if (convertView == null) {
            // Inflated only when there is no recycled row; the holder stored in the tag lets later
            // rows skip the findViewById lookups.
            convertView = inflater.inflate(R.layout.twitter_list_item_1, null);
            holder = new ViewHolder();
            holder.mIcon = (RecyclingImageView) convertView.findViewById(R.id.icon);
            holder.mIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.mText1 = (TextView) convertView.findViewById(R.id.text1);
            holder.mText2 = (TextView) convertView.findViewById(R.id.text2);
            convertView.setTag(holder);
		} else {
            holder = (ViewHolder)convertView.getTag();
		}

        Entry entry = getItem(position);
        holder.mText1.setText(entry.getUser());
		holder.mText2.setText(entry.getStatus());
        // Each bind issues a load for this row's URL into the reused ImageView, so a recycled row
        // is given the image of its new entry.
        mImageFetcher.loadImage(entry.getUrl(), holder.mIcon);

		return convertView;
	}
	
	private class ViewHolder {
		RecyclingImageView mIcon;
		TextView mText1;
		TextView mText2;
	}

}
