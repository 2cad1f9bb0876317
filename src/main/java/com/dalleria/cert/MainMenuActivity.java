package com.dalleria.cert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.dalleria.ksw.RSKSWCertificate;

import org.cordova.lib.R;

/** The selected certificate's menu: its information, signing, self verification, password, export and deletion. */
public final class MainMenuActivity extends Activity {
    AlertDialog dialog;
    RSKSWCertificate certificate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ksw_certmanager);
        certificate = SelectedCertHolder.getSelectedCert();
        findViewById(R.id.ksw_certmanager_button_certinformation).setOnClickListener(new CertInfoClickListener(this));
        findViewById(R.id.ksw_certmanager_button_kmcert).setOnClickListener(
                v -> startActivity(new Intent(this, CertificateViewActivity.class)));
        findViewById(R.id.ksw_certmanager_button_checkcertpassword).setOnClickListener(
                v -> startActivity(new Intent(this, CertPasswordActivity.class)));
        findViewById(R.id.ksw_certmanager_button_changecertpassword).setOnClickListener(
                v -> startActivity(new Intent(this, CertPasswordActivity.class).putExtra(CertPasswordActivity.EXTRA_CHANGE, true)));
        findViewById(R.id.ksw_certmanager_button_koscomsign).setOnClickListener(new OpenSignActivityListener(this));
        findViewById(R.id.ksw_certmanager_button_cmssign).setOnClickListener(new ExtraActivityClickListener(this));
        findViewById(R.id.ksw_certmanager_button_cmsbriefsign).setOnClickListener(new OpenBriefSignListener(this));
        findViewById(R.id.ksw_certmanager_button_selfverify).setOnClickListener(new OpenNextActivityListener(this));
        findViewById(R.id.ksw_certmanager_button_deletecert).setOnClickListener(new ShowDialogClickListener(this));
        findViewById(R.id.exportcert).setOnClickListener(v -> startActivity(new Intent(this, PinForm.class)));
    }

    /** The selected certificate's subject, issuer and validity. */
    String getMessage() {
        return certificate.getSubjectDn() + "\n" + certificate.getIssuerDn() + "\n"
                + certificate.getNotBefore() + " ~ " + certificate.getNotAfter();
    }

    final void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialogHelper(this, title, message).getAlertDialog();
        builder.setPositiveButton(android.R.string.ok, new MenuDialogDismissListener(this));
        dialog = builder.create();
        dialog.show();
    }
}
