/*
 * Forwards the given hash bytes to zzc.zzc_2, and its jK override supplies bytes from zzc.zza.aL.
 */
package com.google.android.gms.common;

final class zzc$zzcp$2 extends zzc.zzc_2 {

    zzc$zzcp$2(byte[] hashBytes) {
        super(hashBytes);
    }

    @Override
    protected byte[] jK() {
        return zzc.zza.aL("");
    }
}
