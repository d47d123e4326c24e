/*
 * Passes its constructor bytes to zzc.zzc_2 and overrides jK to return zzc.zza.aL's result.
 */
package com.google.android.gms.common;

final class zzc$zzce$2 extends zzc.zzc_2
{
    zzc$zzce$2(byte[] bytes)
    {
        super(bytes);
    }

    @Override
    protected byte[] jK()
    {
        return zzc.zza.aL("");
    }
}
