package com.google.android.gms.common;

import java.nio.charset.StandardCharsets;

/**
 * Holder of the certificate types the zzc$* files extend: each one wraps the bytes it was built
 * with and supplies, through jK(), the bytes those are checked against.
 */
final class zzc {

    private zzc() {
    }

    abstract static class zzc_2 {
        final byte[] bytes;

        zzc_2(byte[] bytes) {
            this.bytes = bytes;
        }

        /** The expected certificate bytes. */
        protected abstract byte[] jK();
    }

    static final class zza {
        private zza() {
        }

        /** The bytes of a certificate literal, one byte per character. */
        static byte[] aL(String literal) {
            return literal.getBytes(StandardCharsets.ISO_8859_1);
        }
    }
}
