/*
 * Contract for turning error messages, error codes, raw policy bytes and date fields into display
 * text, with shared Korean and English instances.
 */
package com.dalleria.crypto;

public interface MessageTranslator {
    String TranslateICRPErrorMessage(String message);

    String TranslateKSExceptionErrorMessage(int errorCode);

    String TranslatePolicy(byte[] policy);

    String TranslateDate(int year, int month, int day, int hour, int minute, int second);

    MessageTranslator KOREAN = new KoreanTranslator();
    MessageTranslator ENGLISH = new EnglishTranslator();
}
