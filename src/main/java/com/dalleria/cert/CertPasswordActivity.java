package com.dalleria.cert;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalleria.crypto.CryptoMessages;
import com.dalleria.crypto.HmacProvider;
import com.dalleria.ksw.RSKSWCertificate;

import org.cordova.lib.R;

/**
 * Certificate password confirmation activity where the user enters the cert PIN
 */
public final class CertPasswordActivity extends Activity {
  AlertDialog alertDialog;
  EditText pinField;
  TextView titleView;
  RSKSWCertificate selectedCert;
  Button confirmButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(1);
    setContentView(R.attr.actionBarTabTextStyle);
    selectedCert = SelectedCertHolder.getSelectedCert();
    titleView = (TextView) findViewById(R.id.title1);
    titleView.setText(HmacProvider.decode(""));
    pinField = (EditText) findViewById(R.id.dialog_box);
    confirmButton = (Button) findViewById(R.id.button_confirm);
    confirmButton.setOnClickListener(new PasswordCheckClickListener(this));
  }

  final void showErrorDialog(String title, String message) {
    AlertDialogHelper helper = new AlertDialogHelper(this, title, message);
    AlertDialog.Builder builder = helper.getAlertDialog();
    builder.setPositiveButton(CryptoMessages.decode(""), new DismissDialogListener(this));
    alertDialog = builder.create();
    alertDialog.show();
  }
}
