/*
 * On click, starts ConfirmDialog2 from the main menu with the integer 3 as an extra under a
 * MessageStrings key, so the receiver must read it as an int.
 */
package com.dalleria.cert;

import android.content.Intent;
import android.view.View;

import com.dalleria.crypto.MessageStrings;

final class ExtraActivityClickListener 
implements View.OnClickListener
{
	final MainMenuActivity mainMenu;
  
	public void onClick(View view) {
		Intent _i = new Intent(this.mainMenu, ConfirmDialog2.class);
		_i.putExtra(MessageStrings.getString(""), 3);
		this.mainMenu.startActivity(_i);
	}
  
	ExtraActivityClickListener(MainMenuActivity mainMenu)
	{
		this.mainMenu = mainMenu;
	}
}
