/*
 * Builds and checks a custom challenge, which is a MAC keyed with the serverChallenge text over
 * the customData and extension fields. customData and extension are stored Base64URL-encoded, and
 * the Msg accessors convert them to and from UTF-8 text. getCustomChallengeBytes feeds the stored
 * encoded forms into the MAC, not the decoded text. getCustomChallenge Base64URL-encodes that MAC,
 * and verifyCustomChallenge compares a given string against it. The MAC-related methods print any
 * exception and return null or false instead of throwing.
 */
package com.dalleria.oms.asm.context;

import com.priretec.gson.JsonSyntaxException;
import com.dalleria.oms.asm.command.Extension;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.oms.asm.utility.JsonHelper;
import com.dalleria.oms.bioserver.context.BaseRequestContext;

import java.io.UnsupportedEncodingException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CustomChallengeContext {

    /**
     * customChallengeVersion is stored and serialized but never enters the MAC.
     */
    private String customChallengeVersion;
    private String serverChallenge;
    private String customData;
    private String extension;

    public String getServerChallenge() {
        return this.serverChallenge;
    }

    /**
     * Decodes the stored Base64URL text; the MAC below is keyed on the text itself, not on these
     * bytes.
     */
    public byte[] getServerChallengeBytes() {
        return Base64URLHelper.decode(serverChallenge);
    }

    public void setServerChallenge(String serverChallenge) {
        this.serverChallenge = serverChallenge;
    }

    public String getCustomData() {
        return this.customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public String getExtension() {
        return this.extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setCustomChallengeVersion(String customChallengeVersion) {
        this.customChallengeVersion = customChallengeVersion;
    }

    public String getCustomChallengeVersion() {
        return this.customChallengeVersion;
    }

    public String getCustomDataMsg() {
        String ret = null;
        // A null, empty or whitespace-only value gives null. Otherwise the stored text is
        // Base64URL-decoded and read as UTF-8, a charset Java always supports.
        if(customData != null && customData.trim().length() != 0) {
            try {
                ret = new String(Base64URLHelper.decode(customData), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public void setCustomDataMsg(String customDataMsg) {
        try {
            // A null argument throws NullPointerException, because only
            // UnsupportedEncodingException is caught.
            this.customData = Base64URLHelper.encodeToString(customDataMsg.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public String getExtensionMsg() {
        String ret = null;
        // Follows the same rule as customData: a blank value gives null.
        if(extension != null && extension.trim().length() != 0) {
            try {
                ret = new String(Base64URLHelper.decode(extension), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public void setExtensionMsg(String extensionMsg) {
        try {
            // A null argument throws NullPointerException here as well.
            this.extension = Base64URLHelper.encodeToString(extensionMsg.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public String getCustomChallenge() {
        String ret = null;
        try {
            // Returns the Base64URL text of the MAC bytes; any exception is printed and null is
            // returned.
            ret = Base64URLHelper.encodeToString(getCustomChallengeBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    // MAC keyed with the server challenge over the custom data and extension, when present.
    public byte[] getCustomChallengeBytes() {
        byte[] ret = null;
        try {
            // The key is the UTF-8 bytes of the serverChallenge string as stored, so two encodings
            // of the same challenge give different MACs. A null serverChallenge throws here, and
            // the method then returns null.
            SecretKeySpec spec = new SecretKeySpec(serverChallenge.getBytes("UTF-8"), BaseRequestContext.decodeString(""));
            // A new Mac instance is created on every call, so calls share no MAC state.
            Mac mac = Mac.getInstance(Extension.decryptString(""));
            mac.init(spec);
            // customData is fed before extension, and swapping that order changes the result; an
            // empty field adds nothing. Both updates use getBytes() with the platform default
            // charset, unlike the UTF-8 key.
            if(customData != null && customData.length() != 0) {
                mac.update(customData.getBytes());
            }
            if(extension != null && extension.length() != 0) {
                mac.update(extension.getBytes());
            }
            ret = mac.doFinal();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public boolean verifyCustomChallenge(String serverChallenge) {
        if(serverChallenge == null) {
            return false;
        }
        boolean ret = false;
        try {
            // The argument is compared with the recomputed custom challenge, not with the
            // serverChallenge field, which stays the MAC key. If the recompute gave null, equals
            // returns false.
            ret = serverChallenge.equals(getCustomChallenge());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String toJSON() {
        return JsonHelper.gson.toJson(this);
    }

    /**
     * Declares JsonSyntaxException, which Gson throws unchecked on malformed input.
     */
    public static CustomChallengeContext fromJSON(String json) throws JsonSyntaxException {
        return JsonHelper.gson.fromJson(json, CustomChallengeContext.class);
    }
    

    // Undoes the alternating two-key XOR applied to obfuscated literals, working from the end.
    public static String decodeChallengeText(String text) {
        char[] buffer = new char[text.length()];
        // Keys are 0x27 for the last character and 0x23 for the one before it. A one-character
        // input is XORed with 0x27 only, and the loop then stops at index 0.
        for (int i = buffer.length - 1; i >= 0; i--) {
            buffer[i] = (char)(text.charAt(i) ^ 0x27);
            if (i == 0) {
                break;
            }
            char c = text.charAt(i - 1);
            buffer[i-1] = (char)(c ^ 0x23);
            i--;
        }
        return new String(buffer);
    }

    public static String decryptString(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }
}
