/*
 * Runs a purchase flow through the object in mIABHelper and reports each step to native code.
 * initialize must come first, since purchase, consumePurchase and syncPurchases use the activity
 * and helper it stores, and its setup callback asks for inventory. A finished purchase is kept in
 * mPurchases, reported as queued and then consumed. A successful consume stores a row through
 * DBHelper, removes the purchase from memory and reports it as verified. mBuyable stops a second
 * purchase from starting until a failure or the consume callback sets it back to true.
 */
package com.game.win8;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.a.a.a.d;
import org.a.a.a.e;
import org.a.a.a.f;
import org.a.a.a.g;

public class GPSBillingHelper {
	private static final String TAG = "GPSBillingHelper";
	/**
	 * Request code passed with each purchase launch in purchase.
	 */
	private static final int REQUEST_CODE = 999;
	private static d mIABHelper;
	private static Activity mActivity;
	/**
	 * Null until the inventory listener stores the result of a successful query; getPurchase and
	 * finishPurchase check for that.
	 */
	private static f mInventory;
	/**
	 * Purchases that finished the flow and wait for consumption, keyed by their d() value;
	 * finishPurchase removes an entry once consumption succeeds.
	 */
	private static Map<String, g> mPurchases = new ConcurrentHashMap<String, g>();
	/**
	 * True while a new purchase may start; purchase clears it on launch, and the purchase and
	 * consume listeners set it back.
	 */
	private static boolean mBuyable = false;

	public static void clearVerifiedPurchases() {
		Log.i(TAG, "clearVerifiedPurchases");
		DBHelper.clearVerifiedPurchases();
	}

	/**
	 * Needs a successful inventory query first, because mInventory is read here without a null
	 * check. Each consumption result arrives later in mConsumeFinishedListener, so true only means
	 * at least one consumption was started.
	 */
	public static boolean consumeAllPurchases() {
		Log.i(TAG, "consumeAllPurchases");

		boolean ret = false;
		List<g> purchases = mInventory.a();
		for (g purchase : purchases) {
			String orderId = purchase.b();
			String productId = purchase.d();
			String token = purchase.g();

			Log.i(TAG, "consumeAllPurchases -> In-completed purchase -> "
					+ String.format("orderId: %s, productId: %s, token: %s",
							orderId, productId, token));

			mIABHelper.a(purchase, mConsumeFinishedListener);
			ret = true;
		}

		return ret;
	}

	/**
	 * Sends every stored row to native code as verified again and deletes nothing, so rows stay
	 * until removed elsewhere; returns true if any row existed.
	 */
	public static boolean consumeAllVerifiedPurchases() {
		Log.i(TAG, "consumeAllVerifiedPurchases");

		boolean ret = false;
		List<ContentValues> table = DBHelper.getVerifiedPurchases();
		for (ContentValues row : table) {
			String orderId = row.getAsString("order_id");
			String packageName = row.getAsString("package_name");
			String productId = row.getAsString("product_id");
			String token = row.getAsString("token");
			String purchaseTime = row.getAsString("purchase_time");
			String guid = row.getAsString("guid");

			Log.i(TAG, "consumeAllVerifiedPurchases -> Interrupted purchase -> "
					+ String.format("orderId: %s, productId: %s, token: %s",
							orderId, productId, token));

			nativeNotifyPurchaseVerify(orderId, packageName, productId, token,
					purchaseTime, guid);
			ret = true;
		}

		return ret;
	}

	/**
	 * The lookup and consume run later on the UI thread, so true only means the work was queued.
	 * An unknown productId does nothing, and errors are only logged.
	 */
	public static boolean consumePurchase(final String productId) {
		Log.i(TAG,
				"consumePurchase -> "
						+ String.format("productId: %s", productId));
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					g purchase = getPurchase(productId);
					if (purchase != null) {
						mIABHelper.a(purchase, mConsumeFinishedListener);
					}
				} catch (Exception e) {
					Log.i(TAG, "consumeProduct -> Error: " + e.getMessage());
				}
			}
		});

		return true;
	}

	public static void deleteVerifiedPurchase(String orderId) {
		Log.i(TAG,
				"deleteVerifiedPurchase"
						+ String.format("orderId: %s", orderId));
		DBHelper.deleteVerifiedPurchase(orderId);
	}

	/**
	 * Calls b on the inventory and removes the mPurchases entry, the two places getPurchase
	 * searches.
	 */
	private static void finishPurchase(String productId) {
		Log.i(TAG, "finishPurchase -> "
				+ String.format("productId: %s", productId));
		if (mInventory != null) {
			mInventory.b(productId);
		}
		if (mPurchases != null) {
			mPurchases.remove(productId);
		}
	}

	/**
	 * Searches the queried inventory first, then the purchases finished in this run. The first
	 * entry whose d() equals productId wins, and null means neither holds it.
	 */
	private static g getPurchase(String productId) {
		Log.i(TAG,
				"getPurchase -> " + String.format("productId: %s", productId));
		if (mInventory != null) {
			List<g> purchases = mInventory.a();
			for (g purchase : purchases) {
				if (purchase.d().equals(productId)) {
					return purchase;
				}
			}
		}
		if (mPurchases != null) {
			Collection<g> purchases = mPurchases.values();
			for (g purchase : purchases) {
				if (purchase.d().equals(productId)) {
					return purchase;
				}
			}
		}
		return null;
	}

	/**
	 * Builds the JSON text by hand: one row gives {"purchases":[{"orderId": "1","productId":
	 * "p","token": "t"}]} and no rows give {"purchases":[]}. With two rows, count drops to 1 after
	 * the first, which gets a comma, and to 0 after the second, which gets none.
	 */
	public static String getVerifiedPurchases() {
		Log.i(TAG, "getVerifiedPurchases");
		StringBuilder sb = new StringBuilder();

		List<ContentValues> table = DBHelper.getVerifiedPurchases();
		int count = table.size();
		sb.append("{\"purchases\":[");
		for (ContentValues row : table) {
			sb.append("{");
			sb.append(String.format("\"orderId\": \"%s\",",
					row.getAsString("order_id")));
			sb.append(String.format("\"productId\": \"%s\",",
					row.getAsString("product_id")));
			sb.append(String.format("\"token\": \"%s\"",
					row.getAsString("token")));
			sb.append("}");
			// separator after every entry except the last one
			if (--count != 0) {
				sb.append(",");
			}
		}
		sb.append("]}");

		return sb.toString();
	}

	public static void initialize(Activity activity, String key) {
		Log.i(TAG, "initialize -> " + String.format("key: %s", key));
		mActivity = activity;

		mIABHelper = new d(mActivity, key);
		mIABHelper.a(true);
		Log.i(TAG, "initialize -> Starting setup.");
		// This callback runs when setup finishes. Success starts an inventory query, and failure
		// clears mBuyable.
		mIABHelper.a(new d.d_2() {
			@Override
			public void a(e result) {
				Log.i(TAG, "initialize -> Setup finished.");
				if (!result.b()) {
					Log.i(TAG,
							"initialize -> Problem setting up in-app billing: "
									+ result.a());
					mBuyable = false;
					return;
				}

				mIABHelper.a(mGotInventoryListener);
			}
		});
		mBuyable = true;
	}

	/**
	 * These are implemented in native code, so the library must be loaded before any listener
	 * calls them.
	 */
	private static native void nativeNotifyPurchaseFailed();

	private static native void nativeNotifyPurchaseQueued(String orderId,
			String packageName, String productId, String token,
			String purchaseTime, String guid);

	private static native void nativeNotifyPurchaseVerify(String orderId,
			String packageName, String productId, String token,
			String purchaseTime, String guid);

	/**
	 * Forwards every result to mIABHelper and is ignored before initialize or after shutdown.
	 */
	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (mIABHelper != null) {
			mIABHelper.a(requestCode, resultCode, data);
		}
	}

	/**
	 * Returns true only when the launch call returned without throwing, since only then is
	 * mBuyable cleared. If it throws, mBuyable stays true and false comes back. The outcome
	 * arrives later in mPurchaseFinishedListener.
	 */
	public static boolean purchase(final String productId, String payload) {
		Log.i(TAG,
				"purchase -> "
						+ String.format("productId: %s, payload: %s",
								productId, payload));
		if (!mBuyable) {
			Log.i(TAG, "purchase -> Device is busy.");
			return false;
		}

		try {
			Log.i(TAG, "purchase -> "
					+ String.format("Launching purchase flow for item. productId: %s, payload: %s",
							productId, payload));

			mIABHelper.a(mActivity, productId, REQUEST_CODE,
					mPurchaseFinishedListener, payload);

			mBuyable = false;
		} catch (Exception e) {
			Log.i(TAG, "purchase -> Error: " + e.getMessage());
		}
		return !mBuyable;
	}

	/**
	 * mInventory, mPurchases and mBuyable are left as they are, so a later initialize starts with
	 * them.
	 */
	public static void shutdown() {
		Log.i(TAG, "shutdown");
		if (mIABHelper != null) {
			mIABHelper.a();
		}

		mActivity = null;
		mIABHelper = null;
	}

	/**
	 * Runs the inventory query again on the UI thread; mInventory is replaced only if the query
	 * succeeds.
	 */
	public static void syncPurchases() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Log.i(TAG,
							"syncPurchases -> Setup successful. Querying inventory.");
					mIABHelper.a(mGotInventoryListener);
				} catch (Exception e) {
					Log.i(TAG, "syncPurchases -> Error: " + e.getMessage());
				}
			}
		});
	}

	private static boolean verifyDeveloperPayload(g p) {
		Log.i(TAG, "verifyDeveloperPayload -> "
				+ String.format("productId: %s", p.d()));

		return true;
	}

	/**
	 * A failed query returns before the assignment, so the previous mInventory stays in use.
	 */
	private static d.e mGotInventoryListener = new d.e() {
		@Override
		public void a(e result, f inventory) {
			Log.i(TAG,
					"onQueryInventoryFinished -> Query inventory finished.");
			if (result.c()) {
				Log.i(TAG,
						"onQueryInventoryFinished -> Failed to query inventory: "
								+ result);
				return;
			}

			Log.i(TAG,
					"onQueryInventoryFinished -> Query inventory was successful.");
			mInventory = inventory;
		}
	};

	/**
	 * Both failure paths allow purchasing again and tell native code. Success keeps mBuyable false
	 * until consumption ends, reports the purchase as queued, then starts consuming it.
	 */
	private static d.c mPurchaseFinishedListener = new d.c() {
		@Override
		public void a(e result, g purchase) {
			Log.i(TAG, "onPurchaseFinished -> Purchase finished: " + result
					+ ", purchase: " + purchase);

			if (result.c()) {
				Log.i(TAG,
						"onPurchaseFinished -> Error purchasing: "
								+ result.a());
				mBuyable = true;
				nativeNotifyPurchaseFailed();
				return;
			}

			if ((purchase == null)
					|| (!GPSBillingHelper.verifyDeveloperPayload(purchase))) {
				Log.i(TAG,
						"onPurchaseFinished -> Error purchasing: Authenticity verification failed.");
				mBuyable = true;
				nativeNotifyPurchaseFailed();
				return;
			}

			Log.i(TAG, "onPurchaseFinished -> Purchase successful - Token: "
					+ purchase.g());
			mBuyable = false;

			// keyed by product id so finishPurchase can remove it
			mPurchases.put(purchase.d(), purchase);

			String orderId = purchase.b();
			String packageName = purchase.c();
			String productId = purchase.d();
			String token = purchase.g();
			String purchaseTime = purchase.e() + "";
			String guid = purchase.e() + "";

			nativeNotifyPurchaseQueued(orderId, packageName, productId, token,
					purchaseTime, guid);

			mIABHelper.a(purchase, mConsumeFinishedListener);
		}
	};

	/**
	 * On success the row is stored before native code hears of it, so a row exists for
	 * consumeAllVerifiedPurchases even if later handling is cut short. Success and failure both
	 * end with mBuyable set to true.
	 */
	private static d.a_2 mConsumeFinishedListener = new d.a_2() {
		@Override
		public void a(g purchase, e result) {
			Log.i(TAG, "onConsumeFinished -> Consumption finished. Purchase: "
					+ purchase + ", result: " + result);

			if (result.b()) {
				Log.i(TAG, "onConsumeFinished -> Consumption successful. Provisioning.");

				Log.i(TAG, "onConsumeFinished -> IAB Token: " + purchase.g());
				String orderId = purchase.b();
				String packageName = purchase.c();
				String productId = purchase.d();
				String token = purchase.g();
				String purchaseTime = purchase.e() + "";
				String guid = purchase.e() + "";

				DBHelper.storeVerifiedPurchase(orderId, packageName, productId,
						token, purchaseTime, guid);

				// Runs before the native verify call, so getPurchase no longer finds this purchase
				// by the time native code sees it.
				finishPurchase(purchase.d());

				nativeNotifyPurchaseVerify(orderId, packageName, productId,
						token, purchaseTime, guid);
			} else {
				Log.i(TAG, "onConsumeFinished -> Error while consuming: "
						+ result.a());
				nativeNotifyPurchaseFailed();
			}

			Log.i(TAG, "onConsumeFinished -> End consumption flow.");
			mBuyable = true;
		}
	};
}
