/*
 * Forwards the given bytes to zzc.zzc_2; jK returns whatever zzc.zza.aL produces.
 */
package com.google.android.gms.common;

final class zzc$zzcf$1 extends zzc.zzc_2
{
    zzc$zzcf$1(byte[] bytes)
    {
        super(bytes);
    }

    @Override
    protected byte[] jK()
    {
        return zzc.zza.aL("");
    }
}
