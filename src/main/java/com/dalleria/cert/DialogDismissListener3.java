package com.dalleria.cert;

import android.content.DialogInterface;

final class DialogDismissListener3 
implements DialogInterface.OnClickListener
{
	final MainMenuActivity mainMenu;
  
	public void onClick(DialogInterface dialog, int which) {
		this.mainMenu.dialog.dismiss();
	}
  
	DialogDismissListener3(MainMenuActivity mainMenu)
	{
		this.mainMenu = mainMenu;
	}
}
