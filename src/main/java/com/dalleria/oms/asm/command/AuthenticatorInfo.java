/*
 * Holds the description of one authenticator as a mutable bean that Gson fills and writes by
 * reflection. fromJson builds an instance from JSON, toJson and toJsonPretty write it back, and
 * toString builds a text dump. Each scalar field is a boxed wrapper, so a member absent from the
 * JSON stays null. The int, short and boolean getters unbox those fields, so they throw
 * NullPointerException until a value arrives from JSON or a setter. GetInfoOut carries an array of
 * these objects.
 */
package com.dalleria.oms.asm.command;

import com.priretec.gson.Gson;
import com.priretec.gson.GsonBuilder;
import com.priretec.gson.JsonSyntaxException;
import com.dalleria.oms.asm.context.FailAuthContext;

import etri.fido.common.DisplayPNGCharacteristicsDescriptor;

import java.util.Arrays;

public class AuthenticatorInfo {

    /**
     * Gson matches JSON members to these fields by their exact Java names, not by the getters or
     * setters. Renaming any field therefore changes the JSON key it reads and writes.
     */
    private Short authenticatorIndex;

    private Version[] asmVersions;
    private Boolean isUserEnrolled;
    private Boolean hasSettings;

    private String aaid;
    private String assertionScheme;
    /**
     * The numeric fields are wrappers and start as null. Their getters return primitives, which
     * makes a present value a precondition for calling them.
     */
    private Short authenticationAlgorithm;
    private Short[] attestationTypes;
    private Integer userVerification;
    private Short keyProtection;
    private Short matcherProtection;
    private Integer attachmentHint;
    private Boolean isSecondFactorOnly;
    private Boolean isRoamingAuthenticator;
    private String[] supportedExtensionIDs;
    private Short tcDisplay;
    private String tcDisplayContentType;
    private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;

    private String title;
    private String description;
    private String icon;

    public static AuthenticatorInfo fromJson(String json) throws Exception {
        // A new Gson is built on every call, so no parser state is shared between calls.
        Gson gson = new GsonBuilder().create();
        try {
            // Gson ignores JSON members that have no matching field and leaves fields with no
            // matching member as null. A null input returns null rather than throwing.
            return gson.fromJson(json, AuthenticatorInfo.class);
        } catch (JsonSyntaxException e) {
            // Only syntax errors are caught here. They are rethrown as a plain checked Exception
            // built from a message string alone, so the original JsonSyntaxException is not
            // attached as the cause.
            throw new Exception(Extension.decryptString(""));
        }
    }

    /**
     * Gson can use this no-argument constructor, so every field starts null before the JSON is
     * applied.
     */
    public AuthenticatorInfo() {
    }

    public String getAaid() {
        return this.aaid;
    }

    /**
     * Each array getter returns the stored array itself, so writing into the result changes this
     * object.
     */
    public Version[] getAsmVersions() {
        return this.asmVersions;
    }

    public String getAssertionScheme() {
        return this.assertionScheme;
    }

    /**
     * The Integer field is unboxed here. If attachmentHint was never set, the call throws
     * NullPointerException instead of returning 0.
     */
    public int getAttachmentHint() {
        return this.attachmentHint;
    }

    public Short[] getAttestationTypes() {
        return this.attestationTypes;
    }

    public short getAuthenticationAlgorithm() {
        return this.authenticationAlgorithm;
    }

    public short getAuthenticatorIndex() {
        return this.authenticatorIndex;
    }

    public String getDescription() {
        return this.description;
    }

    public String getIcon() {
        return this.icon;
    }

    public short getKeyProtection() {
        return this.keyProtection;
    }

    public short getMatcherProtection() {
        return this.matcherProtection;
    }

    public String[] getSupportedExtensionIDs() {
        return this.supportedExtensionIDs;
    }

    public short getTcDisplay() {
        return this.tcDisplay;
    }

    public String getTcDisplayContentType() {
        return this.tcDisplayContentType;
    }

    public DisplayPNGCharacteristicsDescriptor[] getTcDisplayPNGCharacteristics() {
        return this.tcDisplayPNGCharacteristics;
    }

    public String getTitle() {
        return this.title;
    }

    public int getUserVerification() {
        return this.userVerification;
    }

    /**
     * Unboxes hasSettings, so the call fails when the JSON omitted the member and setHasSettings
     * was never called.
     */
    public boolean getHasSettings() {
        return this.hasSettings;
    }

    public boolean isRoamingAuthenticator() {
        return this.isRoamingAuthenticator;
    }

    public boolean isSecondFactorOnly() {
        return this.isSecondFactorOnly;
    }

    public boolean isUserEnrolled() {
        return this.isUserEnrolled;
    }

    public void setAaid(String aaid2) {
        this.aaid = aaid2;
    }

    public void setAsmVersions(Version[] asmVersions2) {
        this.asmVersions = asmVersions2;
    }

    public void setAssertionScheme(String assertionScheme2) {
        this.assertionScheme = assertionScheme2;
    }

    /**
     * The primitive argument is autoboxed into the wrapper field. After this call,
     * getAttachmentHint can no longer fail on null.
     */
    public void setAttachmentHint(int attachmentHint2) {
        this.attachmentHint = attachmentHint2;
    }

    public void setAttestationTypes(Short[] attestationTypes2) {
        this.attestationTypes = attestationTypes2;
    }

    public void setAuthenticationAlgorithm(short authenticationAlgorithm2) {
        this.authenticationAlgorithm = authenticationAlgorithm2;
    }

    public void setAuthenticatorIndex(short authenticatorIndex2) {
        this.authenticatorIndex = authenticatorIndex2;
    }

    public void setDescription(String description2) {
        this.description = description2;
    }

    public void setHasSettings(boolean hasSettings2) {
        this.hasSettings = hasSettings2;
    }

    public void setIcon(String icon2) {
        this.icon = icon2;
    }

    public void setKeyProtection(short keyProtection2) {
        this.keyProtection = keyProtection2;
    }

    public void setMatcherProtection(short matcherProtection2) {
        this.matcherProtection = matcherProtection2;
    }

    public void setRoamingAuthenticator(boolean isRoamingAuthenticator2) {
        this.isRoamingAuthenticator = isRoamingAuthenticator2;
    }

    public void setSecondFactorOnly(boolean isSecondFactorOnly2) {
        this.isSecondFactorOnly = isSecondFactorOnly2;
    }

    public void setSupportedExtensionIDs(String[] supportedExtensionIDs2) {
        this.supportedExtensionIDs = supportedExtensionIDs2;
    }

    public void setTcDisplay(short tcDisplay2) {
        this.tcDisplay = tcDisplay2;
    }

    public void setTcDisplayContentType(String tcDisplayContentType2) {
        this.tcDisplayContentType = tcDisplayContentType2;
    }

    public void setTcDisplayPNGCharacteristics(DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics2) {
        this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics2;
    }

    public void setTitle(String title2) {
        this.title = title2;
    }

    public void setUserEnrolled(boolean isUserEnrolled2) {
        this.isUserEnrolled = isUserEnrolled2;
    }

    public void setUserVerification(int userVerification2) {
        this.userVerification = userVerification2;
    }

    /**
     * By default Gson leaves out fields that are null, so unset members are missing from the
     * output. Passing that output to fromJson restores them as null.
     */
    public String toJson() {
        return new GsonBuilder().create().toJson(this);
    }

    /**
     * Holds the same content as toJson, with only line breaks and indentation added.
     */
    public String toJsonPretty() {
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }

    /**
     * Separator strings from Extension.decryptString and FailAuthContext.decodeString alternate
     * with the field values. Arrays pass through Arrays.toString so their elements are printed,
     * and each descriptor uses its own toString. Fields are appended without unboxing, so unlike
     * the getters this method works when fields are unset and prints them as null.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(Extension.decryptString(""));
        sb.append(this.authenticatorIndex);
        sb.append(FailAuthContext.decodeString(""));
        sb.append(Arrays.toString(this.asmVersions));
        sb.append(Extension.decryptString(""));
        sb.append(this.isUserEnrolled);
        sb.append(FailAuthContext.decodeString(""));
        sb.append(this.hasSettings);
        sb.append(Extension.decryptString(""));
        sb.append(this.aaid);
        sb.append(FailAuthContext.decodeString(""));
        sb.append(this.assertionScheme);
        sb.append(Extension.decryptString(""));
        sb.append(this.authenticationAlgorithm);
        sb.append(FailAuthContext.decodeString(""));
        sb.append(Arrays.toString(this.attestationTypes));
        sb.append(Extension.decryptString(""));
        sb.append(this.userVerification);
        sb.append(FailAuthContext.decodeString(""));
        sb.append(this.keyProtection);
        sb.append(Extension.decryptString(""));
        sb.append(this.matcherProtection);
        sb.append(FailAuthContext.decodeString(""));
        sb.append(this.attachmentHint);
        sb.append(Extension.decryptString(""));
        sb.append(this.isSecondFactorOnly);
        sb.append(FailAuthContext.decodeString(""));
        sb.append(this.isRoamingAuthenticator);
        sb.append(Extension.decryptString(""));
        sb.append(Arrays.toString(this.supportedExtensionIDs));
        sb.append(FailAuthContext.decodeString(""));
        sb.append(this.tcDisplay);
        sb.append(Extension.decryptString(""));
        sb.append(this.tcDisplayContentType);
        sb.append(FailAuthContext.decodeString(""));
        sb.append(Arrays.toString(this.tcDisplayPNGCharacteristics));
        sb.append(Extension.decryptString(""));
        sb.append(this.title);
        sb.append(FailAuthContext.decodeString(""));
        sb.append(this.description);
        sb.append(Extension.decryptString(""));
        sb.append(this.icon);
        sb.append(FailAuthContext.decodeString(""));
        return sb.toString();
    }
}
