/*
 * Dismisses CertPasswordActivity.dialog on a button click, so that field must point to the dialog
 * shown at that moment.
 */
package com.dalleria.cert;

import android.content.DialogInterface;

final class PasswordDialogDismissListener
implements DialogInterface.OnClickListener
{
	final CertPasswordActivity certPasswordActivity;
  
	public void onClick(DialogInterface dialog, int which) {
		this.certPasswordActivity.dialog.dismiss();
	}
  
	PasswordDialogDismissListener(CertPasswordActivity certPasswordActivity)
	{
		this.certPasswordActivity = certPasswordActivity;
	}
}
