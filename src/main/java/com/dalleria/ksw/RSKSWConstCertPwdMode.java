package com.dalleria.ksw;

/** How a certificate's password is given: as typed, or as a PIN joined to bio data. */
public enum RSKSWConstCertPwdMode {
    DEFAULT(0),
    BIOPIN(1);

    private final int id;

    RSKSWConstCertPwdMode(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
