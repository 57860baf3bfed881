/*
 * Downloads the entries document on an AsyncTask background thread, hands the whole text to
 * Utils.parseResponse to be stored, and only then sets the flag that marks the first load as done.
 * The Boolean result reaches onPostExecute on the main thread, which calls exactly one of the
 * listener's two methods.
 */
package com.pelvevel.androidapp.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the entries from the web service, stores them with Utils.parseResponse and marks the
 * initial load as completed.
 */
public class LoadTask extends AsyncTask<Void, Void, Boolean> {
	private static final String TAG = LoadTask.class.getName();

	public interface OnLoadCompleteListener {
		public void onLoadComplete();
		public void onLoadFailed();
	}

	private Context mContext;
	private String mUrl;
	private OnLoadCompleteListener mListener;

	public LoadTask(Activity activity, String url, OnLoadCompleteListener listener) {
		// Only the application context is kept, so the task holds no reference to the activity
		// while it runs.
		mContext = activity.getApplicationContext();
		mUrl = url;
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HttpURLConnection connection = null;
		BufferedReader reader = null;
		try {
			connection = (HttpURLConnection) new URL(mUrl).openConnection();
			// readLine drops line breaks, so the lines are joined without separators; JSON only
			// allows line breaks as whitespace between tokens.
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder response = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				response.append(line);
			}
			Utils.parseResponse(mContext, response.toString());

			// Written only after parseResponse returns, so a failed download or parse leaves the
			// flag unset and the load runs again next time. commit writes synchronously on this
			// background thread.
			PreferenceManager.getDefaultSharedPreferences(mContext).edit()
					.putBoolean("PREF_INITIAL_LOAD_COMPLETED", true).commit();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "Load failed", e);
		} catch (JSONException e) {
			Log.e(TAG, "Bad response", e);
		} finally {
			// Runs after both the successful return and a caught failure.
			Utils.closeBufferedReader(reader);
			Utils.closeHttpConnection(connection);
		}
		// Reached only after a caught IOException or JSONException; any other exception propagates
		// out of the task.
		return false;
	}

	@Override
	protected void onPostExecute(Boolean loaded) {
		// The listener is called on the main thread, once per execution.
		if (loaded) {
			mListener.onLoadComplete();
		} else {
			mListener.onLoadFailed();
		}
	}
}
