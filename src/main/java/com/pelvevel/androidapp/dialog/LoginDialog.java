/*
 * An alert asking the user to log in, with OK and Cancel buttons. OK calls
 * onLoginDialogPositiveClick on the target fragment, and Cancel only dismisses the dialog.
 */
package com.pelvevel.androidapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.pelvevel.androidapp.R;

/**
 * Dialog asking the user to log in to Twitter. OK is forwarded to the host given to newInstance.
 */
public class LoginDialog extends DialogFragment {
  public interface LoginDialogListener {
    public void onLoginDialogPositiveClick(DialogFragment dialog);
  }

  // Factory method: the host is the target fragment, which the manager restores with the dialog
  public static LoginDialog newInstance(Fragment fragment) {
    LoginDialog dialog = new LoginDialog();
    // The target must implement LoginDialogListener, because the OK handler casts it; the request
    // code is not read here.
    dialog.setTargetFragment(fragment, 0);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AlertDialog.Builder(getActivity())
      .setTitle(getString(R.string.login_title))
      .setMessage(getString(R.string.login_message))
      .setPositiveButton(getString(R.string.ok),
          new DialogInterface.OnClickListener() {
        // LoginDialog.this is needed below, because inside the anonymous listener "this" would be
        // the listener itself.
        public void onClick(DialogInterface dialog, int id) {
          ((LoginDialogListener) getTargetFragment()).onLoginDialogPositiveClick(LoginDialog.this);
        }
      })
      .setNegativeButton(getString(R.string.cancel), null)
      .create();
  }
}
