/*
 * Drives the Twitter screen, drawer position 2, against Host's local OAuth server. Login runs from
 * the login dialog to a PIN page in TwitterPinActivity's WebView, then to the PIN dialog, whose
 * positive button stores the tokens and queues DataService. Host.startRequestedServices runs the
 * queued service so the feed refresh and its broadcasts happen. Other tests seed tokens and a
 * tweet row directly, then check list clicks, menu visibility, logout, and a refresh whose tokens
 * the server refuses.
 */
package com.pelvevel.androidapp;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pelvevel.androidapp.activity.MainActivity;
import com.pelvevel.androidapp.activity.TwitterPinActivity;
import com.pelvevel.androidapp.fragment.NavigationDrawerFragment;
import com.pelvevel.androidapp.fragment.TwitterFragment;
import com.pelvevel.androidapp.utils.Entry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Twitter: login with a PIN, the refresh service, the feed, tweet links and logout. */
public class TwitterTest extends AppTest {
    /**
     * Set by openTwitter for the current test and reassigned after a recreate.
     */
    private ActivityController<MainActivity> main;
    private TwitterFragment twitter;

    private void openTwitter() throws InterruptedException {
        main = launchMain();
        ((NavigationDrawerFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.navigation_drawer)).selectItem(2);
        Host.settle();
        // The fragment's tag is its drawer position.
        twitter = (TwitterFragment) main.get().getSupportFragmentManager().findFragmentByTag("2");
    }

    /** Logs in up to the PIN dialog and returns the PIN that the authorisation page shows. */
    private String loginToPin() throws Exception {
        openTwitter();
        clickPositive(dialog(main.get().getSupportFragmentManager(), "login_dialog"));
        Intent pinPage = nextStartedActivity();
        String url = pinPage.getStringExtra("url");
        // The authorisation page must come from the local server, with a request token in the
        // query.
        assertTrue(url, url.startsWith("http://127.0.0.1:18091/oauth/authorize?oauth_token="));
        TwitterPinActivity page = Robolectric.buildActivity(TwitterPinActivity.class, pinPage).setup().get();
        assertEquals(url, shadowOf(find(page.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl());

        // Cycling the main screen's lifecycle, as on returning from the PIN page, brings up the
        // PIN dialog that enterPin waits for.
        main.pause().stop().restart().resume();
        // The \A delimiter reads the whole page in one token; the digits inside the element with
        // id "pin" are the PIN.
        Matcher pin = Pattern.compile("id=\"pin\">(\\d+)<").matcher(new Scanner(new URL(url).openStream()).useDelimiter("\\A").next());
        assertTrue(pin.find());
        return pin.group(1);
    }

    private void enterPin(String pin) throws InterruptedException {
        DialogFragment dialog = dialog(main.get().getSupportFragmentManager(), "pin_dialog");
        find(dialog.getDialog().getWindow().getDecorView(), EditText.class).setText(pin);
        clickPositive(dialog);
        // Waits until a service start is queued, which the PIN dialog's positive button produces
        // on success.
        await(() -> shadowOf(app).peekNextStartedService() != null);
    }

    private ListView refreshed() throws Exception {
        // Robolectric only queues started services; this runs them, so DataService fetches the
        // timeline.
        Host.startRequestedServices();
        ListView list = twitter.getListView();
        // The server's timeline holds two tweets.
        await(() -> list.getAdapter().getCount() == 2);
        return list;
    }

    /** Logged in, with one stored tweet on the Twitter screen. */
    private void openWithStoredTweet() throws InterruptedException {
        prefs.edit().putString("accessToken", "1-a").putString("accessSecret", "b").commit();
        // A row written straight to the table, so the loader has one tweet without any network
        // call.
        insertTweet("cityhistory", "Stored", "http://127.0.0.1:18091/images/profile.png", "http://twitter.com/#!/cityhistory/status/7");
        openTwitter();
        await(() -> twitter.getListAdapter().getCount() == 1);
    }

    private Menu menu() {
        // PopupMenu supplies a Menu instance to inflate the fragment's options menu into.
        Menu menu = new PopupMenu(main.get(), twitter.getView()).getMenu();
        twitter.onCreateOptionsMenu(menu, main.get().getMenuInflater());
        twitter.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void rightPinStoresTokensAndRefreshesFeedWithCachedImages() throws Exception {
        enterPin(loginToPin());
        assertTrue(prefs.getString("accessToken", "").startsWith("1-"));
        assertTrue(prefs.contains("accessSecret"));

        ListView list = refreshed();
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("cityhistory", ((TextView) row.findViewById(R.id.text1)).getText().toString());
        assertEquals("A new entry is up: Union Station.", ((TextView) row.findViewById(R.id.text2)).getText().toString());
        ImageView icon = row.findViewById(R.id.icon);
        await(() -> shadowOf(((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap())
                .getCreatedFromPath() != null);
        // Counts the image requests served so far; rebuilding the same row must add none, which
        // shows the bitmap came from a cache.
        int served = host.twitter.imageRequests();
        list.getAdapter().getView(0, null, list);
        assertEquals(served, host.twitter.imageRequests());

        // The menu's refresh starts the service again.
        twitter.onOptionsItemSelected(menu().findItem(R.id.action_refresh));
        assertEquals(2, refreshed().getCount());
    }

    @Test
    public void wrongPinStoresNoTokens() throws Exception {
        String pin = loginToPin();
        // Any seven-digit PIN that differs from the real one.
        enterPin(pin.equals("1234567") ? "7654321" : "1234567");
        assertNull(prefs.getString("accessToken", null));
    }

    @Test
    public void storedTokensShowNoLoginAndLoadStoredTweets() throws Exception {
        openWithStoredTweet();
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag("login_dialog"));
        assertEquals("Stored", ((Entry) twitter.getListAdapter().getItem(0)).getStatus());
    }

    @Test
    public void recreatedScreenKeepsListAndLoginDialog() throws Exception {
        openTwitter();
        main.recreate();
        twitter = (TwitterFragment) main.get().getSupportFragmentManager().findFragmentByTag("2");
        // Not logged in, so the recreated fragment's list is empty and the login dialog survives
        // the recreate.
        assertEquals(0, twitter.getListAdapter().getCount());
        clickPositive(dialog(main.get().getSupportFragmentManager(), "login_dialog"));
        assertEquals(TwitterPinActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tweetClickOpensItsUrl() throws Exception {
        openWithStoredTweet();
        // Clears earlier starts, so the next started activity is the one from the click.
        shadowOf(app).clearNextStartedActivities();
        ListView list = twitter.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent view = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://twitter.com/#!/cityhistory/status/7", view.getDataString());
    }

    @Test
    public void logoutClearsTokensTweetsListAndMenu() throws Exception {
        openWithStoredTweet();
        Menu menu = menu();
        assertTrue(menu.findItem(R.id.action_logout).isVisible());
        assertFalse(menu.findItem(R.id.action_login).isVisible());

        twitter.onOptionsItemSelected(menu.findItem(R.id.action_logout));
        assertNull(prefs.getString("accessToken", null));
        assertEquals(0, twitter.getListAdapter().getCount());
        // The restart starts the loader again; the list must stay empty because logout removed the
        // stored tweets.
        main.pause().stop().restart().resume();
        Host.settle();
        assertEquals(0, twitter.getListAdapter().getCount());
        menu = menu();
        assertFalse(menu.findItem(R.id.action_logout).isVisible());
        assertTrue(menu.findItem(R.id.action_login).isVisible());
    }

    @Test
    public void refusedTokensKeepStoredTweetsAndShowList() throws Exception {
        openWithStoredTweet();
        twitter.onOptionsItemSelected(menu().findItem(R.id.action_refresh));
        // The list is hidden as soon as a refresh is requested, before the service runs.
        assertFalse(twitter.getListView().isShown());
        Host.startRequestedServices();
        // After the refused refresh the list is shown again, and the stored tweet is still in it.
        await(() -> twitter.getListView().isShown());
        assertEquals("Stored", ((Entry) twitter.getListAdapter().getItem(0)).getStatus());
    }
}
