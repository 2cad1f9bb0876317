/*
 * Turns numbered messages into UI updates: labels, an alert built by showDialog, and which buttons
 * are enabled. It is created in the activity's field initializer, so it runs on the UI thread.
 * Background threads post a code here instead of touching views. The branches read the activity's
 * text fields, resultCode, resultDetail and rawNumber, so the sender must fill those fields before
 * posting. Codes 9 and 10 decide which of the two buttons can be used, and code 6 starts the first
 * import thread. Codes without a branch, such as 7, do nothing.
 */
package com.dalleria.cert;

import android.os.Handler;
import android.os.Message;

final class CertImportHandler
extends Handler
{
	final IcrpActivity icrpActivity;
  
	public void handleMessage(Message msg) {
		// This is the success path. rawNumber needs at least 12 characters, or substring throws.
		// It is cut into three groups of four, so 123456789012 becomes 1234, 5678 and 9012, and
		// the groups are joined with separator strings in resultText. Posting 10 at the end
		// switches the enabled button from start to next.
		if (msg.what == 1) {
	      String head = this.icrpActivity.rawNumber.substring(0, 4);
	      String middle = this.icrpActivity.rawNumber.substring(4, 8);
	      String tail = this.icrpActivity.rawNumber.substring(8, 12);
	      this.icrpActivity.resultText.setText(new StringBuilder().insert(0, head).append(com.dalleria.crypto.CryptoStrings.getString("")).append(middle).append(AlertDialogHelper.getString("")).append(tail).toString());
	      this.icrpActivity.titleView.setText(this.icrpActivity.titleText);
	      this.icrpActivity.messageText.setText(this.icrpActivity.detailText);
	      this.icrpActivity.showDialog(this.icrpActivity.titleText, com.dalleria.crypto.CryptoStrings.getString(""));
	      this.icrpActivity.handler.sendMessage(this.icrpActivity.handler.obtainMessage(10));
	      return;
	    }
		
		// This is the failure path. The dialog body joins resultCode and resultDetail, so both
		// must be set before 2 is posted.
		if (msg.what == 2) {
	      this.icrpActivity.titleView.setText(this.icrpActivity.errorText);
	      this.icrpActivity.messageText.setText(this.icrpActivity.errorDetail);
	      this.icrpActivity.showDialog(this.icrpActivity.errorText, new StringBuilder().insert(0, AlertDialogHelper.getString("")).append(this.icrpActivity.resultCode).append(com.dalleria.crypto.CryptoStrings.getString("")).append(this.icrpActivity.resultDetail).toString());
	      return;
	    }
		
		if (msg.what == 3) {
	      this.icrpActivity.titleView.setText(this.icrpActivity.titleText);
	      this.icrpActivity.messageText.setText(this.icrpActivity.detailText);
	      this.icrpActivity.showDialog(this.icrpActivity.titleText, this.icrpActivity.detailText);
	      return;
	    }
		
		if (msg.what == 4) {
	      this.icrpActivity.titleView.setText(this.icrpActivity.errorText);
	      this.icrpActivity.messageText.setText(this.icrpActivity.errorDetail);
	      this.icrpActivity.showDialog(this.icrpActivity.errorText, this.icrpActivity.errorDetail);
	      return;
	    }
		
		if (msg.what == 5) {
	      this.icrpActivity.titleView.setText(AlertDialogHelper.getString(""));
	      this.icrpActivity.messageText.setText(com.dalleria.crypto.CryptoStrings.getString(""));
	      this.icrpActivity.showDialog(AlertDialogHelper.getString(""), com.dalleria.crypto.CryptoStrings.getString(""));
	      return;
	    }
		
		// Starts the first import thread from the UI thread; that worker reports back through this
		// same handler.
		if (msg.what == 6) {
	      this.icrpActivity.import1Start();
	      return;
	    }
		
		if (msg.what == 8) {
	      this.icrpActivity.titleView.setText(this.icrpActivity.errorText);
	      this.icrpActivity.messageText.setText(this.icrpActivity.errorDetail);
	      this.icrpActivity.showDialog(this.icrpActivity.errorText, AlertDialogHelper.getString(""));
	      return;
	    }
		
		// onCreate posts 9, so at first only the start button is enabled; 10 reverses this after a
		// success.
		if (msg.what == 9) {
	      this.icrpActivity.startButton.setEnabled(true);
	      this.icrpActivity.nextButton.setEnabled(false);
	      return;
	    }
	    if (msg.what == 10) {
	      this.icrpActivity.startButton.setEnabled(false);
	      this.icrpActivity.nextButton.setEnabled(true);
	      return;
	    }
	  }
  
	CertImportHandler(IcrpActivity certImportActivity)
	{
		this.icrpActivity = certImportActivity;
	}
}
