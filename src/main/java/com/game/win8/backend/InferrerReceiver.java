/*
 * Handles a broadcast that carries a "referrer" string extra. It saves the raw string and extracts
 * the utm_source and utm_campaign parameters into the app's private SharedPreferences. All writes
 * go through one editor and are committed once at the end, so the parsed values and the raw string
 * are saved together; a missing extra writes nothing.
 */
package com.game.win8.backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.game.win8.AppActivity;
import com.game.win8.AppApplication;

public class InferrerReceiver extends BroadcastReceiver {
    private static final String TAG = "InferrerReceiver";

    private static final String INFERRER_URL_PREF_NAME = "INFERRER_URL";
    private static final String UTM_SOURCE_PREF_NAME = "utm_source";
    private static final String UTM_CAMPAIGN_PREF_NAME = "utm_campaign";

    public InferrerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive");
        String referrer = intent.getStringExtra("referrer");

        Log.i(TAG, "onReceive -> Inferrer url: " + referrer);
        if (referrer != null) {
            Log.i(TAG, "onReceive -> Inferrer url: " + referrer);
            SharedPreferences sharedPref = AppApplication.getContext().getSharedPreferences(AppActivity.PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();

            editor.putString(INFERRER_URL_PREF_NAME, referrer);

            // The referrer is URL-encoded: "%26" separates parameters, "%3D" separates key and value.
            String[] fields = referrer.split("%26");
            for (String field : fields) {
                // A field without "%3D" yields one element and is skipped, and "a%3Db%3Dc" gives
                // key a and value b with the rest dropped. Other escapes such as "%20" stay
                // encoded in the stored value.
                String[] values = field.split("%3D");
                if (values.length >= 2) {
                    String key = values[0];
                    String value = values[1];
                    Log.i(TAG, key + ": " + value);
                    // Key matching is case-sensitive, and if a key repeats, the last value wins,
                    // e.g. "utm_source%3Dx%26utm_source%3Dy" stores y.
                    if (UTM_SOURCE_PREF_NAME.equals(key) || UTM_CAMPAIGN_PREF_NAME.equals(key)) {
                        editor.putString(key, value);
                    }
                }
            }
            editor.commit();
        }
    }
}
