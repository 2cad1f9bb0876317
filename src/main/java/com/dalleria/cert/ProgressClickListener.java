/*
 * On click, queues message 33 on the update activity's handler first, then runs CmpUpdateTask on a
 * new thread.
 */
package com.dalleria.cert;

import android.view.View;

final class ProgressClickListener 
implements View.OnClickListener
{
	final CertUpdateActivity cmpActivity;
  
	public void onClick(View v) {
		this.cmpActivity.handler.sendMessage(this.cmpActivity.handler.obtainMessage(33));
		new Thread(new CmpUpdateTask(this.cmpActivity)).start();
	}
  
	ProgressClickListener(CertUpdateActivity cmpActivity)
	{
		this.cmpActivity = cmpActivity;
	}
}
