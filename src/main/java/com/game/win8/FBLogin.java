/*
 * Bridges Facebook login to native code. It starts the login flow, fetches the user's profile,
 * caches the name and email, and reports each outcome through the native* methods. initialize must
 * run first with the activity, which is kept for the login dialog and for posting back to the UI
 * thread. The activity must also pass its results to onActivityResult so the registered callback
 * fires. On success a Graph request fetches email, id and name, and the profile picture is then
 * downloaded on a background thread and saved as a PNG, with its completion reported separately.
 */
package com.game.win8;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.hn.framework.PlatformHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FBLogin {
    static final String TAG = "FBLogin";

    /**
     * Set once in initialize. It is used by login and to post avatar results to the UI thread.
     */
    static Activity gActivity;

    static CallbackManager gCallbackManager;

    /**
     * Set on a successful profile fetch and cleared to empty by logout and shutdown; null before
     * any login.
     */
    static String currentUserEmail;

    static String currentUserName;

    /**
     * Example: for user id 123 the path is the platform storage directory followed by /fb_123.png.
     */
    public static String getAvatarFilePath(String userId) {
        return PlatformHelper.getPathStorage() + "/fb_" + userId + ".png";
    }

    public static String getAvatarUrl(String userId) {
        return "https://graph.facebook.com/" + userId + "/picture?type=large";
    }

    public static String getUserEmail() {
        return currentUserEmail;
    }

    /**
     * Read from the SDK's current token rather than a cached field; returns an empty string when
     * no token exists.
     */
    public static String getUserId() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            return token.getUserId();
        }
        return "";
    }

    public static String getUserName() {
        return currentUserName;
    }

    public static String getUserToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            return token.getToken();
        }
        return "";
    }

    /**
     * Only the first successful call registers the callback. Later calls return true without
     * replacing the stored activity.
     */
    public static boolean initialize(Activity activity) {
        if (gCallbackManager != null) {
            return true;
        }
        if (activity == null) {
            return false;
        }
        gActivity = activity;
        gCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(gCallbackManager, mFacebookCallback);
        return true;
    }

    /**
     * A token that exists but has expired counts as logged out.
     */
    public static boolean isLoggedIn() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !token.isExpired()) {
            return true;
        }
        return false;
    }

    /**
     * Needs initialize to have stored the activity. Exceptions thrown while starting the flow go
     * to nativeLoginError, while the outcome of the flow itself arrives in mFacebookCallback.
     */
    public static void login(String[] permissions) {
        Log.i(TAG, "login: " + Arrays.toString(permissions));
        try {
            LoginManager.getInstance().logInWithReadPermissions(gActivity, Arrays.asList(permissions));
        } catch (Exception e) {
            e.printStackTrace();
            nativeLoginError(e.getMessage());
        }
    }

    /**
     * Does nothing when not logged in. The user id and token are read before logOut clears the
     * current token, so native code still receives them.
     */
    public static void logout() {
        if (isLoggedIn()) {
            String userId = getUserId();
            String token = getUserToken();
            currentUserName = "";
            currentUserEmail = "";
            LoginManager.getInstance().logOut();
            nativeLogout(userId, token);
        }
    }

    /**
     * Implemented in native code; these methods are how each login outcome reaches the native
     * side.
     */
    private static native void nativeAvatarDownloaded(String avatarUrl, String filePath);

    private static native void nativeLoginCancel();

    private static native void nativeLoginError(String errorMessage);

    private static native void nativeLoginSuccess(String userId, String accessToken, String userFullName, String userEmail);

    private static native void nativeLogout(String userId, String token);

    private static FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {

        // The profile is requested asynchronously, so nativeLoginSuccess fires later from the
        // request callback, not from this method.
        @Override
        public void onSuccess(LoginResult loginResult) {
            Log.i(TAG, "onSuccess: " + loginResult);
            final AccessToken accessToken = loginResult.getAccessToken();
            if (accessToken != null) {
                // User logged in, do work here
                GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A failed request, e.g. without network, gives no object: its error is
                        // reported instead.
                        if (object == null) {
                            nativeLoginError(response.getError() != null ? response.getError().getErrorMessage() : "No profile");
                            return;
                        }
                        try {
                            // Email stays empty when the response has no email field, for example
                            // when that permission was not granted.
                            String email = "";
                            if (object.has("email")) {
                                email = object.getString("email");
                            }
                            // id and name are required. If either is missing, JSONException is
                            // thrown and the login is reported as an error.
                            String userId = object.getString("id");
                            String userFullName = object.getString("name");
                            String token = accessToken.getToken();
                            currentUserName = userFullName;
                            currentUserEmail = email;
                            // The avatar download starts before success is reported, but it
                            // finishes later on its own thread and is reported through
                            // nativeAvatarDownloaded.
                            saveFacebookProfilePicture(userId);
                            nativeLoginSuccess(userId, token, userFullName, email);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            nativeLoginError(e.getMessage());
                        }
                    }
                });
                Bundle parameters = new Bundle();
                // Only these fields are requested, matching what onCompleted reads.
                parameters.putString("fields", "email,id,name");
                request.setParameters(parameters);
                request.executeAsync();
            } else {
                nativeLoginError("No AccessToken");
            }
        }

        @Override
        public void onCancel() {
            Log.i(TAG, "onCancel: ");
            nativeLoginCancel();
        }

        @Override
        public void onError(FacebookException exception) {
            Log.i(TAG, "onError: " + exception.getMessage());
            exception.printStackTrace();
            nativeLoginError(exception.getMessage());
        }
    };

    /**
     * Must be called from the activity's onActivityResult; without it the login result never
     * reaches mFacebookCallback. Calls made before initialize are ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (gCallbackManager != null) {
            gCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Network and file work run on a new thread, and only the native notification is posted to the
     * UI thread. Any failure, such as no network or an image that does not decode, is printed and
     * nothing is reported.
     */
    private static void saveFacebookProfilePicture(final String userId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String filePath = getAvatarFilePath(userId);
                    final URL url = new URL(getAvatarUrl(userId));
                    final InputStream inputStream = url.openConnection().getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    final FileOutputStream outputStream = new FileOutputStream(new File(filePath));
                    try {
                        // The quality value 100 has no effect for PNG, which is lossless.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }
                    final Runnable uiTask = new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "Download avatar fb: " + userId);
                            nativeAvatarDownloaded(url.toString(), filePath);
                        }
                    };
                    gActivity.runOnUiThread(uiTask);
                    // The bitmap is recycled after the UI task is posted; the task uses only the
                    // URL and file path, not the bitmap.
                    bitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Clears the callback manager and the cached profile, so a later initialize creates and
     * registers a new manager. The SDK token is left as it is, so isLoggedIn can still return
     * true.
     */
    public static void shutdown() {
        if (gCallbackManager != null) {
            gCallbackManager = null;
            currentUserName = "";
            currentUserEmail = "";
        }
    }
}
