package com.dalleria.oms.auth.utility.crypto;

/**
 * SIGN File(DER)의 ASN1 구조 구현체.<br>
 * 
 * 1.사용법<br>
 *    1)SIGN File을 읽어서 사용할 경우<br>
 *   SignedBlob sb = new SignedBlob(); sb.parse(data)<br>
 *   2)SignedBlob를 생성하는 경우<br>
 *   SignedBlob sb = new SignedBlob();<br>
 *   byte[] data = sb.wrap(signinfo, casses);<br>
 *  
 * 2.SIGN 파일 구조-ASN1<br>
 *   SEQUENCE { INTEGER, SEQUENCE, OCTET STRING, ... }<br>
 *   digest는 마지막 20 바이트<br>
 *
 */
public class SignedBlob 
{

	private int type;
	private byte[] header;
	private byte[] signature;
	private byte[] digest;
	
	public BerCodec codec = new BerCodec();

	public SignedBlob()
	{
	}

	public SignedBlob( byte[] encoded ) throws CryptoException
	{
		parse( encoded );
	}
	
	/**
	 * SIGN File을 생성할 경우에 사용
	 */
	public SignedBlob( byte[] output, byte[] casses ) throws CryptoException
	{
		wrap( output, casses );
	}
	
	/**
	 * Signature Output과 CASes를 받아서 SignedBlob DER Array로 반환
	 */
	public byte[] wrap( byte[] output, byte[] casses )
	{
		byte version[] = codec.encodeInteger( 0 );
		byte algoTag[] = TagTable.tagWa; 
		byte signature[] = codec.wrapOctetString( output ); // turn signature into a DER string

		byte certHashTag[] = null;
		int captag_len = 0;
		if( casses != null )
		{
			certHashTag = TagTable.tagE; 
			captag_len = certHashTag.length + casses.length;
		}

		byte[] body = new byte[version.length + algoTag.length + signature.length + captag_len];
		int pos = 0;
		System.arraycopy( version, 		0, body, pos, version.length ); pos += version.length;
		System.arraycopy( algoTag, 		0, body, pos, algoTag.length ); pos += algoTag.length;
		System.arraycopy( signature, 	0, body, pos, signature.length ); pos += signature.length;
		if( captag_len != 0 )
		{
			System.arraycopy( certHashTag, 		0, body, pos, certHashTag.length ); 
			System.arraycopy( casses, 		0, body, pos+certHashTag.length, casses.length ); 
		}
		byte[] signedBlob = codec.wrapSequence( body );
		return signedBlob;
	}

	public void parse( byte[] input ) throws CryptoException
	{
		int pos = 0;
		TlvInfo tlv = codec.decodeSequence( input, pos );
		pos += tlv.headerLength;

		TlvInfo typetlv = codec.decodeInteger( input, pos );
		type = typetlv.tagNumber;
		pos += typetlv.headerLength;

		TlvInfo headertlv = codec.decodeSequence( input, pos );
		int headerLen = headertlv.headerLength+headertlv.valueLength;
		header = new byte[headerLen];
		System.arraycopy( input, 0, header, 0, headerLen );
		pos += headerLen;

		int certpos = pos;
		TlvInfo signaturetlv = codec.decodeOctetString( input, certpos );
		pos +=signaturetlv.headerLength;
		signature = signaturetlv.value;
		
		digest = new byte[20];
		System.arraycopy( input, input.length-20, digest, 0, 20 );

	}

	public int getType()
	{
		return type;
	}

	public byte[] getHeader()
	{
		return header;
	}

	public byte[] getSignature()
	{
		return signature;
	}
	public byte[] getDigest()
	{
		return digest;
	}

	public static String xorDecode(String encryptedMessage)
	{
		int key_h = 0x6b;
		int key_l = 0x09;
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
