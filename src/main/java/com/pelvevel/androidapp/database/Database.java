/*
 * Defines the SQLite schema for the app's single database file and creates it through
 * SQLiteOpenHelper. Two tables are built on first open. The entries table holds dated place
 * records with address parts, coordinates, a person, a picture URL and two integer fields. The
 * tweets table holds screen name, status, profile image URL and tweet URL. Both tables use an
 * INTEGER PRIMARY KEY named _id. The public constants name the file, the tables and their columns.
 */
package com.pelvevel.androidapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {

	/**
	 * Passed to the helper; opening with a higher number triggers onUpgrade, which here leaves the
	 * schema unchanged.
	 */
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "Database.db";

	public static final String TABLE_ENTRIES = "entries";
	public static final String FIELD_ENTRY_ID = "_id";
	public static final String FIELD_DATE = "date";
	public static final String FIELD_URL = "url";
	public static final String FIELD_PLACE = "place";
	public static final String FIELD_STREET = "street";
	public static final String FIELD_CITY = "city";
	public static final String FIELD_STATE = "state";
	public static final String FIELD_COUNTRY = "country";
	public static final String FIELD_PERSON = "person";
	public static final String FIELD_LATITUDE = "latitude";
	public static final String FIELD_LONGITUDE = "longitude";
	public static final String FIELD_PICURL = "picurl";
	public static final String FIELD_CHAMP = "champ";
	public static final String FIELD_PERIOD = "period";

	public static final String TABLE_TWEETS = "tweets";
	public static final String FIELD_TWEET_ID = "_id";
	public static final String FIELD_SCREENNAME = "screenname";
	public static final String FIELD_STATUS = "status";
	public static final String FIELD_PROFILE_IMAGE_URL = "profileimagerl";
	public static final String FIELD_TWEET_URL = "tweeturl";

	/**
	 * Column types are date, champ and period as INTEGER, latitude and longitude as REAL, and the
	 * rest as TEXT.
	 */
	private static final String SQL_CREATE_ENTRIES_TABLE =
		"CREATE TABLE " +
		TABLE_ENTRIES + " (" +
		FIELD_ENTRY_ID + " INTEGER PRIMARY KEY, " +
		FIELD_DATE + " INTEGER, " +
		FIELD_URL + " TEXT, " +
		FIELD_PLACE + " TEXT, " +
		FIELD_STREET + " TEXT, " +
		FIELD_CITY + " TEXT, " +
		FIELD_STATE + " TEXT, " +
		FIELD_COUNTRY + " TEXT, " +
		FIELD_PERSON + " TEXT, " +
		FIELD_LATITUDE + " REAL, " +
		FIELD_LONGITUDE + " REAL, " +		
		FIELD_PICURL + " TEXT, " +
		FIELD_CHAMP + " INTEGER, " +
		FIELD_PERIOD + " INTEGER" +
		");";

	private static final String SQL_CREATE_TWITTER_TABLE =
		"CREATE TABLE " +
		TABLE_TWEETS + " (" +
		FIELD_TWEET_ID + " INTEGER PRIMARY KEY, " +
		FIELD_SCREENNAME + " TEXT, " +
		FIELD_STATUS + " TEXT, " +
		FIELD_PROFILE_IMAGE_URL + " TEXT, " +
		FIELD_TWEET_URL + " TEXT" +
		");";

	public Database(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//create the tables
		db.execSQL(SQL_CREATE_ENTRIES_TABLE);
		// SQLiteOpenHelper calls onCreate only when the database file does not exist yet, so both
		// tables are created together in that single call.
		db.execSQL(SQL_CREATE_TWITTER_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// only one db version at the moment
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// SQLiteOpenHelper's default onDowngrade throws. Sending it to onUpgrade means opening
		// with a lower version keeps the existing tables instead of failing.
		onUpgrade(db, oldVersion, newVersion);
	}
}
