/*
 * Holds shared constants with no behaviour: twelve string labels and six byte arrays.
 */
package com.dalleria.oms.auth.metadata;

/**
 * 인증 관련 상수값을 보관하는 클래스.
 */
public class AuthConstants {
	public static final String labelA = "";
	public static final String labelB = "";
	public static final String labelC = "";
	public static final String labelD = "";
	public static final String labelE = "";
	public static final String labelF = "";
	public static final String labelJ = "";
	public static final String labelL = "";
	public static final String labelO = "";
	public static final String labelW = "";
	public static final String labelX = "";
	public static final String labelZ = "";

    /**
     * Each array comes from String.getBytes() in the platform default charset. final fixes only
     * the reference, so any code can overwrite the array's elements.
     */
    public static final byte [] bytesH = "".getBytes();
    public static final byte [] bytesG = "".getBytes();
    public static final byte [] bytesS = "".getBytes();
    public static final byte [] bytesU = "".getBytes();
    public static final byte [] bytesV = "".getBytes();
    public static final byte [] bytesP = "".getBytes();
    
}
