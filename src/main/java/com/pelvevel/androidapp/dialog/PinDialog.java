/*
 * An alert with a number-only text field for the PIN. OK hands the entered text to the target
 * fragment's onPinDialogPositiveClick, and Cancel just closes the dialog.
 */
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
 * text to the host given to newInstance.
 */
public class PinDialog extends DialogFragment {
  public interface PinDialogListener {
    public void onPinDialogPositiveClick(DialogFragment dialog, String pin);
  }

  // Factory method: the host is the target fragment, which the manager restores with the dialog
  public static PinDialog newInstance(Fragment fragment) {
    PinDialog dialog = new PinDialog();
    // The target must implement PinDialogListener, because the OK handler casts it; the request
    // code is not read here.
    dialog.setTargetFragment(fragment, 0);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final EditText pin = new EditText(getActivity());
    // Number input brings up a numeric keyboard, but the text is not checked, so an empty field
    // passes an empty string.
    pin.setInputType(InputType.TYPE_CLASS_NUMBER);
    return new AlertDialog.Builder(getActivity())
      .setTitle(getString(R.string.pin_title))
      .setMessage(getString(R.string.pin_message))
      .setView(pin)
      .setPositiveButton(getString(R.string.ok),
          new DialogInterface.OnClickListener() {
        // The text is read only when OK is pressed, so it is the field's final content; pin is
        // final so that this listener can reach it.
        public void onClick(DialogInterface dialog, int id) {
          ((PinDialogListener) getTargetFragment()).onPinDialogPositiveClick(PinDialog.this, pin.getText().toString());
        }
      })
      .setNegativeButton(getString(R.string.cancel), null)
      .create();
  }
}
