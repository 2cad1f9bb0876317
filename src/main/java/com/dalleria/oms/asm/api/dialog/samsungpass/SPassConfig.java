package com.dalleria.oms.asm.api.dialog.samsungpass;

/**
 * Samsung Pass settings: the CA's address for certificate revocation, which the FIDO client sets.
 */
public class SPassConfig {
    public static String CA_INFO_ADDRESS = null;
}
