/*
 * Holds the fields of one local-authentication-failure report and turns them into a JSON string
 * through the shared JsonHelper.gson instance. The constructor sets command to the
 * COMMAND_FAILAUTH value and no setter writes command, so every instance carries that same
 * command. Callers fill the other fields one by one before calling toJSON. Fields left unset keep
 * Java defaults: null for strings and 0 for resultCode.
 */
package com.dalleria.oms.asm.context;

import com.dalleria.oms.asm.utility.JsonHelper;

public class FailAuthContext {
    private String command;
    private String trId;
    private String job;
    private String deviceMac;
    private String packageNm;
    private String resultMsg;
    private int resultCode;
    private String aaid;
    private String reflectFlag;

    /**
     * Instance constant whose value the constructor copies into command.
     */
    private final String COMMAND_FAILAUTH = "reportLocalAuthFail";

    public FailAuthContext() {
        this.command = this.COMMAND_FAILAUTH;
    }

    /**
     * <pre>
     * 명령 구분자
     * ex) reportLocalAuthFail
     * </pre>
     */
    public String getCommand() {
        return this.command;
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

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getDeviceMac() {
        return this.deviceMac;
    }

    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }

    public String getPackageNm() {
        return this.packageNm;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public String getAaid() {
        return this.aaid;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getResultMsg() {
        return this.resultMsg;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    /**
     * <pre>
     * 현재 개체(FailAuthContext)의 상태를 json포멧으로 변환하여 반환.
     * </pre>
     * @return 현재 상태의 json포멧 스트링
     */
    public String toJSON() {

        // Reads the fields of this object as they stand at the moment of the call, so any setter
        // must run before toJSON.
        return JsonHelper.gson.toJson(this);
    }

    public String getReflectFlag() {
        return this.reflectFlag;
    }

    public void setReflectFlag(String reflectFlag) {
        this.reflectFlag = reflectFlag;
    }

    // XOR-decodes the string from its end, alternating between two keys.
    public static String decodeString(String src) {
        int srcLength = src.length();
        char[] srcChars = new char[srcLength];
        // Walks from the last index down: the last character is XORed with 0x6c, the one before it
        // with 0x21, and so on in turn. For a length of 3, index 2 uses 0x6c, index 1 uses 0x21
        // and index 0 uses 0x6c. An empty src gives an empty string.
        for (int i = srcLength - 1; i >= 0; i--) {
            srcChars[i] = (char) (src.charAt(i) ^ 0x6c);
            // The pre-decrement handles the second index of the pair within one pass. The break
            // ends odd-length input after index 0 is written, and the loop's own i-- then steps
            // past the pair.
            if (--i < 0) break;
            srcChars[i] = (char) (src.charAt(i) ^ 0x21);
        }
        return new String(srcChars);
    }

}
