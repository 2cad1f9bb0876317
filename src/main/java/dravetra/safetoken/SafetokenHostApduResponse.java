package dravetra.safetoken;

import java.io.IOException;

/**
 * What a SafetokenHostApduService subclass answers with (it sets apduResponse in onCreate), and
 * the ISO 7816-4 status words the service sends. The two AIDs are placeholders in the
 * proprietary range (first nibble F): the registered values are not known here.
 */
public interface SafetokenHostApduResponse {

	byte[] AID_X8BYTE_CASHCARD = { (byte) 0xF0, 0x58, 0x38, 0x42, 0x59, 0x54, 0x45, 0x01 };
	byte[] AID_KFTC_CASHCARD = { (byte) 0xF0, 0x4B, 0x46, 0x54, 0x43, 0x01 };

	byte[] SW12_OK = { (byte) 0x90, 0x00 };
	byte[] SW12_INVALID_LENGTH = { 0x67, 0x00 };
	byte[] SW12_CONDITION = { 0x69, (byte) 0x85 };
	byte[] SW12_FILE_NOT_FOUND = { 0x6A, (byte) 0x82 };
	byte[] SW12_RECORD_NOT_FOUND = { 0x6A, (byte) 0x83 };
	byte[] SW12_INVALID_P1P2 = { 0x6A, (byte) 0x86 };
	byte[] SW12_INVALID_INS = { 0x6D, 0x00 };
	byte[] SW12_INVALID_CLA = { 0x6E, 0x00 };
	byte[] SW12_UNDEFINED = { 0x6F, 0x00 };
	byte[] SW12_CLIENT_ERROR = { 0x6F, 0x01 };
	byte[] SW12_SERVER_ERROR = { 0x6F, 0x02 };
	byte[] SW12_TIMEDOUT = { 0x6F, 0x03 };

	byte[] responseSelectFile(byte[] aid) throws IOException;

	byte[] responseGetModulus() throws IOException;

	byte[] responseSignMessage(byte[] message) throws IOException;
}
