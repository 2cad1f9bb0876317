/*
 * Menu screen with two buttons. The first opens CertPasswordActivity through
 * NavigateClickListener, and the second goes to CertMenuSecondClickListener. Buttons are looked up
 * only after setContentView.
 */
package com.dalleria.cert;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

public final class CertMenuActivity 
extends Activity
{
	Button firstButton;
	Button secondButton;
  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(dmax.dialog.R.layout.cmpstart_page);
    
		this.firstButton = ((Button)findViewById(2130903093));
		this.secondButton = ((Button)findViewById(2130903195));
    
		this.firstButton.setOnClickListener(new NavigateClickListener(this));
		this.secondButton.setOnClickListener(new CertMenuSecondClickListener(this));
	}
}
