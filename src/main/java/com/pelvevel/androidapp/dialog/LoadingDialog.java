/*
 * A DialogFragment showing an indeterminate progress spinner with the loading message. When the
 * user cancels it, the cancel goes to the target fragment through LoadingDialogListener.
 */
package com.pelvevel.androidapp.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.pelvevel.androidapp.R;

/**
 * Progress dialog shown while the initial load runs. A cancel is forwarded to the host given to
 * newInstance.
 */
public class LoadingDialog extends DialogFragment {
  public interface LoadingDialogListener {
    public void onLoadingDialogCancelled(DialogFragment dialog);
  }

  // Factory method: the host is the target fragment, which the manager restores with the dialog
  public static LoadingDialog newInstance(Fragment fragment) {
    LoadingDialog dialog = new LoadingDialog();
    // The target must implement LoadingDialogListener, because onCancel casts it; the request code
    // is not read here.
    dialog.setTargetFragment(fragment, 0);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // DialogFragment is cancelable by default, so Back dismisses this dialog and reaches onCancel.
    ProgressDialog dialog = new ProgressDialog(getActivity());
    dialog.setMessage(getString(R.string.loading));
    dialog.setIndeterminate(true);
    return dialog;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    ((LoadingDialogListener) getTargetFragment()).onLoadingDialogCancelled(this);
  }
}
