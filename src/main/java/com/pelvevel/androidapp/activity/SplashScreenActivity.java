/*
 * On a fresh start, adds a LoaderFragment with no view and shows a LoadingDialog targeted at it,
 * both under fixed tags. When the fragment reports success through OnLoadCompleteListener, the
 * activity opens MainActivity and closes itself.
 */
package com.pelvevel.androidapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.pelvevel.androidapp.dialog.LoadingDialog;
import com.pelvevel.androidapp.fragment.LoaderFragment;

/**
 * Shown on the first run: hosts the LoaderFragment, which performs the initial load, behind a
 * loading dialog, then opens MainActivity.
 */
public class SplashScreenActivity extends ActionBarActivity implements LoaderFragment.OnLoadCompleteListener {

    private static final String LOADER_FRAGMENT = "loader_fragment";
    private static final String LOADING_DIALOG = "loading_dialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The retained LoaderFragment and the dialog are restored by the manager on re-creation.
        if (savedInstanceState == null) {
            LoaderFragment loaderFragment = new LoaderFragment();
            // The fragment is added without a container, so it has no view; the tag lets the
            // manager find it again after re-creation.
            getSupportFragmentManager().beginTransaction().add(loaderFragment, LOADER_FRAGMENT).commit();
            LoadingDialog.newInstance(loaderFragment).show(getSupportFragmentManager(), LOADING_DIALOG);
        }
    }

    @Override
    public void onLoadComplete() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing takes the splash screen out of the task, so Back from MainActivity does not
        // return to it.
        finish();
    }

    @Override
    public void onLoadFailed() {
        // The LoaderFragment shows the network error dialog itself.
    }
}
