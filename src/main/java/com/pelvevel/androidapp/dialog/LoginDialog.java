package com.pelvevel.androidapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.pelvevel.androidapp.R;

/**
 * Dialog asking the user to log in to Twitter. OK is forwarded to the host captured by newInstance.
 */
public class LoginDialog extends DialogFragment {
  public interface LoginDialogListener {
    public void onLoginDialogPositiveClick(DialogFragment dialog);
  }

  // Use this instance of the interface to deliver action events
  static LoginDialogListener mListener;

  // Factory method
  public static LoginDialog newInstance(Fragment fragment) {
    // Verify that the host fragment implements the listener interface
    try {
      mListener = (LoginDialogListener) fragment;
    } catch (ClassCastException e) {
      throw new ClassCastException(fragment.toString()
          + " must implement LoginDialogListener");
    }
    return new LoginDialog();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AlertDialog.Builder(getActivity())
      .setTitle(getString(R.string.login_title))
      .setMessage(getString(R.string.login_message))
      .setPositiveButton(getString(R.string.ok),
          new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          mListener.onLoginDialogPositiveClick(LoginDialog.this);
        }
      })
      .setNegativeButton(getString(R.string.cancel), null)
      .create();
  }
}
