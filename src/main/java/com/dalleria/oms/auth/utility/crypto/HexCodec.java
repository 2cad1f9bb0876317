package com.dalleria.oms.auth.utility.crypto;

/**
 * Hex 코덱과 관련된 기능을 제공하는 클래스입니다.<br>
 * <br>
 * : HEX 데이터 포맷 바이트 배열을 문자열로
 */
public class HexCodec {
	/**
	 * description:지정한 Byte buffer를 Hex string으로 전환한다. 지정한 byte buffer를 Hex string으로
	 * 전환하고 선택적으로 대소문자, 그리고 자리수간 구분자를 지정 할 수 있다.
	 *
	 * @param in             변환 할 byte buffer
	 * @param hexCase        0-소문자, 1-대문자
	 * @param separatorExist 0-구분자없음, 1-구분자있음
	 * @return 변환된 후의 스트링
	 */
	public static String formatHex(byte in[], int hexCase, int separatorExist) {
		int length = in.length;
		int llength = length / 16;
		StringBuffer curline;
		StringBuffer sb = new StringBuffer(256);
		char c = 0;
		for (int i = 0; i <= llength; i++) {
			curline = new StringBuffer(83);
			for (int l = 0, j = i * 16, len = Math.min(16, length - j); l < len; l++) {
				c = FileUtil.toDigitChar(in[j + l] >> 4 & 0x0F, 16);
				if (hexCase == 0) {
					curline.append(Character.toLowerCase(c));
				} else {
					curline.append(Character.toUpperCase(c));
				}

				c = FileUtil.toDigitChar(in[j + l] & 0x0F, 16);
				if (hexCase == 0) {
					curline.append(Character.toLowerCase(c));
				} else {
					curline.append(Character.toUpperCase(c));
				}

				if (separatorExist == 1) {
					// 마지막 바이트 뒤에는 구분자를 붙이지 않습니다.
					if (j + l != length - 1) {
						curline.append(SignedBlob.xorDecode(""));
					}
				}
			}
			sb.append(curline.toString());
		}

		return sb.toString();
	}

	/**
	 * description:지정한 Byte buffer 를 대문자 Hex String 형식으로 변환합니다.
	 *
	 * @param in - 변환 할 byte buffer
	 * @return 변환 된 후의 HEX String
	 */
	public static String toUpperHex(byte in[]) {
		return formatHex(in, 1, 0);
	}

	/**
	 * description:지정한 Byte buffer 를 소문자 Hex String 형식으로 변환합니다.
	 *
	 * @param in - 변환 할 byte buffer
	 * @return 변환 된 후의 HEX String
	 */
	public static String toLowerHex(byte in[]) {
		return formatHex(in, 0, 0);
	}

	/**
	 * description:지정한 Byte buffer 를 대문자 Hex String 형식으로 변환 합니다.(단, 자리수 사이에는
	 * 구분자가 포함됩니다.)
	 *
	 * @param in - 변환 할 byte buffer
	 * @return 변환 된 후의 HEX String
	 */
	public static String toUpperSeparatedHex(byte[] in) {
		return formatHex(in, 1, 1);
	}

	/**
	 * description:지정한 Byte buffer 를 소문자 Hex String 형식으로 변환합니다.(단 자리수 사이에는 구분자가
	 * 포함됩니다.)
	 *
	 * @param in - 변환 할 byte buffer
	 * @return 변환 된 후의 HEX String
	 */
	public static String toLowerSeparatedHex(byte[] in) {
		return formatHex(in, 0, 1);
	}

	/**
	 * description:지정한 ASCII byte buffer 를 HEX byte buffer 로 변환 합니다.<br>
	 * 아래의 예와 같이 "D4A34BA529FDF3AA"(16 byte)을 0xD4, 0xA3, 0x4B, 0xA5, 0x29,
	 * 0xFD, 0xF3, 0xAA(8 byte)로 변환해 줍니다.
	 *
	 * @param asciiByte - HEX형식의 byte buffer
	 * @return 변환 된 후의 HEX byte buffer, 길이가 홀수이면 null
	 */
	public static byte[] hexBytesToBytes(byte[] asciiByte) {
		int i, h, l;
		byte[] buf;
		if (asciiByte.length % 2 == 1) {
			return null;
		} else {
			buf = new byte[asciiByte.length / 2];
			for (i = 0; i < asciiByte.length;) {
				h = asciiByte[i] >= 'a' ? asciiByte[i] - 'a' + 10 : asciiByte[i] >= 'A' ? asciiByte[i] - 'A' + 10 : asciiByte[i] - '0';
				l = asciiByte[++i] >= 'a' ? asciiByte[i] - 'a' + 10 : asciiByte[i] >= 'A' ? asciiByte[i] - 'A' + 10 : asciiByte[i] - '0';
				buf[i / 2] = (byte) ((h << 4) + l);
				i++;
			}

			return buf;
		}
	}

	/**
	 * description:지정한 ASCII string 을 HEX byte buffer 로 변환 합니다.<br>
	 * 아래의 예와 같이 hextString이 "D4A34BA529FDF3AA"(16 byte)에 대해서 0xD4,
	 * 0xA3, 0x4B, 0xA5, 0x29, 0xFD, 0xF3, 0xAA(8 byte)로 변환해 줍니다.
	 *
	 * @param hextString - HEX형식의 string buffer
	 * @return 변환 된 후의 HEX byte buffer
	 */
	public static byte[] hexStringToBytes(String hextString) {
		return hexBytesToBytes(hextString.getBytes());
	}
}
