/*
 * Hosts the app's main screen. On create it sends first-run users to the splash activity when the
 * stored initial-load flag is false, then sets up the navigation drawer fragment and the banner ad
 * view. Drawer taps come back through onNavigationDrawerItemSelected. That method either opens the
 * preferences activity for position 3 or swaps content fragments in the container, keyed by tags
 * equal to their position. The ad view follows the activity lifecycle through resume, pause and
 * destroy.
 */
package com.pelvevel.androidapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdView;
import com.pelvevel.androidapp.R;
import com.pelvevel.androidapp.fragment.HistoryFragment;
import com.pelvevel.androidapp.fragment.MapFragment;
import com.pelvevel.androidapp.fragment.NavigationDrawerFragment;
import com.pelvevel.androidapp.fragment.TwitterFragment;
import com.pelvevel.androidapp.utils.Utils;

public class MainActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    private NavigationDrawerFragment mNavigationDrawerFragment;
    private CharSequence mTitle;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		// Check if the initial load has already been completed, if not launch the Splash Screen activity
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag defaults to false, so a fresh install with nothing stored starts the splash
        // activity.
        boolean hasInitialLoadCompleted = sharedPref.getBoolean("PREF_INITIAL_LOAD_COMPLETED", false);
        if (!hasInitialLoadCompleted) {
            startActivity(new Intent(this, SplashScreenActivity.class));
            finish();
        }

        setContentView(R.layout.activity_main);

        // The drawer fragment and the drawer layout come from the content view, so setContentView
        // must run before this lookup and before setUp.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Saved so that restoreActionBar can reapply the activity title after the drawer closes.
        mTitle = getTitle();

        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

		// Find the AdView object
        mAdView = (AdView) findViewById(R.id.adView);
    }
	
	@Override
	public void onNewIntent(Intent intent) { //when the activity is already launched (app running in background) this will be invoked!
		super.onNewIntent(intent);
		if (intent != null) {
			// -1 marks a missing extra; any other value selects that drawer item as if it had been
			// tapped, for example 1 shows the map fragment.
			int position = intent.getIntExtra("position", -1);
			if (position != -1) {
				mNavigationDrawerFragment.selectItem(position);
			}
			// Clears the stored intent once handled, so getIntent no longer returns this position.
			setIntent(null);
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        // The ad view is resumed here, paused before super.onPause and destroyed in onDestroy.
        mAdView.resume();
		Utils.setUpBannerAd(this, this);
	}

    @Override
    public void onPause() {
        mAdView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mAdView.destroy();
        super.onDestroy();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {

		// Position 3 opens preferences as a separate activity and leaves the current content
		// fragment in place.
		if (position == 3) {
			startActivity(new Intent(this, PreferenceActivity.class));
		} else {
			// update the main content by replacing fragments
			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment currentFragment = fragmentManager.findFragmentById(R.id.container);
			if (currentFragment != null){		
				// The fragment is detached, not removed. Its view is torn down but the instance
				// stays registered under its tag, so choosing that position again reattaches it
				// instead of building a new one.
				fragmentManager.beginTransaction().detach(currentFragment).commit();
			}

			// Tags are the position as a string; selecting the map looks up tag "1".
			Fragment newFragment = fragmentManager.findFragmentByTag(String.valueOf(position));
			if (newFragment != null){
				fragmentManager.beginTransaction().attach(newFragment).commit();
			} else {
				// Only positions 0, 1 and 2 map to a content fragment here.
				if (position == 0) {
					newFragment = new HistoryFragment();
				} else if (position == 1) {
					newFragment = new MapFragment();
				} else if (position == 2) {
					newFragment = new TwitterFragment();
				}

				// Adding under the position tag is what lets the findFragmentByTag lookup above
				// reuse this fragment later.
				fragmentManager.beginTransaction().add(R.id.container, newFragment, String.valueOf(position)).commit();
			}
		}
	}

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While the drawer is closed, the bar returns to standard mode with the saved title and
        // true is returned without inflating a menu. While it is open, the superclass handles the
        // call.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
