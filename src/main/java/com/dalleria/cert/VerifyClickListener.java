/*
 * Button listener that runs selfVerify on the chosen certificate with the entered message and PIN,
 * then shows a long toast for the result code. Only a result of 0 closes the screen; for any other
 * code the user stays on the screen and can try again.
 */
package com.dalleria.cert;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.dalleria.crypto.DerReader;
import com.dalleria.crypto.HmacProvider;
import com.dalleria.ksw.RSKSWCertManager;

/**
 * Click listener for the self-verify button that calls selfVerify on the selected certificate
 */
final class VerifyClickListener implements View.OnClickListener {
  final VerifyActivity activity;

  @Override
  public void onClick(View view) {
    String pin = activity.pinField.getText().toString();
    String message = activity.messageField.getText().toString();
    Context context = activity.getApplicationContext();
    // Both strings are converted with the platform default charset before they are passed to
    // selfVerify.
    int result = RSKSWCertManager.getInstance(context).selfVerify(activity.certificate, message.getBytes(), pin.getBytes());
    if (result == 0) {
      // Duration 1 is Toast.LENGTH_LONG.
      Toast.makeText(activity, HmacProvider.decode(""), 1)
           .show();
      activity.finish();
    } else if (result == -8501) {
      Toast.makeText(activity, DerReader.decode(""), 1)
           .show();
    } else if (result == -8504) {
      Toast.makeText(activity, HmacProvider.decode(""), 1)
           .show();
    } else {
      // Any other code is shown as a number between two fixed texts, for example -1234 appears in
      // the middle of the message.
      Toast.makeText(activity, DerReader.decode("") + result + HmacProvider.decode(""), 1)
           .show();
    }
  }

  VerifyClickListener(VerifyActivity activity) {
    this.activity = activity;
  }
}
