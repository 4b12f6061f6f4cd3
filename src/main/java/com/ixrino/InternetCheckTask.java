/*
 * Confirms internet access off the main thread by requesting an address expected to answer HTTP
 * 204 with an empty body. It then hands true or false to a weakly held callback on the main
 * thread.
 */
package com.ixrino;

import android.os.AsyncTask;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class InternetCheckTask extends AsyncTask<Void, Void, Boolean> {

    private WeakReference<ResultCallback<Boolean>> callbackRef;

    protected Boolean doInBackground(Void... args) {
        try {
            URL url;
            try {
                url = new URL("http://clients3.google.com/generate_204");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return false;
            }
            HttpURLConnection conn;
            try {
                conn = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            conn.setRequestProperty("User-Agent", "Android");
            conn.setRequestProperty("Connection", "close");
            // 1500 ms to connect and 1500 ms to read, so a slow or unreachable host yields false
            // within a few seconds.
            conn.setConnectTimeout(1500);
            // A network that accepts but never answers counts as not connected.
            conn.setReadTimeout(1500);
            conn.connect();
            try {
                // Only status 204 with an empty body counts as connected. Any other status, or a
                // page served in its place, gives false.
                return (conn.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT && conn.getContentLength() == 0);
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean connected) {
        // If the callback has been collected, the result is dropped silently.
        ResultCallback<Boolean> callback = callbackRef.get();
        if (callback != null) {
            callback.onResult(connected);
        }
    }

    InternetCheckTask(ResultCallback<Boolean> resultCallback) {
        this.callbackRef = new WeakReference<ResultCallback<Boolean>>(resultCallback);
    }
}
