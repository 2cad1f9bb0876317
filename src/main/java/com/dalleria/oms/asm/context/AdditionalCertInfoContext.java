/*
 * A bean with issueType, certificate and aaid strings, converted to and from JSON through the
 * shared JsonHelper.gson. The settings of that shared instance, not a fresh default, decide the
 * output.
 */
package com.dalleria.oms.asm.context;

import com.dalleria.oms.asm.utility.JsonHelper;

public class AdditionalCertInfoContext {

    private String issueType;
    private String certificate;
    private String aaid;

    public void setIssueType(String issueType) {
        this.issueType = issueType;
    }
    public String getIssueType() {
        return this.issueType;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }
    public String getCertificate() {
        return this.certificate;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }
    public String getAaid() {
        return this.aaid;
    }

    public String toJSON() {
        return JsonHelper.gson.toJson(this);
    }

    /**
     * Gson's unchecked JsonSyntaxException is not caught here, so bad input reaches the caller.
     */
    public static AdditionalCertInfoContext fromJSON(String json) {
        return JsonHelper.gson.fromJson(json, AdditionalCertInfoContext.class);
    }
}
