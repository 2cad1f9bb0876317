/*
 * Screen for the selected certificate's password, with two layouts chosen once in onCreate by the
 * EXTRA_CHANGE flag: a single PIN field with one confirm button, or a change form with three entry
 * fields plus confirm and cancel buttons. Each button gets a listener built with this activity,
 * and those listeners read the fields and certificate stored here. The two dialog helpers keep
 * their dialogs in separate fields (alertDialog and dialog), so the dismiss listener tied to each
 * one can close its own dialog later.
 */
package com.dalleria.cert;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalleria.crypto.CryptoMessages;
import com.dalleria.crypto.HmacProvider;
import com.dalleria.crypto.RsaPublicKey;
import com.dalleria.ksw.RSKSWCertificate;

import org.cordova.lib.R;

/**
 * Certificate password confirmation activity where the user enters the cert PIN, or, started with
 * EXTRA_CHANGE, the password-change screen (current, new and repeated password).
 */
public final class CertPasswordActivity extends Activity {
  /**
   * Boolean intent extra; when it is absent or false the plain PIN layout is shown.
   */
  static final String EXTRA_CHANGE = "change";

  AlertDialog alertDialog;
  EditText pinField;
  TextView titleView;
  RSKSWCertificate certificate;
  Button confirmButton;

	TextView infoView;
	  
	TextView statusView;
	TextView detailView;
  	
	Button cancelButton;
  
	int step = 0;
  
	Handler handler;
	  
	AlertDialog dialog;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Feature 1 is Window.FEATURE_NO_TITLE, and it has to be requested before setContentView,
    // which both branches call afterwards.
    requestWindowFeature(1);
    // The certificate is read before branching, so both layouts work on the same selected
    // certificate.
    certificate = SelectedCertHolder.getSelectedCert();
    if (getIntent().getBooleanExtra(EXTRA_CHANGE, false)) {
      onCreateChange();
      // Returning here keeps the PIN layout from replacing the change layout that onCreateChange
      // just set.
      return;
    }
    setContentView(R.layout.ksw_certpassword);
    titleView = (TextView) findViewById(R.id.title1);
    titleView.setText(HmacProvider.decode(""));
    pinField = (EditText) findViewById(R.id.dialog_box);
    confirmButton = (Button) findViewById(R.id.button_confirm);
    confirmButton.setOnClickListener(new PasswordCheckClickListener(this));
  }

	private void onCreateChange() {
		setContentView(R.layout.ksw_certpasswordchange);

		this.infoView = ((TextView)findViewById(2130903126));
		this.infoView.setText(AlertDialogHelper.getString(""));

		// The three entry fields are stored in statusView, titleView and detailView in this order,
		// so any listener that reads the change form must use these fields.
		this.statusView = ((EditText)findViewById(2130903120));
		this.titleView = ((EditText)findViewById(2130903121));
		this.detailView = ((EditText)findViewById(2130903122));

		this.confirmButton = ((Button)findViewById(2130903119));
		this.confirmButton.setOnClickListener(new PasswordConfirmClickListener(this));
		this.cancelButton = ((Button)findViewById(2130903118));
		this.cancelButton.setOnClickListener(new PasswordCancelClickListener(this));
	}

  /**
   * Dialog with one positive button whose DismissDialogListener closes it; the dialog is kept in
   * alertDialog so that listener can reach it.
   */
  final void showErrorDialog(String title, String message) {
    AlertDialogHelper helper = new AlertDialogHelper(this, title, message);
    AlertDialog.Builder builder = helper.getAlertDialog();
    builder.setPositiveButton(CryptoMessages.decode(""), new DismissDialogListener(this));
    alertDialog = builder.create();
    alertDialog.show();
  }
  
	/**
	 * Same pattern as showErrorDialog, but the result goes into the dialog field, which is the one
	 * CloseDialogListener dismisses.
	 */
	final void showDialog(String title, String message) {
		AlertDialog.Builder alertDialogHelper = new AlertDialogHelper(this, title, message).getAlertDialog();

		alertDialogHelper.setPositiveButton(RsaPublicKey.getString(""), new PasswordDialogDismissListener(this));

		this.dialog = alertDialogHelper.create();
		this.dialog.show();
	}
}
