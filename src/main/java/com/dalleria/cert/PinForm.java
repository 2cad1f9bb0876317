package com.dalleria.cert;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWICRProtocol;

import org.cordova.lib.R;

/**
 * Exports the selected certificate over ICRP: the relay's address, the certificate password and the
 * 12-digit number that the importing device shows, in three parts.
 */
public final class PinForm extends Activity {
    EditText idField;
    EditText numberInput;
    EditText passwordInput;
    EditText part1;
    EditText part2;
    EditText part3;
    RSKSWCertificate certificate;
    RSKSWICRProtocol protocol;
    String resultCode;
    String resultMessage;
    AlertDialog alertDialog;

    Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        alertDialog = new AlertDialogHelper(this, getTitle().toString(), resultCode + " " + resultMessage).getAlertDialog()
                .setPositiveButton(android.R.string.ok, new PinFormDismissListener(this)).create();
        alertDialog.show();
        return true;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.icrp_export);
        certificate = SelectedCertHolder.getSelectedCert();
        idField = (EditText) findViewById(R.id.edittext_ip);
        numberInput = (EditText) findViewById(R.id.edittext_port);
        passwordInput = (EditText) findViewById(R.id.certpassword);
        part1 = (EditText) findViewById(R.id.usernum1);
        part2 = (EditText) findViewById(R.id.usernum2);
        part3 = (EditText) findViewById(R.id.usernum3);
        part1.addTextChangedListener(new PinAutoFocusWatcher(this));
        part2.addTextChangedListener(new AutoAdvanceTextWatcher(this));
        findViewById(R.id.exportcert).setOnClickListener(new ProtocolStartListener(this));
    }
}
