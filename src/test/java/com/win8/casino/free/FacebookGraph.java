/*
 * Shadows GraphRequest so that Facebook requests never leave the process. Each request is answered
 * with a GraphResponse built from three static fields: user, deferredLink and failure, which
 * AppTest clears before every test. executeAsync posts the same synchronous path to the main
 * looper, so answers only arrive when a test idles that looper.
 */
package com.win8.casino.free;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Facebook's Graph server, which is not here, at the SDK's edge: each request is answered from the
 * test's own user (its fields, its friends) and the link it tapped before installing.
 */
@Implements(GraphRequest.class)
public class FacebookGraph {
	/**
	 * The profile fields and a "friends" array; when this is null, "me" and invitable-friends
	 * requests get an empty object.
	 */
	public static JSONObject user;
	/**
	 * Target URL returned for "/activities" requests; null leaves that answer empty.
	 */
	public static String deferredLink;
	/** The network error that every request fails with, or null. */
	public static String failure;

	/**
	 * The real request, read for its path, parameters and callback.
	 */
	@RealObject
	private GraphRequest request;

	@Implementation
	protected GraphResponse executeAndWait() throws Exception {
		// When failure is set no body is built, and String.valueOf then turns the null answer into
		// the raw text "null".
		JSONObject answer = failure == null ? answer(request.getGraphPath(), request.getParameters()) : null;
		// The response is built reflectively; the error uses code -1 and type "IOException", with
		// failure as its message.
		GraphResponse response = ReflectionHelpers.callConstructor(GraphResponse.class, from(GraphRequest.class, request),
				from(HttpURLConnection.class, null), from(String.class, String.valueOf(answer)), from(JSONObject.class, answer),
				from(JSONArray.class, null), from(FacebookRequestError.class, failure == null ? null : new FacebookRequestError(-1, "IOException", failure)));
		// The callback runs on the calling thread before the response is returned; a request
		// without a callback only gets the return value.
		if (request.getCallback() != null) {
			request.getCallback().onCompleted(response);
		}
		return response;
	}

	@Implementation
	protected GraphRequestAsyncTask executeAsync() {
		// Posting instead of running inline keeps the caller's view asynchronous: nothing happens
		// until the main looper idles.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					executeAndWait();
				} catch (Exception e) {
					e.printStackTrace(); // thrown by the SDK's own callback
				}
			}
		});
		// No task object is handed back to the caller.
		return null;
	}

	private static JSONObject answer(String path, Bundle parameters) throws Exception {
		JSONObject answer = new JSONObject();
		// The link is wrapped as a JSON string under applink_args, with version 2, bridge method
		// "applink" and the link as target_url.
		if (path.endsWith("/activities") && deferredLink != null) {
			answer.put("applink_args", new JSONObject().put("version", 2)
					.put("bridge_args", new JSONObject().put("method", "applink"))
					.put("method_args", new JSONObject().put("target_url", deferredLink)).toString());
		} else if (path.equals("me") && user != null) {
			// Copies only the requested fields the user actually has; for example, fields
			// "id,email" for a user without email gives just {"id":...}.
			for (String field : parameters.getString("fields", "").split(",")) {
				if (user.has(field)) {
					answer.put(field, user.get(field));
				}
			}
		} else if (path.equals("/me/invitable_friends") && user != null) {
			JSONArray friends = user.getJSONArray("friends");
			JSONArray page = new JSONArray();
			// The page holds the first "limit" friends; with three friends and limit 2 that is f1
			// and f2. A missing or non-numeric limit makes parseInt throw.
			for (int i = 0; i < Math.min(friends.length(), Integer.parseInt(parameters.getString("limit"))); i++) {
				page.put(friends.get(i));
			}
			answer.put("data", page);
		}
		// Any other path, or a null user, gets an empty object.
		return answer;
	}
}
