package com.pelvevel.androidapp.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.pelvevel.androidapp.R;

/**
 * Dialog offering a retry after a network failure. Each of the two buttons and a cancel is
 * forwarded to the host given to newInstance: the parent fragment, else the activity.
 */
public class NetworkErrorDialog extends DialogFragment
    implements DialogInterface.OnCancelListener {
  /**
   * For each interaction, exactly one callback fires: a button click, or a cancel by back press or
   * outside touch.
   */
  public interface NetworkErrorDialogListener {
    public void onNetworkErrorDialogPositiveClick(DialogFragment dialog);
    public void onNetworkErrorDialogNegativeClick(DialogFragment dialog);
    public void onNetworkErrorDialogCancelled(DialogFragment dialog);
  }

  // Use this instance of the interface to deliver action events; onAttach takes it from the host
  NetworkErrorDialogListener mListener;
  
  // Save negative button text
  private String mNegativeButtonText = null;
  
  // Factory methods
  public static NetworkErrorDialog newInstance(Activity activity,
                                               String negativeButtonText) {
    // Verify that the host activity implements the listener interface
    try {
      NetworkErrorDialogListener.class.cast(activity);
    } catch (ClassCastException e) {
        // The activity doesn't implement the interface, throw exception
      throw new ClassCastException(activity.toString()
          + " must implement NetworkErrorDialogListener");
    }
    
    // Instantiate the dialog
    NetworkErrorDialog frag = new NetworkErrorDialog();
    
    // Put data in the arguments
    Bundle args = new Bundle();
    // onCreate reads this key back, so both factories must use the same string.
    args.putString("negative_button_text", negativeButtonText);
    // Arguments survive re-creation of the fragment, unlike mNegativeButtonText, which onCreate
    // rebuilds from them.
    frag.setArguments(args);
    
    return frag;
  }
  
  /**
   * This overload serves a fragment host, such as a parent fragment that shows this dialog as a
   * child.
   */
  public static NetworkErrorDialog newInstance(Fragment fragment,
                                               String negativeButtonText) {
    // Verify that the host fragment implements the listener interface
    try {
      NetworkErrorDialogListener.class.cast(fragment);
    } catch (ClassCastException e) {
        // The fragment doesn't implement the interface, throw exception
      throw new ClassCastException(fragment.toString()
          + " must implement NetworkErrorDialogListener");
    }

    // Instantiate the dialog
    NetworkErrorDialog frag = new NetworkErrorDialog();
    
    // Put data in the arguments
    Bundle args = new Bundle();
    args.putString("negative_button_text", negativeButtonText);
    frag.setArguments(args);
    
    return frag;
  }
  
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    mListener = (NetworkErrorDialogListener)
        (getParentFragment() != null ? getParentFragment() : activity);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // Get arguments
    mNegativeButtonText = getArguments().getString("negative_button_text");
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // setCancelable(true) lets back or an outside touch dismiss the dialog. Those paths reach
    // onCancel, not either button listener.
    return new AlertDialog.Builder(getActivity())
      .setTitle(getString(R.string.network_error_title))
      .setMessage(getString(R.string.network_error_message))
      .setCancelable(true)
      .setOnCancelListener(this)
      .setPositiveButton(getString(R.string.retry),
          new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          mListener.onNetworkErrorDialogPositiveClick(NetworkErrorDialog.this);
        }
      })
      .setNegativeButton(mNegativeButtonText,
          new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          mListener.onNetworkErrorDialogNegativeClick(NetworkErrorDialog.this);
        }
      }).create();
  }
  
  /**
   * A cancel is reported separately so the host can treat it apart from the negative button.
   */
  @Override
  public void onCancel(DialogInterface dialog) {
    mListener.onNetworkErrorDialogCancelled(this);
  }
}
