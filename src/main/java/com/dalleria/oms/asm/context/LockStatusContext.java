/*
 * Carries a lock and local-failure state and converts it three ways: to JSON and back through
 * JsonHelper.gson, and into an Android Bundle keyed by the PROTOCOL_ constants. toBundle writes
 * every value as a string. Ints go through String.valueOf, so a reader of the Bundle must parse
 * them back.
 */
package com.dalleria.oms.asm.context;

import android.os.Bundle;

import com.dalleria.oms.asm.utility.JsonHelper;

public class LockStatusContext {
    private int limitTarget;

    /**
     * These defaults are what toJSON and toBundle emit for a field whose setter was never called.
     * Four ints start at -1 and two strings at "0", while limitTarget starts at the int default of
     * 0.
     */
    private int localFailType = -1;
    private int localFailAllowCnt = -1;
    private int localFailCnt = -1;
    private int lockStatus = -1;
    private String lockDt = "0";
    private String localFailLockTime = "0";

    /**
     * Bundle keys used by toBundle; each equals the name of the field it carries.
     */
    public final static String PROTOCOL_LIMITTARGET = "limitTarget";
    public final static String PROTOCOL_LOCALFAILTYPE = "localFailType";
    public final static String PROTOCOL_LOCALFAILALLOWCNT = "localFailAllowCnt";
    public final static String PROTOCOL_LOCALFAILCNT = "localFailCnt";
    public final static String PROTOCOL_LOCKSTATUS = "lockStatus";
    public final static String PROTOCOL_LOCKDT = "lockDt";
    public final static String PROTOCOL_LOCALFAILLOCKTIME = "localFailLockTime";

    public void setLimitTarget(int limitTarget) {
        this.limitTarget = limitTarget;
    }

    public int getLimitTarget() {
        return this.limitTarget;
    }

    public void setLocalFailType(int localFailType) {
        this.localFailType = localFailType;
    }

    public int getLocalFailType() {
        return this.localFailType;
    }

    public void setLocalFailAllowCnt(int localFailAllowCnt) {
        this.localFailAllowCnt = localFailAllowCnt;
    }

    public int getLocalFailAllowCnt() {
        return this.localFailAllowCnt;
    }

    public void setLocalFailCnt(int localFailCnt) {
        this.localFailCnt = localFailCnt;
    }

    public int getLocalFailCnt() {
        return this.localFailCnt;
    }

    public void setLockStatus(int lockStatus) {
        this.lockStatus = lockStatus;
    }

    public int getLockStatus() {
        return this.lockStatus;
    }

    public void setLockDt(String lockDt) {
        this.lockDt = lockDt;
    }

    public String getLockDt() {
        return this.lockDt;
    }

    public void setLocalFailLockTime(String localFailLockTime) {
        this.localFailLockTime = localFailLockTime;
    }

    public String getLocalFailLockTime() {
        return this.localFailLockTime;
    }

    public String toJSON() {
        return JsonHelper.gson.toJson(this);
    }

    /**
     * Counterpart of toJSON. Both go through JsonHelper.gson, so a change to that instance's
     * configuration affects reading and writing alike.
     */
    public static LockStatusContext fromJSON(String str) {

        return (LockStatusContext) JsonHelper.gson.fromJson(str, LockStatusContext.class);
    }

    /**
     * With a non-null argument, the values are written into the caller's Bundle and overwrite any
     * existing entries under the same keys, and that same object is returned. With null, a new
     * Bundle is created and returned.
     */
    public Bundle toBundle(Bundle bundle) {

        if (bundle == null) {
            bundle = new Bundle();
        }

        // Example: with localFailCnt set to 3 and lockStatus never set, the Bundle holds "3" under
        // "localFailCnt" and "-1" under "lockStatus".
        bundle.putString(PROTOCOL_LIMITTARGET, String.valueOf(this.limitTarget));
        bundle.putString(PROTOCOL_LOCALFAILTYPE, String.valueOf(this.localFailType));
        bundle.putString(PROTOCOL_LOCALFAILALLOWCNT, String.valueOf(this.localFailAllowCnt));
        bundle.putString(PROTOCOL_LOCALFAILCNT, String.valueOf(this.localFailCnt));
        bundle.putString(PROTOCOL_LOCKSTATUS, String.valueOf(this.lockStatus));
        // The string fields go in as stored, so a null set through setLockDt is put as null rather
        // than "0".
        bundle.putString(PROTOCOL_LOCKDT, this.lockDt);
        bundle.putString(PROTOCOL_LOCALFAILLOCKTIME, this.localFailLockTime);

        return bundle;
    }
}
