/*
 * Holds two arrays for one response under construction, wrapped key blobs as authenticators and
 * key messages as attributes, tied to the AuthResponseBuilder passed in at construction. The
 * setters store the arrays as given and the getters hand the same references back.
 */
package com.dalleria.oms.auth.assertion;

import com.dalleria.oms.asm.command.AuthenticateIn;
import com.dalleria.oms.auth.utility.crypto.TlvInfo;
import com.dalleria.oms.auth.utility.WrappedKeyBlob;
import com.dalleria.oms.auth.tlv.KeyMessage;

import java.util.Arrays;

class AuthInfoHolder {
    private WrappedKeyBlob[] authenticators;
    private KeyMessage[] attributes;

    /**
     * Set once in the constructor and never reassigned.
     */
    final AuthResponseBuilder owner;

    AuthInfoHolder(AuthResponseBuilder builder) {
        owner = builder;
    }

    public WrappedKeyBlob[] getAuthenticators() {
        return authenticators;
    }

    public KeyMessage[] getAttributes() {
        return attributes;
    }

    public void setAuthenticators(WrappedKeyBlob[] value) {
        authenticators = value;
    }

    public void setAttributes(KeyMessage[] value) {
        attributes = value;
    }

    @Override
    public String toString() {
        // Arrays.toString renders an unset array as "null", so this works before either setter has
        // been called.
        return new StringBuilder()
                .insert(0,
                        AuthenticateIn.decryptString(""))
                .append(Arrays.toString(authenticators)).append(TlvInfo.xorDecode(""))
                .append(Arrays.toString(attributes)).append(AuthenticateIn.decryptString("")).toString();
    }

}
