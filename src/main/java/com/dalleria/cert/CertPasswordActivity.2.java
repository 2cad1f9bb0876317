package com.dalleria.cert;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalleria.crypto.RsaPublicKey;
import com.dalleria.ksw.RSKSWCertificate;

public final class CertPasswordActivity 
extends Activity
{
	TextView infoView;
	  
	TextView statusView;
	TextView titleView;
	TextView detailView;
  	
	Button confirmButton;
	Button cancelButton;
  
	int step = 0;
  
	RSKSWCertificate certificate;
	  
	Handler handler;
	  
	AlertDialog dialog;
  
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(1);
		setContentView(org.cordova.lib.R.attr.actionBarTheme);

		this.certificate = SelectedCertHolder.getSelectedCert();

		this.infoView = ((TextView)findViewById(2130903126));
		this.infoView.setText(AlertDialogHelper.getString(""));

		this.statusView = ((EditText)findViewById(2130903120));
		this.titleView = ((EditText)findViewById(2130903121));
		this.detailView = ((EditText)findViewById(2130903122));

		this.confirmButton = ((Button)findViewById(2130903119));
		this.confirmButton.setOnClickListener(new PasswordConfirmClickListener(this));
		this.cancelButton = ((Button)findViewById(2130903118));
		this.cancelButton.setOnClickListener(new FinishClickListener2(this));
	}
  
	final void showDialog(String title, String message) {
		AlertDialog.Builder alertDialogHelper = new AlertDialogHelper(this, title, message).getAlertDialog();

		alertDialogHelper.setPositiveButton(RsaPublicKey.getString(""), new PasswordDialogDismissListener(this));

		this.dialog = alertDialogHelper.create();
		this.dialog.show();
	}
}
