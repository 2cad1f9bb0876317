package com.dalleria.cert;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWException;

public final class CertificateViewActivity extends Activity {
    RSKSWCertificate certificate;
    int errorCode;
    Handler handler = new ErrorHandler(this);
    RSKSWCertificate selectedCert;

    final void showError(String errorCode, String errorMsg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setMessage(
                        com.dalleria.crypto.SeedDbCipher.decode( "")
                                + errorCode
                                + com.dalleria.crypto.StringCodec.decode( "")
                                + errorMsg)
                .setCancelable(false)
                .setPositiveButton(
                        com.dalleria.crypto.SeedDbCipher.decode( ""),
                        new NoOpDialogListener(this));

        AlertDialog alert = alertDialog.create();
        alert.setTitle(com.dalleria.crypto.StringCodec.decode( ""));
        alert.setIcon(com.pritelor.okbankar.R.animator.design_fab_show_motion_spec);
        alert.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(org.cordova.lib.R.layout.roothash_page);

        selectedCert = SelectedCertHolder.getSelectedCert();

        try {
            certificate = new RSKSWCertificate(selectedCert.getKmCertData(), null);
        } catch (RSKSWException e) {
            e.printStackTrace();
            handler.sendMessage(handler.obtainMessage(1));
            return;
        }

        TextView versionText = (TextView) findViewById(2130903194);
        versionText.setText(certificate.getVersion());

        TextView serialText = (TextView) findViewById(2130903192);
        serialText.setText(certificate.getSerialNumber());

        TextView sigAlgoText = (TextView) findViewById(2130903188);
        sigAlgoText.setText(certificate.getSignatureAlgorithm());

        TextView issuerText = (TextView) findViewById(2130903191);
        issuerText.setText(certificate.getIssuerDn());

        TextView subjectText = (TextView) findViewById(2130903193);
        subjectText.setText(certificate.getSubjectDn());

        TextView notBeforeText = (TextView) findViewById(2130903189);
        notBeforeText.setText(certificate.getNotBefore());

        TextView notAfterText = (TextView) findViewById(2130903187);
        notAfterText.setText(certificate.getNotAfter());
    }
}
