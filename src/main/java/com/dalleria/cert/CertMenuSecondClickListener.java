package com.dalleria.cert;

import android.content.Intent;
import android.view.View;

/** Opens the certificate update (CMP) screen. */
final class CertMenuSecondClickListener implements View.OnClickListener {
    final CertMenuActivity certMenu;

    CertMenuSecondClickListener(CertMenuActivity certMenu) {
        this.certMenu = certMenu;
    }

    @Override
    public void onClick(View view) {
        certMenu.startActivity(new Intent(certMenu, CertUpdateActivity.class));
    }
}
