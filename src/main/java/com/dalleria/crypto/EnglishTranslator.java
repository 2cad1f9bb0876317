package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

/** English texts of the module's messages. */
final class EnglishTranslator implements MessageTranslator {
    @Override
    public String TranslateICRPErrorMessage(String message) {
        return "Certificate relay error: " + message;
    }

    @Override
    public String TranslateKSExceptionErrorMessage(int errorCode) {
        switch (errorCode) {
            case RSKSWException.RSKSW_ERR_INVALID_PASSWORD:
                return "The certificate password is wrong.";
            case RSKSWException.RSKSW_ERR_CHANGE_PASSWORD_FAILED:
                return "The password could not be changed.";
            case RSKSWException.RSKSW_ERR_SIGN_FAILED:
                return "Signing failed.";
            default:
                return "Certificate module error";
        }
    }

    @Override
    public String TranslatePolicy(byte[] policy) {
        return "Policy " + new String(policy);
    }

    @Override
    public String TranslateDate(int year, int month, int day, int hour, int minute, int second) {
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
    }
}
