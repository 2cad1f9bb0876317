package com.dalleria.oms.asm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalleria.oms.asm.command.ASMResponse;
import com.dalleria.oms.asm.command.AuthenticateRequest;
import com.dalleria.oms.asm.command.RegisterRequest;
import com.dalleria.oms.asm.utility.ASMCheckUtility;
import com.dalleria.oms.asm.utility.Base64Codec;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.oms.auth.utility.crypto.BerCodec;
import com.dalleria.oms.auth.utility.crypto.CryptoException;
import com.dalleria.oms.auth.utility.crypto.IntegerParser;
import com.dalleria.oms.auth.utility.crypto.PasswordCipher;
import com.dalleria.oms.auth.utility.crypto.RsaCipher;
import com.dalleria.oms.network.http.Base64Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class AsmRequestsAndCodecsTest {

    // The request JSON of a FIDO client, read into the ASM's command objects; an answer written back.
    @Test
    public void readsRequestsAndWritesTheAnswer() throws Exception {
        AuthenticateRequest auth = AuthenticateRequest.fromJson("{\"requestType\":\"Authenticate\",\"asmVersion\":{\"major\":1,\"minor\":0},"
                + "\"authenticatorIndex\":2,\"args\":{\"appID\":\"https://fido.example\",\"finalChallenge\":\"ZmM\",\"keyIDs\":[\"a2V5\"],"
                + "\"transaction\":[{\"contentType\":\"text/plain\",\"content\":\"SGk\"}]}}");
        assertEquals("Authenticate", auth.getRequestType());
        assertEquals(2, (short) auth.getAuthenticatorIndex());
        assertEquals("ZmM", auth.getArgs().getFinalChallenge());
        assertEquals("a2V5", auth.getArgs().getKeyIDs()[0]);
        assertEquals("text/plain", auth.getArgs().getTransaction()[0].getContentType());

        RegisterRequest reg = RegisterRequest.parse("{\"requestType\":\"Register\",\"authenticatorIndex\":1,"
                + "\"args\":{\"appID\":\"https://fido.example\",\"username\":\"user\",\"finalChallenge\":\"ZmM\",\"attestationType\":15880}}");
        assertEquals("user", reg.getArgs().getUsername());
        assertEquals(15880, reg.getArgs().getAttestationType());

        ASMResponse answer = new ASMResponse();
        answer.setStatusCode((short) 3);
        assertEquals(3, new JSONObject(answer.toJson()).getInt("statusCode"));
    }

    @Test
    public void base64CodecsRoundTrip() {
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 37);
        }
        String lines = new String(Base64Codec.encode(data, Base64Codec.noOptions), StandardCharsets.US_ASCII);
        assertEquals(2, lines.split("\n").length);
        assertArrayEquals(data, Base64Codec.decode(lines, Base64Codec.noOptions));
        String url = Base64URLHelper.encodeToString(data);
        assertFalse(url.contains("=") || url.contains("+") || url.contains("/") || url.contains("\n"));
        assertArrayEquals(data, Base64URLHelper.decode(url));
        assertArrayEquals(data, Base64Util.decodeUrlSafe(Base64Util.encodeToString(data)));
    }

    // The primitive [0] that the crypto envelope wraps its AES data in, read back as tag number 0.
    @Test
    public void berCodecReadsAPrimitiveContextSpecificTagNumber() throws Exception {
        BerCodec ber = new BerCodec();
        assertEquals(0, ber.decodeContextSpecific(ber.wrapContextSpecific(new byte[] {5}, (byte) 0), 0).flags);
    }

    // PKCS#1 v1.5 with the session's RSA key (PKCS#1 form, here cut out of Java's PKCS#8): a SHA-1 signature,
    // a decrypted block, and a block without the zero after its padding refused.
    @Test
    public void rsaCipherSignsAndDecryptsPkcs1Blocks() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair key = generator.generateKeyPair();
        byte[] pkcs8 = key.getPrivate().getEncoded();
        IntegerParser crtKey = new IntegerParser(Arrays.copyOfRange(pkcs8, 26, pkcs8.length));
        byte[] signature = new RsaCipher().signWithPrivateKey(crtKey, "data".getBytes());
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(key.getPublic());
        verifier.update("data".getBytes());
        assertTrue(verifier.verify(signature));

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key.getPublic());
        byte[] iv = "0123456789abcdef".getBytes();
        assertArrayEquals(iv, new RsaCipher().decryptWithPrivateKey(crtKey, cipher.doFinal(iv)));
        byte[] noSeparator = new byte[127];
        Arrays.fill(noSeparator, (byte) 2);
        try {
            new RsaCipher().unpadBlock(noSeparator);
            fail("a block without a separator was unpadded");
        } catch (CryptoException expected) {
        }
    }

    // PBKDF2-HMAC-SHA1, RFC 6070's second vector: the wrap key that a PIN or fingerprint key derives.
    @Test
    public void derivesTheWrapKeyWithPbkdf2() throws Exception {
        byte[] key = new PasswordCipher().pbkdf2("password".getBytes(), "salt".getBytes(), 2, 20);
        assertEquals("ea6c014dc72d6f8ccd1ed92ace1d41f0d8de8957", String.format("%040x", new BigInteger(1, key)));
    }

    @Test
    public void pinRulesRefuseRunsOfConsecutiveOrEqualDigits() {
        assertTrue(ASMCheckUtility.checkSeqA(new byte[] {1, 3, 5, 2, 4, 6}, 3));
        assertFalse(ASMCheckUtility.checkSeqA(new byte[] {9, 1, 2, 3, 0, 0}, 3));
        assertFalse(ASMCheckUtility.checkSeqA(new byte[] {9, 8, 7, 1, 0, 5}, 3));
        assertTrue(ASMCheckUtility.passwd_count_same(new byte[] {1, 1, 2, 2, 3, 3}, 3));
        assertFalse(ASMCheckUtility.passwd_count_same(new byte[] {4, 7, 7, 7, 1, 2}, 3));
    }
}
