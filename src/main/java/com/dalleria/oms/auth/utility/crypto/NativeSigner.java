package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.utility.Base64Codec;

import com.dalleria.oms.asm.HexDump;
import com.dalleria.oms.auth.database.AuthPayload;

/**
 * Native 라이브러리 호출을 통한 서명 관련 함수가 정의된 클래스
 */
public class NativeSigner 
{
	/**
	 * pathCert의 키 파일을 열어 native 라이브러리로 PKCS#1 서명
	 */    
	public static byte[] signWithNative( byte[] rawDigest, String pathCert, byte[] algorithmParameter, int signOutputLen, boolean isFile  ) throws Exception
	{  	  
		byte[] fileContent = FileUtil.readFile( pathCert+AuthPayload.decodeString( "" ) );
		byte[] derEncoded = new EnvelopeCipher().open( fileContent, algorithmParameter ).getHeader();
		int res = 0;
		byte[] output = new byte[512];
		if(isFile)
			res = KSNative.nativePkcs1SignWithHash( output, rawDigest, rawDigest.length, derEncoded, derEncoded.length, signOutputLen );
		else
			res = KSNative.nativePkcs1Sign( output, rawDigest, rawDigest.length, derEncoded, derEncoded.length, signOutputLen );

		if( res < 0 )
		{
			throw new Exception( HexDump.decodeXor( "" )+res );
		}
        CryptoLog.log(AuthPayload.decodeString( "" ));
        			
		byte[] outReal = new byte[signOutputLen];
		System.arraycopy( output, 0, outReal, 0, signOutputLen );
		return outReal;			
	}
	
	public static byte[] signWithOtherNative( byte[] encryptedEncryptParam, String pathCert, byte[] algorithmParameter, int signOutputLen, boolean isFile  ) throws Exception
	{  	  
		byte[] fileContent = FileUtil.readFile( pathCert+HexDump.decodeXor( "" ) );
		byte[] derEncoded = new EnvelopeCipher().open( fileContent, algorithmParameter ).getHeader();
		int res = 0;
		byte[] output = new byte[512];
		if(isFile)
			res = KSNative.nativePkcs1SignOtherWithHash( output, encryptedEncryptParam, encryptedEncryptParam.length, derEncoded, derEncoded.length, signOutputLen );
		else
			res = KSNative.nativePkcs1SignOther( output, encryptedEncryptParam, encryptedEncryptParam.length, derEncoded, derEncoded.length, signOutputLen );

		if( res < 0 )
		{
			throw new Exception( AuthPayload.decodeString( "" )+res );
		}
		
		byte[] outReal = new byte[signOutputLen];
		System.arraycopy( output, 0, outReal, 0, signOutputLen );
		return outReal;			
	}
	
	public static String signToString( byte[] encryptedEncryptParam, String pathCert, byte[] algorithmParameter, int signOutputLen, boolean isFile  ) throws Exception
	{	
		byte[] encoded = Base64Codec.encode(signWithNative(encryptedEncryptParam, pathCert, algorithmParameter, signOutputLen, isFile), Base64Codec.noOptions);
		return new String(encoded);
	}
	public static String xorDecode(String encryptedMessage)
	{
		int key_h = 0x02;
		int key_l = 0x1c;
		int length = encryptedMessage.length();
		char decryptedMessage[] = new char[length];

		for (int i = length-1; i >= 0; i--)
		{
			decryptedMessage[i] = (char)(encryptedMessage.charAt(i) ^ key_l);
			if(i-1<0) break;
			i--;
			decryptedMessage[i] = (char)(encryptedMessage.charAt(i) ^ key_h);
		}
		return new String(decryptedMessage);
	}

	public static String decodeString(String s) {
		return s;
	}
}
