/*
 * When clicked, opens ConfirmDialogActivity from CertTestActivity and passes one string extra.
 * Both the extra's key and its value come from SeedDbCipher lookups.
 */
package com.dalleria.cert;

import android.content.Intent;
import android.view.View;

import com.dalleria.crypto.SeedDbCipher;

final class DetailActivityClickListener
implements View.OnClickListener
{
	final CertTestActivity menu;
  
	public void onClick(View view) {
		Intent intent = new Intent(this.menu, ConfirmDialogActivity.class);
		intent.putExtra(SeedDbCipher.getString(""), SeedDbCipher.getString(""));
		this.menu.startActivity(intent);
	}
  
	DetailActivityClickListener(CertTestActivity menu)
	{
		this.menu = menu;
	}
}
