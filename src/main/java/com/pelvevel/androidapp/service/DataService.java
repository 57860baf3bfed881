/*
 * Refreshes the stored tweets from the home timeline on the IntentService worker thread, once for
 * each start intent, with a broadcast before and after so receivers can show and end a busy state.
 * Credentials come from the default shared preferences, and the timeline is handed to
 * Utils.parseResponse to be stored. A failed request is only logged. The closing broadcast is sent
 * both when the tokens are missing and when the request fails.
 */
package com.pelvevel.androidapp.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pelvevel.androidapp.fragment.TwitterFragment;
import com.pelvevel.androidapp.utils.Utils;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Refreshes the stored tweets from the home timeline on com.pelvevel.androidapp.REFRESH_TWEETS,
 * broadcasting DATA_REFRESHING_TWEETS before and DATA_REFRESHED_TWEETS after.
 */
public class DataService extends IntentService {
	private static final String TAG = DataService.class.getName();

	public DataService() {
		// Name of the worker thread; queued intents are handled one at a time, in arrival order.
		super("DataService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Sent before the preferences are read, so receivers see a start even when nothing will be
		// fetched.
		sendBroadcast(new Intent("com.pelvevel.androidapp.DATA_REFRESHING_TWEETS"));

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String accessToken = prefs.getString("accessToken", null);
		String accessSecret = prefs.getString("accessSecret", null);
		// Without both tokens there is no timeline to read; the stored tweets stay.
		if (accessToken != null && accessSecret != null) {
			// A new Twitter instance for each intent, with the consumer pair from TwitterFragment
			// and the access pair read just above.
			Twitter twitter = new TwitterFactory().getInstance();
			twitter.setOAuthConsumer(TwitterFragment.CONSUMER_KEY, TwitterFragment.CONSUMER_SECRET);
			twitter.setOAuthAccessToken(new AccessToken(accessToken, accessSecret));
			try {
				Utils.parseResponse(this, twitter.getHomeTimeline());
			} catch (TwitterException e) {
				// Only TwitterException is caught here, and the stored rows are left as they were.
				Log.e(TAG, "Refreshing tweets failed", e);
			}
		}

		// Reached after success, failure and the missing-token case alike, so a receiver can
		// always leave its refreshing state.
		sendBroadcast(new Intent("com.pelvevel.androidapp.DATA_REFRESHED_TWEETS"));
	}
}
