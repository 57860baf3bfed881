/*
 * Loads the stored tweet rows into Entry items off the main thread for a support loader: every
 * row, or only the rows that match the caller's WHERE clause. Every start forces a fresh query.
 * Each load opens and closes its own database helper, so no connection is shared between loads.
 */
package com.pelvevel.androidapp.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.AsyncTaskLoader;

import com.pelvevel.androidapp.database.Database;
import com.pelvevel.androidapp.utils.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the stored tweets into Entry items in the background.
 */
public class TwitterLoader extends AsyncTaskLoader<List<Entry>> {
	/**
	 * WHERE clause passed to query unchanged, with no selection arguments; null selects every row
	 * of the table.
	 */
	private String mSelection;

	/**
	 * @param selection a WHERE clause for the "tweets" table, or null for every tweet
	 */
	public TwitterLoader(Context context, String selection) {
		super(context);
		mSelection = selection;
	}

	@Override
	protected void onStartLoading() {
		// No earlier result is kept here, so each start rereads the table, for example when the
		// screen comes back after a logout or a refresh.
		forceLoad();
	}

	@Override
	public List<Entry> loadInBackground() {
		List<Entry> entries = new ArrayList<Entry>();
		Database database = new Database(getContext());
		SQLiteDatabase db = database.getReadableDatabase();
		// Rows come back ordered by the tweet id column, ascending, so list order follows that id.
		Cursor cursor = db.query(Database.TABLE_TWEETS, null, mSelection, null, null, null, Database.FIELD_TWEET_ID);
		try {
			while (cursor.moveToNext()) {
				entries.add(new Entry(
						cursor.getString(cursor.getColumnIndexOrThrow(Database.FIELD_SCREENNAME)),
						cursor.getString(cursor.getColumnIndexOrThrow(Database.FIELD_STATUS)),
						cursor.getString(cursor.getColumnIndexOrThrow(Database.FIELD_PROFILE_IMAGE_URL)),
						cursor.getString(cursor.getColumnIndexOrThrow(Database.FIELD_TWEET_URL))));
			}
		} finally {
			// Closing in finally releases cursor and database even when getColumnIndexOrThrow
			// throws for a missing column.
			cursor.close();
			db.close();
			database.close();
		}
		return entries;
	}
}
