package com.dalleria.cert;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.TextView;

import com.dalleria.crypto.HmacProvider;
import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWChannelEncrypt;

import org.cordova.lib.R;

/**
 * Signs a message with the selected certificate, by the sign type that it is started with
 * (ServerConfig.TYPE_*: KOSCOM, KOSCOM brief, CMS, brief); SignHandler does the work.
 */
public final class ConfirmDialog2 extends Activity {
    Handler handler = new SignHandler(this);
    RSKSWChannelEncrypt channelEncrypt;
    SignTypeResolver signTypeResolver;
    RSKSWCertificate certificate;
    EditText passwordField;
    String e2;
    int signType;
    String signData;
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ksw_selfverify);
        certificate = SelectedCertHolder.getSelectedCert();
        // The listeners put the sign type under a hidden key.
        signType = getIntent().getIntExtra(HmacProvider.decode(""), ServerConfig.TYPE_CMS_SIGN);
        ((TextView) findViewById(R.id.label_cert_list)).setText(certificate.getSubjectDn());
        passwordField = (EditText) findViewById(R.id.dialog_box5);
        EditText message = (EditText) findViewById(R.id.dialog_box4);
        findViewById(R.id.label9).setOnClickListener(v -> {
            signData = message.getText().toString();
            handler.sendEmptyMessage(0);
        });
    }

    final void showResultDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialogHelper(this, title, message).getAlertDialog();
        builder.setPositiveButton(android.R.string.ok, new ConfirmDismissListener(this));
        dialog = builder.create();
        dialog.show();
    }
}
