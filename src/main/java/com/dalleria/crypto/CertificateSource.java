package com.dalleria.crypto;

/** Marks a source of stored certificates. */
public interface CertificateSource {
}
