package com.dalleria.oms.asm.api.dialog.ui.mfinger.tee;

/**
 * FingerKeyChain for RSA keys.
 */
public class FingerKeyChainRSA extends FingerKeyChain {
    private static FingerKeyChainRSA instance;

    public static synchronized FingerKeyChainRSA getInstance() {
        if (instance == null) {
            instance = new FingerKeyChainRSA();
        }
        return instance;
    }

    @Override
    String signatureAlgorithm() {
        return "SHA256withRSA";
    }
}
