/*
 * Subclasses zzc.zzc_2, passing the constructor's bytes straight to its superclass and overriding
 * jK.
 */
package com.google.android.gms.common;

final class zzc$zzcb$2 extends zzc.zzc_2 {

	zzc$zzcb$2(byte[] bytes) {
		super(bytes);
	}

	@Override
	protected byte[] jK() {
		// jK takes no input and returns whatever zzc.zza.aL yields for this argument.
		return zzc.zza.aL("");
	}
	
	

}
