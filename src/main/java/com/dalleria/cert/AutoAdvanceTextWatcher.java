/*
 * Moves keyboard focus from the second PIN segment to the third once the second segment holds four
 * characters, checked on every text change the watcher receives.
 */
package com.dalleria.cert;

import android.text.Editable;
import android.text.TextWatcher;

final class AutoAdvanceTextWatcher 
implements TextWatcher
{
	final PinForm pinForm;
  
	public void afterTextChanged(Editable s) {
	}
  
	public void beforeTextChanged(CharSequence s, int start, int before, int count) {
	}
  
	public void onTextChanged(CharSequence s, int start, int before, int count)	{
		if(this.pinForm.part2.getText().length() == 4) {
			this.pinForm.part3.requestFocus();
		}
	}
  
	AutoAdvanceTextWatcher(PinForm pinForm)
	{
		this.pinForm = pinForm;
	}
}
