/*
 * Static helpers for an Android app. The two parseResponse overloads replace the rows of the
 * "entries" and "tweets" tables, one from a JSON string and one from a list of twitter4j statuses,
 * and each opens and closes its own Database. The other methods read the default SharedPreferences
 * to format the distance to a point, choose a tab drawable or map type, show the last refresh
 * time, or show or hide a banner ad. The JSON overload writes "last_refresh_time", which
 * getLastRefreshTime later reads.
 */
package com.pelvevel.androidapp.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.pelvevel.androidapp.R;
import com.pelvevel.androidapp.database.Database;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Status;

public class Utils {

	/**
	 * Given a stringified JSON response, parse it and store the result in the
	 * database.
	 * 
	 * @param response
	 *            the JSON response, ignored if null
	 * @throws JSONException
	 */
	public static void parseResponse(Context context, String response)
			throws JSONException {
		if (null == response) {
			return;
		}
		final Database database = new Database(context);
		final SQLiteDatabase db = database.getWritableDatabase();

		final ContentValues values = new ContentValues();

		// The delete and every insert run in one transaction, so readers never see a half-filled
		// table on failure.
		db.beginTransaction();
		try {
			final JSONObject json = new JSONObject(response);
			final JSONArray entries = json.getJSONArray("entries");

			// delete existing data in the "entries" table
			db.delete("entries", null, null);

			// A missing or mistyped field throws partway through this loop; the transaction is then
			// rolled back, and the old rows stay.
			for (int i = 0; i < entries.length(); i++) {
				final JSONObject entry = entries.getJSONObject(i);

				final long date = entry.getLong("date");

				final String url = entry.getString("url");
				final String place = entry.getString("place");
				final String street = entry.getString("street");
				final String city = entry.getString("city");
				final String state = entry.getString("state");
				final String country = entry.getString("country");
				final String person = entry.getString("person");
				final double latitude = entry.getDouble("latitude");
				final double longitude = entry.getDouble("longitude");
				final String picurl = entry.getString("picurl");
				final int champ = entry.getInt("champ");
				final int period = entry.getInt("period");

				// One ContentValues is reused for every row, so clearing it keeps one entry's
				// columns from leaking into the next insert.
				values.clear();

				values.put("date", date);
				values.put("url", url);
				values.put("place", place);
				values.put("street", street);
				values.put("city", city);
				values.put("state", state);
				values.put("country", country);
				values.put("person", person);
				values.put("latitude", latitude);
				values.put("longitude", longitude);
				values.put("picurl", picurl);
				values.put("champ", champ);
				values.put("period", period);

				db.insert("entries", null, values);
			}
			// Success is marked before the preference write and the "as_of" read. If "as_of" is
			// missing, the exception still reaches the caller, but endTransaction commits the new
			// rows and the refresh time has already been saved.
			db.setTransactionSuccessful();

			// save the last time we refreshed our data
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("last_refresh_time",
					System.currentTimeMillis());
			editor.commit();

			// throws if the response has no "as_of" field
			json.getString("as_of");
		} finally {
			// endTransaction commits only if setTransactionSuccessful ran; otherwise it rolls back
			// to the old rows.
			db.endTransaction();
			db.close();
			database.close();
		}
	}

	public static void parseResponse(Context context, List<Status> twitResponse) {
		if (null == twitResponse) {
			return;
		}

		final Database database = new Database(context);
		final SQLiteDatabase db = database.getWritableDatabase();
		// No transaction is used here, so the delete and each insert commit on their own. An
		// exception partway through leaves only the tweets inserted so far.
		db.delete("tweets", null, null);

		final ContentValues values = new ContentValues();

		try {
			for (Status resp : twitResponse) {
				values.clear();

				values.put("screenname", resp.getUser()
						.getScreenName());
				values.put("status", resp.getText());
				values.put("profileimagerl",
						resp.getUser().getOriginalProfileImageURL());
				StringBuffer tweeturl = new StringBuffer();
				tweeturl.append("http://twitter.com/#!/");
				tweeturl.append(resp.getUser().getScreenName());
				tweeturl.append("/status/");
				tweeturl.append(resp.getId());
				values.put("tweeturl", tweeturl.toString());

				db.insert("tweets", null, values);
			}
		} finally {
			db.close();
			database.close();
		}
	}

	/**
	 * Silently close a BufferedReader, irrespective of any exceptions.
	 * 
	 * @param reader
	 *            the BufferedReader to close
	 */
	public static final void closeBufferedReader(BufferedReader reader) {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Disconnect a HttpURLConnection if it is not null.
	 * 
	 * @param connection
	 *            the HttpURLConnection to close
	 */
	public static final void closeHttpConnection(HttpURLConnection connection) {
		if (connection != null) {
			connection.disconnect();
		}
	}

	/**
	 * Uses the last known GPS fix, falling back to the network provider, and returns a display
	 * string rather than a number.
	 */
	public static String distanceBetween(Context context, double latitude,
			double longitude) {
		String distance;
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location myLoc = lm
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (null == myLoc) {
			myLoc = lm
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (null == myLoc) {
			distance = context.getString(R.string.gps_is_off);
		} else {
			double usrLat = myLoc.getLatitude();
			double usrLong = myLoc.getLongitude();
			// Location.distanceBetween writes the distance in meters into element 0 and may write
			// bearings into the next slots, so the array needs at least one element.
			float[] distance1M = new float[10];

			Location.distanceBetween(usrLat, usrLong, latitude, longitude,
					distance1M);

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			String distMeasure = prefs.getString("distance", "0");
			// A "distance" preference of "0" (also the default) means miles, and any other value
			// means meters. For example, 1609.34 m times 0.000621371 formats as "1 Miles", and
			// 1234.567 m as "1234.57 Meters".
			if (distMeasure.equals("0")) {
				distance = new DecimalFormat("#.##").format(distance1M[0] * 0.000621371)
						+ " Miles";
			} else {
				distance = new DecimalFormat("#.##").format(distance1M[0]) + " Meters";
			}
		}
		return distance;
	}

	public static String daysBetween(Date date) {
		String daysBetween = "";
		LocalDate date1 = new LocalDate(date);
		LocalDate date2 = new LocalDate();
		// Days.daysBetween(today, date) is negative for past dates, so negating it gives the days
		// elapsed. A date three days ago yields 3, which becomes "(3 days)". Today, yesterday and
		// future dates return "".
		int totalDays = Days.daysBetween(date2, date1).getDays() * -1;

		if (totalDays >= 2) {
			daysBetween = "(" + totalDays + " days)";
		}

		return daysBetween;
	}
	
	public static int historyIcon(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The preference is stored as a string, and Integer.valueOf throws NumberFormatException
		// if it is not numeric. The value 0 or anything outside 1 to 4 falls to the default
		// drawable.
		int icon = Integer.valueOf(prefs.getString("icon", "0"));
		int tabcell = R.drawable.deftabcell;
		
		switch (icon) {
		case 1:
			tabcell = R.drawable.blacktabcell;
			break;

		case 2:
			tabcell = R.drawable.greentabcell;
			break;
			
		case 3:
			tabcell = R.drawable.redtabcell;
			break;
		case 4:
			tabcell = R.drawable.yeltabcell;
			break;
			
			default:
				tabcell = R.drawable.deftabcell;
				break;
		}
	
		return tabcell;
	}
	
	
	public static String getLastRefreshTime(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// If no refresh has ever been saved, the current time is used, so the label shows "now".
		long lastRefreshTime = prefs.getLong("last_refresh_time",
				System.currentTimeMillis());
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy h:mm a");
		Date resultdate = new Date(lastRefreshTime);
		// The last_updated resource is used as a format string and gets one argument, the
		// formatted date.
		return String.format(context.getString(R.string.last_updated),
				df.format(resultdate));
	}
	
	public static int getMapType(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A "map" preference of "1" selects hybrid and "2" selects satellite; any other value
		// selects normal. The same variable is reused to hold the GoogleMap constant.
		int type = Integer.valueOf(prefs.getString("map", "0"));
		
		switch (type) {
		case 1:
			type = GoogleMap.MAP_TYPE_HYBRID;
			break;
		case 2:
			type = GoogleMap.MAP_TYPE_SATELLITE;
			break;
		default:
			type = GoogleMap.MAP_TYPE_NORMAL;
			break;
		}
		return type;
	}

	public static void setUpBannerAd(Context context, Activity activity){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Ads show unless "show_ads" has been explicitly set to false.
		boolean showAds = prefs.getBoolean("show_ads", true);

		AdView av = (AdView) activity.findViewById(R.id.adView);
		// A layout without an adView is left untouched.
		if (null != av) {
			AdRequest ar = new AdRequest.Builder().build();
			if (showAds) {
				av.loadAd(ar);
				av.setVisibility(View.VISIBLE);
			} else {
				Log.d("Utils", "Hiding ad");
				av.setVisibility(View.GONE);
			}
		}
	}
	
	public static void setUpBannerAd(Context context, Fragment fragment){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean showAds = prefs.getBoolean("show_ads", true);

		// getView() returns null before the fragment's view exists, so this must be called once
		// the view has been created.
		AdView av = (AdView) fragment.getView().findViewById(R.id.adView);
		if (null != av) {
			AdRequest ar = new AdRequest.Builder().build();
			if (showAds) {
				av.loadAd(ar);
				av.setVisibility(View.VISIBLE);
			} else {
				Log.d("Utils", "Hiding ad");
				av.setVisibility(View.GONE);
			}
		}
	}
}
