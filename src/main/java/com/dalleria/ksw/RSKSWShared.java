package com.dalleria.ksw;

import android.content.Context;

import com.dalleria.crypto.CryptoFacade;

/** What the module's certificate jobs share: the context and how a certificate's password is given. */
public class RSKSWShared {
    protected Context context;
    protected RSKSWConstCertPwdMode pwdMode = RSKSWConstCertPwdMode.DEFAULT;
    /** The PIN data kept with a PIN/bio certificate. */
    protected byte[] pinBioData;
    /** The bio key joined to the PIN of a PIN/bio certificate (E2). */
    protected byte[] bioKey;

    public void setCertPwdModeBioPin(String e2) {
        pwdMode = RSKSWConstCertPwdMode.BIOPIN;
        try {
            bioKey = e2 != null ? e2.getBytes() : CryptoFacade.generateRandom(16);
        } catch (RSKSWException e) {
            RSKSWLog.printStackTrace(e);
        }
    }

    public static int IS_BIOCERT_MODE(int pwdModeId) {
        return pwdModeId == RSKSWConstCertPwdMode.BIOPIN.getId() ? pwdModeId : RSKSWConstCertPwdMode.DEFAULT.getId();
    }

    /**
     * The password that opens the certificate's key, from what the user gave: null when the certificate
     * holds a key that it does not open. In PIN/bio mode it is kept as the certificate's PIN data.
     */
    protected byte[] prepareMessage(RSKSWCertificate cert, byte[] pin) throws RSKSWException {
        if (pin == null || pin.length == 0) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        }
        if (cert.getKeyData() != null) {
            try {
                cert.decryptKey(pin);
            } catch (RSKSWException e) {
                return null;
            }
        }
        if (pwdMode == RSKSWConstCertPwdMode.BIOPIN) {
            pinBioData = pin;
        }
        return pin;
    }
}
