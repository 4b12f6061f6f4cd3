/*
 * Sends each analytics call on to two backends, FBAnalyzer and GGAnalyzer, so callers make one
 * call per event.
 */
package com.game.win8;

import android.app.Application;
import android.os.Bundle;

public class AppAnalyzer {

    public static boolean initialize(Application application) {
        // The && short-circuits: if the first backend fails to start, the second is never
        // initialized and false is returned.
        return FBAnalyzer.initialize(application) && GGAnalyzer.initialize(application);
    }

    public static void shutdown() {
        FBAnalyzer.shutdown();
        GGAnalyzer.shutdown();
    }

    public static void trackingEvent(String eventName, Bundle params) {
        FBAnalyzer.trackingEvent(eventName, params);
        GGAnalyzer.trackingEvent(eventName, params);
    }


    /**
     * Purchases go only to FBAnalyzer, unlike events, which reach both backends.
     */
    public static void trackingPurchase(String amount, String currency, Bundle params) {
        FBAnalyzer.trackingPurchase(amount, currency, params);
    }
}
