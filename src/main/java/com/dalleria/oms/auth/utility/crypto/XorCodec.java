package com.dalleria.oms.auth.utility.crypto;

/**
 * 바이트 배열을 XOR로 암호화하는 기능을 제공하는 유틸리티 클래스.
 * tail20, hash와 키 바이트 배열로 XOR한 CA 정보를 하나의 바이트 배열로 묶어 반환함
 */
public class XorCodec 
{

	// 키 바이트 배열과 XOR (16바이트 주기)
	public byte[] xorBytes( byte[] input )
	{
		byte[] key = {};

		byte[] output = new byte[input.length];
		int keypos = 0;

		for( int i=0;i<input.length;i++ )
		{
			if( keypos>=16 ) 
				keypos=0;
			output[i] = (byte) (input[i] ^ key[keypos]);
			keypos++;
		}
		return output;
	}

	/**
	 * byte 배열의 tail20에 SignedBlob의 hash 부분을 연결 (CA 정보 없음)
	 * @see #xorBytes( byte[] input )
	 */
	public byte[] encrypt( byte[] pkcs1_encoded, SignedBlob sblob ) throws CryptoException
	{
		return encrypt( pkcs1_encoded, sblob, null );
	}

	/**
	 * byte 배열에  SignedBlob의 hash, CA 정보를  연결해서 xor 암호화
	 * @see #xorBytes( byte[] input )
	 */
	public byte[] encrypt( byte[] pkcs1_encoded, SignedBlob sblob, String capolicy ) throws CryptoException
	{
		SignedRecord sr_cas = new SignedRecord( pkcs1_encoded );
		byte[] cas_21 = sr_cas.getTail20();
		return encrypt( cas_21, sblob.getDigest(), capolicy );
	}

	/**
	 * 인자로 입력된 SignedRecord로부터 hash의 tail 20 정보를 추출하고
	 * 이를  SignedBlob의 hash와 함께 xor 암호화
	 * @see #xorBytes( byte[] input )
	 */
	public byte[] encrypt( SignedRecord sr_cas, byte[] sblob_hash, String capolicy ) throws CryptoException
	{
		return encrypt( sr_cas.getTail20(), sblob_hash, capolicy );
	}

	/*
	 * 	구조 : [tail20 길이][tail20][hash 길이][hash][XOR한 capolicy 길이][XOR한 capolicy]
	 * 	capolicy가 없으면 마지막 길이 바이트는 0
	 */
	public byte[] encrypt( byte[] cas_tail_20, byte[] sblob_hash, String capolicy ) throws CryptoException
	{
		byte[] hash = null;
		if( capolicy == null )
		{
			hash = new byte[1+1+cas_tail_20.length+1+ sblob_hash.length];
		}
		else
		{
			hash = new byte[1+1+cas_tail_20.length+1+ sblob_hash.length + capolicy.length()];
		}

		hash[0] = (byte)(cas_tail_20.length & 0x00FF);
		int pos=0;
		System.arraycopy(cas_tail_20, 0, hash, pos+1, cas_tail_20.length);
		pos+=1+cas_tail_20.length;
		hash[pos++] = (byte)sblob_hash.length;
		System.arraycopy(sblob_hash, 0, hash, pos, sblob_hash.length);
		pos+=sblob_hash.length;

		if( capolicy != null )
		{
			byte[] bytes_capolicy = xorBytes( capolicy.getBytes() );
			hash[pos] = (byte)(bytes_capolicy.length & 0x00FF); 
			System.arraycopy(bytes_capolicy, 0, hash, pos+1, bytes_capolicy.length);
			pos+=bytes_capolicy.length;
		}
		else
		{
			hash[pos] = (byte)0x00;
			pos+=1;
		}


		return hash;
	}
	public static String xorDecode(String encryptedMessage)
	{
		int key_h = 0x14;
		int key_l = 0x11;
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

	public static String decode(String s) {
		return s;
	}
}
