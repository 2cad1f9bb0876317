/*
 * Closes the main menu's current dialog when one of its buttons is pressed. mainMenu.dialog must
 * already hold that dialog.
 */
package com.dalleria.cert;

import android.content.DialogInterface;

final class MenuDialogDismissListener 
implements DialogInterface.OnClickListener
{
	final MainMenuActivity mainMenu;
  
	public void onClick(DialogInterface dialog, int which) {
		this.mainMenu.dialog.dismiss();
	}
  
	MenuDialogDismissListener(MainMenuActivity mainMenu)
	{
		this.mainMenu = mainMenu;
	}
}
