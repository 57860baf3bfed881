package com.pelvevel.androidapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvevel.androidapp.R;
import com.pelvevel.androidapp.activity.TwitterPinActivity;
import com.pelvevel.androidapp.adapter.TwitterAdapter;
import com.pelvevel.androidapp.database.Database;
import com.pelvevel.androidapp.dialog.LoginDialog;
import com.pelvevel.androidapp.dialog.PinDialog;
import com.pelvevel.androidapp.displayingbitmaps.util.ImageCache;
import com.pelvevel.androidapp.displayingbitmaps.util.ImageFetcher;
import com.pelvevel.androidapp.loader.TwitterLoader;
import com.pelvevel.androidapp.utils.Entry;

import java.util.ArrayList;
import java.util.List;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Displays tweets in a list and handles Twitter login.
 */
public class TwitterFragment extends CustomListFragment
                             implements LoginDialog.LoginDialogListener,
                                        PinDialog.PinDialogListener,
                                        LoaderManager.LoaderCallbacks<List<Entry>> {
  /** Constants. */
  private static final String IMAGE_CACHE_DIR = "twitter_thumbs";
  public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
  public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
  
  /** Twitter variables. */
  private RequestToken mRequestToken;
  /**
   * Set by OAuthRequestTokenTask before the PIN activity opens. onStart reads it on return to show
   * the PIN dialog.
   */
  private boolean mObtainingPin = false;
  
  /** Image variables. */
  private ImageFetcher mImageFetcher;

  /** Adapters. */
  private TwitterAdapter mAdapter;
  
  /**
   * BroadcastReceiver for receiving messages from the DataService.
   */
  private BroadcastReceiver mDataRefreshedReceiver = new BroadcastReceiver(){
    // A refreshing broadcast hides the list. A refreshed broadcast restarts loader 0 so it rereads
    // the stored tweets.
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("com.pelvevel.androidapp.DATA_REFRESHING_TWEETS")) {
        setListShown(false);
      } else if (intent.getAction().equals("com.pelvevel.androidapp.DATA_REFRESHED_TWEETS")) {
        getLoaderManager().restartLoader(0, null, TwitterFragment.this);
      }
    }
  };

  // Lifecycle methods
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this fragment.
    setHasOptionsMenu(true);
    
    // Setup and fetch images in background
    ImageCache.ImageCacheParams cacheParams =
        new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
    cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of memory
    
    mImageFetcher = new ImageFetcher(getActivity(), 144);
    mImageFetcher.setLoadingImage(R.drawable.empty_photo);
    
    // Add image cache
    mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(),
                                cacheParams);
    
    // Create our adapter
    mAdapter = new TwitterAdapter(
        getActivity(),
        R.layout.twitter_list_item_1,
        new ArrayList<Entry>(),
        mImageFetcher);
   }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    
    // Loader id 0 is shared by initLoader here, by pullData and by restartLoader in the receiver.
    // Create and set adapter
    setListAdapter(mAdapter);

    // Show item details page
    ListView list = getListView();
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override        
      public void onItemClick(AdapterView<?> parent, View view,
                              int position, long id) {
        // Get tweet url
        Entry entry = (Entry) parent.getItemAtPosition(position);
        
        // Launch tweet url in new activity
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(entry.getTweetUrl()));
        getActivity().startActivity(intent);
      }
    });
    
    list.setFastScrollEnabled(true);
    
    // Show progress bar until the list is shown
    setListShown(false);
      
    // Create the loader
    getLoaderManager().initLoader(0, null, this);
    
    // Show the login dialog; a re-created fragment gets back the one that was showing
    if (savedInstanceState == null) {
      showLoginDialog();
    }
  }
  
  @Override
  public void onStart() {
    super.onStart();
    
    // Continue Twitter auth after returning from the PIN activity if necessary
    if (mObtainingPin) {
      // The flag is cleared after the PIN dialog is shown, so a later onStart does not show it
      // again.
      showPinDialog();
      mObtainingPin = false;
    }
    
    // Setup broad cast receiver
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.pelvevel.androidapp.DATA_REFRESHING_TWEETS");
    intentFilter.addAction("com.pelvevel.androidapp.DATA_REFRESHED_TWEETS");
    // Registered in onStart and unregistered in onStop, so broadcasts arrive only while the
    // fragment is started. The calls must stay paired, or unregisterReceiver throws
    // IllegalArgumentException.
    getActivity().registerReceiver(mDataRefreshedReceiver, intentFilter);
  }
  
  @Override    
  public void onResume() {
    super.onResume();
    
    mImageFetcher.setExitTasksEarly(false);
    // Rows drawn while fetching was stopped are redrawn so their images load.
    mAdapter.notifyDataSetChanged();
  }
  
  @Override
  public void onPause() {
    super.onPause();
    
    mImageFetcher.setPauseWork(false);
    // Background image work is unpaused and told to exit early, and the cache is flushed while the
    // fragment is not visible.
    mImageFetcher.setExitTasksEarly(true);
    mImageFetcher.flushCache();
  }
  
  @Override
  public void onStop() {
    super.onStop();
    
    getActivity().unregisterReceiver(mDataRefreshedReceiver);
  }
  
  /*
   * Handle options menu actions.
   */
  
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_twitter_fragment, menu);
  }
  
  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // Get access tokens
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(getActivity());
    String accessToken = 
        prefs.getString("accessToken", null);
    String accessSecret = 
        prefs.getString("accessSecret", null);
    
    // Show/hide the appropriate menu item group
    if (accessToken != null && accessSecret != null) {
      menu.setGroupVisible(R.id.group_logged_in, true);
      menu.setGroupVisible(R.id.group_logged_out, false);
    } else {
      menu.setGroupVisible(R.id.group_logged_in, false);
      menu.setGroupVisible(R.id.group_logged_out, true);
    }
    
    super.onPrepareOptionsMenu(menu);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    
    switch (item.getItemId()) {
      case R.id.action_refresh:
        // Show progress indicator
        setListShown(false);
        
        // Start service
        getActivity().startService(
            new Intent("com.pelvevel.androidapp.REFRESH_TWEETS"));
        
        break;
      case R.id.action_login:
        showLoginDialog();
        break;
      case R.id.action_logout:
        // Set shared preferences.  Set access token and secret to null.
        SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        // Putting null removes the key, so later getString calls return the default null.
        editor.putString("accessToken", null);
        editor.putString("accessSecret", null);
        editor.commit();
        
        // Delete stored tweets
        Database database = new Database(getActivity());
        SQLiteDatabase db = database.getWritableDatabase();
        // A null where clause deletes every row in "tweets".
        db.delete("tweets", null, null);
        db.close();
        database.close();
        
        // Dump tweet list and notify adapter of data set change
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        
        // Update menu item group
        getActivity().supportInvalidateOptionsMenu();
        
        break;
      default:
        // Unhandled items go to the superclass, and its result is returned.
        result = super.onOptionsItemSelected(item);
    }
    
    return result;
  }

  // Helper methods
  private void showLoginDialog() {
    // Show dialog if necessary
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(getActivity());
    String accessToken = 
        prefs.getString("accessToken", null);
    String accessSecret = 
        prefs.getString("accessSecret", null);
    
    // Show dialog if tokens aren't present
    if (accessToken == null || accessSecret == null) {
      FragmentManager fm = getFragmentManager();
      
      // Get previous dialog if possible
      LoginDialog loginDialog =
          (LoginDialog) fm.findFragmentByTag("login_dialog");
      // Any login dialog already showing is dismissed first, so only one stays on screen.
      if (loginDialog != null) {
        loginDialog.dismiss();
      }
      
      // Show dialog
      LoginDialog.newInstance(this).show(fm, "login_dialog");
    } else {
      // When both tokens are already stored, tweets load without asking for a login.
      pullData();
    }
  }
  
  private void showPinDialog() {
    // Show dialog
    FragmentManager fm = getFragmentManager();
    PinDialog.newInstance(this).show(fm, "pin_dialog");
  }

  /**
   * initLoader reuses loader 0 if it exists; only the receiver forces a reload through
   * restartLoader.
   */
  private void pullData() {
    // Create the loader
    getLoaderManager().initLoader(0, null, this);
  }
  
  /*
   * Handle subclasses that implement LoginDialogListener.
   */
  
  @Override
  public void onLoginDialogPositiveClick(DialogFragment dialog) {
    // Start thread to get request token
    new Thread(new OAuthRequestTokenTask()).start();
  }
  
  /*
   * Handle subclasses that implement PinDialogListener.
   */
  
  @Override
  public void onPinDialogPositiveClick(DialogFragment dialog, String pin) {
    // Hide the views
    setListShown(false);
    
    // Authenticate with the obtained pin and test connection with the access
    // token
    new OAuthAccessTokenTask(pin).execute();
  }

  /**
   * TwitterLoaderCallbacks implementation.
   */
  
  @Override
  public Loader<List<Entry>> onCreateLoader(int id, Bundle args) {
    return new TwitterLoader(getActivity(), null);
  }

  @Override
  public void onLoadFinished(Loader<List<Entry>> loader, List<Entry> items) {
    // Reset the adapter and fill with new items
    mAdapter.clear();
    // The adapter is cleared and refilled in list order.
    for (int i = 0; i < items.size(); i++) {
      mAdapter.add(items.get(i));
    }
    mAdapter.notifyDataSetChanged();

    // Hide the progress indicator
    if (isResumed()) {
      setListShown(true);
    } else {
      setListShownNoAnimation(true);
    }
    
    // Update menu item group
    getActivity().supportInvalidateOptionsMenu();
  }

  @Override
  public void onLoaderReset(Loader<List<Entry>> loader) {}
  
  /*
   * Threads or asynchronous calls.
   */
  
  /**
   * Thread for handling the request token retrieval and pin fetching.
   */
  private class OAuthRequestTokenTask implements Runnable {
    @Override
    public void run() {
      // Runs on a plain thread because getOAuthRequestToken makes a network call.
      try {
        // Obtain request token
        AsyncTwitterFactory factory = new AsyncTwitterFactory();
        AsyncTwitter asyncTwitter = factory.getInstance();
        asyncTwitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
        mRequestToken = asyncTwitter.getOAuthRequestToken();
        
        // Load the browser to obtain PIN
        String url = mRequestToken.getAuthorizationURL();
        // Set before startActivity so the flag is already true when this fragment restarts.
        mObtainingPin = true;
        Intent intent = new Intent(getActivity(), TwitterPinActivity.class);
        intent.putExtra("url", url);
        getActivity().startActivity(intent);
      } catch (TwitterException e) {
        // On failure no flag is set and no PIN screen opens.
        e.printStackTrace();
      }
    }
  }
  
  /**
   * AsyncTask for obtaining and storing the access token with the pin.
   */
  private class OAuthAccessTokenTask extends AsyncTask<Void, Void, Void> {
    /** Attributes. */
    private String mPin;
    
    // Constructors
    public OAuthAccessTokenTask(String pin) {
      mPin = pin;
    }
    
    @Override
    protected Void doInBackground(Void... params) {
      // Request access token with request token and pin
      AsyncTwitterFactory factory = new AsyncTwitterFactory();
      AsyncTwitter asyncTwitter = factory.getInstance();
      asyncTwitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
      
      try {  
        // Needs the mRequestToken stored by OAuthRequestTokenTask, paired with the PIN from that
        // authorization.
        AccessToken accessToken = 
            asyncTwitter.getOAuthAccessToken(mRequestToken, mPin);
        
        // Set shared preferences
        SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("accessToken", accessToken.getToken());
        editor.putString("accessSecret", accessToken.getTokenSecret());
        // Token and secret are written in one commit, so both keys exist together.
        editor.commit();
      } catch (TwitterException e) {
        // Authorization failed; the tokens are left unset
      }
      
      return null;
    }
    
    /**
     * Runs whether or not authorization succeeded, so the refresh service starts in either case.
     */
    @Override
    protected void onPostExecute(Void result) {
      // Show progress indicator
      setListShown(false);

      // Populate tweets database
      getActivity().startService(
          new Intent("com.pelvevel.androidapp.REFRESH_TWEETS"));
    }
  }
}
