package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWException;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.cmp.CMPCertificate;
import org.bouncycastle.asn1.cmp.CMPObjectIdentifiers;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.CertResponse;
import org.bouncycastle.asn1.cmp.GenMsgContent;
import org.bouncycastle.asn1.cmp.InfoTypeAndValue;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIConfirmContent;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.ErrorMsgContent;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.cmp.GeneralPKIMessage;
import org.bouncycastle.cert.cmp.ProtectedPKIMessage;
import org.bouncycastle.cert.cmp.ProtectedPKIMessageBuilder;
import org.bouncycastle.cert.crmf.jcajce.JcaCertificateRequestMessageBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Arrays;

/**
 * The client side of CMP (RFC 4210) for a key update: genm/genp (the CA's certificates), kur/kup (a new key
 * pair certified), pkiconf. KSNative's cmp members drive the module's one session; a finished session gives
 * the new certificate and its key, encrypted under the password.
 */
public final class CmpClient {
    static final Session session = new Session();

    private static byte[] need(byte[] value, int errorCode) throws RSKSWException {
        if (value == null) {
            throw new RSKSWException(errorCode);
        }
        return value;
    }

    public byte[] getUserCertFromServer() throws RSKSWException {
        return need(session.userCert, RSKSWException.RSKSW_ERR_CMP_NONEXIST_USERCERT);
    }

    public byte[] getUserKeyFromServer() throws RSKSWException {
        return need(session.userKey, RSKSWException.RSKSW_ERR_CMP_NONEXIST_USERKEY);
    }

    /** This CA sends no key-management pair. */
    public byte[] getKmCertFromServer() throws RSKSWException {
        return need(null, RSKSWException.RSKSW_ERR_CMP_NONEXIST_KMCERT);
    }

    public byte[] getKmKeyFromServer() throws RSKSWException {
        return need(null, RSKSWException.RSKSW_ERR_CMP_NONEXIST_KMKEY);
    }

    public String getCmpError() {
        return session.errorMessage;
    }

    /** SignKorea's CMP services are numbered from 300 to 399. */
    public static boolean IS_SIGNKOREA(int serviceType) {
        return serviceType >= 300 && serviceType < 400;
    }

    static final class Session {
        String errorMessage = "";
        private X509CertificateHolder oldCert;
        private X509CertificateHolder caCert;
        private PrivateKey oldKey;
        private KeyPair newKeys;
        private byte[] transactionId;
        private byte[] senderNonce;
        private byte[] recipNonce;
        private byte[] userCert;
        private byte[] userKey;

        private void reset() {
            errorMessage = "";
            oldCert = caCert = null;
            oldKey = null;
            newKeys = null;
            recipNonce = userCert = userKey = null;
        }

        private int fail(int code, String message) {
            errorMessage = message;
            return code;
        }

        /** Issuing a first certificate needs the CA's registration data, which this module does not hold. */
        int issueInit(String keyvh, String keyid, int serviceType, byte[] pin, int keyBits, int issueMode) {
            reset();
            return fail(RSKSWException.RSKSW_ERR_CMP_MSG_NOT_SUPPORTED, "ir");
        }

        /** Opens the current certificate's key with the password and makes the new key pair. */
        int updateInit(byte[] password, byte[] cert, byte[] key, int serviceType, int keyBits) {
            reset();
            try {
                byte[] info = RSKSWCertificate.withKey(cert, key).decryptKey(password);
                oldKey = KSNative.privateKey(info, info.length);
                oldCert = new X509CertificateHolder(cert);
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                newKeys = generator.generateKeyPair();
                transactionId = CryptoFacade.generateRandom(16);
                senderNonce = CryptoFacade.generateRandom(16);
                return 0;
            } catch (RSKSWException e) {
                return fail(e.errorCode, "");
            } catch (Exception e) {
                return fail(RSKSWException.RSKSW_ERR_CMP_USERCERTOPEN_FAIL, String.valueOf(e.getMessage()));
            }
        }

        private ContentSigner signer(PrivateKey key) throws Exception {
            return new JcaContentSignerBuilder("SHA256withRSA").setProvider(KSNative.BC).build(key);
        }

        /** The request of the given body type (21 genm, 7 kur, 19 pkiconf), signed with the current key. */
        byte[] request(int bodyType) throws RSKSWException {
            if (oldKey == null) {
                throw new RSKSWException(RSKSWException.RSKSW_ERR_CMP_INVALID_CONTEXT);
            }
            try {
                PKIBody body;
                if (bodyType == PKIBody.TYPE_GEN_MSG) {
                    body = new PKIBody(bodyType, new GenMsgContent(new InfoTypeAndValue(CMPObjectIdentifiers.id_it_caCerts)));
                } else if (bodyType == PKIBody.TYPE_KEY_UPDATE_REQ) {
                    body = new PKIBody(bodyType, new CertReqMessages(new JcaCertificateRequestMessageBuilder(BigInteger.ONE)
                            .setSubject(oldCert.getSubject())
                            .setPublicKey(SubjectPublicKeyInfo.getInstance(newKeys.getPublic().getEncoded()))
                            .setProofOfPossessionSigningKeySigner(signer(newKeys.getPrivate()))
                            .build().toASN1Structure()));
                } else if (bodyType == PKIBody.TYPE_CONFIRM) {
                    body = new PKIBody(bodyType, PKIConfirmContent.getInstance(DERNull.INSTANCE));
                } else {
                    throw new RSKSWException(RSKSWException.RSKSW_ERR_CMP_MSG_NOT_SUPPORTED);
                }
                ProtectedPKIMessageBuilder builder = new ProtectedPKIMessageBuilder(new GeneralName(oldCert.getSubject()),
                        new GeneralName(oldCert.getIssuer())).setTransactionID(transactionId).setSenderNonce(senderNonce)
                        .setBody(body).addCMPCertificate(oldCert);
                if (recipNonce != null) {
                    builder.setRecipNonce(recipNonce);
                }
                return builder.build(signer(oldKey)).toASN1Structure().getEncoded();
            } catch (RSKSWException e) {
                throw e;
            } catch (Exception e) {
                throw new RSKSWException(RSKSWException.RSKSW_ERR_CMP_SIGN_FAILED);
            }
        }

        /**
         * Reads the CA's answer of the given body type (22 genp, 8 kup): it must be signed by the CA that
         * issued the current certificate, in this transaction and answering our nonce.
         */
        int response(byte[] data, int bodyType) {
            try {
                PKIMessage message = PKIMessage.getInstance(data);
                ProtectedPKIMessage answer = new ProtectedPKIMessage(new GeneralPKIMessage(message));
                if (caCert == null) {
                    X509CertificateHolder[] certs = answer.getCertificates();
                    if (certs.length == 0 || !oldCert.isSignatureValid(new JcaContentVerifierProviderBuilder()
                            .setProvider(KSNative.BC).build(certs[0]))) {
                        return fail(RSKSWException.RSKSW_ERR_CMP_CACERTOPEN_FAIL, "CA");
                    }
                    caCert = certs[0];
                }
                if (!answer.verify(new JcaContentVerifierProviderBuilder().setProvider(KSNative.BC).build(caCert))) {
                    return fail(RSKSWException.RSKSW_ERR_CMP_SIGN_FAILED, "protection");
                }
                if (!Arrays.equals(message.getHeader().getTransactionID().getOctets(), transactionId)
                        || message.getHeader().getRecipNonce() == null
                        || !Arrays.equals(message.getHeader().getRecipNonce().getOctets(), senderNonce)) {
                    return fail(RSKSWException.RSKSW_ERR_CMP_CLNTNONCE_MISMATCH, "nonce");
                }
                recipNonce = message.getHeader().getSenderNonce().getOctets();
                senderNonce = CryptoFacade.generateRandom(16);
                PKIBody body = message.getBody();
                if (body.getType() == PKIBody.TYPE_ERROR) {
                    return fail(RSKSWException.RSKSW_ERR_CMP_PKIERROR,
                            String.valueOf(ErrorMsgContent.getInstance(body.getContent()).getPKIStatusInfo().getStatusString()));
                }
                if (body.getType() != bodyType) {
                    return fail(RSKSWException.RSKSW_ERR_CMP_INVALID_TYPE, String.valueOf(body.getType()));
                }
                if (bodyType == PKIBody.TYPE_KEY_UPDATE_REP) {
                    CertResponse response = CertRepMessage.getInstance(body.getContent()).getResponse()[0];
                    if (response.getStatus().getStatus().intValue() > 1) {
                        return fail(RSKSWException.RSKSW_ERR_CMP_INVALID_STATUS, String.valueOf(response.getStatus().getStatusString()));
                    }
                    CMPCertificate cert = response.getCertifiedKeyPair().getCertOrEncCert().getCertificate();
                    X509CertificateHolder holder = new X509CertificateHolder(cert.getX509v3PKCert());
                    if (!Arrays.equals(holder.getSubjectPublicKeyInfo().getEncoded(), newKeys.getPublic().getEncoded())
                            || !holder.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(KSNative.BC).build(caCert))) {
                        return fail(RSKSWException.RSKSW_ERR_CMP_INVALID_CERTMEM, "certificate");
                    }
                    userCert = holder.getEncoded();
                }
                return 0;
            } catch (Exception e) {
                return fail(RSKSWException.RSKSW_ERR_CMP_INVALID_TAG, String.valueOf(e.getMessage()));
            }
        }

        /** Encrypts the new key under the password. */
        int finish(byte[] password) {
            if (userCert == null) {
                return fail(RSKSWException.RSKSW_ERR_CMP_NONEXIST_USERCERT, "");
            }
            try {
                userKey = RSKSWCertificate.encryptKey(newKeys.getPrivate().getEncoded(), password);
                return 0;
            } catch (RSKSWException e) {
                return fail(RSKSWException.RSKSW_ERR_CMP_PRIKEYENCODE_FAIL, "");
            }
        }
    }
}
