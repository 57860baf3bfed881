/*
 * Holds one list item of either of two kinds. Each constructor fills its own set of fields, and
 * the fields of the other kind stay 0 or null. getEntries builds history items from the entries
 * table, while TwitterLoader builds tweet items. The getters return the stored values; the date
 * and the city and state are formatted for display.
 */
package com.pelvevel.androidapp.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvevel.androidapp.database.Database;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One list item: a history entry (date, place, city, state and position) or a tweet (user, status,
 * profile image URL and tweet URL).
 */
public class Entry {

	/**
	 * Epoch milliseconds for history items; left at 0 for tweet items.
	 */
	private long mDate;
	private String mPlace;
	private String mCity;
	private String mState;
	private double mLatitude;
	private double mLongitude;

	/**
	 * Tweet fields; these stay null for items built by the history constructor.
	 */
	private String mUser;
	private String mStatus;
	private String mUrl;
	private String mTweetUrl;

	public Entry(long date, String place, String city, String state, double latitude, double longitude) {
		mDate = date;
		mPlace = place;
		mCity = city;
		mState = state;
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public Entry(String user, String status, String url, String tweetUrl) {
		mUser = user;
		mStatus = status;
		mUrl = url;
		mTweetUrl = tweetUrl;
	}

	/**
	 * Reads the rows of the "entries" table in stored order.
	 */
	public static List<Entry> getEntries(Context context) {
		List<Entry> entries = new ArrayList<Entry>();
		Database database = new Database(context);
		SQLiteDatabase db = database.getReadableDatabase();
		// Ordered by the entry id column, so items come back in that id's order.
		Cursor cursor = db.query(Database.TABLE_ENTRIES, null, null, null, null, null, Database.FIELD_ENTRY_ID);
		try {
			while (cursor.moveToNext()) {
				entries.add(new Entry(
						cursor.getLong(cursor.getColumnIndexOrThrow(Database.FIELD_DATE)),
						cursor.getString(cursor.getColumnIndexOrThrow(Database.FIELD_PLACE)),
						cursor.getString(cursor.getColumnIndexOrThrow(Database.FIELD_CITY)),
						cursor.getString(cursor.getColumnIndexOrThrow(Database.FIELD_STATE)),
						cursor.getDouble(cursor.getColumnIndexOrThrow(Database.FIELD_LATITUDE)),
						cursor.getDouble(cursor.getColumnIndexOrThrow(Database.FIELD_LONGITUDE))));
			}
		} finally {
			// Closing in finally releases cursor and database even if a column lookup throws.
			cursor.close();
			db.close();
			database.close();
		}
		return entries;
	}

	/**
	 * The stored epoch milliseconds as "MMM dd, yyyy" in the device locale, the format that
	 * EntryAdapter parses back.
	 */
	public String getDate() {
		// A new formatter on every call, so no SimpleDateFormat instance is shared. The month name
		// and day come from the default locale and time zone.
		return new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(new Date(mDate));
	}

	public String getPlace() {
		return mPlace;
	}

	public String getCityAndState() {
		// A null part prints as "null"; for example a null state gives "Boston, null".
		return mCity + ", " + mState;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getUser() {
		return mUser;
	}

	public String getStatus() {
		return mStatus;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getTweetUrl() {
		return mTweetUrl;
	}
}
