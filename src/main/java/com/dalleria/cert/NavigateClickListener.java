/*
 * On click, starts CertPasswordActivity from the certificate menu without extras, so that screen
 * receives no input from here.
 */
package com.dalleria.cert;

import android.content.Intent;
import android.view.View;

final class NavigateClickListener
implements View.OnClickListener
{
	final CertMenuActivity certMenu;
  
	public void onClick(View view) {
		Intent intent = new Intent(this.certMenu, CertPasswordActivity.class);
		this.certMenu.startActivity(intent);
	}
  
	NavigateClickListener(CertMenuActivity certMenu)
	{
		this.certMenu = certMenu;
	}
}
