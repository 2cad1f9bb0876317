package com.dalleria.cert;

import com.dalleria.ksw.RSKSWCertificate;

/** The certificate chosen in the certificate list, for the screens opened from it. */
final class SelectedCertHolder {
    private static RSKSWCertificate selectedCert;

    private SelectedCertHolder() {
    }

    static RSKSWCertificate getSelectedCert() {
        return selectedCert;
    }

    static void setSelectedCert(RSKSWCertificate cert) {
        selectedCert = cert;
    }
}
