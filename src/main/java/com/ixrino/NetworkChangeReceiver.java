/*
 * Receives connectivity broadcasts and tells a weakly held listener whether the device has an
 * available, connected network. It does not check actual internet access; ConnectivityMonitor
 * confirms that separately.
 */
package com.ixrino;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.ref.WeakReference;

class NetworkChangeReceiver extends BroadcastReceiver {

    private WeakReference<NetworkStateListener> listenerRef;

    /**
     * After this call, broadcasts that still arrive are ignored because get returns null.
     */
    void clearListener () {
        if (listenerRef != null) {
            listenerRef.clear();
        }
    }

    void setListener(NetworkStateListener listener) {
        listenerRef = new WeakReference<NetworkStateListener>(listener);
    }

    boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null and the result is false.
        // Otherwise the network must be both available and connected.
        return (netInfo != null && netInfo.isAvailable() && netInfo.isConnected());
    }

    interface NetworkStateListener {
        void onNetworkStateChanged (boolean connected);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        NetworkStateListener listener = listenerRef.get();
        if (listener != null) {
            listener.onNetworkStateChanged(isNetworkAvailable(context));
        }
    }
}
