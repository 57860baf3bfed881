package com.pelvevel.androidapp.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.pelvevel.androidapp.R;
import com.pelvevel.androidapp.billing.IabHelper;
import com.pelvevel.androidapp.billing.IabResult;
import com.pelvevel.androidapp.billing.Inventory;
import com.pelvevel.androidapp.billing.Purchase;
import com.pelvevel.androidapp.dialog.LoadingDialog;
import com.pelvevel.androidapp.dialog.NetworkErrorDialog;
import com.pelvevel.androidapp.utils.LoadTask;

/**
 * This fragment performs the initial load if it hasn't completed yet and
 * then sets up in-app billing.
 */
public class LoaderFragment extends Fragment implements LoadTask.OnLoadCompleteListener,
    NetworkErrorDialog.NetworkErrorDialogListener,
    LoadingDialog.LoadingDialogListener {
  private static final String TAG = LoaderFragment.class.getName();
  
  // The task that performs the load
  private LoadTask mLoadTask;
  
  // listener for activity
  private OnLoadCompleteListener mListener;
  
  // Controls premiums
  private IabHelper mHelper;
  
  // Loader prefs
  private SharedPreferences mPrefs;
  
  // Used for resending event if it was originally fired while no listener
  // was attached
  boolean mResendEvent = false;
  
  /** Dialog tags. */
  private static final String NETWORK_ERROR_DIALOG = "network_error_dialog";

  /**
   * Completion is reported even when billing setup fails; onLoadFailed only covers the initial
   * data load.
   */
  public interface OnLoadCompleteListener {
    public void onLoadComplete();
    public void onLoadFailed();
  }
  
  /** OnGetInventoryListener. */
  IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
    // Runs only after billing setup succeeds. It updates the ads flag, then reports completion or
    // defers it.
    public void onQueryInventoryFinished(IabResult result,
          Inventory inventory) {
      Log.d(TAG, "Query inventory finished.");
      // Have we been disposed of in the meantime? If so, quit.
      if (mHelper == null) return;

      // Is it a failure?
      if (result.isFailure()) {
        complain("Failed to query inventory: " + result);
        return;
      }
      Log.d(TAG, "Query inventory was successful.");
       
      // Check for premium.
      Purchase premiumPurchase = inventory.getPurchase("remove_ads");
      // Only false is ever written here. Without the purchase, any stored "show_ads" value stays
      // as it is.
      if (premiumPurchase != null) {
        // Set shared preferences.
        SharedPreferences prefs = PreferenceManager.
            getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("show_ads", false);
        editor.commit();
        Log.i(TAG, "Don't show ads");
      } else {
        Log.i(TAG, "Show ads");
      }
      Log.d(TAG, "Initial inventory query finished; enabling main UI.");
      
      // Notify anyone that we've completed this task
      if (mListener != null) {
        mListener.onLoadComplete();
      } else {
        // With no activity attached, the event is kept and onActivityCreated sends it once a host
        // reattaches.
        mResendEvent = true;
      }      
    }
  };
  
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Verify that the host activity implements the callback interface
    try {
      // Instantiate the LoadCompleteListener so we can send events to the host
      mListener = (OnLoadCompleteListener) activity;
    } catch (ClassCastException e) {
      // The activity doesn't implement the interface, throw exception
      throw new ClassCastException(activity.toString()
          + " must implement OnLoadCompleteListener");
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Because the instance is retained, mLoadTask and mHelper outlive configuration changes.
    super.onCreate(savedInstanceState);
    
    // Retain instance for maintaining load task instance
    setRetainInstance(true);
    
    // Create IabHelper instance
    mHelper = new IabHelper(getActivity(), "YOUR_BASE64_PUBLIC_KEY");
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    
    // Perform a load from this if the preference isn't loaded
    if (savedInstanceState == null) {
      mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
      // The initial load runs only until PREF_INITIAL_LOAD_COMPLETED is true.
      if (!mPrefs.getBoolean("PREF_INITIAL_LOAD_COMPLETED", false)) {
        // A retained task that is still present is not started a second time.
        if (mLoadTask == null) {
          mLoadTask = new LoadTask(getActivity(),
              getActivity().getString(R.string.webservice_url), this);
          mLoadTask.execute();
        }
      }
    }
    
    // A kept completion is reported once, to the first host that attaches after it.
    if (mResendEvent && mListener != null) {
      mResendEvent = false;
      mListener.onLoadComplete();
    }
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    // cancel(false) does not interrupt a running doInBackground. It only stops onPostExecute from
    // being delivered.
    if (mLoadTask != null && mLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
      mLoadTask.cancel(false);
    }    
  }
  
  @Override
  public void onDetach() {
    // After detach, completion callbacks set mResendEvent instead of reaching the old activity.
    mListener = null;
    super.onDetach();
  }
  
  /**
   * Shows a dialog.
   * @param tag the Dialog tag.
   */
  void showDialog(String tag) {
    // A previous dialog with the same tag is removed in the same transaction, so only one is
    // shown.
    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
    Fragment prev = getChildFragmentManager().findFragmentByTag(tag);
    if (prev != null) {
      ft.remove(prev);
    }    
    
    DialogFragment newFragment = null;
    // Check the tag and create the corresponding dialog
    if (tag.equals(NETWORK_ERROR_DIALOG)) {
      newFragment =
          NetworkErrorDialog.newInstance(this,
                                         getString(R.string.exit));
    }    
    
    // Container id 0 puts the dialog in no view; the DialogFragment shows its own window.
    ft.add(0, newFragment, tag);
    
    // Commit transaction; a load can fail while the activity is stopped, after its state was saved
    ft.commitAllowingStateLoss();
  }
  
  /**
   * Dismisses a dialog.
   * @param tag the Dialog tag.
   */
  void dismissDialog(String tag) {
    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
    
    DialogFragment prev = (DialogFragment)
        getChildFragmentManager().findFragmentByTag(tag);
    if (prev != null) {
      // The dialog window is dismissed and the fragment is removed from the child manager.
      prev.dismiss();
      ft.remove(prev);
    }
        
    // Commit transaction
    ft.commit();
  }
  
  /*
   * Handle subclasses that implement LoadingDialogListener.
   */
  
  @Override
  public void onLoadingDialogCancelled(DialogFragment dialog) {
    if (mLoadTask != null && mLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
      mLoadTask.cancel(false);
    }
    getActivity().finish();
  }
  
  /*
   * Handle subclasses that implement NetworkErrorDialogListener.
   */
  
  @Override
  public void onNetworkErrorDialogCancelled(DialogFragment dialog) {
    getActivity().finish();
  }
  
  @Override
  public void onNetworkErrorDialogPositiveClick(DialogFragment dialog) {
    // Retry dismisses the dialog and starts a new LoadTask, which replaces mLoadTask.
    dismissDialog(NETWORK_ERROR_DIALOG);
    
    // Perform load again if necessary
    performLoadIfNecessary();
  }
  
  @Override
  public void onNetworkErrorDialogNegativeClick(DialogFragment dialog) {
    dismissDialog(NETWORK_ERROR_DIALOG);
    getActivity().finish();
  }
  
  /*
   * Handle LoaderFragment class implementations OnLoadComplete and OnLoadFailed.
   */
  
  /**
   * Performs the load if necessary.
   */
  private void performLoadIfNecessary() {
    // Get preferences
    mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    
    if (!mPrefs.getBoolean("PREF_INITIAL_LOAD_COMPLETED", false)) {
      mLoadTask = new LoadTask(getActivity(),
          getActivity().getString(R.string.webservice_url), this);
      mLoadTask.execute();
    }
  }
  
  @Override
  public void onLoadComplete() {
    // Start setup. This is asynchronous and the specified listener
    // will be called once setup completes.
    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
        public void onIabSetupFinished(IabResult result) {
          Log.d(TAG, "Setup finished.");
          
          // A billing failure still reports completion, so the app continues with the stored ads
          // setting.
          if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            complain("Problem setting up in-app billing: " + result);
            
            // Notify anyone that we've completed this task
            if (mListener != null) {
              mListener.onLoadComplete();
            } else {
              mResendEvent = true;
            } 
            
            return;
          }
          
          // Have we been disposed of in the meantime? If so, quit.
          if (mHelper == null) return;
          
          // IAB is fully set up. Now, let's get an inventory of stuff we own.
          Log.d(TAG, "Setup successful. Querying inventory.");
          // The result is delivered to mGotInventoryListener.
          mHelper.queryInventoryAsync(mGotInventoryListener);
        }
    });
  }
  
  @Override
  public void onLoadFailed() {
    // Show the error dialog if necessary
    if (!mPrefs.getBoolean("PREF_INITIAL_LOAD_COMPLETED", false)) {
      // The error dialog is shown only while the initial load has never completed.
      showDialog(NETWORK_ERROR_DIALOG);
    }
  }
  
  private void complain(String message) {
    Log.e(TAG, "**** Error: " + message);
  }
}
