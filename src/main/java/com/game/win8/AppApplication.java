/*
 * Sets up the process at startup. It enables MultiDex, keeps a static application context for code
 * that has none, starts analytics and configures OneSignal push handling.
 */
package com.game.win8;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.hn.framework.Log;
import com.onesignal.OneSignal;

public class AppApplication extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can be
        // loaded during the rest of startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Log.e("AppApplication", "onCreate");
        System.out.println("onCreateeeeeeeee");
        super.onCreate();
        // getContext returns null until this line has run.
        AppApplication.context = getApplicationContext();
        Log.e("AppApplication", "start init onesignal");
        AppAnalyzer.initialize(this);
        // With in-focus display set to None, OneSignal does not display notifications that arrive
        // while the app is in the foreground.
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new MyNotificationOpenedHandler())
                .setNotificationReceivedHandler(new MyNotificationReceivedHandler())
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
                .init();
        // Only errors are logged, both to logcat and at the visual log level.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.ERROR, OneSignal.LOG_LEVEL.ERROR);
    }
}
