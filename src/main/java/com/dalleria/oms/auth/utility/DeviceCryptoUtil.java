/*
 * Derives symmetric keys either from device identifiers or from a given string, and uses them with
 * CryptoHelper's wrap-key functions to encrypt data in memory or files in place. Both device-based
 * derivations share the cached static deviceId, taken from TelephonyManager on first use or
 * otherwise from a UUID built from ANDROID_ID and the Wi-Fi MAC. The two file transforms mark
 * encrypted files with a five-byte header and hold one class-wide lock while reading and
 * rewriting. The rest are small byte helpers, including a bit inversion and an XOR of two doubles
 * through their eight-byte forms.
 */
package com.dalleria.oms.auth.utility;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dalleria.oms.asm.command.Transaction;
import com.dalleria.oms.auth.utility.crypto.BigNumber;
import com.dalleria.oms.auth.utility.crypto.CryptoException;
import com.dalleria.oms.auth.utility.crypto.PasswordCipher;

import etri.fido.auth.common.AuthException;
import etri.fido.auth.crypto.CryptoHelper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceCryptoUtil {
	
	/**
	 * Shared by transformFile and transformFileWithDefaultKey, so only one in-place rewrite runs
	 * at a time in this process, whichever key it uses.
	 */
	private final static ReentrantLock fileLock = new ReentrantLock();
	
    // builds a salt string from a fixed prefix, the input and a numeric suffix
    public static String withSuffix(String inputSalt) {
	    // The int is appended in decimal, so an input "ab" ends in "ab1572389".
	    return BigNumber.xorDecode("")+inputSalt + 1572389;
    }
    
    /**
     * Once either device-key derivation sets this, later calls in the process skip the
     * TelephonyManager and fallback lookups.
     */
    static String deviceId = null;	// device id is read only once
	
	// key derived from the device id
    static byte[] deriveDeviceKey(Context context) {
        // The key comes from PasswordCipher.pbkdf2 over the device id bytes followed by the secret
        // bytes, with a separate salt. The same device id therefore always gives the same key
        // across runs. A CryptoException is printed and makes the method return null.
        PasswordCipher passwordCipher = new PasswordCipher();
        byte[] derivedKey = null;
        try {
        	if(DeviceCryptoUtil.deviceId==null) {	// check stored deviceId first
	        	TelephonyManager telManager = (TelephonyManager)context.getSystemService(Transaction.decodeTransactionText(""));
	        	DeviceCryptoUtil.deviceId = telManager.getDeviceId();
        	}
        	if(DeviceCryptoUtil.deviceId==null)	// no device id, fall back to ANDROID_ID
        		DeviceCryptoUtil.deviceId = buildFallbackDeviceId(context);
        	byte[] deviceIdBytes = DeviceCryptoUtil.deviceId.getBytes();
            byte[] secret = withSuffix(BigNumber.xorDecode("")).getBytes();
            byte[] salt = withSuffix(Transaction.decodeTransactionText("")).getBytes();
            
            byte[] inputData = new byte[deviceIdBytes.length+secret.length];
            System.arraycopy(deviceIdBytes, 0, inputData, 0, deviceIdBytes.length);
            System.arraycopy(secret, 0, inputData, deviceIdBytes.length, secret.length);

            derivedKey = passwordCipher.pbkdf2(inputData, salt, 1, 32);
        } catch (CryptoException e) {
            e.printStackTrace();
        }
        return derivedKey;
    }
    
    // fallback id built from ANDROID_ID and the Wi-Fi MAC address
    private static String buildFallbackDeviceId(Context context) {
	    // The UUID's high and low halves are the hash codes of the ANDROID_ID and MAC strings, so
	    // a given pair of values always gives the same id.
	    WifiManager wifiManager = (WifiManager)context.getSystemService(Transaction.decodeTransactionText(""));
	    String mac = wifiManager.getConnectionInfo().getMacAddress();
	    String androidId = Settings.Secure.getString(context.getContentResolver(), BigNumber.xorDecode(""));
	    UUID deviceUUID = new UUID(("" + androidId).hashCode(), mac.hashCode());
	    return deviceUUID.toString();
    }
    
    // like deriveDeviceKey, with its own secret and salt
    static byte[] deriveDeviceKeyWithFallback(Context context) {
        // Differs from deriveDeviceKey only in its secret and salt inputs and in replacing a
        // still-null id before getBytes. So keys from the two methods differ for the same device.
        PasswordCipher passwordCipher = new PasswordCipher();
        byte[] derivedKey = null;
        try {
        	if(DeviceCryptoUtil.deviceId==null) {	// check stored deviceId first
	        	TelephonyManager telManager = (TelephonyManager)context.getSystemService(BigNumber.xorDecode(""));
	        	DeviceCryptoUtil.deviceId = telManager.getDeviceId();
        	}
        	// no device id, fall back to ANDROID_ID
        	if(DeviceCryptoUtil.deviceId==null)
        		DeviceCryptoUtil.deviceId = buildFallbackDeviceId(context);
        	if(DeviceCryptoUtil.deviceId==null) DeviceCryptoUtil.deviceId = "";
        	
        	byte[] deviceIdBytes = DeviceCryptoUtil.deviceId.getBytes();
            byte[] secret = withSuffix(Transaction.decodeTransactionText("")).getBytes();
            byte[] salt = withSuffix(BigNumber.xorDecode("")).getBytes();
            
            byte[] inputData = new byte[deviceIdBytes.length+secret.length];
            System.arraycopy(deviceIdBytes, 0, inputData, 0, deviceIdBytes.length);
            System.arraycopy(secret, 0, inputData, deviceIdBytes.length, secret.length);

            derivedKey = passwordCipher.pbkdf2(inputData, salt, 1, 32);
        } catch (CryptoException e) {
            e.printStackTrace();
        }
        return derivedKey;
    }
    
    // not using device info
    static byte[] deriveKeyFromString(String derivedKeyString) {
        // Device-independent, so the same string gives the same key on any device. The input is
        // the string's bytes followed by the secret, and pbkdf2 gets 32 instead of 1 as its third
        // argument.
        PasswordCipher passwordCipher = new PasswordCipher();
        byte[] derivedKey = null;
        
        try {
            byte[] secret = withSuffix(Transaction.decodeTransactionText("")).getBytes();
            byte[] salt = withSuffix(BigNumber.xorDecode("")).getBytes();
            
            byte[] inputData = new byte[derivedKeyString.length()+secret.length];
            System.arraycopy(derivedKeyString.getBytes(), 0, inputData, 0, derivedKeyString.length());
            System.arraycopy(secret, 0, inputData, derivedKeyString.length(), secret.length);

            derivedKey = passwordCipher.pbkdf2(inputData, salt, 32, 32);
        } catch (CryptoException e) {
            e.printStackTrace();
        }
        return derivedKey;
    }
    
    /**
     * The device key is derived again on each call. A wrapping failure returns null, and only
     * decryptWithDeviceKey on the same device id reverses the result.
     */
    public static byte[] encryptWithDeviceKey(byte[] data, Context context) {
    	byte[] deviceKey = deriveDeviceKey(context);
    	byte[] result = null;
    	try {
    		result = CryptoHelper.encryptwithWrapKey(deviceKey, data);
    	} catch(AuthException e) {
    		result = null;
    	}
    	return result;
    }
    
    public static byte[] decryptWithDeviceKey(byte[] data, Context context) {
    	byte[] deviceKey = deriveDeviceKey(context);
    	byte[] result = null;
    	try {
    		result = CryptoHelper.decryptwithWrapKey(deviceKey, data);
    	} catch(AuthException e) {
    		result = null;
    	}
    	return result;
    }
    
    /**
     * Flips every bit in place by XOR with 0xFF, so calling it twice restores the array. It
     * returns true in every case.
     */
    public static boolean xorInvert(byte[] data) {
    	int i;
    	for(i=0; i < data.length; i++) {
    		data[i] ^= (byte)0xFF;
    	}
    	return true;
    }
    
   /**
    * Files are keyed by deriveDeviceKeyWithFallback, not by the key used in encryptWithDeviceKey.
    * With encrypt true, an unmarked file is rewritten as header mark plus ciphertext. With false,
    * a marked file is rewritten as plaintext. Any other combination leaves the file unchanged, and
    * a missing file is ignored.
    */
   static void transformFile(String filePath, boolean encrypt, Context context) {
    	File tryFile = new File(filePath);
    	byte[] deviceKey = deriveDeviceKeyWithFallback(context);
    	byte[] versionHeader = {};	// mark written in front of encrypted content
    	int skipHeader = 5;
    	// Locking before the existence check and unlocking in finally makes check and rewrite one
    	// unit and frees the lock even on runtime errors.
    	DeviceCryptoUtil.fileLock.lock();
		try {
		if(tryFile.exists()) {
			try {
				RandomAccessFile raf = new RandomAccessFile(tryFile, Transaction.decodeTransactionText(""));
				int fileLength = (int)raf.length();
				byte[] fileContent = new byte[fileLength];
				byte[] headerMark = new byte[skipHeader];
				// After this read, the file pointer sits just past the first five bytes.
				raf.read(headerMark);
				boolean currentMark = Arrays.equals(versionHeader, headerMark);	// check if already marked (encrypted = true)
				
				if(encrypt) {
					if(!currentMark) {
						// Rewinds because the header read moved the pointer and the whole file
						// must be encrypted.
						raf.seek(0);
						raf.read(fileContent);	// read out, encrypt, then overwrite
						byte[] result = CryptoHelper.encryptwithWrapKey(deviceKey, fileContent);
						raf.seek(0);
						// Truncating first means a ciphertext shorter than the old content leaves
						// no stale tail.
						raf.setLength(0);
						raf.write(versionHeader);	// put mark
						raf.write(result);
						new String(result,0,result.length);
					}
					raf.close();
				}
				else {
					if(currentMark) {
						// No seek is needed because the pointer is already past the header. A
						// 100-byte file yields 95 bytes of ciphertext here.
						byte[] encryptedContent = new byte[fileLength-skipHeader];
						raf.read(encryptedContent);
						byte[] result = CryptoHelper.decryptwithWrapKey(deviceKey, encryptedContent);
						raf.seek(0);
						raf.setLength(0);
						raf.write(result);	// no longer needs mark
						new String(result,0,result.length);
					}
					raf.close();
				}
			} catch (IOException e) {
				// IO and unwrap failures are only printed and never reach the caller.
				e.printStackTrace();
			} catch (AuthException e) {
				e.printStackTrace();
			}
		}
		} finally {
		DeviceCryptoUtil.fileLock.unlock();
		}
    }
    
    // use device-independent key
   public static void transformFileWithDefaultKey(String filePath, boolean encrypt) {
	   File tryFile = new File(filePath);
	   // Follows the same flow as transformFile but with a key from deriveKeyFromString, so the
	   // result does not depend on the device. It shares fileLock with transformFile.
	   byte[] defaultKey = deriveKeyFromString(Transaction.decodeTransactionText(""));
	   byte[] versionHeader = {};
	   int skipHeader = 5;
	   DeviceCryptoUtil.fileLock.lock();
	   try {
	   if(tryFile.exists()) {
		   try {
			   RandomAccessFile raf = new RandomAccessFile(tryFile, BigNumber.xorDecode(""));
			   int fileLength = (int)raf.length();
			   byte[] fileContent = new byte[fileLength];
			   byte[] headerMark = new byte[skipHeader];
			   raf.read(headerMark);
			   boolean currentMark = Arrays.equals(versionHeader, headerMark);
			   if(encrypt) {
				   if(!currentMark) {
					   raf.seek(0);
					   raf.read(fileContent);
					   byte[] result = CryptoHelper.encryptwithWrapKey(defaultKey, fileContent);
					   raf.seek(0);
					   raf.setLength(0);
					   raf.write(versionHeader);
					   raf.write(result);
					   new String(result,0,result.length);
				   }
				   raf.close();
			   }
			   else {
				   if(currentMark) {
					   byte[] encryptedContent = new byte[fileLength-skipHeader];
					   raf.read(encryptedContent);
					   byte[] result = CryptoHelper.decryptwithWrapKey(defaultKey, encryptedContent);
					   raf.seek(0);
					   raf.setLength(0);
					   raf.write(result);
					   new String(result,0,result.length);
				   }
				   raf.close();
			   }
		   } catch(IOException e) {
			   e.printStackTrace();
		   } catch (AuthException e) {
			   e.printStackTrace();
		   }
	   }
	   } finally {
	   DeviceCryptoUtil.fileLock.unlock();
	   }
   }
   
   // simple byte xor
   public static double xorDoubles(double data1, double data2) {
	   // Each double becomes eight big-endian bytes, which are XORed pairwise into the second
	   // array and read back as a double. For example, xorDoubles(x, x) gives 0.0, and applying
	   // the same data1 twice restores data2.
	   byte[] data1Bytes = doubleToBytes(data1);
	   byte[] data2Bytes = doubleToBytes(data2);
	   for(int i=0; i < data1Bytes.length; i++) {
		   data2Bytes[i] = (byte)(data1Bytes[i] ^ data2Bytes[i]);
	   }
	   double result = bytesToDouble(data2Bytes);
	   return result;
   }
 
   /**
    * ByteBuffer defaults to big-endian, so the sign bit lands in bytes[0].
    */
   public static byte[] doubleToBytes(double data) {
       byte[] bytes = new byte[8]; //Double.SIZE/Byte.SIZE must be 8
       ByteBuffer.wrap(bytes).putDouble(data);
       return bytes;
   }
   
   /**
    * Reads the first eight bytes big-endian. A shorter array makes ByteBuffer throw
    * BufferUnderflowException.
    */
   public static double bytesToDouble(byte[] bytes) {
   	   return ByteBuffer.wrap(bytes).getDouble();
   }
   
   // stubs that always return null
   public static byte[] stubConvert(byte[] bytes) { return null; }
   public static byte[] stubProcess(byte[] bytes) { return null; }
   public static byte[] stubTransform(byte[] bytes) { return null; }
   public static byte[] stubFilter(byte[] bytes) { return null; }
   public static byte[] stubPrepare(byte[] bytes) { return null; }
   
   public static void main(String[] args) throws Exception {
   }
}
