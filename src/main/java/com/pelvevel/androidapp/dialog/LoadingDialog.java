package com.pelvevel.androidapp.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.pelvevel.androidapp.R;

/**
 * Progress dialog shown while the initial load runs. A cancel is forwarded to the host captured by
 * newInstance.
 */
public class LoadingDialog extends DialogFragment {
  public interface LoadingDialogListener {
    public void onLoadingDialogCancelled(DialogFragment dialog);
  }

  // Use this instance of the interface to deliver action events
  static LoadingDialogListener mListener;

  // Factory method
  public static LoadingDialog newInstance(Fragment fragment) {
    // Verify that the host fragment implements the listener interface
    try {
      mListener = (LoadingDialogListener) fragment;
    } catch (ClassCastException e) {
      throw new ClassCastException(fragment.toString()
          + " must implement LoadingDialogListener");
    }
    return new LoadingDialog();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    ProgressDialog dialog = new ProgressDialog(getActivity());
    dialog.setMessage(getString(R.string.loading));
    dialog.setIndeterminate(true);
    return dialog;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    mListener.onLoadingDialogCancelled(this);
  }
}
