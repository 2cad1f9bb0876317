/*
 * Names the columns of the authenticatorinfotbl table and reads single values from a Cursor
 * already positioned on a row. Each reader looks up its column index by name on every call, so the
 * cursor's projection must include that column. Boolean readers treat only a stored integer 1 as
 * true, and short readers go through getShort. Text fields come back as raw strings. Two methods
 * read no column and instead return text decoded by Transaction and FailAuthContext.
 */
package com.dalleria.oms.asm.storage;

import android.database.Cursor;

import com.dalleria.oms.asm.command.Transaction;
import com.dalleria.oms.asm.context.FailAuthContext;

/**
 * Column names of the authenticator info table and cursor readers for them.
 */
public class AuthenticatorColumns {
    /**
     * All readers below take their column names from these constants, so a renamed schema column
     * must be renamed here too.
     */
    public static final String authenticatorInfoTable = "authenticatorinfotbl";

    public static final String aaid = "aaid";

    public static final String asmVersions = "asmversions";

    public static final String authenticationAlg = "authenticationalg";

    public static final String assertionScheme = "assertionscheme";

    public static final String attestationTypes = "attestationtypes";

    public static final String userVerification = "userverification";

    public static final String keyProtection = "keyprotection";

    public static final String matcherProtection = "matcherprotection";

    public static final String tcDisplay = "tcdisplay";

    public static final String tcContentType = "tccontenttype";

    public static final String authenticatorType = "authenticatortype";

    public static final String attachmentHint = "attachmenthint";

    public static final String isSecondFactorOnly = "issecondfactoronly";

    public static final String isRoamingAuthenticator = "isroamingauthenticator";

    public static final String title = "title";

    public static final String description = "description";

    public static final String icon = "icon";

    public static final String hasSettings = "hassettings";

    public static final String authenticatorIndex = "authenticatorindex";

    public static final String isUserEnrolled = "isuserenrolled";

    public static final String supportedExtensionIds = "supportedextensionids";

    public static final String emptyString = "";

    public static String readAaid(Cursor c) {
        c.getBlob(c.getColumnIndex(aaid));
        return c.getString(c.getColumnIndex(aaid));
    }

    public static String readAsmVersions(Cursor c) {
        return c.getString(c.getColumnIndex(asmVersions));
    }

    public static String readAssertionScheme(Cursor c) {
        return c.getString(c.getColumnIndex(assertionScheme));
    }

    public static short readAttachmentHint(Cursor c) {
        return c.getShort(c.getColumnIndex(attachmentHint));
    }

    /**
     * Attestation types come back as the one stored string; this method does not split it into
     * separate values.
     */
    public static String readAttestationTypes(Cursor c) {
        return c.getString(c.getColumnIndex(attestationTypes));
    }

    public static short readAuthenticationAlg(Cursor c) {
        return c.getShort(c.getColumnIndex(authenticationAlg));
    }

    public static short readAuthenticatorIndex(Cursor c) {
        return c.getShort(c.getColumnIndex(authenticatorIndex));
    }

    public static String readAuthenticatorType(Cursor c) {
        return c.getString(c.getColumnIndex(authenticatorType));
    }

    /**
     * Reads no cursor; returns the text Transaction.decodeString produces for its argument.
     */
    public static String getTransactionText() {
        return Transaction.decodeString("");
    }

    public static String readDescription(Cursor c) {
        return c.getString(c.getColumnIndex(description));
    }

    /**
     * Like getTransactionText, this touches no table and returns FailAuthContext's decoded text.
     */
    public static String getFailAuthText() {
        return FailAuthContext.decodeString("");
    }

    /**
     * A stored 1 gives true, while 0, 2 or any other integer gives false; the other boolean
     * readers follow the same rule.
     */
    public static boolean readHasSettings(Cursor c) {
        return c.getInt(c.getColumnIndex(hasSettings)) == 1;
    }

    public static String readIcon(Cursor c) {
        return c.getString(c.getColumnIndex(icon));
    }

    public static boolean readIsRoamingAuthenticator(Cursor c) {
        return c.getInt(c.getColumnIndex(isRoamingAuthenticator)) == 1;
    }

    public static boolean readIsSecondFactorOnly(Cursor c) {
        return c.getInt(c.getColumnIndex(isSecondFactorOnly)) == 1;
    }

    public static boolean readIsUserEnrolled(Cursor c) {
        return c.getInt(c.getColumnIndex(isUserEnrolled)) == 1;
    }

    public static short readKeyProtection(Cursor c) {
        return c.getShort(c.getColumnIndex(keyProtection));
    }

    public static short readMatcherProtection(Cursor c) {
        return c.getShort(c.getColumnIndex(matcherProtection));
    }

    public static String readSupportedExtensionIds(Cursor c) {
        return c.getString(c.getColumnIndex(supportedExtensionIds));
    }

    public static String readTcContentType(Cursor c) {
        return c.getString(c.getColumnIndex(tcContentType));
    }

    public static short readTcDisplay(Cursor c) {
        return c.getShort(c.getColumnIndex(tcDisplay));
    }

    /**
     * Looks up the column named by the emptyString constant, so it returns data only if the cursor
     * has a column of that name.
     */
    public static String readEmptyStringColumn(Cursor c) {
        return c.getString(c.getColumnIndex(emptyString));
    }

    public static String readTitle(Cursor c) {
        return c.getString(c.getColumnIndex(title));
    }

    /**
     * Unlike the protection and display readers, which return short, user verification is read as
     * an int and keeps the full 32-bit stored value.
     */
    public static int readUserVerification(Cursor c) {
        return c.getInt(c.getColumnIndex(userVerification));
    }
}
