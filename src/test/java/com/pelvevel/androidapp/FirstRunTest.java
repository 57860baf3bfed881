/*
 * Covers the first launch. MainActivity finishes and starts the splash, whose load runs against
 * Host's entries server. The splash then either starts MainActivity with three stored entries, or
 * shows a network error dialog in the loader fragment's child manager. Some tests hold AsyncTasks
 * in a PausedExecutorService to choose when the load runs relative to lifecycle steps, or to a
 * dialog being cancelled. Others replace the entries server to change the response, or check the
 * billing check and banner visibility against the show_ads preference.
 */
package com.pelvevel.androidapp;

import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.pelvevel.androidapp.activity.MainActivity;
import com.pelvevel.androidapp.activity.SplashScreenActivity;
import com.pelvevel.androidapp.utils.Entry;
import com.pelvevel.androidapp.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

import standin.BillingService;
import standin.FileServer;
import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** First run: splash, initial load, billing check, network error and loading dialogs, banners. */
public class FirstRunTest extends AppTest {

    /**
     * With the initial-load flag unset, MainActivity finishes during create; the intent it started
     * is then used to build the splash.
     */
    private SplashScreenActivity splash() throws InterruptedException {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(main.get().isFinishing());
        return Robolectric.buildActivity(SplashScreenActivity.class, nextStartedActivity()).setup().get();
    }

    private DialogFragment networkError(SplashScreenActivity splash) throws InterruptedException {
        // The error dialog lives in the child manager of the fragment tagged loader_fragment, not
        // in the activity's own manager.
        FragmentManager loader = splash.getSupportFragmentManager().findFragmentByTag("loader_fragment").getChildFragmentManager();
        return dialog(loader, "network_error_dialog");
    }

    private void assertLoadedToMain() throws InterruptedException {
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // Three is the number of rows stored from the entries.json file in Host.STUBS;
        // responseWithoutEntriesFailsAndKeepsRows stores the same file and expects the same count.
        assertEquals(3, Entry.getEntries(app).size());
        assertTrue(prefs.getBoolean("PREF_INITIAL_LOAD_COMPLETED", false));
    }

    @Test
    public void firstRunStoresEntriesChecksStoreAndShowsBanner() throws Exception {
        splash();
        assertLoadedToMain();
        // After the first run no show_ads key is stored, and the banner is shown by default.
        assertFalse(prefs.contains("show_ads"));
        MainActivity main = launchMain().get();
        AdView banner = main.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Ad", banner.getText().toString());
    }

    @Test
    public void serverDownShowsNetworkErrorAndRetryCompletes() throws Exception {
        host.entries.stop();
        SplashScreenActivity splash = splash();
        DialogFragment error = networkError(splash);
        // A new server on the same port, serving the stub folder, so the retry finds the entries
        // again.
        host.entries = new FileServer(Host.ENTRIES_PORT, Host.STUBS);
        clickPositive(error);
        assertLoadedToMain();
    }

    @Test
    public void exitOrCancelOfNetworkErrorFinishes() throws Exception {
        host.entries.stop();
        SplashScreenActivity splash = splash();
        // The negative button exits the splash.
        click(networkError(splash), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());

        // The server is still stopped, so a second splash fails the same way; this time cancelling
        // the dialog must also finish it.
        SplashScreenActivity again = splash();
        networkError(again).getDialog().cancel();
        Host.settle();
        assertTrue(again.isFinishing());
    }

    @Test
    public void networkErrorRestoredInANewProcessExitsTheNewScreen() throws Exception {
        host.entries.stop();
        SplashScreenActivity splash = splash();
        networkError(splash);
        Bundle state = new Bundle();
        // Saves the splash state as the system does before ending a process; the restored splash
        // is then built from this bundle alone, without the starting intent.
        new Instrumentation().callActivityOnSaveInstanceState(splash, state);
        SplashScreenActivity restored = Robolectric.buildActivity(SplashScreenActivity.class).setup(state).get();
        // The dialog restored from the bundle must finish the new activity, not the saved one.
        click(networkError(restored), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(restored.isFinishing());
    }

    @Test
    public void loadFailingWhileStoppedShowsNetworkErrorOnReturn() throws Exception {
        host.entries.stop();
        // Queued tasks wait here, so the load runs only once the splash has been stopped.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        splash.pause().stop();
        // The load fails while the splash is stopped; settle delivers the result, and the dialog
        // is expected to appear once the splash restarts and resumes.
        background.runAll();
        Host.settle();
        splash.restart().resume();
        click(networkError(splash.get()), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void responseWithoutEntriesFailsAndKeepsRows() throws Exception {
        // The three rows are stored first, so the test can show that a failed response leaves them
        // in place.
        Utils.parseResponse(app, new String(Files.readAllBytes(new File(Host.STUBS, "entries.json").toPath())));
        File folder = Files.createTempDirectory("bad").toFile();
        // A JSON object without an entries array; the splash treats it as a failed load and shows
        // the network error.
        Files.write(new File(folder, "entries.json").toPath(), "{\"as_of\": \"today\"}".getBytes());
        host.entries.stop();
        host.entries = new FileServer(Host.ENTRIES_PORT, folder);
        networkError(splash());
        assertEquals(3, Entry.getEntries(app).size());
        // The flag stays unset, so the next launch loads again.
        assertFalse(prefs.getBoolean("PREF_INITIAL_LOAD_COMPLETED", false));
    }

    @Test
    public void cancellingLoadingDialogCancelsLoadAndFinishes() throws Exception {
        // The load is held until the dialog has been cancelled.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        SplashScreenActivity splash = splash();
        // The loading dialog is cancelled before the held load has run; runAll then lets it run.
        dialog(splash.getSupportFragmentManager(), "loading_dialog").getDialog().cancel();
        background.runAll();
        Host.settle();
        assertTrue(splash.isFinishing());
        // No MainActivity is started after the cancel, even though the load itself succeeds.
        assertNull(org.robolectric.Shadows.shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noBillingServiceStillCompletes() throws Exception {
        // A fresh host without the store's billing service.
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).removeResolveInfosForIntent(
                new android.content.Intent("com.android.vending.billing.InAppBillingService.BIND"), "com.android.vending");
        splash();
        assertLoadedToMain();
    }

    @Test
    public void purchaseThatDoesNotVerifyIsNotTaken() throws Exception {
        // The signature given here does not verify, so the purchase must be ignored.
        BillingService.addPurchase("{\"productId\":\"remove_ads\"}", "bm90IGEgc2lnbmF0dXJl");
        splash();
        assertLoadedToMain();
        // The default of true means that both a missing key and a stored true pass; only a stored
        // false would fail.
        assertTrue(prefs.getBoolean("show_ads", true));
    }

    @Test
    public void showAdsFalseHidesBanners() throws Exception {
        prefs.edit().putBoolean("show_ads", false).commit();
        MainActivity main = launchMain().get();
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        // Tag "0" is the history fragment, whose own banner must be hidden as well.
        View list = main.getSupportFragmentManager().findFragmentByTag("0").getView();
        assertEquals(View.GONE, list.findViewById(R.id.adView).getVisibility());
    }
}
