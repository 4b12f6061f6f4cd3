package com.game.win8;

import android.content.Intent;

import com.hn.framework.Log;
import com.onesignal.ay;
import com.onesignal.bb;
import com.onesignal.bv;

import org.json.JSONObject;

public class MyNotificationOpenedHandler implements bv.l {
    // This fires when a notification is opened by tapping on it.
    @Override
    public void notificationOpened(bb result) {
        System.out.println("MyNotificationOpenedHandler");
        com.hn.framework.Log.i("AAAA", "MyNotificationOpenedHandler, notificationOpened");

        ay.a_2 actionType = result.b.a;
        JSONObject data = result.a.d.f;
        String openURL = null;

        if (data != null) {
            System.out.println("MyNotificationOpenedHandler data : " + data.toString());
            String customKey = data.optString("customkey", null);
            openURL = data.optString("openURL", null);

            if (customKey != null)
                com.hn.framework.Log.i("notificationOpened", "customkey set with value: " + customKey);

            if (openURL != null)
                com.hn.framework.Log.i("notificationOpened", "openURL to webview with URL value: " + openURL);
        }

        if (actionType == ay.a_2.ActionTaken) {
            com.hn.framework.Log.i("notificationOpened", "Button pressed with id: " + result.b.b);

            if (result.b.b.equals("id1")) {
                com.hn.framework.Log.i("notificationOpened", "button id called: " + result.b.b);
            }
            else{
                com.hn.framework.Log.i("notificationOpened", "button id called: " + result.b.b);
            }
        }
        Intent intent = new Intent(AppApplication.getContext(), AppActivity.class);

        // Brings an existing activity of this kind to the front instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("openURL", openURL);
        AppApplication.getContext().startActivity(intent);

        com.hn.framework.Log.i("notificationOpened", "completed");


        String pushId = result.a.d.a;

        try {
            System.out.println("notificationReceived start write to file for push id : " + pushId);
            if (data != null){
                String configStoredData = String.format("%s|%s\n", pushId, data.toString());
                PortalFileUtils.writeToFile(PortalFileUtils.PORTAL_PUSH_OPENED_STORAGE_FILENAME, configStoredData, AppApplication.getContext());
            }
        } catch (Exception e) {
            System.out.println("notificationReceived exception : " + e.toString());
        }

        System.out.println("MyNotificationReceivedHandler write file done");
    }
}
