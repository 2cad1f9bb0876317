package com.dalleria.cert;

/** Kept by the signing screen once its channel is set up. */
final class SignTypeResolver {
}
