/*
 * Holds one authenticator's data as a plain mutable bean: identifiers and flags, version and
 * scheme numbers, algorithm and encoding codes, attestation type, signature, certificate and
 * public key bytes, a counter, a timeout and enabled and verified switches. Nothing is validated
 * or converted: each setter stores its argument and each getter returns the field. Unset fields
 * keep Java defaults, which are null arrays, zero numbers and false booleans. toString gives a
 * one-line dump of every field for logging.
 */
package com.dalleria.oms.auth.database;

import com.dalleria.oms.auth.utility.crypto.BigNumber;

import java.util.Arrays;

/**
 * 인증 장치 정보를 저장하는 객체.
 */
public class AuthenticatorRecord {
	
	/**
	 * Array fields are stored and returned by reference with no copy, so a caller that changes a
	 * returned array also changes this record.
	 */
	private byte [] aaguid;
	/**
	 * flags and protection are signed bytes, so values above 127 read back negative; for example,
	 * 0xFF is returned as -1.
	 */
	private byte flags;
	private short scheme;
	private short version;
	private short minor;
	private short major;
	private short encoding;
	private short algorithm;
	private short attestationType;
	private byte protection;
	private byte [] signature;
	private byte [] certificate;
	private byte [] publicKey;
	/**
	 * counter and timeout are plain ints with no range check, so negative or overflowed values are
	 * kept exactly as given.
	 */
	private int counter;
	private int timeout;
	private boolean enabled;
	private boolean verified;
	
	public byte[] getSignature() {
		return signature;
	}
	public byte[] getCertificate() {
		return certificate;
	}
	public short getMajor() {
		return major;
	}
	public byte getFlags() {
		return flags;
	}
	public short getAttestationType() {
		return attestationType;
	}
	public short getScheme() {
		return scheme;
	}
	public byte[] getAaguid() {
		return aaguid;
	}
	public short getVersion() {
		return version;
	}
	public short getMinor() {
		return minor;
	}
	public byte getProtection() {
		return protection;
	}
	public short getAlgorithm() {
		return algorithm;
	}
	public int getCounter() {
		return counter;
	}
	public short getEncoding() {
		return encoding;
	}
	public int getTimeout() {
		return timeout;
	}
	public byte[] getPublicKey() {
		return publicKey;
	}
	public boolean isVerified() {
		return verified;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setSignature(byte[] signature) {
		this.signature = signature;
	}
	public void setVerified(boolean verified) {
		this.verified = verified;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public void setCertificate(byte[] certificate) {
		this.certificate = certificate;
	}
	public void setMajor(short major) {
		this.major = major;
	}
	public void setFlags(byte flags) {
		this.flags = flags;
	}
	public void setAttestationType(short attestationType) {
		this.attestationType = attestationType;
	}
	public void setScheme(short scheme) {
		this.scheme = scheme;
	}
	public void setAaguid(byte[] aaguid) {
		this.aaguid = aaguid;
	}
	public void setVersion(short version) {
		this.version = version;
	}
	public void setMinor(short minor) {
		this.minor = minor;
	}
	public void setProtection(byte protection) {
		this.protection = protection;
	}
	public void setAlgorithm(short algorithm) {
		this.algorithm = algorithm;
	}
	public void setCounter(int counter) {
		this.counter = counter;
	}
	public void setEncoding(short encoding) {
		this.encoding = encoding;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	public void setPublicKey(byte[] publicKey) {
		this.publicKey = publicKey;
	}
	
	/**
	 * Places each field between label strings taken in turn from BigNumber.xorDecode and
	 * KeyInfoColumns.decodeString. Arrays go through Arrays.toString, so a null array prints as
	 * null and bytes print as signed decimals; for example, {0x81} prints as [-127].
	 */
	@Override
	public String toString() {
		return BigNumber.xorDecode("")
				+ Arrays.toString(signature)
				+ KeyInfoColumns.decodeString("")
				+ flags
				+ BigNumber.xorDecode("")
				+ Arrays.toString(certificate)
				+ KeyInfoColumns.decodeString("")
				+ Arrays.toString(publicKey)
				+ BigNumber.xorDecode("")
				+ counter
				+ KeyInfoColumns.decodeString("")
				+ scheme
				+ BigNumber.xorDecode("")
				+ attestationType
				+ KeyInfoColumns.decodeString("")
				+ protection
				+ BigNumber.xorDecode("")
				+ timeout
				+ KeyInfoColumns.decodeString("")
				+ version
				+ BigNumber.xorDecode("")
				+ minor
				+ KeyInfoColumns.decodeString("")
				+ encoding
				+ BigNumber.xorDecode("")
				+ major
				+ KeyInfoColumns.decodeString("")
				+ algorithm
				+ BigNumber.xorDecode("")
				+ Arrays.toString(aaguid)
				+ KeyInfoColumns.decodeString("")
				+ verified
				+ BigNumber.xorDecode("")
				+ enabled
				+ KeyInfoColumns.decodeString("");
	}
}
