/*
 * Forwards analytics events and purchases to the Facebook app-events logger. The logger is created
 * once from the application in initialize and dropped by shutdown.
 */
package com.game.win8;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class FBAnalyzer {
    static final String TAG = "FBAnalyzer";

    static AppEventsLogger sLogger;

    public static boolean initialize(Application application) {
        if (sLogger != null) {
            return true;
        }
        if (application == null) {
            return false;
        }
        sLogger = AppEventsLogger.newLogger(application);
        return true;
    }
    public static void shutdown() {
        sLogger = null;
    }

    /**
     * An optional double under valueToSum is removed from the caller's Bundle and sent as the
     * event's value instead of as a parameter. Zero, negative or missing values send the event
     * without a value. Example: {valueToSum: 2.5, level: 3} logs value 2.5 with only level left in
     * params. Events are dropped while no logger exists.
     */
    public static void trackingEvent(String name, Bundle params) {
        Log.i(TAG, "trackingEvent: " + name);
        if (sLogger != null) {
            double valueToSum = 0;
            if (params.containsKey("valueToSum")) {
                valueToSum = params.getDouble("valueToSum");
                params.remove("valueToSum");
            }
            if (valueToSum > 0) {
                sLogger.logEvent(name, valueToSum, params);
            } else {
                sLogger.logEvent(name, params);
            }
        }
    }

    /**
     * amount must parse as a BigDecimal and currency must be an ISO 4217 code; otherwise these
     * constructors throw.
     */
    public static void trackingPurchase(String amount, String currency, Bundle params) {
        Log.i(TAG, "trackingPurchase");
        if (params != null) {
            sLogger.logPurchase(new BigDecimal(amount), Currency.getInstance(currency), params);
        } else {
            sLogger.logPurchase(new BigDecimal(amount), Currency.getInstance(currency));
        }
    }
}
