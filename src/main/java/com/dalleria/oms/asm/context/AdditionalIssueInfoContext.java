/*
 * A plain holder for certificate-issue values: refNumber, authCode, caCode, caAddress, ocspAddress
 * and plain. Every setter stores its argument as given, with no checks. Both directions of JSON
 * conversion use the shared JsonHelper.gson, so one configuration writes and reads the data.
 */
package com.dalleria.oms.asm.context;

import com.dalleria.oms.asm.utility.JsonHelper;

public class AdditionalIssueInfoContext {

    private String refNumber;

    private String authCode;

    private String caCode;

    private String caAddress;

    private String ocspAddress;

    private String plain;


    public void setRefNumber(String refNumber) {
        this.refNumber = refNumber;
    }
    public String getRefNumber() {
        return this.refNumber;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
    public String getAuthCode() {
        return this.authCode;
    }

    public void setCaCode(String caCode) {
        this.caCode = caCode;
    }
    public String getCaCode() {
        return this.caCode;
    }

    public void setCaAddress(String caAddress) {
        this.caAddress = caAddress;
    }
    public String getCaAddress() {
        return this.caAddress;
    }

    public void setOcspAddress(String ocspAddress) {
        this.ocspAddress = ocspAddress;
    }
    public String getOcspAddress() {
        return this.ocspAddress;
    }

    public void setPlain(String plain) {
        this.plain = plain;
    }
    public String getPlain() {
        return this.plain;
    }

    public String toJSON() {
        return JsonHelper.gson.toJson(this);
    }

    /**
     * Bad JSON raises Gson's unchecked JsonSyntaxException, which is not caught here.
     */
    public static AdditionalIssueInfoContext fromJSON(String json) {
        return JsonHelper.gson.fromJson(json, AdditionalIssueInfoContext.class);
    }



}
