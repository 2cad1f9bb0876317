/*
 * On click, gets the message text from the main menu and shows it in the menu's dialog under a
 * fixed title.
 */
package com.dalleria.cert;

import android.view.View;

import com.dalleria.crypto.DerReader;

final class CertInfoClickListener 
implements View.OnClickListener 
{
	final MainMenuActivity mainMenu;
  
	CertInfoClickListener(MainMenuActivity mainMenu) {
		this.mainMenu = mainMenu;
	}
  
	public void onClick(View v) {
		String message = this.mainMenu.getMessage();
		this.mainMenu.showDialog(DerReader.getString(""), message);
	}
}
