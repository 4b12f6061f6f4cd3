/*
 * Connects an Android activity to native game code and to Facebook, AppsFlyer and the mHelper
 * object through one shared GameChannel instance. start must run first: it stores the static
 * activity and the UI handler, starts ChannelExport, builds the Facebook dialogs and creates
 * mHelper, and almost every later call reads those fields. Facebook, image-pick and purchase
 * outcomes go back to native code through PlatformHelper or the native payCB and responseChannel.
 * Buying is gated by buyable: mPurchaseFinishedListener records each purchase in mPurchases and
 * passes it to mHelper with mConsumeFinishedListener, which reports it through nativeVerifyToken,
 * drops it from mInventory and mPurchases, and reopens buying.
 */
package com.hn.market.export;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.hn.framework.PlatformHelper;
import com.hn.market.base.ResponseArgs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.a.a.a.d;
import org.a.a.a.e;
import org.a.a.a.f;
import org.a.a.a.g;
import org.json.JSONException;
import org.json.JSONObject;

public class GameChannel {
	enum FacebookAction {
		LOGIN,
		POST_PHOTO,
		FETCH_SCORES,
		UPDATE_SCORE,
		SEND_SCORE,
		SHARE_LINK, GET_LIST_FRIEND_INVITE;
	}

	private static final String TAG = GameChannel.class.getName();
	static final String TAGGAME = "BANCA";
	/**
	 * Set only by start; the Facebook, tracking and image methods all dereference it, so calling
	 * them before start throws a NullPointerException.
	 */
	public static Activity activity;
	/**
	 * pay and onActivityResult reach the handler through this static field, so getInstance must
	 * have run before them.
	 */
	public static GameChannel gameChannel;
	CallbackManager callbackManager;
	ShareDialog shareDialog;
	GameRequestDialog requestDialog;
	AccessToken accessToken;
	ProfileTracker profileTracker;
	AccessTokenTracker accessTokenTracker;
	private Handler uiMessageHandler = null;

	// The helper object
	static d mHelper;
	// (arbitrary) request code for the purchase flow
	private static final int REQUEST_CODE = 999;
	// Whether a new purchase flow may be started
	private boolean buyable = true;
	FacebookAction fbAction = FacebookAction.LOGIN;
	int limitInvite = 0;
	String offsetInvite = "";
	int userId = 0;
	int currentApiVersion;
	Map<String, g> mPurchases = new ConcurrentHashMap<String, g>();
	f mInventory = null;

	private GameChannel() {
	}

	/**
	 * Lazy creation with no locking; the first caller creates the instance that every later caller
	 * shares.
	 */
	public static GameChannel getInstance() {
		if (gameChannel == null) {
			gameChannel = new GameChannel();
		}
		return gameChannel;
	}

	/**
	 * The handler and activity are stored before anything else because ChannelExport.start,
	 * InitFacebook and setupIAB all read them. The method returns true whether or not setup later
	 * succeeds.
	 */
	public boolean start(Activity activity,
						 Handler uiMessageHandler,String publicKey) {
		this.uiMessageHandler = uiMessageHandler;
		GameChannel.activity = activity;

		ChannelExport.getInstance().start(activity, uiMessageHandler);

		InitFacebook();
		setupIAB(publicKey);

		return true;
	}

	/**
	 * Setup reports back through the callback. When result.b() is false the error goes to complain
	 * and no inventory listener is registered. Otherwise mHelper is given mGotInventoryListener
	 * straight away, so the items it reports are processed as soon as setup completes.
	 */
	private void setupIAB(String publicKey) {
		mHelper = new d(activity, publicKey);
		mHelper.a(true);
		mHelper.a(new d.d_2() {
			public void a(e result) {
				if (!result.b()) {
					complain("Problem setting up in-app billing: " + result);
					return;
				}
				mHelper.a(mGotInventoryListener);
			}
		});
		buyable = true;
	}

	/**
	 * AppsFlyer and app events use the static activity from start, not the parameter; only
	 * ChannelExport receives the parameter.
	 */
	public void onResume(Activity activity) {
		onCallResume();
		ChannelExport.getInstance().onResume(activity);

		// Logs 'install' and 'app activate' App Events.
		AppsFlyerLib.a(this.activity);
		AppEventsLogger.activateApp(this.activity.getApplication());
	}

	public void onPause(Activity activity) {
		AppsFlyerLib.b(this.activity);
		ChannelExport.getInstance().onPause(activity);

		// Logs 'app deactivate' App Event.
		AppEventsLogger.deactivateApp(this.activity.getApplication());
	}

	public void onDestroy() {
		onCallDestroy();
		ChannelExport.getInstance().onDestroy();
	}

	public void onCallStart() {

	}

	public void onCallStop() {

	}

	/**
	 * Picked images are decoded and the stream is closed before the bitmap is saved. The avatar is
	 * uploaded only when the save returns true. A read IOException is swallowed, so a failed pick
	 * sends nothing to native code. Any other request code goes to callbackManager, which
	 * InitFacebook must already have created.
	 */
	private void onCallActivityResult(int requestCode, int resultCode, Intent intent) {
		if(requestCode == PlatformHelper.RESULT_LOAD_IMAGE)
		{
			if (resultCode == Activity.RESULT_OK && null != intent && intent.getData() != null) {
				Uri uri = intent.getData();
				boolean bOK = false;
				try {
					InputStream inputStream = activity
							.getContentResolver().openInputStream(uri);

					Bitmap bmp = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
					if (bmp != null) {
						bOK = saveImageToInternalStorage(bmp, 0);
						bmp.recycle();
					}
					if (bOK) {
						PlatformHelper.nativeUploadAvatar(PlatformHelper.getPathAvatar());
					}
				} catch (IOException e) {
				}
			}
		}
		else {
			this.callbackManager.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * mHelper is static, so it is cleared here and a later setupIAB builds a new one. Any
	 * exception in these steps is swallowed.
	 */
	private void onCallDestroy() {
		try {
			if(mHelper != null)
				mHelper.a();
            mHelper =null;
			profileTracker.stopTracking();
		} catch (Exception e) {
		}
	}

	@SuppressLint("NewApi")
	private void onCallResume() {

	}

	public static String requestChannel(String provider, String partnerName,
			String callback, String args) {
		return ChannelExport.getInstance().requestChannel(provider, partnerName,
				callback, args);
	}

	/**
	 * Implemented in native code through JNI; they can only be called once the native library that
	 * defines them is loaded.
	 */
	private native String payCB(String purchaseToken, boolean success,
			String data);

	private native String responseChannel(String callBack, String args);

	/**
	 * The string is handed to the UI handler as message 1000 and is processed on that handler's
	 * thread, not the caller's. It requires start to have set uiMessageHandler.
	 */
	public static void pay(String message) {
		Message msg = new Message();
		msg.what = 1000;
		msg.obj = message;
		gameChannel.uiMessageHandler.sendMessage(msg);
	}

	public void notifyPay(Object obj) {

	}

	/**
	 * obj must be an Intent, otherwise the cast throws. A missing status extra counts as 0, and
	 * only status 1 counts as success. For example, status 1 calls payCB(identifier, true,
	 * "{\"status\":1}"). A JSONException returns "-1" without calling native code.
	 */
	public String notifyPayCB(Object obj) {
		Intent intent = (Intent) obj;
		int status = intent.getIntExtra("status", 0);
		String identifierString = intent.getStringExtra("identifier");
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("status", status);
			return payCB(identifierString, status == 1, jObj.toString());

		} catch (JSONException e) {
			e.printStackTrace();
			return "-1";
		}

	}

	/**
	 * obj must be a ResponseArgs; its callback name and args go unchanged to native
	 * responseChannel.
	 */
	public String notifyResponseChannel(Object obj) {
		ResponseArgs responseArgs = (ResponseArgs) obj;

		String callBack = responseArgs.getCallBack();
		String args = responseArgs.getArgs();

		return responseChannel(callBack, args);
	}

	/**
	 * The download and the PNG write run on a new thread because network access is not allowed on
	 * the UI thread. The native upload is posted back to the UI thread. If decoding returns null,
	 * compress throws, the exception is only printed, and no upload happens.
	 */
	private void saveFacebookProfilePicture(final String facebookId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL imageURL = new URL("https://graph.facebook.com/"
							+ facebookId + "/picture?type=square");

					Bitmap bitmap = BitmapFactory.decodeStream(imageURL
							.openConnection().getInputStream());

					File file = new File(PlatformHelper.getPathAvatar());
					FileOutputStream out = new FileOutputStream(file);

					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Log.d(TAG, "[banca fb] up avatar fb");
							PlatformHelper
									.nativeUploadAvatarOpenId(PlatformHelper.getPathAvatar());
						}
					});

					bitmap.recycle();

					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	void alert(String message) {
	}

	public void callInitAppFlyer(String appsKey) {
		AppsFlyerLib.b(appsKey);

		AppsFlyerLib.a((Context) activity);
	}
	
	/**
	 * A single callbackManager serves both dialogs, so onActivityResult must forward results to it
	 * for their callbacks to fire. Share outcomes map to nativeSharedFBSuccess as 1 for success, 0
	 * for cancel and -1 for error.
	 */
	public void InitFacebook() {
		fbAction = FacebookAction.LOGIN;

		FacebookSdk.sdkInitialize(activity.getApplicationContext());
		AppEventsLogger.activateApp(activity.getApplication());
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(activity);
		shareDialog.registerCallback(callbackManager,
				new FacebookCallback<Sharer.Result>() {

					@Override
					public void onSuccess(
							Sharer.Result result) {
						onShareResult(result);
					}

					public void onShareResult(
							Sharer.Result result) {
						PlatformHelper.nativeSharedFBSuccess(1);
					}

					@Override
					public void onError(FacebookException exception) {
						PlatformHelper.nativeSharedFBSuccess(-1);
						return;
					}

					@Override
					public void onCancel() {
						PlatformHelper.nativeSharedFBSuccess(0);
						return;
					}
				});

		requestDialog = new GameRequestDialog(activity);
		requestDialog
				.registerCallback(
						callbackManager,
						new FacebookCallback<GameRequestDialog.Result>() {

							@Override
							public void onSuccess(GameRequestDialog.Result result) {
								onRequestResult(result);
							}

							// Recipient ids are joined with commas, so ["a","b"] becomes "a,b" and
							// an empty list sends "". Request errors and cancels are not reported
							// to native code.
							private void onRequestResult(GameRequestDialog.Result result) {
								List<String> requestRecipient = result
										.getRequestRecipients();
								String rqRecip = "";
								for (int i = 0; i < requestRecipient.size(); i++) {
									if (i > 0)
										rqRecip += ",";
									String name = requestRecipient.get(i);
									rqRecip += name;
								}
								PlatformHelper
										.nativeInviteRequestSucceed(rqRecip);

							}

							@Override
							public void onError(FacebookException error) {
								return;
							}

							@Override
							public void onCancel() {
								return;
							}
						});
	}

	public void callLoginFacebook() {

		fbAction = FacebookAction.LOGIN;

		LoginManager.getInstance().logInWithReadPermissions(
				activity,
				Arrays.asList("public_profile", "user_friends", "email"));

	}

	/**
	 * Returns "" when there is no token. An expired token is still returned, unlike
	 * isFacebookLoggedIn, which rejects it.
	 */
	public String callGetFbToken() {
		if (AccessToken.getCurrentAccessToken() == null) {
			return "";
		}
		return AccessToken.getCurrentAccessToken().getToken();
	}

	/**
	 * The chosen image comes back through onActivityResult under RESULT_LOAD_IMAGE and is handled
	 * in onCallActivityResult.
	 */
	public void callLoadAvatarImage() {
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		i.setType("image/*");
		activity.startActivityForResult(i, PlatformHelper.RESULT_LOAD_IMAGE);
	}

	public void callLoginGoogle() {

	}

	public void callLogoutGoogle() {

	}

	public void callLogoutFb() {
		if (AccessToken.getCurrentAccessToken() == null) {
			return;
		}
		LoginManager.getInstance().logOut();

	}

	public boolean isFacebookLoggedIn() {
		return AccessToken.getCurrentAccessToken() != null
				&& !AccessToken.getCurrentAccessToken().isExpired();
	}

	/**
	 * When the dialog cannot show link content, nothing is displayed and native code gets no share
	 * callback.
	 */
	public void sharedLinkFacebook(String link) {
		Log.d("gamechanel", "[banca]sharedLinkFacebook Link: " + link);
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse(link)).build();
			shareDialog.show(linkContent);
		}
	}

	/**
	 * A null or empty to leaves the recipient unset. Any exception, such as requestDialog being
	 * null before InitFacebook, is swallowed.
	 */
	public void sendInviteRequest(String title,String to) {
		try {
 
			GameRequestContent.Builder b = ( to == null || to.length() == 0 ) ?
					new GameRequestContent.Builder().setMessage(title) :
					new GameRequestContent.Builder().setMessage(title).setTo(to);

			GameRequestContent content = b.build();
			requestDialog.show(content);

		}
		catch (Exception e){
		}
	}

	/**
	 * The Graph call runs only with a valid token that includes user_friends; otherwise a login
	 * asking for that permission starts and no request is sent. The posted runnable reads
	 * limitInvite and offsetInvite when it runs, so a second call made before then replaces the
	 * values. For example, limit 25 is sent as "25", with offset as the "after" paging cursor. A
	 * response with no JSON body produces no callback.
	 */
	public void inviteFriend(int limit, String offset) {
		fbAction = FacebookAction.GET_LIST_FRIEND_INVITE;
		limitInvite = limit;
		offsetInvite = offset;
		if (isFacebookLoggedIn()
				&& AccessToken.getCurrentAccessToken().getPermissions()
						.contains("user_friends")) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					accessToken = AccessToken.getCurrentAccessToken();
					if (accessToken == null)
						return;

					GraphRequest request = new GraphRequest(
							AccessToken.getCurrentAccessToken(),
							"/me/invitable_friends", null, HttpMethod.GET,
							new GraphRequest.Callback() {
								@Override
								public void onCompleted(GraphResponse response) {
									JSONObject jObj = response
											.getJSONObject();
									if (jObj == null)
										return;
									PlatformHelper
											.receiveInvatableFriendsFB(jObj
													.toString());
								}
							});
					Bundle parameters = new Bundle();
					parameters.putString("limit", String.valueOf(limitInvite));
					parameters.putString("after", offsetInvite);
					request.setParameters(parameters);
					request.executeAsync();
				}
			});
		} else {
			LoginManager.getInstance().logInWithReadPermissions(
					activity,
					Arrays.asList("public_profile", "user_friends", "email"));
		}
	}

	void setWaitScreen(boolean set) {
	}

	void complain(String message) {
		alert("Error: " + message);
	}

	/**
	 * Runs on the UI thread. Exceptions are swallowed, including the NullPointerException that
	 * occurs once onDestroy has cleared mHelper.
	 */
	public void syncPurchases() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mHelper.a(mGotInventoryListener);
				} catch (Exception e) {
				}
			}
		});
	}

	public void consume(String idProduct) {

	}

	void loadData() {
		return;
	}

	void saveData() {
		return;
	}

	private void showMessage(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}

	public void updateUi() {
	}

	boolean verifyDeveloperPayload(g p) {
		String payload = p.f();
        String signature =  p.c();

        payload = p.d() + signature + "PAYLOAD_SALT_PLACEHOLDER";

        org.a.a_2.a(payload);

		return true;
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	d.e mGotInventoryListener = new d.e() {
		public void a(e result, f inventory) {
			// Is it a failure?
			if (result.c()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			mInventory = inventory;

			for(g p : inventory.a()){
				mHelper.a(p, mConsumeFinishedListener);
			}

			updateUi();
			setWaitScreen(false);
		}
	};

	/**
	 * Both failure paths set buyable back to true so another buy can start. On success the
	 * purchase is stored under its d() key, the key that removePurchase and getPurchase also use,
	 * and buyable stays false until mConsumeFinishedListener runs.
	 */
	d.c mPurchaseFinishedListener = new d.c() {
		public void a(e result, g
				purchase) {
			if (result.c()) {
				complain("Error purchasing: " + result);
				setWaitScreen(false);
				buyable = true;
				return;
			}
			if (purchase == null || !verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				setWaitScreen(false);
				buyable = true;
				return;
			}

			mPurchases.put(purchase.d(), purchase);

			mHelper.a(purchase, mConsumeFinishedListener);
			buyable = false;
		}
	};

	/**
	 * On success native code verifies the purchase fields; purchase.e() is sent twice, turned into
	 * a String by concatenation. buyable is reset on success and failure alike, so one failed
	 * consume does not block later buys.
	 */
	d.a_2 mConsumeFinishedListener = new d.a_2() {
		public void a(g purchase, e result) {
			if (result.b()) {
				PlatformHelper.nativeVerifyToken(purchase.b(),purchase.c(), purchase.d(), purchase.g(),
						"" + purchase.e(), "" + purchase.e());
				saveData();
				removePurchase(purchase.d());
			} else {
				complain("Error while consuming: " + result);
			}
			updateUi();
			setWaitScreen(false);
			buyable = true;
		}
	};

	/**
	 * mHelper handles the result first; image and Facebook handling run only when it returns
	 * false. Request code 1001 is also posted to the UI handler with its intent. This method
	 * throws if mHelper is null, for example after onDestroy.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Pass on the activity result to the helper for handling
		if (!mHelper.a(requestCode, resultCode, intent)) {
			onCallActivityResult(requestCode, resultCode, intent);
			if(requestCode == 1001) {
				Message msg = new Message();
				msg.what = 1001;
				msg.obj = intent;
				gameChannel.uiMessageHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Returns at once while buyable is false. An exception while starting the flow sets buyable
	 * back to true. key is passed to mHelper as the last argument.
	 */
	public void onBuyItemButtonClicked(String idProduct, String key) {
		if(!buyable){
			return;
		}
		try {
			setWaitScreen(true);
			String payload = idProduct + activity.getPackageName() + "PAYLOAD_SALT_PLACEHOLDER";

			mHelper.a(activity, idProduct, REQUEST_CODE, mPurchaseFinishedListener, key);

		} catch (Exception e) {
			buyable = true;
		}
	}

	public void buyItem(String productKey) {
		// Passes a fixed key string in place of an order id.
		onBuyItemButtonClicked(productKey,"abc");
	}
	public void buyItem(String productKey, String orderid) {
		onBuyItemButtonClicked(productKey,orderid);
	}


	/**
	 * Scales the image so its shorter side is 120, then cuts out the centred 120x120 square. For
	 * example, 400x300 gives size 300, a 160x120 scaled image, and x=20, y=0. num is a rotation in
	 * degrees, and 0 skips rotating. Any exception returns false.
	 */
	public boolean saveImageToInternalStorage(Bitmap bitmapImage, int num) {
		try {
			File file = new File(PlatformHelper.getPathAvatar());
			// The stream below opens the file in append mode, so without this delete the new PNG
			// would be written after the old file's bytes.
			if (file.exists()) {
				file.delete();
			}

			int width = bitmapImage.getWidth();
			int height = bitmapImage.getHeight();
			int size = height > width ? width : height;
			int resize = 120;
			int nWidth = (int) (width * (float) resize / size);
			int nHeight = (int) (height * (float) resize / size);
			Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmapImage,
					nWidth, nHeight, true);

			int x = (resizeBitmap.getWidth() - resize) / 2;
			int y = (resizeBitmap.getHeight() - resize) / 2;
			Bitmap cropBitmap = Bitmap.createBitmap(resizeBitmap, x, y, resize,
					resize);
			FileOutputStream out = new FileOutputStream(new File(
					PlatformHelper.getPathAvatar()), true);
			// Use the compress method on the BitMap object to write image to
			// the OutputStream
			Matrix matrix = null;
			Bitmap rotated = null;
			if (num != 0) {
				matrix = new Matrix();
				matrix.postRotate(num);
				rotated = Bitmap.createBitmap(cropBitmap, 0, 0,
						cropBitmap.getWidth(), cropBitmap.getHeight(), matrix,
						true);
				rotated.compress(Bitmap.CompressFormat.PNG, 100, out);
				rotated.recycle();
			} else {
				cropBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			out.close();
			resizeBitmap.recycle();
			cropBitmap.recycle();
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * getPackageInfo throws when the app is missing, which leads to the catch. If startActivity
	 * inside the catch fails too, that exception reaches the caller.
	 */
	public void sendFbMessage(final String idPage) {

		final String fbUrl = "https://www.facebook.com/" + idPage;

		try {
			// Check if the Facebook app is installed and recent enough to
			// open the page through its web modal
			Intent intent;
			PackageInfo packageInfo = activity.getPackageManager()
					.getPackageInfo("com.facebook.katana", 0);

			if (packageInfo.versionCode >= 3002850) {
				intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("fb://facewebmodal/f?href="
								+ fbUrl));
			} else {
				intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id="
								+ "com.facebook.katana"));
			}

			activity.startActivity(intent);

		} catch (Exception e) {
			// if the Facebook app is not installed, open its store page
			// so the user can install it.
			Intent intent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id="
							+ "com.facebook.katana"));
			activity.startActivity(intent);
		}
	}

	public void trackEvent() {

	}

	/**
	 * An invalid currency code makes Currency.getInstance throw before logPurchase runs, so
	 * neither event is logged and only the error is written to the log.
	 */
	public void trackingPurchaseIAP(String key_log, String productName,
			float price, String currencycode, int quantity, String productId) {
		try {
			Bundle bundle = new Bundle();
			AppEventsLogger logger = AppEventsLogger
					.newLogger(activity.getApplication());

			bundle.putFloat("value", price);
			bundle.putString("currency", currencycode);
			logger.logPurchase(BigDecimal.valueOf(price),
					Currency.getInstance(currencycode), bundle);
			logger.logEvent(key_log, price, bundle);
		} catch (Exception em) {
			Log.e(TAG, "trackingPurchaseIAP ERROR: " + em.getMessage());
		}
	}

	/**
	 * Logs a purchase and a custom event with the same value and currency bundle. An invalid
	 * currency code skips both events, as in trackingPurchaseIAP.
	 */
	public void trackingPurchaseDeposit(String key_log,
			String paymentMethod_currency_code, float valueMoney) {
		try {
			AppEventsLogger logger = AppEventsLogger
					.newLogger(activity.getApplication());

			Bundle bundle = new Bundle();
			bundle.putFloat("value", valueMoney);
			bundle.putString("currency", paymentMethod_currency_code);
			logger.logPurchase(BigDecimal.valueOf(valueMoney),
					Currency.getInstance(paymentMethod_currency_code), bundle);
			logger.logEvent(key_log, valueMoney, bundle);
		} catch (Exception em) {
			Log.e(TAG, "trackingPurchaseDeposit ERROR: " + em.getMessage());
		}
	}

	/**
	 * A non-empty string value takes priority over the float, and the float is used only when
	 * positive. With neither, the event is logged with priceMoney alone, even if it is 0. For
	 * example, ("lv","level","",5,0) logs level=5.0 with no value. A null paramValue throws; the
	 * exception is caught and logged.
	 */
	public void trackingEventOneParam(String eventName, String paramName,
			String paramValue, float paramValueFloat, float priceMoney) {
		try {
			Bundle bundle = new Bundle();
			boolean bNotPrice = false;
			if (paramValue.length() > 0) {
				bundle.putString(paramName, paramValue);
			} else if (paramValueFloat > 0) {
				bundle.putFloat(paramName, paramValueFloat);
			} else {
				bNotPrice = true;
			}
			AppEventsLogger logger = AppEventsLogger
					.newLogger(activity.getApplication());
			if (bNotPrice) {
				logger.logEvent(eventName, priceMoney);
			} else {
				if (priceMoney > 0) {
					logger.logEvent(eventName, priceMoney, bundle);
				} else {
					logger.logEvent(eventName, bundle);
				}
			}
		} catch (Exception em) {
			Log.e(TAG, "trackingEventOneParam ERROR: " + em.getMessage());
		}
	}

	/**
	 * Both parameters are always added; a positive priceMoney selects the overload that also
	 * records a value.
	 */
	public void trackingEventTwoParam(String eventName, String paramName1,
			String paramName2, String paramValue1, float paramValue2,
			float priceMoney) {
		try {
			Bundle bundle = new Bundle();
			bundle.putString(paramName1, paramValue1);
			bundle.putFloat(paramName2, paramValue2);

			AppEventsLogger logger = AppEventsLogger
					.newLogger(activity.getApplication());
			if (priceMoney > 0) {
				logger.logEvent(eventName, priceMoney, bundle);
			} else {
				logger.logEvent(eventName, bundle);
			}
		} catch (Exception em) {
			Log.e(TAG, "trackingEventTwoParam ERROR: " + em.getMessage());
		}
	}


	/**
	 * Removes the id from both stores so getPurchase can no longer find the consumed purchase.
	 */
	private void removePurchase(String idProduct){
		if(mInventory != null){
			mInventory.b(idProduct);
		}
		if(mPurchases != null){
			mPurchases.remove(idProduct);
		}
	}

	/**
	 * Searches mInventory before mPurchases, matching on d(). Returns null when neither store has
	 * the id.
	 */
	private g getPurchase(String idProduct){
		if(mInventory != null){
			for(g p : mInventory.a()){
				if(p.d().equals(idProduct)){
					return p;
				}
			}
		}
		if(mPurchases != null){
			for(g p : mPurchases.values()){
				if(p.d().equals(idProduct)){
					return p;
				}
			}
		}
		return null;
	}
}
