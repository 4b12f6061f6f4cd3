/*
 * Reports real internet reachability to registered listeners through a process-wide singleton
 * created by initialize. A connectivity broadcast receiver is registered when the first listener
 * is added and unregistered when the list becomes empty. A loss of network is passed on at once,
 * while a gain is first confirmed by an InternetCheckTask whose result then goes to every live
 * listener. Context and listeners are held only weakly, so a collected listener drops out without
 * being removed.
 */
package com.ixrino;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ConnectivityMonitor implements NetworkChangeReceiver.NetworkStateListener {

    /**
     * volatile so that the double-checked locking in initialize publishes a fully built instance
     * to other threads.
     */
    private static volatile ConnectivityMonitor instance ;
    private static final Object LOCK = new Object ();

    private NetworkChangeReceiver receiver;
    private boolean receiverRegistered = false;
    private WeakReference<Context> contextRef;
    /**
     * Weak references. Entries whose listener has been collected are pruned when notify or remove
     * comes across them.
     */
    private List<WeakReference<InternetConnectivityListener>> listeners;
    /**
     * The only strong reference to the current check's callback, since InternetCheckTask holds it
     * weakly. Without this field the callback could be collected before the result arrives.
     */
    private ResultCallback<Boolean> pendingCheck;

    /**
     * The receiverRegistered flag keeps a second call from registering a second receiver. Nothing
     * happens if the context has been collected.
     */
    private void registerReceiver() {
        Context context = contextRef.get();
        if (context != null && receiverRegistered == false) {
            receiver = new NetworkChangeReceiver();
            receiver.setListener (this);
            context.registerReceiver(receiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
            receiverRegistered = true;
        }
    }

    private void unregisterReceiver() {
        Context context = contextRef.get();
        if (context != null && receiver != null && receiverRegistered) {
            try {
                // IllegalArgumentException is thrown when the receiver is not registered; the
                // state below is reset either way.
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
            }
            receiver.clearListener();
        }
        receiver = null;
        receiverRegistered = false;
        // Dropping the pending callback leaves a check still in flight with nothing keeping its
        // callback alive, so its result may never reach listeners.
        pendingCheck = null;
    }

    // notify to all listeners
    private void notifyListeners(boolean connected) {
        if (listeners == null) {
            return;
        }
        // A copy is walked, so a listener may add or remove listeners from its callback.
        Iterator<WeakReference<InternetConnectivityListener>> iterator = new ArrayList<WeakReference<InternetConnectivityListener>>(listeners).iterator();
        while (iterator.hasNext()) {
            WeakReference<InternetConnectivityListener> listenerRef = iterator.next();
            if (listenerRef != null) {
                InternetConnectivityListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onInternetConnectivityChanged(connected);
                    continue;
                }
            }
            // Cleared or null references are removed from the real list, not from the copy being
            // walked.
            listeners.remove(listenerRef);
        }

        // auto unregister receiver if no more listeners exist
        if (listeners.size() == 0) {
            unregisterReceiver();
        }
    }

    // add listener to receive an events
    public void addListener(InternetConnectivityListener listener) {
        if (listener == null) {
            return;
        }
        // Adding the same listener twice gives two entries, so it is notified twice;
        // removeListener takes out one entry per call.
        listeners.add(new WeakReference<InternetConnectivityListener>(listener));
        if (listeners.size() == 1) { // auto register receiver with the first listener
            registerReceiver();
        }
    }

    // remove listener so it no longer receives events
    public void removeListener(InternetConnectivityListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            return;
        }
        // Cleared references met before the match are pruned along the way, and the loop stops at
        // the first entry for this listener.
        Iterator<WeakReference<InternetConnectivityListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<InternetConnectivityListener> listenerRef = iterator.next();
            if (listenerRef != null) {
                InternetConnectivityListener existingListener = listenerRef.get();
                if (existingListener != null) {
                    if (existingListener == listener) {
                        listenerRef.clear();
                        iterator.remove();
                        break;
                    }
                } else {
                    listenerRef.clear();
                    iterator.remove();
                }
            } else {
                iterator.remove();
            }
        }
        // auto unregister receiver if no more listeners exist
        if (listeners.size() == 0) {
            unregisterReceiver();
        }
    }

    @Override
    public void onNetworkStateChanged(boolean connected) {
        // A disconnect needs no check and is reported at once.
        if (!connected) {
            notifyListeners(false);
            return;
        }
        // A connect broadcast is confirmed by a real request before listeners hear of it. The
        // callback stays in pendingCheck while the check runs.
        pendingCheck = new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean value) {
                pendingCheck = null;
                notifyListeners(value);
            }
        };
        new InternetCheckTask(pendingCheck).execute();
    }

    /**
     * Only the application context is kept, so an activity passed in is not retained.
     */
    private ConnectivityMonitor(Context context) {
        contextRef = new WeakReference<Context>(context.getApplicationContext());
        listeners = new ArrayList<WeakReference<InternetConnectivityListener>>();
    }

    /**
     * Throws until initialize has been called once.
     */
    public static ConnectivityMonitor getInstance() {
        if (instance == null) {
            throw new IllegalStateException("call init(Context) in your application class before calling getInstance()");
        }
        return instance;
    }

    // must be called from the application class before getInstance()
    public static ConnectivityMonitor initialize(Context context) {
        // A null context throws even when the instance already exists.
        if (context == null) {
            throw new NullPointerException("context can not be null");
        }
        if (instance == null) {
            synchronized (LOCK) {
                // Checked again under the lock so two racing threads create only one instance.
                // Later calls ignore their context.
                if (instance == null) {
                    instance = new ConnectivityMonitor(context);
                }
            }
        }
        return instance;
    }
}
