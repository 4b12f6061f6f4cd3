package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.Status;

/**
 * Passes the status from zzg to c unchanged.
 */
final class d extends zzd {
    private final zzl a;

    d(zzl operation) {
        this.a = operation;
    }

    @Override
    public final void zzg(Status status) {
        this.a.setResult(status);
    }
}
