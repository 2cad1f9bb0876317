package dravetra.crypto;

/**
 * Standard Base64 without line breaks, through the platform's coder.
 */
public class Base64 {

	public static String encode(byte[] buf) {
		return android.util.Base64.encodeToString(buf, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return android.util.Base64.decode(text, android.util.Base64.NO_WRAP);
	}
}
