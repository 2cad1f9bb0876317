/*
 * Builds pinForm.protocol from the ID field and the parsed number field, then starts
 * PasswordCheckTask on a new thread. That task calls export1 on this protocol, so it must be set
 * before the thread starts.
 */
package com.dalleria.cert;

import android.view.View;

import com.dalleria.ksw.RSKSWICRProtocol;

final class ProtocolStartListener 
implements View.OnClickListener
{
	final PinForm pinForm;
	
	public void onClick(View v) {
		try {
			this.pinForm.protocol = 
				new RSKSWICRProtocol(
					this.pinForm.idField.getText().toString(), 
					Integer.parseInt(this.pinForm.numberInput.getText().toString()), 
					"".getBytes());
		} catch (NumberFormatException e) {
			// A non-numeric or empty number field lands here. The parse error text is shown
			// through message 2, and no thread is started.
			this.pinForm.resultCode = "";
			this.pinForm.resultMessage = e.getMessage();
			this.pinForm.handler.sendMessage(this.pinForm.handler.obtainMessage(2));
			return;
		}
		
		//执行线程
		new Thread(new PasswordCheckTask(this)).start();
	}
  
	ProtocolStartListener(PinForm pinForm)
	{
		this.pinForm = pinForm;
	}
}
