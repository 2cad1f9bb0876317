package com.dalleria.oms.validator;

/**
 * A FIDO client's own check of a typed PIN (OMSPinManager.GetValidator), answering the callback.
 */
public interface IOnePassPinValidator {
    void onValidate(byte[] pin, IOnePassPinValidateResultCallback callback);
}
