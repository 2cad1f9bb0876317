/*
 * Watches text changes and shifts focus to the form's second PIN field as soon as the first
 * field's length reaches exactly four.
 */
package com.dalleria.cert;

import android.text.Editable;
import android.text.TextWatcher;

final class PinAutoFocusWatcher implements TextWatcher {
    final PinForm activity;

    PinAutoFocusWatcher(PinForm activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (activity.part1.getText().length() == 4) {
            activity.part2.requestFocus();
        }
    }
}
