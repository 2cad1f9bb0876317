/*
 * Mutable holder for one authenticator record. It holds transaction and device identity, the
 * active, locked, enabled and valid flags, a key index, key handle and key id, and result and
 * error codes. Each field has a plain getter and setter with no checks, so values are kept exactly
 * as given. Unset fields keep Java defaults: null, 0 or false. toString is the only behaviour
 * beyond storage, and it concatenates all twenty-one fields into one string.
 */
package com.dalleria.oms.asm.storage;

import com.dalleria.oms.auth.utility.crypto.RsaCipher;

public class AuthInfoRecord {

    private String trId;
    /**
     * version, status, authIndex, keyIndex and errorCode are shorts, so they hold only -32768 to
     * 32767, and their setters need a short argument.
     */
    private short version;
    private String deviceId;
    private boolean active;
    private boolean locked;
    private String packageName;
    private short status;
    private String message;
    private int count;

    private short authIndex;
    private int resultCode;
    private boolean valid;
    private boolean enabled;
    private String aaid;
    private short keyIndex;
    private String keyHandle;
    private String keyId;
    private String timestamp;
    private String name;
    private String subjectDN;
    private short errorCode;

    public String getTrId() {
        return trId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }

    public short getStatus() {
        return status;
    }

    public short getErrorCode() {
        return errorCode;
    }

    public String getName() {
        return name;
    }

    public String getSubjectDN() {
        return subjectDN;
    }

    public short getVersion() {
        return version;
    }

    public short getAuthIndex() {
        return authIndex;
    }

    public String getAaid() {
        return aaid;
    }

    public short getKeyIndex() {
        return keyIndex;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public int getCount() {
        return count;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isActive() {
        return active;
    }

    public void setTrId(String trId) {
        this.trId = trId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * An int code must be narrowed by the caller before it reaches this setter. For example,
     * (short) 40000 is stored as -25536, because 40000 - 65536 = -25536.
     */
    public void setStatus(short status) {
        this.status = status;
    }

    public void setErrorCode(short errorCode) {
        this.errorCode = errorCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setSubjectDN(String subjectDN) {
        this.subjectDN = subjectDN;
    }

    public void setVersion(short version) {
        this.version = version;
    }

    public void setAuthIndex(short authIndex) {
        this.authIndex = authIndex;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public void setKeyHandle(String keyHandle) {
        this.keyHandle = keyHandle;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setKeyIndex(short keyIndex) {
        this.keyIndex = keyIndex;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getKeyHandle() {
        return this.keyHandle;
    }

    @Override
    public String toString() {
        // The fields come out in a fixed order that differs from declaration order. errorCode is
        // second, right after trId, and version follows count. Each field is preceded by the
        // result of an RsaCipher.unscrambleString call, and one more such call ends the string.
        // Null strings print as "null", booleans as true or false, and shorts and ints as
        // decimals. The leading "" makes the whole expression string concatenation from the start.
        return "" +
                    RsaCipher.unscrambleString("") + trId + 
                    RsaCipher.unscrambleString("") + errorCode + 
                    RsaCipher.unscrambleString("") + deviceId + 
                    RsaCipher.unscrambleString("") + active + 
                    RsaCipher.unscrambleString("") + locked +
                    RsaCipher.unscrambleString("") + packageName+ 
                    RsaCipher.unscrambleString("") + status + 
                    RsaCipher.unscrambleString("") + message + 
                    RsaCipher.unscrambleString("") + count +
                    RsaCipher.unscrambleString("") + version + 
                    RsaCipher.unscrambleString("") + authIndex + 
                    RsaCipher.unscrambleString("") + resultCode +
                    RsaCipher.unscrambleString("") + valid +
                    RsaCipher.unscrambleString("") + enabled + 
                    RsaCipher.unscrambleString("") + aaid +
                    RsaCipher.unscrambleString("") + keyIndex + 
                    RsaCipher.unscrambleString("") + keyHandle + 
                    RsaCipher.unscrambleString("") + keyId + 
                    RsaCipher.unscrambleString("") + timestamp + 
                    RsaCipher.unscrambleString("") + name + 
                    RsaCipher.unscrambleString("") + subjectDN +
                    RsaCipher.unscrambleString("");
    }
}
