package com.dalleria.oms.validator;

import android.os.Bundle;

/**
 * The answer of a PIN check: the PIN passed, or why not.
 */
public interface IOnePassPinValidateResultCallback {
    void onSuccess(Bundle result);

    void onError(String errorMessage, Bundle bundle);
}
