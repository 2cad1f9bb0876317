// Stand-in for Coocon's kr.co.coocon.sasapi.crypt.AbstractCrypto, the base of the decryptors that the scraping
// engine is handed (a plain stand-in): the subclass's encrypt/decrypt, a prefix, and hex conversion.
package kr.co.coocon.sasapi.crypt;

public abstract class AbstractCrypto {
    private String prefix = "";

    protected abstract byte[] innerDecrypt(byte[] src);

    protected abstract byte[] innerEncrypt(byte[] src);

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public static byte[] hexToByteArray(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    public static String byteArrayToHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }
}
