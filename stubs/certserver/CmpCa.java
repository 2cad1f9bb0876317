// Stand-in for the certification authority's CMP server (RFC 4210 over TCP, as RSKSWCmp frames it): it gives
// its CA certificate (genm/genp) and certifies the new key of a key update request (kur/kup) for a holder of a
// certificate that it issued, whose request is signed with that certificate's key.
// Run: java -cp <class path> certserver.CmpCa <port> <CA certificate, DER> <CA key, PKCS#8 DER>.
package certserver;

import loopback.Loopback;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cmp.CMPCertificate;
import org.bouncycastle.asn1.cmp.CMPObjectIdentifiers;
import org.bouncycastle.asn1.cmp.CertOrEncCert;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.CertResponse;
import org.bouncycastle.asn1.cmp.CertifiedKeyPair;
import org.bouncycastle.asn1.cmp.ErrorMsgContent;
import org.bouncycastle.asn1.cmp.GenRepContent;
import org.bouncycastle.asn1.cmp.InfoTypeAndValue;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.cmp.GeneralPKIMessage;
import org.bouncycastle.cert.cmp.ProtectedPKIMessage;
import org.bouncycastle.cert.cmp.ProtectedPKIMessageBuilder;
import org.bouncycastle.cert.crmf.CertificateRequestMessage;
import org.bouncycastle.cert.crmf.jcajce.JcaCertificateRequestMessage;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Date;

public final class CmpCa implements Closeable {
    private final ServerSocket server;
    private final X509CertificateHolder caCert;
    private final PrivateKey caKey;
    private final SecureRandom random = new SecureRandom();

    public CmpCa(int port, X509CertificateHolder caCert, PrivateKey caKey) throws IOException {
        this.caCert = caCert;
        this.caKey = caKey;
        server = Loopback.serve(port, this::serve);
    }

    public static void main(String[] args) throws Exception {
        CmpCa ca = new CmpCa(Integer.parseInt(args[0]), new X509CertificateHolder(Files.readAllBytes(Paths.get(args[1]))),
                KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(Paths.get(args[2])))));
        System.out.println("CMP CA on port " + ca.getPort());
        Thread.currentThread().join();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void serve(Socket socket) {
        try (Socket s = socket; DataInputStream in = new DataInputStream(s.getInputStream());
             DataOutputStream out = new DataOutputStream(s.getOutputStream())) {
            while (true) {
                int len = in.readInt();
                in.readByte();
                byte[] request = new byte[len - 1];
                in.readFully(request);
                byte[] answer = answer(PKIMessage.getInstance(request));
                if (answer == null) {
                    return;
                }
                out.writeInt(answer.length + 1);
                out.writeByte(0);
                out.write(answer);
                out.flush();
            }
        } catch (Exception e) {
            // the client went away or sent something that is not CMP
        }
    }

    /** The answer to one request, or null for the closing pkiconf. */
    private byte[] answer(PKIMessage request) throws Exception {
        ProtectedPKIMessage message = new ProtectedPKIMessage(new GeneralPKIMessage(request));
        int type = request.getBody().getType();
        if (type == PKIBody.TYPE_CONFIRM) {
            return null;
        }
        PKIBody body;
        X509CertificateHolder[] certs = message.getCertificates();
        if (certs.length == 0 || !certs[0].isSignatureValid(verifier(caCert))
                || !certs[0].isValidOn(new Date()) || !message.verify(verifier(certs[0]))) {
            body = error("the request is not signed by a certificate of this CA");
        } else if (type == PKIBody.TYPE_GEN_MSG) {
            body = new PKIBody(PKIBody.TYPE_GEN_REP, new GenRepContent(new InfoTypeAndValue(CMPObjectIdentifiers.id_it_caCerts,
                    new DERSequence(new CMPCertificate(caCert.toASN1Structure())))));
        } else if (type == PKIBody.TYPE_KEY_UPDATE_REQ) {
            body = certify(new JcaCertificateRequestMessage(CertReqMessages.getInstance(request.getBody().getContent())
                    .toCertReqMsgArray()[0]));
        } else {
            body = error("request type " + type + " is not served");
        }
        return new ProtectedPKIMessageBuilder(new GeneralName(caCert.getSubject()), request.getHeader().getSender())
                .setTransactionID(request.getHeader().getTransactionID().getOctets())
                .setRecipNonce(request.getHeader().getSenderNonce().getOctets())
                .setSenderNonce(random.generateSeed(16))
                .addCMPCertificate(caCert).setBody(body).build(signer()).toASN1Structure().getEncoded();
    }

    private PKIBody certify(CertificateRequestMessage request) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(request.getCertTemplate().getPublicKey().getEncoded()));
        if (!request.isValidSigningKeyPOP(new JcaContentVerifierProviderBuilder().build(key))) {
            return error("the proof of possession does not hold");
        }
        Date now = new Date();
        X509CertificateHolder cert = new X509v3CertificateBuilder(caCert.getSubject(), new BigInteger(64, random),
                now, new Date(now.getTime() + 365L * 86400000L), request.getCertTemplate().getSubject(),
                request.getCertTemplate().getPublicKey()).build(signer());
        return new PKIBody(PKIBody.TYPE_KEY_UPDATE_REP, new CertRepMessage(null, new CertResponse[] {
                new CertResponse(request.getCertReqId(), new PKIStatusInfo(PKIStatus.granted),
                        new CertifiedKeyPair(new CertOrEncCert(new CMPCertificate(cert.toASN1Structure()))), null)}));
    }

    private static PKIBody error(String text) {
        return new PKIBody(PKIBody.TYPE_ERROR, new ErrorMsgContent(new PKIStatusInfo(PKIStatus.rejection, new PKIFreeText(text))));
    }

    private ContentSigner signer() throws Exception {
        return new JcaContentSignerBuilder("SHA256withRSA").build(caKey);
    }

    private static ContentVerifierProvider verifier(X509CertificateHolder cert) throws Exception {
        return new JcaContentVerifierProviderBuilder().build(cert);
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
