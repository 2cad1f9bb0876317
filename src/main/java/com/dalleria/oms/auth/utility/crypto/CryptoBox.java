package com.dalleria.oms.auth.utility.crypto;

import java.io.UnsupportedEncodingException;

/**
 * 문자열을 AesCipher로 암복호화하는 클래스.
 */
public class CryptoBox {
    
    String salt = "";

    String info = "";

    byte[] output;
    byte[] key;
    
    // 저장된 key를 복호화하여 문자열로 반환
    public String  decrypt(){
        AesCipher aes = new AesCipher();

        try {
            output = aes.decrypt(key, salt.getBytes(), info.getBytes());
        } catch (CryptoException e) {
            e.printStackTrace();
        }
        try {
            return new String(output,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

    // 문자열을 암호화하여 key에 저장
    public void encrypt(String plainText){

        byte[] plain = plainText.getBytes();
        AesCipher aes = new AesCipher();

        try {
            key = aes.encrypt(plain, salt.getBytes(), info.getBytes());

            aes.encrypt(plain, salt.getBytes(), info.getBytes());
            output  = aes.decrypt(key, salt.getBytes(), info.getBytes());

        } catch (CryptoException e) {
            e.printStackTrace();
        }

    }

    // XOR 복호화 알고리즘
    public static String xorDecode(String encryptedMessage)
    {
        int key_h = 0x33;
        int key_l = 0x3a;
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
}
