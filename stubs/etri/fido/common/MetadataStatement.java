// Stand-in for the ETRI FIDO library's etri.fido.common.MetadataStatement: the FIDO metadata statement
// JSON model (the fields that the callers set and read), read and written with the served Gson.
package etri.fido.common;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class MetadataStatement {
    private String aaid;
    private String description;
    private short authenticatorVersion;
    private Version[] upv;
    private String assertionScheme;
    private short authenticationAlgorithm;
    private short publicKeyAlgAndEncoding;
    private short[] attestationTypes;
    private VerificationMethodDescriptor[][] userVerificationDetails;
    private short keyProtection;
    private short matcherProtection;
    private int attachmentHint;
    private boolean isSecondFactorOnly;
    private short tcDisplay;
    private String tcDisplayContentType;
    private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;
    private String[] attestationRootCertificates;
    private String icon;

    public static MetadataStatement fromJSON(String json) throws Exception {
        try {
            MetadataStatement statement = new Gson().fromJson(json, MetadataStatement.class);
            if (statement == null) {
                throw new Exception("empty metadata statement");
            }
            return statement;
        } catch (JsonParseException e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    public String toJSON() {
        return new Gson().toJson(this);
    }

    public String getAaid() { return aaid; }
    public void setAaid(String aaid) { this.aaid = aaid; }
    public void setDescription(String description) { this.description = description; }
    public short getAuthenticatorVersion() { return authenticatorVersion; }
    public void setAuthenticatorVersion(short v) { this.authenticatorVersion = v; }
    public void setUpv(Version[] upv) { this.upv = upv; }
    public String getAssertionScheme() { return assertionScheme; }
    public void setAssertionScheme(String scheme) { this.assertionScheme = scheme; }
    public short getAuthenticationAlgorithm() { return authenticationAlgorithm; }
    public void setAuthenticationAlgorithm(short alg) { this.authenticationAlgorithm = alg; }
    public short getPublicKeyAlgAndEncoding() { return publicKeyAlgAndEncoding; }
    public void setPublicKeyAlgAndEncoding(short alg) { this.publicKeyAlgAndEncoding = alg; }
    public short[] getAttestationTypes() { return attestationTypes; }
    public void setAttestationType(short[] types) { this.attestationTypes = types; }
    public void setUserVerificationDetails(VerificationMethodDescriptor[][] d) { this.userVerificationDetails = d; }
    public short getKeyProtection() { return keyProtection; }
    public void setKeyProtection(short p) { this.keyProtection = p; }
    public short getMatcherProtection() { return matcherProtection; }
    public void setMatcherProtection(short p) { this.matcherProtection = p; }
    public int getAttachmentHint() { return attachmentHint; }
    public void setAttachmentHintTypes(int hint) { this.attachmentHint = hint; }
    public boolean isSecondFactorOnly() { return isSecondFactorOnly; }
    public void setSecondFactorOnly(boolean b) { this.isSecondFactorOnly = b; }
    public short getTcDisplay() { return tcDisplay; }
    public void setTcDisplay(short d) { this.tcDisplay = d; }
    public String getTcDisplayContentType() { return tcDisplayContentType; }
    public void setTcDisplayContentType(String t) { this.tcDisplayContentType = t; }
    public DisplayPNGCharacteristicsDescriptor[] getTcDisplayPNGCharacteristics() { return tcDisplayPNGCharacteristics; }
    public void setTcDisplayPNGCharacteristics(DisplayPNGCharacteristicsDescriptor[] d) { this.tcDisplayPNGCharacteristics = d; }
    public void setAttestationRootCertificates(String[] certs) { this.attestationRootCertificates = certs; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
}
