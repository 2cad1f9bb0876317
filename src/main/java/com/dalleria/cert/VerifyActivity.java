/*
 * Screen that collects a PIN and a message for the selected certificate and hands the check to
 * VerifyClickListener. The fields set in onCreate are the state that listener reads.
 */
package com.dalleria.cert;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalleria.crypto.CryptoStrings;
import com.dalleria.ksw.RSKSWCertificate;

import org.cordova.lib.R;

/**
 * Self-verification activity where the user enters a PIN and message to verify the selected cert
 */
public final class VerifyActivity extends Activity {
  int mode = 0;
  TextView messageField;
  Handler handler;
  RSKSWCertificate certificate;
  TextView titleView;
  Button verifyButton;
  TextView pinField;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window.FEATURE_NO_TITLE has to be requested before setContentView.
    requestWindowFeature(1);
    setContentView(R.layout.ksw_selfverify);
    // The certificate comes from SelectedCertHolder, which provides the certificate shared across
    // these screens.
    certificate = SelectedCertHolder.getSelectedCert();
    titleView = (TextView) findViewById(R.id.label_cert_list);
    titleView.setText(CryptoStrings.decode(""));
    // Both inputs are found as EditText but stored as TextView; VerifyClickListener only calls
    // getText on them, so that is enough.
    pinField = (EditText) findViewById(R.id.dialog_box5);
    messageField = (EditText) findViewById(R.id.dialog_box4);
    verifyButton = (Button) findViewById(R.id.label9);
    verifyButton.setOnClickListener(new VerifyClickListener(this));
  }
}
