package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.Status;

/**
 * Passes the status from zzh to e unchanged.
 */
final class f extends zzd {
    private final zzn a;

    f(zzn operation) {
        this.a = operation;
    }

    @Override
    public final void zzh(Status status) {
        this.a.setResult(status);
    }
}
