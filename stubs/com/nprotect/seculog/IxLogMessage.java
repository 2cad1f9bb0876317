// Stand-in for nProtect's com.nprotect.seculog.IxLogMessage (not served; a vendor's fraud-detection log, not
// rebuilt): a plain stand-in. Given the server's public key (RSA, Base64 X.509), it encrypts a small device log
// (model, Android version, package) under a fresh AES key and wraps that key with the server's key, both in Base64.
// A key that does not read as an RSA public key throws InvaildServerKeyException.
package com.nprotect.seculog;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.nprotect.truemessage.CryptoOperationException;
import com.nprotect.truemessage.InvaildServerKeyException;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class IxLogMessage {
    private final Context context;
    private String everyLog = "";
    private String builtKey = "";

    public IxLogMessage(Context context) {
        this.context = context;
    }

    public boolean setSeverKey(String serverKey) throws InvaildServerKeyException, CryptoOperationException {
        PublicKey key;
        try {
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(serverKey, Base64.DEFAULT)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new InvaildServerKeyException("not an RSA public key", e);
        }
        try {
            String log = new JSONObject().put("model", Build.MODEL).put("os", Build.VERSION.RELEASE)
                    .put("package", context.getPackageName()).toString();
            SecretKey session = KeyGenerator.getInstance("AES").generateKey();
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, session);
            everyLog = Base64.encodeToString(aes.doFinal(log.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, key);
            builtKey = Base64.encodeToString(rsa.doFinal(session.getEncoded()), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new CryptoOperationException(e);
        }
        return true;
    }

    public String getEveryLog() {
        return everyLog;
    }

    public String getBuiltKey() {
        return builtKey;
    }
}
