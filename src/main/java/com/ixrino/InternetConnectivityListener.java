/*
 * Callback interface that receives true when internet access is confirmed and false when it is
 * lost.
 */
package com.ixrino;

public interface InternetConnectivityListener {

    void onInternetConnectivityChanged(boolean connected);

}
