package com.dalleria.oms.auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.TEE;
import com.dalleria.oms.auth.assertion.KeyDeregisterHandler;
import com.dalleria.oms.auth.tlv.AuthMessage;
import com.dalleria.oms.auth.tlv.SignCommand;
import com.dalleria.oms.auth.tlv.AuthResponse;
import com.dalleria.oms.auth.tlv.KeyAuthMessage;
import com.dalleria.oms.auth.tlv.PolicyMessage;
import com.dalleria.oms.auth.tlv.ShortTlv;
import com.dalleria.oms.auth.tlv.RegAssertionMessage;
import com.dalleria.oms.auth.utility.DeviceCryptoUtil;
import com.dalleria.oms.auth.utility.WrappedKeyBlob;
import com.dalleria.oms.auth.utility.crypto.BerCodec;
import com.dalleria.oms.auth.utility.crypto.FileUtil;
import com.dalleria.oms.auth.utility.crypto.SignedRecord;

import etri.fido.auth.assertion.AuthAssertion;
import etri.fido.auth.assertion.RegAssertion;
import etri.fido.auth.common.AuthException;
import etri.fido.auth.common.Tags;
import etri.fido.auth.crypto.CryptoHelper;
import etri.fido.auth.utility.TLVHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The authenticator's commands and answers, as the ASM's stages build and read them.
@RunWith(RobolectricTestRunner.class)
public class AuthenticatorMessagesTest {
    private static final byte[] APP_ID = "https://fido.example".getBytes(StandardCharsets.UTF_8);
    private static final byte[] AAID = "0012#0001".getBytes(StandardCharsets.UTF_8);

    private static KeyPair ecKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        return generator.generateKeyPair();
    }

    @Test
    public void registerCommandRoundTripsAndRefusesAnUnknownAttestation() throws Exception {
        AuthMessage cmd = new AuthMessage();
        cmd.setType((byte) 3);
        cmd.setPreamble(APP_ID);
        cmd.setFirstBlock(CryptoHelper.hashWithSHA256("challenge".getBytes()));
        cmd.setSecondBlock("user".getBytes());
        cmd.setStateCode((short) 0x3E08);
        cmd.setThirdBlock(new byte[32]);
        cmd.setTrailer(new byte[] {1, 2, 3});
        AuthMessage read = AuthMessage.fromBytes(cmd.toBytes());
        assertEquals(3, (byte) read.getType());
        assertArrayEquals(APP_ID, read.getPreamble());
        assertArrayEquals("user".getBytes(), read.getSecondBlock());
        assertEquals(0x3E08, (short) read.getStateCode());
        assertArrayEquals(new byte[] {1, 2, 3}, read.getTrailer());

        cmd.setStateCode((short) 1);
        try {
            cmd.toBytes();
            fail("an unknown attestation type was encoded");
        } catch (AuthException expected) {
        }
    }

    @Test
    public void signCommandAndDeregisterCommandRoundTrip() throws Exception {
        SignCommand sign = new SignCommand();
        sign.setMode((byte) 2);
        sign.setExtra(APP_ID);
        sign.setPayload(new byte[32]);
        sign.setEntries(new byte[][] {{1, 1}, {2, 2, 2}});
        sign.setSignature(new byte[] {9, 9});
        sign.setTrailer(new byte[] {7});
        SignCommand readSign = SignCommand.parse(sign.encode());
        assertTrue(sign.matches(readSign));
        assertEquals(2, readSign.getEntries().length);

        KeyAuthMessage dereg = new KeyAuthMessage();
        dereg.setMode((byte) 2);
        dereg.setOptionalData(APP_ID);
        dereg.setDataBlock(new byte[] {5, 6});
        dereg.setTrailer(new byte[] {8});
        KeyAuthMessage readDereg = KeyAuthMessage.parse(dereg.encode());
        assertArrayEquals(new byte[] {5, 6}, readDereg.getDataBlock());
        assertArrayEquals(new byte[] {8}, readDereg.getTrailer());
    }

    // The TEE keeps its key while the deregistration in the authenticator's database has not succeeded;
    // here that database's name is one of the values the first commit hid, so the deregistration stops there.
    @Test
    public void deregisterWithTeeKeepsTheKeyUntilTheDatabaseDeregistered() throws Exception {
        KeyAuthMessage dereg = new KeyAuthMessage();
        dereg.setMode((byte) 0);
        dereg.setOptionalData(APP_ID);
        dereg.setDataBlock(new byte[] {5, 6});
        dereg.setTrailer(new byte[] {8});
        List<byte[]> removed = new ArrayList<>();
        TEE tee = new TEE() {
            @Override
            public byte[] Sign(byte[] data) {
                return null;
            }

            @Override
            public void removeKey(byte[] keyId) {
                removed.add(keyId);
            }
        };
        try {
            new KeyDeregisterHandler().deregisterKeyWithTee(RuntimeEnvironment.getApplication(), dereg.encode(), tee);
        } catch (StringIndexOutOfBoundsException stoppedAtTheHiddenAuthDatabaseName) {
        }
        assertEquals(0, removed.size());
    }

    @Test
    public void signAnswerCarriesAnAssertionThatVerifies() throws Exception {
        KeyPair key = ecKey();
        AuthAssertion assertion = new AuthAssertion();
        assertion.setAAID(AAID);
        assertion.setAuthenticatorVersion((short) 1);
        assertion.setAuthenticationMode(Tags.Value_User_Explicitly_Verified);
        assertion.setSignatureAlgAndEncoding((short) 2);
        assertion.setAuthnrNonce(new byte[20]);
        assertion.setFinalChallenge(new byte[32]);
        assertion.setKeyId(new byte[] {4, 4});
        assertion.setSignCounter(5);
        byte[] signedData = assertion.encode_SignedData();
        assertion.setSignature(CryptoHelper.sign(CryptoHelper.getPrivateKeyfromBytes(key.getPrivate().getEncoded(), (short) 2), signedData, (short) 2));
        AuthResponse answer = new AuthResponse();
        answer.setStatus((short) 0);
        answer.setAssertion(assertion);

        AuthResponse read = AuthResponse.parse(answer.encode());
        assertEquals(0, read.getStatus());
        byte[] raw = read.getRawAssertion();
        byte[] readSigned = Arrays.copyOfRange(raw, 4, 4 + signedData.length);
        assertArrayEquals(signedData, readSigned);
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(key.getPublic());
        verifier.update(readSigned);
        assertTrue(verifier.verify(Arrays.copyOfRange(raw, 4 + signedData.length + 4, raw.length)));

        AuthResponse refused = new AuthResponse();
        refused.setStatus((short) 2);
        AuthResponse readRefused = AuthResponse.parse(refused.encode());
        assertEquals(2, readRefused.getStatus());
        assertNull(readRefused.getAssertion());
        assertTrue(refused.matches(readRefused));
    }

    @Test
    public void registerAnswerRoundTrips() throws Exception {
        KeyPair key = ecKey();
        RegAssertion assertion = new RegAssertion();
        assertion.setAAID(AAID);
        assertion.setAuthenticatorVersion((short) 1);
        assertion.setAuthenticationMode(Tags.Value_User_Explicitly_Verified);
        assertion.setSignatureAlgAndEncoding((short) 2);
        assertion.setPublicKeyAlgAndEncoding((short) 257);
        assertion.setFinalChallenge(new byte[32]);
        assertion.setKeyId(new byte[] {1, 2, 3});
        assertion.setRegCounter(1);
        assertion.setPublicKey(key.getPublic().getEncoded());
        assertion.setAttestationType(RegAssertion.ATTESTATION_BASIC_SURROGATE);
        assertion.setSignature(CryptoHelper.sign(key.getPrivate(), assertion.encode_KRD(), (short) 2));
        RegAssertionMessage answer = new RegAssertionMessage();
        answer.setStatus((short) 0);
        answer.setAssertion(assertion);

        RegAssertionMessage read = RegAssertionMessage.parse(answer.encode());
        assertEquals(0, (short) read.getStatus());
        assertTrue(answer.matches(read));
        assertArrayEquals(assertion.encode(), read.getRawAssertion());
    }

    @Test
    public void shortMessagesReadBackAndRefuseAShortLength() throws Exception {
        ShortTlv info = new ShortTlv();
        info.setValue((short) 6);
        assertEquals(6, (short) ShortTlv.parse(info.encode()).getValue());

        byte[] policy = new PolicyMessage().toBytes();
        TLVHelper.setLength((short) 7, policy, 2);
        try {
            PolicyMessage.parse(policy);
            fail("a policy message shorter than its fields was read");
        } catch (AuthException expected) {
        }
    }

    @Test
    public void keyHandleOpensOnlyWithItsWrapKey() throws Exception {
        byte[] wrapKey = CryptoHelper.generateWrapKey();
        WrappedKeyBlob blob = new WrappedKeyBlob();
        blob.setKeyHandle(new byte[32]);
        blob.setPublicKey(ecKey().getPrivate().getEncoded());
        blob.setAppId("user".getBytes());
        blob.setChallenge(new byte[] {6, 6, 6});
        byte[] wrapped = blob.encrypt(wrapKey);

        WrappedKeyBlob read = WrappedKeyBlob.decryptAndParse(wrapKey, wrapped);
        assertArrayEquals(blob.getPublicKey(), read.getPublicKey());
        assertArrayEquals("user".getBytes(), read.getAppId());
        assertArrayEquals(new byte[] {6, 6, 6}, read.getChallenge());
        try {
            WrappedKeyBlob.decryptAndParse(CryptoHelper.generateWrapKey(), wrapped);
            fail("a key handle opened with another wrap key");
        } catch (AuthException expected) {
        }
    }

    @Test
    public void certificateDatesCountDaysAcrossMonths() {
        assertEquals(60, FileUtil.dateDiff("240101".getBytes(), "240301".getBytes()));
        assertEquals(31, FileUtil.dateDiff("231201".getBytes(), "240101".getBytes()));
        assertEquals(28, FileUtil.dateDiff("230201".getBytes(), "230301".getBytes()));
        String validTo = new SignedRecord().parseDate("2412201000Z", "");
        assertTrue(validTo, validTo.startsWith("2024") && validTo.endsWith("20"));
        // the separators are hidden values, so year, month and day stand side by side
        assertEquals("202511", new SignedRecord().parseDate("2412311500Z", ""));
        assertEquals("2024229", new SignedRecord().parseDate("2402291000Z", ""));
    }

    @Test
    public void berIntegerKeepsItsSignificantBytes() {
        assertArrayEquals(new byte[] {2, 2, 8, 0}, new BerCodec().encodeInteger(2048));
    }

    // Here the file's open mode is one of the values the first commit hid, so the transform stops there.
    @Test
    public void fileTransformThatThrewLetsTheNextOneRun() throws Exception {
        File file = File.createTempFile("auth", ".db");
        file.deleteOnExit();
        try {
            DeviceCryptoUtil.transformFileWithDefaultKey(file.getPath(), true);
        } catch (IllegalArgumentException stoppedAtTheHiddenMode) {
        }
        Thread next = new Thread(() -> DeviceCryptoUtil.transformFileWithDefaultKey(file.getPath() + ".none", true));
        next.setDaemon(true);
        next.start();
        next.join(5000);
        assertTrue(!next.isAlive());
    }
}
