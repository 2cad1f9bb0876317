/*
 * Screen for a two-step certificate import. onCreate binds the views, posts 9 so only the start
 * button is usable, and attaches listeners to both buttons. import1Start and import2Start each run
 * their task on a new thread. CertImportHandler reads this activity's text and result fields when
 * it updates the UI.
 */
package com.dalleria.cert;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalleria.crypto.DerReader;
import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWICRProtocol;

public final class IcrpActivity 
extends Activity
{
	Button startButton;
	Button nextButton;
	TextView resultText;
	
	int step = 0;
	
	EditText idInput;
	EditText passwordInput;
	
	//certificate 证书对象
	RSKSWCertificate certificate;
	
	String titleText = "";
	String detailText = "";
	String errorText = "";
	String errorDetail = "";
	
	String resultCode = "";
	String resultDetail = "";
	
	String rawNumber;
	
	byte[] certData;
	byte[] keyData;
	
	byte[] certBytes;
	byte[] keyBytes;
	
	/**
	 * Built during construction, so it is tied to the UI thread's looper and can take posts from
	 * worker threads.
	 */
	Handler handler = new CertImportHandler(this);
	
	AlertDialog dialog;
	
	TextView titleView;
	TextView messageText;
	
	RSKSWICRProtocol protocol;
	
	static final String keyPrefix = "";
	static final String keySuffix = "";
	static final String pinPrefix = "";
	static final String pinSuffix = "";
	  
	public void import2Start() {
		new Thread(new IcrpSecondImportTask(this)).start();
	}
  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    
		setContentView(org.cordova.lib.R.layout.icrp_import);
    
		this.startButton = ((Button)findViewById(2130903152));
		this.nextButton = ((Button)findViewById(2130903153));
		this.resultText = ((TextView)findViewById(2130903154));
    
		this.titleView = ((TextView)findViewById(2130903066));
		this.messageText = ((TextView)findViewById(2130903146));
    
		this.idInput = ((EditText)findViewById(2130903072));
		this.passwordInput = ((EditText)findViewById(2130903073));
    
		// The message is posted, not applied directly, so the button states change after onCreate
		// returns.
		this.handler.sendMessage(this.handler.obtainMessage(9));
	    
		this.startButton.setOnClickListener(new ImportStartClickListener(this));
	  
		this.nextButton.setOnClickListener(new ImportClickListener(this));
	}
  
	public void import1Start()
	{
		new Thread(new IcrpImportTask(this)).start();
	}
  
	final void showDialog(String title, String message)
	{
		AlertDialog.Builder builder = new AlertDialogHelper(this, title, message).getAlertDialog();
	    
		builder.setPositiveButton(DerReader.getString(""), new SimpleDismissListener(this));
	    
		// Kept in a field so a listener can dismiss it later; each call replaces the earlier
		// reference.
		this.dialog = builder.create();
	    
		this.dialog.show();
	}
}
