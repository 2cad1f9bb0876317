package dravetra.safetoken;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The safe token's card emulation service through a subclass as an app writes one (the README's example): a reader
 * selects the KFTC AID, reads the modulus and has a message signed twice; a sign request before the select is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SafetokenHostApduServiceTest {
    private static final KeyPair KEYS = keys();
    private static final byte[] SELECT_DATA = {0x6F, 0x03, (byte) 0x84, 0x01, 0x01};

    public static class CardService extends SafetokenHostApduService {
        @Override
        public void onCreate() {
            apduResponse = new SafetokenHostApduResponse() {
                public byte[] responseSelectFile(byte[] aid) {
                    return SELECT_DATA;
                }

                public byte[] responseGetModulus() {
                    return ((RSAPublicKey) KEYS.getPublic()).getModulus().toByteArray();
                }

                public byte[] responseSignMessage(byte[] message) {
                    try {
                        Signature signer = Signature.getInstance("SHA256withRSA");
                        signer.initSign(KEYS.getPrivate());
                        signer.update(message);
                        return signer.sign();
                    } catch (GeneralSecurityException e) {
                        throw new IllegalStateException(e);
                    }
                }
            };
        }
    }

    @Test
    public void aReaderSelectsReadsTheModulusAndHasAMessageSigned() throws Exception {
        SafetokenHostApduService card = Robolectric.buildService(CardService.class).create().get();
        byte[] message = "transfer 10000 KRW".getBytes(StandardCharsets.UTF_8);

        assertArrayEquals(new byte[] {0x69, (byte) 0x85}, card.processCommandApdu(apdu(0x80, 0x20, 0, message), null));
        assertArrayEquals(ok(SELECT_DATA), card.processCommandApdu(apdu(0x00, 0xA4, 0x04, SafetokenHostApduResponse.AID_KFTC_CASHCARD), null));
        assertArrayEquals(ok(((RSAPublicKey) KEYS.getPublic()).getModulus().toByteArray()), card.processCommandApdu(apdu(0x80, 0x24, 0, new byte[0]), null));

        for (int i = 0; i < 2; i++) {
            byte[] signed = card.processCommandApdu(apdu(0x80, 0x20, 0, message), null);
            assertArrayEquals(new byte[] {(byte) 0x90, 0x00}, Arrays.copyOfRange(signed, signed.length - 2, signed.length));
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(KEYS.getPublic());
            verifier.update(message);
            assertTrue(verifier.verify(Arrays.copyOf(signed, signed.length - 2)));
        }
    }

    @Test
    public void aSelectWithLeALongMessageAndAShortCommandAreAnswered() {
        SafetokenHostApduService card = Robolectric.buildService(CardService.class).create().get();
        byte[] select = apdu(0x00, 0xA4, 0x04, SafetokenHostApduResponse.AID_KFTC_CASHCARD);

        assertArrayEquals(new byte[] {0x67, 0x00}, card.processCommandApdu(new byte[] {(byte) 0x80, 0x24, 0, 0}, null));
        assertArrayEquals(ok(SELECT_DATA), card.processCommandApdu(Arrays.copyOf(select, select.length + 1), null));
        byte[] signed = card.processCommandApdu(apdu(0x80, 0x20, 0, new byte[200]), null);
        assertArrayEquals(new byte[] {(byte) 0x90, 0x00}, Arrays.copyOfRange(signed, signed.length - 2, signed.length));
    }

    /** A command APDU: CLA INS P1 P2=0 Lc data. */
    private static byte[] apdu(int cla, int ins, int p1, byte[] data) {
        ByteArrayOutputStream command = new ByteArrayOutputStream();
        command.write(cla);
        command.write(ins);
        command.write(p1);
        command.write(0);
        command.write(data.length);
        command.writeBytes(data);
        return command.toByteArray();
    }

    private static byte[] ok(byte[] data) {
        byte[] answer = Arrays.copyOf(data, data.length + 2);
        answer[data.length] = (byte) 0x90;
        return answer;
    }

    private static KeyPair keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
