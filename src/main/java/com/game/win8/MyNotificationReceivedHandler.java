/*
 * Handles a push as it arrives. utm_source and utm_campaign from the additional data are saved in
 * the app's shared preferences, the push id and data go to
 * PlatformHelper.onReceivePushNotification, and a pushId|data line is appended to the
 * push-received file. With no additional data, PlatformHelper is still notified and gets an empty
 * JSON object, "{}".
 */
package com.game.win8;

import android.content.Context;
import android.content.SharedPreferences;

import com.hn.framework.Log;
import com.hn.framework.PlatformHelper;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class MyNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler{

    @Override
    public void notificationReceived(OSNotification notification) {
        System.out.println("MyNotificationReceivedHandler");
        Log.i("notificationReceived", "OneSignalNotificationReceivedHandler, notificationReceived");

        final JSONObject data = notification.payload.additionalData;
        String pushId = notification.payload.notificationID;

        try {
        if (data != null){
            System.out.println("MyNotificationReceivedHandler data : " + data.toString());
            // The empty default makes a missing key skip the save below, so a value stored earlier
            // stays in place.
            String utm_source = data.optString("utm_source", "");
            String utm_campaign = data.optString("utm_campaign", "");
            System.out.println("MyNotificationReceivedHandler utm_source : " + utm_source + " utm_campaign : " + utm_campaign);
            if (utm_source != null && !utm_source.isEmpty()){
                SharedPreferences settings = AppApplication.getContext().getSharedPreferences(AppActivity.PREFERENCES_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("utm_source", utm_source);
                // commit writes synchronously, and each key gets its own editor and commit.
                editor.commit();
            }
            if (utm_campaign != null && !utm_campaign.isEmpty()){
                SharedPreferences settings = AppApplication.getContext().getSharedPreferences(AppActivity.PREFERENCES_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("utm_campaign", utm_campaign);
                editor.commit();
            }
            // Called before the file write, so native code is told even if the write fails; if
            // this call throws, the write is skipped.
            PlatformHelper.onReceivePushNotification(pushId, data.toString());

            System.out.println("notificationReceived start write to file for push id : " + pushId);
            String configStoredData = String.format("%s|%s\n", pushId, data.toString());
            PortalFileUtils.writeToFile(PortalFileUtils.PORTAL_PUSH_RECEIVED_STORAGE_FILENAME, configStoredData, AppApplication.getContext());
        } else {
            System.out.println("MyNotificationReceivedHandler data null or empty");
            PlatformHelper.onReceivePushNotification(pushId, new JSONObject().toString());
        }
        } catch (Exception e) {
            System.out.println("notificationReceived exception : " + e.toString());
        }

        System.out.println("MyNotificationReceivedHandler write file done");
    }
}
