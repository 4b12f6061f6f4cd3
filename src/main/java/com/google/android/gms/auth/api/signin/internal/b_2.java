/*
 * Completes an a_2 sign-in when the service replies. A non-null account is first passed, with the
 * operation's options, to an object obtained from its context; then the account, which may be
 * null, and the status become the operation's result.
 */
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

final class b_2 extends zzd {
    private final a_2 operation;

    b_2(a_2 operation) {
        this.operation = operation;
    }

    @Override
    public final void zzd(GoogleSignInAccount googleSignInAccount, Status status) {
        if (googleSignInAccount != null) {
            zzq.zze(this.operation.context).zzd(this.operation.signInOptions, googleSignInAccount);
        }
        this.operation.setResult(new GoogleSignInResult(googleSignInAccount, status));
    }
}
