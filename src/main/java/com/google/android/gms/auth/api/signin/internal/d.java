package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.Status;

/**
 * Passes the status from zzg to the zzl operation unchanged.
 */
final class d extends zzd {
    private final zzl operation;

    d(zzl operation) {
        this.operation = operation;
    }

    @Override
    public final void zzg(Status status) {
        this.operation.setResult(status);
    }
}
