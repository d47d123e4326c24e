/*
 * Subclass of zzc.zzc_2 that hands its constructor byte array to the superclass and overrides jK.
 */
package com.google.android.gms.common;

final class zzc$zzd$2 extends zzc.zzc_2 {
    zzc$zzd$2(byte[] signature) {
        super(signature);
    }

    /** {@inheritDoc} */
    @Override
    protected byte[] jK() {
        String h = "";
        return zzc.zza.aL(h);
    }
}
