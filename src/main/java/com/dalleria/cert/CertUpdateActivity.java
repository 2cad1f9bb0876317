package com.dalleria.cert;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dalleria.ksw.RSKSWCertificate;

import org.cordova.lib.R;

import java.util.Hashtable;

/**
 * Renews the selected certificate over CMP: a PIN/bio certificate through CmpUpdateTask, another one
 * through CertUpdateTask (RSKSWCertManager.update).
 */
public final class CertUpdateActivity extends Activity {
    Hashtable resultMap = new Hashtable();
    RSKSWCertificate certificate;
    RSKSWCertificate cert;
    EditText passwordField;
    EditText pinInput;
    String resultCode;
    String resultMessage;
    String resultDetail;
    ProgressDialog progressDialog;
    TextView resultView;

    Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 33) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
            resultView.setText(resultCode + " " + (resultDetail != null ? resultDetail : resultMessage));
        }
        return true;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cmp_page);
        certificate = cert = SelectedCertHolder.getSelectedCert();
        passwordField = pinInput = (EditText) findViewById(R.id.certpwd);
        resultView = (TextView) findViewById(R.id.title_cmp);
        progressDialog = new ProgressDialog(this);
        if (cert != null && cert.isBioPin()) {
            findViewById(R.id.cmp).setOnClickListener(new ProgressClickListener(this));
        } else {
            findViewById(R.id.cmp).setOnClickListener(v -> {
                handler.sendEmptyMessage(33);
                new Thread(new CertUpdateTask(this)).start();
            });
        }
    }
}
