package com.pelvevel.androidapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.widget.EditText;

import com.pelvevel.androidapp.R;

/**
 * Dialog with a field for the PIN shown on the Twitter authorization page. OK passes the entered
 * text to the host captured by newInstance.
 */
public class PinDialog extends DialogFragment {
  public interface PinDialogListener {
    public void onPinDialogPositiveClick(DialogFragment dialog, String pin);
  }

  // Use this instance of the interface to deliver action events
  static PinDialogListener mListener;

  // Factory method
  public static PinDialog newInstance(Fragment fragment) {
    // Verify that the host fragment implements the listener interface
    try {
      mListener = (PinDialogListener) fragment;
    } catch (ClassCastException e) {
      throw new ClassCastException(fragment.toString()
          + " must implement PinDialogListener");
    }
    return new PinDialog();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final EditText pin = new EditText(getActivity());
    pin.setInputType(InputType.TYPE_CLASS_NUMBER);
    return new AlertDialog.Builder(getActivity())
      .setTitle(getString(R.string.pin_title))
      .setMessage(getString(R.string.pin_message))
      .setView(pin)
      .setPositiveButton(getString(R.string.ok),
          new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          mListener.onPinDialogPositiveClick(PinDialog.this, pin.getText().toString());
        }
      })
      .setNegativeButton(getString(R.string.cancel), null)
      .create();
  }
}
