/*
 * Handles a tapped push. It reads an optional openURL from the payload's additional data, brings
 * AppActivity forward with that URL as an extra, and appends the push id and data as one line to
 * the push-opened file. Button taps and customkey values are only logged.
 */
package com.game.win8;

import android.content.Intent;

import com.hn.framework.Log;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class MyNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    // This fires when a notification is opened by tapping on it.
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        System.out.println("MyNotificationOpenedHandler");
        Log.i("AAAA", "MyNotificationOpenedHandler, notificationOpened");

        OSNotificationAction.ActionType actionType = result.action.type;
        JSONObject data = result.notification.payload.additionalData;
        // Stays null when there is no data or no openURL key, and that null is still put as the
        // intent extra.
        String openURL = null;

        if (data != null) {
            System.out.println("MyNotificationOpenedHandler data : " + data.toString());
            // A null fallback means a missing key gives null, so the checks below skip it.
            String customKey = data.optString("customkey", null);
            openURL = data.optString("openURL", null);

            if (customKey != null)
                Log.i("notificationOpened", "customkey set with value: " + customKey);

            if (openURL != null)
                Log.i("notificationOpened", "openURL to webview with URL value: " + openURL);
        }

        if (actionType == OSNotificationAction.ActionType.ActionTaken) {
            Log.i("notificationOpened", "Button pressed with id: " + result.action.actionID);

            if (result.action.actionID.equals("id1")) {
                Log.i("notificationOpened", "button id called: " + result.action.actionID);
            }
            else{
                Log.i("notificationOpened", "button id called: " + result.action.actionID);
            }
        }
        Intent intent = new Intent(AppApplication.getContext(), AppActivity.class);

        // Brings an existing activity of this kind to the front instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("openURL", openURL);
        AppApplication.getContext().startActivity(intent);

        Log.i("notificationOpened", "completed");


        String pushId = result.notification.payload.notificationID;

        try {
            System.out.println("notificationReceived start write to file for push id : " + pushId);
            if (data != null){
                // Line format is pushId|data followed by a newline, for example abc|{"k":"v"}. The
                // file is opened for appending, so each opened push adds one line.
                String configStoredData = String.format("%s|%s\n", pushId, data.toString());
                PortalFileUtils.writeToFile(PortalFileUtils.PORTAL_PUSH_OPENED_STORAGE_FILENAME, configStoredData, AppApplication.getContext());
            }
        } catch (Exception e) {
            System.out.println("notificationReceived exception : " + e.toString());
        }

        System.out.println("MyNotificationReceivedHandler write file done");
    }
}
