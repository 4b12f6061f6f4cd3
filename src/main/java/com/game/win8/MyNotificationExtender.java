/*
 * Rewrites each incoming push before it is shown. A title or body that parses as JSON is read as a
 * map from language code to text. The notification shows the entry for the app's chosen language,
 * else the device language, else "en". The rewrite is done in a NotificationCompat.Extender passed
 * to displayNotification through OverrideSettings.
 */
package com.game.win8;

import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNotificationExtender extends NotificationExtenderService {

    /**
     * Last fallback key in getLocalizedString, tried after the user and device languages.
     */
    private final String DEFAULT_KEY_LANGUAGE = "en";

    @Override
    public IBinder onBind(Intent intent)
    {
        return super.onBind(intent);
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * Tries three keys in order. For data {"en":"Hi","fr":"Salut"} with no app language set, a
     * device in "fr" gives "Salut" and a device in "de" falls through to "Hi". If "en" is missing
     * as well, the result is "".
     */
    private String getLocalizedString(JSONObject data) {
        System.out.println("getLocalizedString -> data: " + data.toString());
        if(data == null) {
            return "";
        }
        String localized = "";
        String localLang = Locale.getDefault().getLanguage();
        String userLang = AppActivity.getCurrentLanguage();
        // An unset or empty app setting falls back to the device language, so the first two
        // lookups may use the same key.
        if(userLang == null || userLang.isEmpty())
            userLang = localLang;
        System.out.println("getLocalizedString -> localLang: " + localLang + ", userLang: " + userLang);
        try {
            // org.json getString throws when the key is missing, and that exception moves the
            // lookup on to the next language.
            localized = data.getString(userLang);
            System.out.println("getLocalizedString -> USER LANG");
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                localized = data.getString(localLang);
                System.out.println("getLocalizedString -> DEVICE LANG");
            } catch (JSONException e2) {
                e2.printStackTrace();
                try {
                    localized = data.getString(DEFAULT_KEY_LANGUAGE);
                    System.out.println("getLocalizedString -> DEFAULT LANG");
                } catch (JSONException e3) {
                    e3.printStackTrace();
                }
            }
        }
        System.out.println("getLocalizedString localized: " + localized);
        return localized;
    }

    /**
     * Accepts text that parses as a JSON object or array; a plain string such as "Sale" fails both
     * parses and gives false. An array title passes here, but the caller's JSONObject parse then
     * throws, and the catch skips both rewrites.
     */
    public boolean isValidJSON(String test) {
        // A push without a title or a body gives null here.
        if (test == null) {
            return false;
        }
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult notification) {
        System.out.println("onNotificationProcessing");
        final String title = notification.payload.title;
        final String body = notification.payload.body;
        OverrideSettings overrideSettings = new OverrideSettings();
        // Fields that are not JSON are left as the builder already has them.
        overrideSettings.extender = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                try {
                    if(isValidJSON(title)) {
                        JSONObject data = new JSONObject(title);
                        String localized = getLocalizedString(data);
                        builder.setContentTitle(localized);
                    }
                    if(isValidJSON(body)) {
                        JSONObject data = new JSONObject(body);
                        String localized = getLocalizedString(data);
                        builder.setContentText(localized);
                        // BigTextStyle lets the localized body expand past a single line.
                        NotificationCompat.BigTextStyle text = new NotificationCompat.BigTextStyle().bigText(localized);
                        builder.setStyle(text);
                    }
                } catch (JSONException e) {}
                return builder;
            }
        };
        displayNotification(overrideSettings);
        // Gives the service the inverse of AppActivity.getIsFullFeatures.
        return !AppActivity.getIsFullFeatures();
    }

}
