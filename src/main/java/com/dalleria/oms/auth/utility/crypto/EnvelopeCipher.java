/*
 * Seals data into a password-encrypted BER structure and opens such structures again. seal builds
 * a header SEQUENCE from the default scheme's OID bytes and a parameter SEQUENCE with a new 8-byte
 * salt and the iteration count. It then wraps aData and aCertificate through SignedBlob, encrypts
 * the result with the password, and wraps header and ciphertext in an outer SEQUENCE. open walks
 * the same layout with the parse methods, which store the scheme, salt, iteration count and any
 * wrapped key in the public fields, and decryptContent then chooses its cipher path from those
 * fields. Because these fields carry values from building or parsing into encryption or
 * decryption, each seal or open overwrites what the previous call left.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.command.Extension;

public class EnvelopeCipher {
	public BerCodec ber = new BerCodec();
	/**
	 * buildParams or parseSaltAndIterations writes bSalt and iIterationCount, and encryptWithSalt
	 * and decryptContent read them. The remaining fields are set during parsing and steer
	 * decryptContent.
	 */
	public byte[] bSalt;
	public int iIterationCount;
	public int iContentType;
	public int iOperatorType;
	public int iKeyDerivationType;
	public byte[] bEncryptedContentEncryptionKey;

	/**
	 * The defaults select content type 15, the default scheme, and 1024 iterations, which seal
	 * encodes as 02 02 04 00.
	 */
	public EnvelopeCipher() {
		iContentType     = 15; 
	    iIterationCount  = 1024;
	}

	public byte[] seal(byte[] aData, byte[] aPassword, byte[] aCertificate) throws CryptoException {
	    byte[] encryptedContentInfo;
	    byte[] contentInfo;
	    byte[] header;
	    byte[] content;
	    byte[] sealedObject;
	    int totalLen;
	    SignedBlob signedData;
	    
	    // buildHeader must run before encryptWithSalt, because the buildParams call inside it
	    // draws the new bSalt that the encryption uses. That keeps the salt written in the header
	    // equal to the one applied to the ciphertext.
	    header = buildHeader();
	    signedData = new SignedBlob();
	    content = signedData.wrap(aData, aCertificate);
	    encryptedContentInfo = encryptWithSalt(content, aPassword);
	    totalLen=header.length + encryptedContentInfo.length; 
	    contentInfo = new byte[totalLen];
	    System.arraycopy(header, 0, contentInfo, 0, header.length);
	    System.arraycopy(encryptedContentInfo, 0, contentInfo, header.length, encryptedContentInfo.length);
	    // Resulting layout: SEQUENCE { header SEQUENCE, OCTET STRING of ciphertext }, which open
	    // reads back in that order.
	    sealedObject = ber.wrapSequence(contentInfo);

	    return sealedObject;
	}

	public SignedBlob open(byte[] aEncryptedData, byte[] aPassword)  throws CryptoException {
		TlvInfo sequenceCtx;
	    int    positionContentInfo;
	    int    positionSequence;
	    byte[] decryptedContentInfo;
	    SignedBlob verifier;
	    
	    positionContentInfo = positionSequence = 0;
	    // decodeSequence consumes only the outer tag and length, so the position lands on the
	    // header SEQUENCE. parseContentInfo then returns how many bytes the header spans, leaving
	    // the position on the encrypted OCTET STRING.
	    sequenceCtx = ber.decodeSequence(aEncryptedData, positionSequence);
	    positionContentInfo = positionSequence + sequenceCtx.headerLength;
	    
	    positionContentInfo += parseContentInfo(aEncryptedData, positionContentInfo);

	    decryptedContentInfo  = decryptContent(aEncryptedData, positionContentInfo, aPassword);
	  
	    // A null plaintext is logged and returned as null rather than thrown, so callers of open
	    // must check for null.
	    if(decryptedContentInfo == null) {
	    	CryptoLog.log(TlvInfo.xorDecode(""), Extension.decodeText("")); 
	    	return null;
	    }
	    verifier = new SignedBlob(decryptedContentInfo);
	    return verifier;

	}
	
	public byte[] buildHeader() throws CryptoException{

		int totalLen;
		byte[] header;
		byte[] contentInfo;
		byte[] sequence;
		
		// oidDefaultScheme is copied in as a complete encoded item, tag and length included, which
		// is why matchesOid skips its first two bytes.
		header = TagTable.oidDefaultScheme;
		contentInfo = buildParams();
		
		totalLen = header.length + contentInfo.length;
		sequence = new byte[totalLen];
		
		System.arraycopy(header, 0, sequence, 0, header.length);
		System.arraycopy(contentInfo, 0, sequence, header.length, contentInfo.length);
		sequence = ber.wrapSequence(sequence);
		
		return sequence;
	}

	public byte[] buildParams() throws CryptoException {
		
		KeyStreamGenerator prng;
		int totalLen;
		byte[] algorithmId;
		byte[] salt;
		byte[] params;
		
		prng = new KeyStreamGenerator();
		// Storing the salt in bSalt as well as encoding it is what lets encryptWithSalt use the
		// same value later in seal.
		bSalt = prng.generate(8);		
		salt = ber.wrapOctetString(bSalt);
		params = ber.encodeInteger(iIterationCount);
		
		totalLen = salt.length + params.length;
		algorithmId = new byte[totalLen];
		System.arraycopy(salt, 0, algorithmId, 0, salt.length);
		System.arraycopy(params, 0, algorithmId, salt.length, params.length);
		algorithmId = ber.wrapSequence(algorithmId);
				
		return algorithmId;

	}

	// Each parse method returns the number of bytes consumed from aStartPostion.
	public int parseContentInfo(byte[] aData, int aStartPostion) throws CryptoException {

		TlvInfo obj;
		int positionContentInfo;
		int positionOID;
		int positionOperatorType;
		byte[] contentType; 
		
		positionContentInfo = aStartPostion;
		
		// Each decodeSequence step moves into a SEQUENCE rather than over it. The returned byte
		// count therefore covers the whole header only because the sub-parsers read every child
		// that follows.
		obj = ber.decodeSequence(aData, positionContentInfo);
		positionContentInfo += obj.headerLength;  
		
		positionOID = positionContentInfo;
		obj = ber.decodeOid(aData, positionOID);
		contentType = obj.value;								     
		positionOperatorType = positionOID + obj.headerLength;
	    
		// The scheme OID sets iContentType, which decryptContent switches on, and decides the
		// parameter shape. The nested scheme carries key-derivation and wrapped-key parts, while
		// the other two carry only salt and iterations.
		if(matchesOid(contentType, TagTable.oidNestedScheme)){
			iContentType = 13;		    
			positionOperatorType += parseKeyDerivation(aData, positionOperatorType);
		}
		else if(matchesOid(contentType, TagTable.oidAlternateScheme)){
			iContentType = 4;
			positionOperatorType += parseSaltAndIterations(aData, positionOperatorType);
		}
		else if(matchesOid(contentType, TagTable.oidDefaultScheme)){
			iContentType = 15;
			positionOperatorType += parseSaltAndIterations(aData, positionOperatorType);
		}
		else{ 
			throw new CryptoException(Extension.decodeText("")); 
		}

		return positionOperatorType-aStartPostion;

	}

	public int parseSaltAndIterations(byte[] aData, int aStartPostion) throws CryptoException{

		TlvInfo obj;
		int positionObj;
		
		positionObj = aStartPostion;
		
		obj = ber.decodeSequence(aData, positionObj);
		positionObj += obj.headerLength;  
		
		obj = ber.decodeOctetString(aData, positionObj);
		bSalt = obj.value;										
		positionObj += obj.headerLength;
		
		obj = ber.decodeInteger(aData, positionObj);					 
		iIterationCount = obj.tagNumber;								
		positionObj += obj.headerLength;

		// decodeInteger can yield zero or a negative count, for example from four bytes led by
		// 0x80 or more, and such counts are rejected here.
		if(iIterationCount <= 0) throw new CryptoException(Extension.decodeText(""));

		return positionObj-aStartPostion;

	}
	
	/**
	 * Reads SEQUENCE { cipher parameters, wrapped key } and returns the bytes from aStartPostion
	 * through the end of the wrapped key by summing each part's count.
	 */
	public int parseKeyDerivation(byte[] aData, int aStartPostion) throws CryptoException {
	
		TlvInfo obj;
		int positionObj;
		int positionOperatorType;
		
		positionObj = aStartPostion;
		
		obj = ber.decodeSequence(aData, positionObj);
		positionObj += obj.headerLength; 
		
		positionOperatorType = positionObj;
		positionOperatorType += parseCipherParams(aData, positionOperatorType);	
		
		return parseWrappedKey(aData, positionOperatorType) + positionOperatorType - aStartPostion;
	
	}
	
	public int parseCipherParams(byte[] aData, int aStartPostion) throws CryptoException {
		
		TlvInfo obj;
		int positionOperatorType;
		byte[] operatorType;
		
		positionOperatorType = aStartPostion;
		
		obj = ber.decodeSequence(aData, positionOperatorType);
		positionOperatorType += obj.headerLength;  
		
		obj = ber.decodeOid(aData, positionOperatorType);
		operatorType = obj.value;								     
		positionOperatorType += obj.headerLength;
		
	    
		// Only this key-derivation OID is accepted. Its salt and iteration count overwrite bSalt
		// and iIterationCount, which the nested decryption path then uses.
		if(matchesOid(operatorType, TagTable.oidKeyDerivation)){
			iKeyDerivationType = 12; 
			positionOperatorType += parseSaltAndIterations(aData, positionOperatorType);
		}
		else{ 
			throw new CryptoException(TlvInfo.xorDecode("")); 
		}

		return positionOperatorType-aStartPostion;

	}
	
	public int parseWrappedKey(byte[] aData, int aStartPostion) throws CryptoException {

		TlvInfo obj;
		int positionOperatorType;
		byte[] operatorType;

		positionOperatorType = aStartPostion;
		
		obj = ber.decodeSequence(aData, positionOperatorType);
		positionOperatorType += obj.headerLength; 
		
		obj = ber.decodeOid(aData, positionOperatorType);
		operatorType = obj.value;								     
		positionOperatorType += obj.headerLength;
		
	    
		// The wrapped key's OID sets iOperatorType, the mode given to the cipher on the nested
		// path. The OCTET STRING after it holds the encrypted content-encryption key.
		if(matchesOid(operatorType, TagTable.oidAlternateScheme)){
			iOperatorType = 4;
		}
		else if(matchesOid(operatorType, TagTable.oidDefaultScheme)){
			iOperatorType = 15;
		}
		else{ 
			throw new CryptoException(Extension.decodeText("")); 
		}

		obj = ber.decodeOctetString(aData, positionOperatorType);
		bEncryptedContentEncryptionKey = obj.value;								     
		positionOperatorType += obj.headerLength;

		return positionOperatorType-aStartPostion;

	}
	
	public byte[] encryptWithSalt(byte[] aContent, byte[] aPassword)  throws CryptoException {

		PasswordCipher cipher;

		cipher = new PasswordCipher();
		// Reads the bSalt and iIterationCount fields, so buildParams or parsing must have set a
		// salt first.
		aContent = cipher.encryptPadded(aContent, aPassword, bSalt, iIterationCount);
		aContent = ber.wrapOctetString(aContent);

		return aContent;
	}

	public byte[] decryptContent(byte[] aContent, int aStartPosition, byte[] aPassword) throws CryptoException {
		
		PasswordCipher dec;
		byte[] contentInfo;
		int contentLength;
		TlvInfo obj;

		obj = ber.decodeOctetString(aContent, aStartPosition);
		contentInfo = obj.value;
		contentLength = obj.headerLength;
		aStartPosition +=contentLength;
		
		// Types 4 and 15 decrypt the contents directly with the password under that mode. Type 13
		// builds the cipher from the key read by parseWrappedKey and uses iOperatorType as the
		// mode. Any other iContentType, such as one set through setMode, throws.
		switch(iContentType) {
			case 4:
			case 15:
				CryptoLog.log(TlvInfo.xorDecode(""), Extension.decodeText("")); 
				dec = new PasswordCipher();
				dec.setMode(iContentType);
				return dec.decryptPadded(contentInfo, aPassword, bSalt, iIterationCount);
			case 13:
				CryptoLog.log(TlvInfo.xorDecode(""), Extension.decodeText("")); 
				dec = new PasswordCipher(bEncryptedContentEncryptionKey);
				dec.setMode(iOperatorType);
				return dec.decryptChecked(contentInfo, aPassword, bSalt, iIterationCount);
			default:
				throw new CryptoException(TlvInfo.xorDecode(""));
		}		

	}

	/**
	 * Sets the content type that decryptContent switches on; open overwrites it during parsing
	 * before it decrypts.
	 */
	public void setMode(int aMode) {
	    iContentType = aMode;
	}

	public int getMode() {
	    return iContentType;
	}

	/**
	 * Compares aValue with aOid's bytes after its two-byte tag and length header, the form in
	 * which the TagTable values are stored. The length test keeps compareRange inside aOid.
	 */
	private boolean matchesOid(byte[] aValue, byte[] aOid) {
		return aValue.length <= aOid.length - 2 && ber.compareRange(aValue, 0, aOid, 2, aValue.length) == 0;
	}
	
}
