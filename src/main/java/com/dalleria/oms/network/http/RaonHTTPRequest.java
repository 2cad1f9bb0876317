package com.dalleria.oms.network.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A request to the FIDO service server: POSTs the JSON data to the service URL with the command as the
 * "command" parameter, on a worker thread, and answers the handler with COMMAND_ID, RESULT (HTTP 200),
 * ERRORCODE (the HTTP status, or -1 when the server cannot be reached), ERRORMSG and DATA (the body).
 */
public class RaonHTTPRequest {

    public static void response(Context context, String serviceUrl, String command, String data, Handler handler) {
        new Thread(() -> {
            Bundle result = new Bundle();
            result.putString("COMMAND_ID", command);
            try {
                String url = serviceUrl + (serviceUrl.contains("?") ? "&" : "?") + "command="
                        + URLEncoder.encode(command, "UTF-8");
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data.getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    if (in != null) {
                        in.transferTo(body);
                    }
                }
                result.putBoolean("RESULT", status == HttpURLConnection.HTTP_OK);
                result.putInt("ERRORCODE", status);
                result.putString("ERRORMSG", connection.getResponseMessage());
                result.putString("DATA", body.toString("UTF-8"));
            } catch (Exception e) {
                result.putBoolean("RESULT", false);
                result.putInt("ERRORCODE", -1);
                result.putString("ERRORMSG", String.valueOf(e.getMessage()));
            }
            Message msg = handler.obtainMessage();
            msg.setData(result);
            handler.sendMessage(msg);
        }).start();
    }
}
