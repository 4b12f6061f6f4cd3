package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.Status;

/**
 * Passes the status from zzh to the zzn operation unchanged.
 */
final class f extends zzd {
    private final zzn operation;

    f(zzn operation) {
        this.operation = operation;
    }

    @Override
    public final void zzh(Status status) {
        this.operation.setResult(status);
    }
}
