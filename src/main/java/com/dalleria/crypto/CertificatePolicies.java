package com.dalleria.crypto;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.PolicyInformation;

import java.util.ArrayList;
import java.util.List;

/**
 * The certificatePolicies extension of a certificate: the policy OIDs of its PolicyInformation entries.
 * Its static decoder methods stand in for a hidden-string decoder and return their argument.
 */
public final class CertificatePolicies {
    public final List<String> policyOids = new ArrayList<>();

    public CertificatePolicies(byte[] extnValue) {
        ASN1Sequence policies = ASN1Sequence.getInstance(extnValue);
        for (int i = 0; i < policies.size(); i++) {
            policyOids.add(PolicyInformation.getInstance(policies.getObjectAt(i)).getPolicyIdentifier().getId());
        }
    }

    public String getPolicyOid() {
        return policyOids.isEmpty() ? "" : policyOids.get(0);
    }

    public static String decodeString(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }

    public static String lookup(String s) {
        return s;
    }
}
