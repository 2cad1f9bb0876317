package com.dalleria.cert;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWCertificate;

import org.cordova.lib.R;

import java.util.ArrayList;
import java.util.List;

/** The stored certificates; choosing one opens its menu. */
public final class CertSelectActivity extends Activity {
    AlertDialog alertDialog;

    @Override
    protected void onResume() {
        super.onResume();
        setContentView(R.layout.ksw_certlist);
        List<RSKSWCertificate> certs = RSKSWCertManager.getInstance(this).getArrCert();
        if (certs.isEmpty()) {
            alertDialog = new AlertDialogHelper(this, getTitle().toString(), "0").getAlertDialog()
                    .setPositiveButton(android.R.string.ok, new DismissAndFinishListener(this)).create();
            alertDialog.show();
            return;
        }
        List<String> names = new ArrayList<>();
        for (RSKSWCertificate cert : certs) {
            names.add(cert.getSubjectDn() + "\n" + cert.getCertCompany() + " ~" + cert.getNotAfter());
        }
        ListView list = (ListView) findViewById(R.id.usercertlist);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        OpenActivityOnItemClick open = new OpenActivityOnItemClick(this);
        list.setOnItemClickListener((parent, view, position, id) -> {
            SelectedCertHolder.setSelectedCert(certs.get(position));
            open.onItemClick(parent, view, position, id);
        });
    }
}
