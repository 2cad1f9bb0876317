package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.utility.Base64Codec;

import com.dalleria.oms.asm.command.AuthenticateIn;
import com.dalleria.oms.asm.command.Transaction;

import java.io.IOException;

/**
 * description: 세션 채널의 핸드셰이크 처리와 데이터 암호화, 복호화를 담당하는 클래스입니다.<br>
 * 문자열 형태의 입출력에는 Base64 인코딩을 적용합니다.
 */

public class SecureChannel {
	final static String systemProperty = System.getProperty(Transaction.decodeTransactionText(""));
	final static String emptyPrefix = "";
	final static String emptySuffix = "";

	byte[] header;
	byte[] sessionId;
	byte[] nonce;
	byte[] serverKey = null;
	byte[] scratch = null;
	byte[] recvMacKey = null;
	byte[] sendMacKey = null;
	byte[] sendEncKey = null;
	byte[] sendIv = null;
	byte[] recvEncKey = null;
	byte[] recvIv = null;
	int recvSequence = 0;
	int sendSequence = 0;

	public static boolean initialized = false;
	public static int nonceLength = 20;
	private static byte[] sessionKey = null;
	private static byte[] sessionKeyHash = null;
	private static IntegerParser session = null;

	public BerCodec digestComparator = new BerCodec();

	/**
	 * 생성자
	 *
	 * @param keyDirPath  공개키와 프록시용 인증서가 있는 디렉터리 경로
	 * @param proxyKeyPwd 프록시용 개인키 패스워드
	 * @throws IOException
	 * @throws CryptoException
	 */
	public SecureChannel(String keyDirPath, String proxyKeyPwd)
			throws IOException, CryptoException {

		init(keyDirPath + systemProperty + emptyPrefix,
				keyDirPath + systemProperty + emptySuffix,
				proxyKeyPwd);
	}

	/**
	 * 생성자
	 *
	 * @param publicKeyFilePath 공개키 위치
	 * @param proxyCertFilePath 프록시용 인증서 위치
	 * @param proxyKeyPwd       프록시용 개인키 패스워드
	 * @throws IOException
	 * @throws CryptoException
	 */
	public SecureChannel(String publicKeyFilePath, String proxyCertFilePath, String proxyKeyPwd)
			throws IOException, CryptoException {

		init(publicKeyFilePath, proxyCertFilePath, proxyKeyPwd);
	}

	/**
	 * description: 초기화 메소드입니다.<br>
	 * 이미 초기화된 경우에는 아무 것도 하지 않습니다.
	 *
	 * @param publicKeypath       공개키 경로
	 * @param clientProxyCertpath 프록시용 인증서 경로
	 * @param ClientProxyKeypwd   프록시용 개인키 패스워드
	 * @throws IOException
	 * @throws CryptoException
	 */
	public void init(String publicKeypath, String clientProxyCertpath, String ClientProxyKeypwd)
			throws IOException, CryptoException {

		if (initialized) {
			return;
		}

		// 서버 공개키
		sessionKey = FileUtil.readFile(publicKeypath);
		byte[] proxyCertBytes = FileUtil.readFile(clientProxyCertpath);
		byte[] decryptedPwd = new SignatureService().signToBytes(proxyCertBytes, ClientProxyKeypwd);
		if (decryptedPwd == null) {
			throw new CryptoException(AuthenticateIn.decodeAuthText(""));
		}
		initCipher(decryptedPwd);

		sessionKeyHash = sha1(sessionKey);
		initialized = true;
	}

	/**
	 * description: RSA 복호화 기능을 위한 초기화 메소드입니다.
	 *
	 * @param priKey 개인키
	 * @throws CryptoException
	 */
	public void initCipher(byte[] priKey) throws CryptoException {
		// 개인키를 IntegerParser 클래스에 담아둡니다.
		session = new IntegerParser(priKey);
	}

	/**
	 * description: serverKey를 난수로 채운 뒤 세션 공개키로 암호화한 결과를 반환합니다.
	 *
	 * @return 암호화된 serverKey
	 * @throws CryptoException
	 */
	public byte[] deriveKeyBlock() throws CryptoException {
		BigNumber publicKey = new SignedRecord(sessionKey).createCertificate();
		RsaCipher helper = new RsaCipher();

		KeyStreamGenerator ran = new KeyStreamGenerator();
		if (serverKey == null)
			serverKey = new byte[48];	// a 48-byte pre-master secret, as ClientSecureChannel.buildHello makes it
		byte[] randomKey = ran.generate(serverKey.length);
		System.arraycopy(randomKey, 0, serverKey, 0, serverKey.length);
		byte[] masterSecret = helper.encryptWithPublicKey(publicKey, serverKey);

		return masterSecret;
	}

	/**
	 * description: 입력 데이터의 SHA-1 해시(20바이트)를 계산하는 메소드입니다.
	 *
	 * @param input 입력 바이트 배열
	 * @return 20바이트 해시 값
	 */
	public byte[] sha1(byte[] input) {

		Sha1Digest digest = new Sha1Digest();

		byte[] output = new byte[20];

		digest.update(input, 0, input.length);
		digest.doFinal(output, 0);

		return output;
	}

	/**
	 * description: 키와 입력 데이터로 MAC 값을 생성합니다.
	 *
	 * @param key   MAC 키 값
	 * @param input 입력 바이트 배열
	 * @return MAC 결과물
	 */
	public byte[] hmac(byte[] key, byte[] input) {
		MacEngine digest = new MacEngine(key);

		digest.update(input);
		byte[] mac = digest.doFinal();

		return mac;
	}

	/**
	 * description: 데이터를 시드값과 hmac을 이용해 확장하는 메소드입니다.
	 *
	 * @param iSize      필요한 출력 길이
	 * @param input      MAC 키
	 * @param input_seed seed 값
	 * @return 20바이트 단위로 올림된 길이의 확장된 데이터
	 */
	public byte[] prfExpand(int iSize, byte[] input, byte[] input_seed) {
		int output_seedSize = iSize;
		byte[] part_input = hmac(input, input_seed);
		byte[] output_seed = new byte[output_seedSize + (20 - output_seedSize % 20 == 20 ? 0 : 20 - output_seedSize % 20)];

		int outputpos = 0;
		byte[] new_part = new byte[20 + input_seed.length];
		while (true) {
			System.arraycopy(part_input, 0, new_part, 0, 20);
			System.arraycopy(input_seed, 0, new_part, 20, input_seed.length);
			byte[] KEY_BLOCK = hmac(input, new_part);
			System.arraycopy(KEY_BLOCK, 0, output_seed, outputpos, 20);
			outputpos += 20;
			if (output_seedSize <= outputpos)
				break;
			part_input = hmac(input, part_input);
		}

		return output_seed;
	}

	/**
	 * description: 핸드셰이크 메시지를 처리하는 메소드입니다.<br>
	 * 공개키 해시가 일치하지 않으면 공개키를 담은 메시지를, 일치하면 핸드셰이크 응답을 반환합니다.
	 *
	 * @param message 핸드셰이크 메시지
	 * @return 응답 데이터
	 * @throws IOException
	 * @throws CryptoException
	 */
	public byte[] processMessage(byte[] message) throws IOException, CryptoException {
		if (parseHandshake(message) == -100) {
			return buildHelloMessage();
		} else {
			return buildHandshakeResponse(message);
		}
	}

	/**
	 * description: 핸드셰이크 메시지를 처리하는 메소드입니다. (문자열 입력 인자 형태)
	 *
	 * @param message Base64로 인코딩된 핸드셰이크 메시지
	 * @return Base64로 인코딩된 응답 데이터
	 * @throws IOException
	 * @throws CryptoException
	 */
	public String processHexString(String message) throws IOException, CryptoException {
		byte[] encode = Base64Codec.decode(message, Base64Codec.noOptions);
		return new String(Base64Codec.encode(processMessage(encode), Base64Codec.noOptions));
	}

	/**
	 * description: 핸드셰이크 메시지를 파싱하는 메소드입니다.
	 *
	 * @param msg 핸드셰이크 메시지
	 * @return 공개키 해시가 다르면 -100, 처리되면 1
	 * @throws IOException
	 * @throws CryptoException
	 */
	public int parseHandshake(byte[] msg) throws IOException, CryptoException {
		if (msg == null)
			throw new CryptoException(Transaction.decodeTransactionText(""));
		if (msg[0] != 1)
			throw new CryptoException(AuthenticateIn.decodeAuthText("") + msg[0]);
		if (msg[1] != 2)
			throw new CryptoException(Transaction.decodeTransactionText("") + msg[1]);
		int i = 3;
		int len = (msg[i++] & 255) << 8 | msg[i++] & 255;
		if (len <= 0 || len > 1024)
			throw new CryptoException(AuthenticateIn.decodeAuthText("") + len);
		if (msg[i] != 2)
			throw new CryptoException(Transaction.decodeTransactionText("") + msg[i]);
		// 세션 ID 길이는 7번째 바이트에 있습니다.
		i = 7;
		int sessionLen = msg[i++] & 255;
		sessionId = new byte[sessionLen];
		if (sessionLen > 32)
			throw new CryptoException(AuthenticateIn.decodeAuthText("") + sessionLen);
		System.arraycopy(msg, i, sessionId, 0, sessionLen);
		i += sessionLen;
		int version = msg[i++] & 255;
		if (version != 1)
			throw new CryptoException(Transaction.decodeTransactionText("") + version);

		if (msg[i++] != 1 ||
				msg[i++] != 33 ||
				msg[i++] != 0)
			throw new CryptoException(AuthenticateIn.decodeAuthText(""));

		byte[] certhash = new byte[3];
		this.header = certhash;
		certhash[0] = 1;
		certhash[1] = 33;
		certhash[2] = 0;

		int certhashlen = 20;
		int compID = digestComparator.compareRange(sessionKeyHash, 0, msg, i, certhashlen);
		if (compID == 0) {
			i += certhashlen;
		} else {
			return -100;
		}

		int encPMLen = msg[i++] & 255;
		byte[] encPM = new byte[encPMLen];
		System.arraycopy(msg, i, encPM, 0, encPMLen);

		RsaCipher helper = new RsaCipher();
		serverKey = helper.decryptWithPrivateKey(session, encPM);

		return 1;
	}

	/**
	 * description: nonce를 생성하고 세션 키를 유도한 뒤 핸드셰이크 응답을 만드는 메소드입니다.<br>
	 *
	 * @param msg 수신한 핸드셰이크 메시지
	 * @return 핸드셰이크 응답 데이터
	 * @throws IOException
	 * @throws CryptoException
	 */
	public byte[] buildHandshakeResponse(byte[] msg) throws IOException, CryptoException {
		byte[] encMSG = new byte[200];
		int i = 0;
		encMSG[i++] = 2;
		encMSG[i++] = 0;
		encMSG[i++] = (byte) sessionId.length;
		System.arraycopy(sessionId, 0, encMSG, i, sessionId.length);
		i += sessionId.length;
		KeyStreamGenerator ran = new KeyStreamGenerator();
		nonce = ran.generate(nonceLength);
		encMSG[i++] = (byte) nonceLength;
		System.arraycopy(nonce, 0, encMSG, i, nonceLength);
		i += nonceLength;
		System.arraycopy(header, 0, encMSG, i, 3);
		i += 3;
		byte[] randomSigData = ran.generate(20);
		System.arraycopy(randomSigData, 0, encMSG, i, 20);
		i += 20;

		byte[] inputSeed = new byte[1 + sessionId.length + 1 + nonce.length + 20];
		inputSeed[0] = (byte) sessionId.length;
		System.arraycopy(sessionId, 0, inputSeed, 1, sessionId.length);
		int idx = 1 + sessionId.length;
		inputSeed[idx++] = (byte) nonce.length;
		System.arraycopy(nonce, 0, inputSeed, idx, nonce.length);
		idx += nonce.length;
		System.arraycopy(randomSigData, 0, inputSeed, idx, 20);

		byte[] key1 = hmac(serverKey, inputSeed);
		byte[] key = prfExpand(2 * 52, key1, inputSeed);
		recvMacKey = new byte[20];
		sendMacKey = new byte[20];
		sendEncKey = new byte[16];
		sendIv = new byte[16];
		recvEncKey = new byte[16];
		recvIv = new byte[16];
		// 키 블록을 MAC 키 2개와 16바이트 값 4개로 나눕니다.
		idx = 0;
		System.arraycopy(key, idx, recvMacKey, 0, 20);
		idx += 20;
		System.arraycopy(key, idx, sendMacKey, 0, 20);
		idx += 20;
		System.arraycopy(key, idx, sendEncKey, 0, 16);
		idx += 16;
		System.arraycopy(key, idx, sendIv, 0, 16);
		idx += 16;
		System.arraycopy(key, idx, recvEncKey, 0, 16);
		idx += 16;
		System.arraycopy(key, idx, recvIv, 0, 16);

		recvSequence = 0;
		sendSequence = 0;

		byte[] temp = new byte[msg.length - 5 + i];
		System.arraycopy(msg, 5, temp, 0, msg.length - 5);
		System.arraycopy(encMSG, 0, temp, msg.length - 5, i);
		byte[] hash = sha1(temp);

		byte hMac[] = hmac(sendMacKey, hash);

		System.arraycopy(hMac, 0, encMSG, i, 20);
		i += 20;

		msg = new byte[5 + i];
		idx = 0;
		msg[idx++] = 2;
		msg[idx++] = 2;
		msg[idx++] = (byte) 0;
		msg[idx++] = (byte) (i >> 8 & 255);
		msg[idx++] = (byte) (i & 255);
		System.arraycopy(encMSG, 0, msg, idx, i);

		return msg;
	}

	/**
	 * description: 세션 ID와 공개키를 담은 메시지를 만들어주는 메소드입니다.
	 *
	 * @return 완성된 메시지 바이트 배열
	 */
	private byte[] buildHelloMessage() {
		byte[] retMsg = new byte[6 + sessionId.length + 1 + 2 + sessionKey.length];
		int i = 5;
		retMsg[i++] = (byte) sessionId.length;
		System.arraycopy(sessionId, 0, retMsg, i, sessionId.length);
		i += sessionId.length;
		retMsg[i++] = 1;
		retMsg[i++] = (byte) (sessionKey.length >> 8 & 255);
		retMsg[i++] = (byte) (sessionKey.length & 255);
		System.arraycopy(sessionKey, 0, retMsg, i, sessionKey.length);
		i += sessionKey.length;
		int len = i - 5;

		retMsg[0] = 10;
		retMsg[1] = 2;
		retMsg[2] = (byte) 0;
		retMsg[3] = (byte) (len >>> 8 & 255);
		retMsg[4] = (byte) (len & 255);
		return retMsg;
	}

	/**
	 * description: 실제데이터를 암호화하는 메소드입니다.
	 *
	 * @param data 원본 데이터
	 * @return 16Byte 패딩값이 결합된 암호화된 데이터
	 * @throws IOException
	 * @throws CryptoException
	 */
	public byte[] encrypt(byte[] data) throws IOException, CryptoException {
		int i;

		if (data == null || data.length == 0)
			throw new CryptoException(AuthenticateIn.decodeAuthText(""));
		if (data.length >= 32768)
			throw new CryptoException(Transaction.decodeTransactionText(""));
		int paddingsize = 16 - (data.length + 2 + 4) % 16;
		byte[] encData = new byte[6 + data.length + paddingsize];

		i = 0;
		sendSequence++;
		encData[i++] = (byte) (sendSequence >> 24 & 255);
		encData[i++] = (byte) (sendSequence >> 16 & 255);
		encData[i++] = (byte) (sendSequence >> 8 & 255);
		encData[i++] = (byte) (sendSequence & 255);

		encData[i++] = (byte) (data.length >> 8 & 255);
		encData[i++] = (byte) (data.length & 255);
		System.arraycopy(data, 0, encData, i, data.length);
		i += data.length;
		for (int k = 0; k < paddingsize; k++)
			encData[i++] = (byte) paddingsize;
		AesCipher aes = new AesCipher();
		byte[] encBlock = aes.encryptBlocks(encData, recvIv, sendIv);
		i = 0;
		encData = new byte[5 + 1 + nonce.length + 2 + encBlock.length + 20];
		i += 5;

		encData[i++] = (byte) nonce.length;
		System.arraycopy(nonce, 0, encData, i, nonce.length);

		i += nonce.length;

		encData[i++] = (byte) (encBlock.length >> 8 & 255);
		encData[i++] = (byte) (encBlock.length & 255);
		System.arraycopy(encBlock, 0, encData, i, encBlock.length);
		i += encBlock.length;

		byte[] hashdata = new byte[1 + 2 + nonce.length + encBlock.length];
		System.arraycopy(encData, 5, hashdata, 0, hashdata.length);
		byte[] hash = hmac(sendMacKey, hashdata);
		System.arraycopy(hash, 0, encData, i, 20);
		i = 0;
		encData[i++] = 3;
		encData[i++] = 2;
		encData[i++] = (byte) 0;

		encData[i++] = (byte) (encData.length - 5 >> 8 & 255);
		encData[i++] = (byte) (encData.length - 5 & 255);

		return encData;
	}

	/**
	 * description: 데이터를 암호화한 뒤 Base64 문자열로 반환하는 메소드입니다.<br>
	 *
	 * @param data 암호화를 수행할 원본 Byte 데이터
	 * @return 암호화된 문자열
	 * @throws IOException
	 * @throws CryptoException
	 */
	public String encryptToString(byte[] data) throws IOException, CryptoException {
		byte[] encTarget = encrypt(data);
		return new String(Base64Codec.encode(encTarget, Base64Codec.noOptions));
	}

	/**
	 * description: 실제데이터를 복호화 하는 메소드입니다.<br>
	 * 1. 헤더와 길이 확인<br>
	 * 2. nonce 확인<br>
	 * 3. MAC 확인<br>
	 * 4. 복호화 후 순번 확인<br>
	 *
	 * @param msg 암호화된 메시지
	 * @return 복호화된 데이터
	 * @throws IOException
	 * @throws CryptoException
	 */
	public byte[] decrypt(byte[] msg) throws IOException, CryptoException {
		int i;
		if (msg == null || msg.length == 0)
			throw new CryptoException(AuthenticateIn.decodeAuthText(""));
		if (msg[0] != 3)
			throw new CryptoException(Transaction.decodeTransactionText(""));
		if (msg[1] != 2)
			throw new CryptoException(AuthenticateIn.decodeAuthText(""));

		i = 3;
		int len = (msg[i++] & 255) << 8 | msg[i++] & 255;
		if (len + 5 != msg.length)
			throw new CryptoException(Transaction.decodeTransactionText(""));

		if (nonce.length != msg[i++])
			throw new CryptoException(AuthenticateIn.decodeAuthText(""));
		for (int k = 0; k < nonce.length; k++) {
			if (msg[i + k] != nonce[k])
				throw new CryptoException(Transaction.decodeTransactionText(""));
		}
		i += nonce.length;

		// 마지막 20바이트는 MAC 값입니다.
		len -= 20;

		byte[] hash = new byte[len];
		System.arraycopy(msg, 5, hash, 0, hash.length);
		byte[] hM = hmac(recvMacKey, hash);
		for (int k = 0; k < 20; k++)
			if (hM[k] != msg[5 + len + k])
				throw new CryptoException(AuthenticateIn.decodeAuthText(""));
		len = (msg[i++] & 255) << 8 | msg[i++] & 255;
		byte[] encBlock = new byte[len];
		System.arraycopy(msg, i, encBlock, 0, len);
		AesCipher aes = new AesCipher();
		byte[] decBlock = aes.decryptBlocks(encBlock, recvEncKey, sendEncKey);
		int padsize = decBlock[decBlock.length - 1];
		if (padsize > 16)
			throw new CryptoException(Transaction.decodeTransactionText("") + decBlock[decBlock.length - 1]);

		int id = 0;
		for (i = 0; i < 4; i++)
			id = id << 8 | decBlock[i] & 255;
		if (id <= recvSequence)
			throw new CryptoException(AuthenticateIn.decodeAuthText(""));
		recvSequence = id;
		i = 4;
		len = (decBlock[i++] & 255) << 8 | decBlock[i++] & 255;
		byte[] data = new byte[len];
		System.arraycopy(decBlock, i, data, 0, len);
		return data;
	}

	/**
	 * description: Base64 디코딩을 수행한 뒤 복호화합니다.<br>
	 *
	 * @param message Base64로 인코딩된 암호화 메시지
	 * @return 복호화된 데이터
	 * @throws IOException
	 * @throws CryptoException
	 */
	public byte[] decryptHexString(String message) throws IOException, CryptoException {
		byte[] encode = Base64Codec.decode(message, Base64Codec.noOptions);
		return decrypt(encode);
	}

	/**
	 * 접속시작시 사용되는 난수 길이를 가져옵니다.
	 *
	 * @return nonceLength
	 */
	public int getNonceLength() {
		return nonceLength;
	}

	/**
	 * 접속시작시 사용되는 난수 길이를 지정합니다.
	 *
	 * @param nonceLength 난수 길이
	 */
	public void setNonceLength(int nonceLength) {
		SecureChannel.nonceLength = nonceLength;
	}
}
