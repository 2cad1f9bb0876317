/*
 * Holds a key handle, public key, app id and challenge, and converts them to and from an
 * encrypted, length-prefixed byte form. encrypt serializes the fields and wraps them with a
 * caller-supplied key. decryptAndParse unwraps a blob with a key and splits it back into a new
 * instance. Crypto and length-read errors are logged and rethrown as AuthException.
 */
package com.dalleria.oms.auth.utility;

import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.auth.database.PaletteColumns;

import common.support.text.strings.AsmStrings;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.crypto.CryptoHelper;
import etri.fido.auth.utility.ByteHelper;
import etri.fido.auth.utility.TLVHelper;

import java.util.Arrays;

import setting.RaonLog;

public class WrappedKeyBlob {

	private static final String logTag = "";
	
	byte[] keyHandle;
	byte[] publicKey;
	byte[] appId;
	byte[] challenge;
	
	public byte[] getChallenge() {
		return challenge;
	}
	public byte[] getKeyHandle() {
		return keyHandle;
	}
	public byte[] getPublicKey() {
		return publicKey;
	}
	public byte[] getAppId() {
		return appId;
	}
	public void setChallenge(byte[] value) {
		challenge = value;
	}
	public void setKeyHandle(byte[] value) {
		keyHandle = value;
	}
	public void setPublicKey(byte[] value) {
		publicKey = value;
	}
	public void setAppId(byte[] value) {
		appId = value;
	}
	
	/**
	 * Fields are read in this order: one length byte and the key handle, a two-byte public key
	 * length and the public key, then one length byte each for app id and challenge. For a 3-byte
	 * handle, 65-byte public key, 10-byte app id and 32-byte challenge, the lengths sit at offsets
	 * 0, 4, 71 and 82, and the data ends at 115.
	 */
	public static WrappedKeyBlob decryptAndParse(byte[] wrapKey, byte[] wrappedKeyBlob) throws AuthException {
		byte[] data = null;
		try {
			data = ASMUtility.decryptwithWrapKey(wrapKey, wrappedKeyBlob);
		} catch (AuthException e) {
			e.printStackTrace();
			RaonLog.e(logTag, PaletteColumns.decodeString(""));
			// Rethrown after logging, so callers never get an instance built from data that failed
			// to unwrap.
			throw e;
		}
		
		int idx = 0;
		/**
		 * KeyHandle Data
		 */
		final int u32KeyHandleSize = data[0];
		idx ++;
		byte[] keyHandle = ByteHelper.copyByteArray(data, idx, u32KeyHandleSize);
		
		/**
		 * Public Key Data
		 */
		idx = idx + u32KeyHandleSize;
		int publicKeySize = 0;
		try {
			// This reads the two bytes written by TLVHelper.convertBytes in encrypt, so both
			// helpers must agree on byte order.
			publicKeySize = TLVHelper.getShortValue(data, idx);
		} catch (AuthException e) {
			e.printStackTrace();
			RaonLog.e(logTag, AsmStrings.decode(""));
			throw e;
		}
		// Skips the two length bytes to reach the public key itself.
		idx += 2;
		
		byte[] publicKey = ByteHelper.copyByteArray(data, idx, publicKeySize);
		
		/**
		 * AppID Data
		 */ 
		idx += publicKeySize;
		int u32AppIdSize = data[idx];
		idx++;
		byte[] appId = ByteHelper.copyByteArray(data, idx, u32AppIdSize);
		
		/**
		 * Challenge Data
		 */
		idx += u32AppIdSize;
		int challengeSize = data[idx];
		idx++;
		byte[] challenge = ByteHelper.copyByteArray(data, idx, challengeSize);
		
		WrappedKeyBlob wrappedKeyBlobInfo = new WrappedKeyBlob();
		wrappedKeyBlobInfo.setKeyHandle(keyHandle);
		wrappedKeyBlobInfo.setPublicKey(publicKey);
		wrappedKeyBlobInfo.setAppId(appId);
		wrappedKeyBlobInfo.setChallenge(challenge);

		return wrappedKeyBlobInfo;
	}
	
	/**
	 * All four fields must be set, since each one's length is read. Given the same wrapKey, the
	 * output is the input decryptAndParse expects.
	 */
	public byte[] encrypt(byte[] wrapKey) throws AuthException {
		/*
		 * KeyHandle Data
		 */
		byte keyHandleSize = (byte)keyHandle.length;
		// The key handle, app id and challenge lengths each take a single byte; only the public
		// key length takes two.
		byte[] keyHandleSizeBuf = new byte[] { keyHandleSize };
		
		/*
		 * Public Key Data
		 */
		short pubKeySize = (short)publicKey.length;
		byte[] pubKeySizeBuf = TLVHelper.convertBytes(pubKeySize);
		
		/*
		 * AppId
		 */
		byte appIdSize = (byte)appId.length;
		byte[] appIdSizeBuf = new byte[] { appIdSize };
		
		// challenge
		byte challengeSize = (byte)challenge.length;
		byte[] challengeSizeBuf = new byte[] { challengeSize };
		
		// This order must match the read order in decryptAndParse.
		byte[] data = ByteHelper.mergeMultipleByteArray(keyHandleSizeBuf, keyHandle, pubKeySizeBuf, publicKey, appIdSizeBuf, appId, challengeSizeBuf, challenge);
		byte[] wrappedKeyBlob = null;
		
		try {
			wrappedKeyBlob = CryptoHelper.encryptwithWrapKey(wrapKey, data);
		} catch (AuthException e) {
			e.printStackTrace();
			RaonLog.e(logTag, PaletteColumns.decodeString(""));
			throw e;
		}
		
		return wrappedKeyBlob;
	}
	
	@Override
	public String toString() {
		// Each field is written by Arrays.toString as a bracketed list of signed byte values, set
		// between label strings.
		StringBuilder sb = new StringBuilder();
		sb.append(AsmStrings.decode(""));
		sb.append(Arrays.toString(keyHandle));
		sb.append(PaletteColumns.decodeString(""));
		sb.append(Arrays.toString(publicKey));
		sb.append(AsmStrings.decode(""));
		sb.append(Arrays.toString(appId));
		sb.append(PaletteColumns.decodeString(""));
		sb.append(Arrays.toString(challenge));
		sb.append(AsmStrings.decode(""));
		
		return sb.toString();
	}
}
