/*
 * Passes its hash bytes up to zzc.zzc_2, and its jK override returns whatever zzc.zza.aL yields.
 */
package com.google.android.gms.common;

final class zzc$zzcp$1 extends zzc.zzc_2 {

    zzc$zzcp$1(byte[] hashBytes) {
        super(hashBytes);
    }

    @Override
    protected byte[] jK() {
        return zzc.zza.aL("");
    }
}
