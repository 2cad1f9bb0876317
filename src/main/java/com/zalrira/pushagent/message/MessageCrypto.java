package com.zalrira.pushagent.message;

import android.util.Base64;

import com.zalrira.pushagent.util.StringUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The acknowledgements that the agent sends the push server for a message: a session frame (one JSON line) whose
 * "mac" is HMAC-SHA256 under the seed (the token the agent registered with) over
 * "pushid|session|legacyip|legacyport|ack", so the server knows it comes from the registered device.
 */
public final class MessageCrypto {
    private MessageCrypto() {
    }

    /** A push id and a seed, a 14-digit session id (yyyyMMddHHmmss), an IPv4 address and a port number. */
    public static boolean isValid(String pushId, String seed, String sessionId, String legacyIp, String legacyPort) {
        String octet = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
        return !StringUtils.isEmpty(pushId) && !StringUtils.isEmpty(seed)
                && sessionId != null && sessionId.matches("\\d{14}")
                && legacyIp != null && legacyIp.matches("(" + octet + "\\.){3}" + octet)
                && legacyPort != null && legacyPort.matches("\\d{1,5}") && Integer.parseInt(legacyPort) <= 65535;
    }

    /** A read report (ack type 0; a receipt is type 1). */
    public static byte[] buildAck(String pushId, String seed, String sessionId, String legacyIp, int legacyPort)
            throws GeneralSecurityException, JSONException {
        return buildAckWithType(pushId, seed, sessionId, legacyIp, legacyPort, 0);
    }

    public static byte[] buildAckWithType(String pushId, String seed, String sessionId, String legacyIp, int legacyPort,
            int type) throws GeneralSecurityException, JSONException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(seed.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String signed = pushId + "|" + sessionId + "|" + legacyIp + "|" + legacyPort + "|" + type;
        JSONObject ack = new JSONObject()
                .put("type", "ACK")
                .put("ack", type)
                .put("pushid", pushId)
                .put("session", sessionId)
                .put("legacyip", legacyIp)
                .put("legacyport", legacyPort)
                .put("mac", Base64.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP));
        return (ack + "\n").getBytes(StandardCharsets.UTF_8);
    }
}
