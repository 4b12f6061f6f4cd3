/*
 * Runs a sign-in request against the Google sign-in service. doExecute sends the stored options to
 * the bound service together with a b_2 callback, and that callback later completes this
 * operation. The context and options are package-visible fields so that b_2 can read them.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class a_2 extends zzp {
    final Context context;
    final GoogleSignInOptions signInOptions;

    a_2(GoogleApiClient googleApiClient, Context context, GoogleSignInOptions signInOptions) {
        super(googleApiClient);
        this.context = context;
        this.signInOptions = signInOptions;
    }

    @Override
    protected final Result createFailedResult(Status status) {
        return new GoogleSignInResult(null, status);
    }

    @Override
    protected final void doExecute(Api.AnyClient anyClient) throws RemoteException {
        ((zzv) ((zzh) anyClient).getService()).zzd(new b_2(this), this.signInOptions);
    }
}
