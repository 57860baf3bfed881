/*
 * Shared base for the Robolectric tests. Each test gets a fresh Host, started before it and
 * stopped after it, plus helpers that drive the app's screens through shadows. await turns a false
 * result from Host.waitUntil into an assertion failure. Helpers that act on the UI call
 * Host.settle afterwards, so queued work has run before the test checks the result. The field
 * initialisers run per test instance, so app and prefs belong to the current Robolectric
 * environment.
 */
package com.pelvevel.androidapp;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.pelvevel.androidapp.activity.MainActivity;
import com.pelvevel.androidapp.database.Database;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import standin.Host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared setup: the stub servers and billing service of the host, and the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app = RuntimeEnvironment.getApplication();
    protected SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * A new Host for each test; tests may replace its servers, such as entries.
     */
    protected Host host;

    @Before
    public void startHost() throws Exception {
        host = new Host();
    }

    @After
    public void stopHost() {
        host.stop();
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Fails the test with "timed out" when the condition does not become true within
        // Host.waitUntil's limit.
        assertTrue("timed out", Host.waitUntil(condition));
    }

    /** The main screen of a user whose initial load has completed. */
    protected ActivityController<MainActivity> launchMain() throws InterruptedException {
        // With this flag set, MainActivity stays open instead of finishing and starting the
        // splash, as FirstRunTest.splash shows it doing when the flag is unset.
        prefs.edit().putBoolean("PREF_INITIAL_LOAD_COMPLETED", true).commit();
        // setup runs create, start and resume; settle then lets posted work and the loaders run.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        return main;
    }

    protected Intent nextStartedActivity() throws InterruptedException {
        // Peeking first leaves the intent queued while waiting; the following get removes it from
        // the queue.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    protected static DialogFragment dialog(FragmentManager fm, String tag) throws InterruptedException {
        // Dialogs are added by fragment transactions that commit later, so the tag is polled until
        // it appears.
        await(() -> fm.findFragmentByTag(tag) != null);
        return (DialogFragment) fm.findFragmentByTag(tag);
    }

    protected static void click(DialogFragment dialog, int button) throws InterruptedException {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        // Settling after the click lets the handler's posted work finish before the caller
        // asserts.
        Host.settle();
    }

    protected static void clickPositive(DialogFragment dialog) throws InterruptedException {
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** The first view of the type under the root, depth first. */
    protected static <T extends View> T find(View root, Class<T> type) {
        // The root itself is checked first, so asking for a type that the root already has returns
        // the root.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        // Views that are not groups skip the loop and give null; children are searched in index
        // order, each to full depth before the next.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected void insertTweet(String name, String status, String image, String url) {
        // Opens its own helper and writes to the same table that TwitterLoader reads.
        SQLiteDatabase db = new Database(app).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Database.FIELD_SCREENNAME, name);
        values.put(Database.FIELD_STATUS, status);
        values.put(Database.FIELD_PROFILE_IMAGE_URL, image);
        values.put(Database.FIELD_TWEET_URL, url);
        db.insert(Database.TABLE_TWEETS, null, values);
        db.close();
    }
}
