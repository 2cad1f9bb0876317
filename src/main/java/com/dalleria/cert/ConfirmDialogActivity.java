package com.dalleria.cert;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalleria.ksw.RSKSWChannelEncrypt;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWUtils;

import org.cordova.lib.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Channel-encryption check: set the session id and the server certificate, encrypt a message, post it to
 * the server (KeyHelper.encUrl) and decrypt the answer.
 */
public final class ConfirmDialogActivity extends Activity {
    ProgressDialog progressDialog;
    RSKSWChannelEncrypt channel;
    TextView sidView;
    TextView certView;
    TextView responseView;
    TextView plainView;
    String requestData;
    Client client = new Client();
    Handler handler = new ResultHandler(this);

    /** Posts a body and answers the response text. */
    static final class Client {
        String send(String url, String contentType, String body) throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
                return text.toString("UTF-8");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ksw_activity_enc);
        channel = RSKSWChannelEncrypt.getInstance(this);
        progressDialog = new ProgressDialog(this);
        sidView = (TextView) findViewById(R.id.etSid);
        certView = (TextView) findViewById(R.id.TextView03);
        responseView = (TextView) findViewById(R.id.tvServRes);
        plainView = (TextView) findViewById(R.id.serverPlainTextView);
        EditText certInput = (EditText) findViewById(R.id.etCert);
        EditText message = (EditText) findViewById(R.id.msgInput);
        TextView cipherView = (TextView) findViewById(R.id.clientCipherTextView);
        findViewById(R.id.btnSid).setOnClickListener(v -> {
            channel.setSid(sidView.getText().toString());
            handler.sendEmptyMessage(0);
        });
        findViewById(R.id.btnCert).setOnClickListener(v -> {
            try {
                channel.setServerCert(RSKSWUtils.decode(certInput.getText().toString(), 4));
                handler.sendEmptyMessage(1);
            } catch (RSKSWException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.encButton).setOnClickListener(v -> {
            try {
                requestData = "mobenc=" + new String(channel.encrypt(message.getText().toString().getBytes(), 1));
                cipherView.setText(requestData);
                progressDialog.show();
                new Thread(new SendRequestTask(this)).start();
            } catch (RSKSWException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
