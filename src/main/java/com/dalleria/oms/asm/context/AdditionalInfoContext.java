/*
 * Collects the parameters of one job: jobType, the service event, app and user ids, transaction
 * text, a custom challenge, issue and certificate details, and deviceId, trId, job, packageNm and
 * serviceURL. Certificate and issue details are kept twice, once as Android Bundles and once as
 * typed context objects. No method links the two forms, so setting one leaves the other unchanged.
 * Every setter stores its argument by reference, and all conversion goes through the shared
 * JsonHelper.gson.
 */
package com.dalleria.oms.asm.context;

import android.os.Bundle;

import com.dalleria.oms.asm.utility.JsonHelper;

public class AdditionalInfoContext {

    /**
     * jobType and the job field below hold independent values, and no method relates them.
     */
    private String jobType;

    private String serviceEventId;
    private String serviceAppId;
    private String serviceUserId;
    private String transaction;
    private String customChallenge;
    /**
     * Both Bundles are stored by reference, so later changes the caller makes to them show up
     * here.
     */
    private Bundle addCertInfo;
    private Bundle addIssueInfo;   
    /**
     * The getter returns this same array rather than a copy, so changing its elements changes this
     * context.
     */
    private AdditionalCertInfoContext[] certInfoContext;
    private AdditionalIssueInfoContext issueInfoContext;

    private String deviceId;
    private String trId;
    private String job;
    private String packageNm;
    private String serviceURL;
    
    public void setJobType(String jobType) {
        this.jobType = jobType;
    }
    public String getJobType() {
        return this.jobType;
    }

    public void setServiceEventId(String serviceEventId) {
        this.serviceEventId = serviceEventId;
    }
    public String getServiceEventId() {
        return this.serviceEventId;
    }

    public void setServiceUserId(String serviceUserId) {
        this.serviceUserId = serviceUserId;
    }
    public void setServiceAppId(String serviceAppId) {
        this.serviceAppId = serviceAppId;
    }
    public String getServiceAppId() {
        return this.serviceAppId;
    }
    public String getServiceUserId() {
        return this.serviceUserId;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }
    public String getTransaction() {
        return this.transaction ;
    }

    public void setCustomChallenge(String customChallenge) {
        this.customChallenge = customChallenge;
    }
    public String getCustomChallenge() {
        return this.customChallenge;
    }

    public void setAddCertInfo(Bundle addCertInfo) {
        this.addCertInfo = addCertInfo;
    }
    public Bundle getAddCertInfo() {
        return this.addCertInfo;
    }

    public void setAddIssueInfo(Bundle addIssueInfo) {
        this.addIssueInfo = addIssueInfo;
    }
    public Bundle getAddIssueInfo() {
        return this.addIssueInfo;
    }

    public void setCertInfoContext(AdditionalCertInfoContext[] certInfoContext) {
        this.certInfoContext = certInfoContext;
    }
    public AdditionalCertInfoContext[] getCertInfoContext() {
        return this.certInfoContext;
    }

    public void setIssueInfoContext(AdditionalIssueInfoContext issueInfoContext) {
        this.issueInfoContext = issueInfoContext;
    }
    public AdditionalIssueInfoContext getIssueInfoContext() {
        return this.issueInfoContext;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    public String getDeviceId() {
        return this.deviceId;
    }

    public void setTrId(String trId) {
        this.trId = trId;
    }
    public String getTrId() {
        return this.trId;
    }

    public void setJob(String job) {
        this.job = job;
    }
    public String getJob() {
        return this.job;
    }

    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }
    public String getPackageNm() {
        return this.packageNm;
    }
    
    public void setServiceURL(String serviceURL) {
        this.serviceURL = serviceURL;
    }    
    public String getServiceURL() {
        return serviceURL;
    }  

    /**
     * Every field is written through JsonHelper.gson, including the Bundles, the nested
     * certificate array and the issue context.
     */
    public String toJSON() {
        return JsonHelper.gson.toJson(this);
    }

    /**
     * Unlike the command classes, this does not catch syntax errors; they arrive as Gson's
     * unchecked JsonSyntaxException.
     */
    public static AdditionalInfoContext fromJSON(String json) {
        return JsonHelper.gson.fromJson(json, AdditionalInfoContext.class);
    }
}
