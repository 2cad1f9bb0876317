/*
 * Defines status codes as short constants. Fields of an interface are implicitly public, static
 * and final, so implementing classes can name them unqualified.
 */
package com.dalleria.oms.asm.command;

public interface StatusCode {

    public static final short UAF_ASM_Status_Ok = 0x0000;
    public static final short UAF_ASM_Status_Error = 0x0001;
    public static final short UAF_ASM_Status_Access_Denied = 0x0002;
    public static final short UAF_ASM_Status_User_Cancelled = 0x0003;
    
    /**
     * The custom codes are 239, 243 and 244 here and 251 to 254 below, so none collide. 0x2710 is
     * 10000, still within the short maximum of 32767.
     */
    public static final short UAF_ASM_Status_Custom_KeystoreKeyGenFail = 0x00F4;
    public static final short UAF_ASM_Status_Custom_Lockout = 0x00F3;
    public static final short UAF_ASM_Status_Custom_KeyNotFound = 0x00EF;
    public static final short UAF_ASM_Status_Custom_SPassFail = 0x2710;

    public static final short UAF_ASM_Status_Custom_DbHError = (short)251;
    public static final short UAF_ASM_Status_Custom_LicensRerror = (short)252;
    public static final short UAF_ASM_Status_Custom_WrapKey = (short)253;
    public static final short UAF_ASM_Status_Custom_TryOvered = (short)254;
}
