/*
 * Exercises in-app billing through GPSBillingHelper, GameChannel and DBHelper's verified-purchase
 * table. Each test launches the activity, then reads the outcome from the native calls Natives
 * recorded and from the rows DBHelper returns. Cases meant to succeed call d.markPaid for the
 * product before buying; the unpaid cases skip that step.
 */
package com.win8.casino.free;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.game.win8.DBHelper;
import com.game.win8.GPSBillingHelper;
import com.hn.market.export.GameChannel;

import java.util.ArrayList;
import java.util.List;

import org.a.a.a.d;
import org.a.a.a.e;
import org.a.a.a.g;
import org.junit.Test;

/** Billing through the store stand-in, GameChannel's billing and the verified purchase store. */
public class BillingTest extends AppTest {
	/** Buys productId at the store without consuming it, as an interrupted purchase leaves it. */
	private void ownAtTheStore(String productId) {
		// Goes straight to d rather than through GPSBillingHelper or GameChannel, so neither of
		// them handles this purchase until a later sync; the empty callback discards the result.
		d.markPaid(productId);
		new d(activity, "key").a(activity, productId, 999, new d.c() {
			public void a(e result, g purchase) {
			}
		}, "");
		// Lets the main looper run whatever the purchase posted before the test goes on.
		idle();
	}

	/**
	 * Keeps only the part of each recorded call before '(' so that the order of native calls can
	 * be compared without arguments; for example "nativeNotifyPurchaseFailed()" becomes
	 * "nativeNotifyPurchaseFailed".
	 */
	private static List<String> names() {
		List<String> names = new ArrayList<String>();
		for (String call : Natives.calls) {
			names.add(call.substring(0, call.indexOf('(')));
		}
		return names;
	}

	@Test
	public void paidPurchaseIsQueuedConsumedStoredAndVerified() {
		launch();
		d.markPaid("gold_1");
		assertTrue(GPSBillingHelper.purchase("gold_1", "payload-7"));
		idle();
		// A paid purchase reports exactly two calls, queued first and then verify.
		assertEquals(asList("nativeNotifyPurchaseQueued", "nativeNotifyPurchaseVerify"), names());
		String purchase = Natives.of("nativeNotifyPurchaseVerify").get(0);
		// Both notifications carry the same six-argument string.
		assertEquals(Natives.of("nativeNotifyPurchaseQueued").get(0), purchase);
		// The arguments begin with an order id of "GPA." followed by digits, then the package
		// name, then the product id.
		assertTrue(purchase, purchase.matches("GPA\\.\\d+, com.win8.casino.free, gold_1, .+"));
		List<ContentValues> rows = DBHelper.getVerifiedPurchases();
		assertEquals(1, rows.size());
		// The stored row's order id and token come first and fourth in the string the game
		// receives.
		assertTrue(purchase.startsWith(rows.get(0).getAsString("order_id") + ", com.win8.casino.free, gold_1, " + rows.get(0).getAsString("token")));
		// True again shows that the finished purchase left the helper free to start another.
		assertTrue(GPSBillingHelper.purchase("gold_1", "payload-8"));
	}

	@Test
	public void unpaidPurchaseFailsAndLeavesTheHelperAbleToBuy() {
		launch();
		assertTrue(GPSBillingHelper.purchase("gold_2", ""));
		// A second request while the first one is still pending is refused.
		assertFalse(GPSBillingHelper.purchase("gold_2", ""));
		idle();
		assertEquals(asList("nativeNotifyPurchaseFailed"), names());
		// Once the failure has been reported, the helper accepts a new purchase again.
		assertTrue(GPSBillingHelper.purchase("gold_2", ""));
		assertEquals(0, DBHelper.getVerifiedPurchases().size());
	}

	@Test
	public void ownedPurchasesAreConsumedAndStoredRowsReplayed() {
		launch();
		ownAtTheStore("gold_3");
		ownAtTheStore("gold_4");
		GPSBillingHelper.syncPurchases();
		idle();
		// Consuming one owned product yields one verify call for it.
		assertTrue(GPSBillingHelper.consumePurchase("gold_3"));
		idle();
		assertEquals(1, Natives.of("nativeNotifyPurchaseVerify").size());
		assertTrue(GPSBillingHelper.consumeAllPurchases());
		idle();
		// consumeAllPurchases also handles gold_4, so both purchases end up as stored rows.
		assertEquals(2, DBHelper.getVerifiedPurchases().size());
		Natives.calls.clear();
		// Each stored row is replayed as a verify call, so two rows give two calls.
		assertTrue(GPSBillingHelper.consumeAllVerifiedPurchases());
		assertEquals(2, Natives.of("nativeNotifyPurchaseVerify").size());
		GPSBillingHelper.clearVerifiedPurchases();
		// With no stored rows, the call reports false.
		assertFalse(GPSBillingHelper.consumeAllVerifiedPurchases());
	}

	@Test
	public void verifiedPurchasesJson() {
		launch();
		// An empty table still yields the object with an empty array.
		assertEquals("{\"purchases\":[]}", GPSBillingHelper.getVerifiedPurchases());
		DBHelper.storeVerifiedPurchase("o1", "pkg", "p1", "t1", "1", "1");
		assertEquals("{\"purchases\":[{\"orderId\": \"o1\",\"productId\": \"p1\",\"token\": \"t1\"}]}", GPSBillingHelper.getVerifiedPurchases());
		DBHelper.storeVerifiedPurchase("o2", "pkg", "p2", "t2", "2", "2");
		// Rows come back in insertion order, and purchase time and guid are left out of the JSON.
		assertEquals("{\"purchases\":[{\"orderId\": \"o1\",\"productId\": \"p1\",\"token\": \"t1\"},"
				+ "{\"orderId\": \"o2\",\"productId\": \"p2\",\"token\": \"t2\"}]}", GPSBillingHelper.getVerifiedPurchases());
	}

	@Test
	public void verifiedPurchaseStore() {
		launch();
		DBHelper.storeVerifiedPurchase("o1", "pkg", "p1", "t1", "1", "g1");
		// A second row with order id o1 does not replace the first: the reads below still return
		// p1, t1 and g1 for o1.
		DBHelper.storeVerifiedPurchase("o1", "pkg", "p9", "t9", "9", "g9");
		DBHelper.storeVerifiedPurchase("o2", "pkg", "p2", "t2", "2", "g2");
		DBHelper.storeVerifiedPurchase("o3", "pkg", "p3", "t3", "3", "g3");
		GPSBillingHelper.deleteVerifiedPurchase("o2");
		List<ContentValues> rows = DBHelper.getVerifiedPurchases();
		// Deleting o2 removes only that row, and the rest keep their insertion order.
		assertEquals(asList("o1", "o3"), asList(rows.get(0).getAsString("order_id"), rows.get(1).getAsString("order_id")));
		assertEquals(2, rows.size());
		assertEquals(asList("pkg", "p1", "t1", "1", "g1"), asList(rows.get(0).getAsString("package_name"), rows.get(0).getAsString("product_id"),
				rows.get(0).getAsString("token"), rows.get(0).getAsString("purchase_time"), rows.get(0).getAsString("guid")));
		DBHelper.clearVerifiedPurchases();
		assertEquals(0, DBHelper.getVerifiedPurchases().size());
	}

	@Test
	public void gameChannelBuysConsumesAndVerifies() {
		launch();
		GameChannel channel = GameChannel.getInstance();
		// An unpaid product bought through the channel leaves no native call at all, not even a
		// failure.
		channel.buyItem("gem_9");
		idle();
		assertEquals(0, Natives.calls.size());
		d.markPaid("gem_1");
		channel.buyItem("gem_1", "order-9");
		idle();
		ownAtTheStore("gem_2");
		channel.syncPurchases();
		idle();
		List<String> verified = Natives.of("nativeVerifyToken");
		// GameChannel reports purchases through nativeVerifyToken: first the bought gem_1, then
		// gem_2 found by the sync.
		assertEquals(2, verified.size());
		assertTrue(verified.get(0), verified.get(0).matches("GPA\\.\\d+, com.win8.casino.free, gem_1, .+"));
		assertTrue(verified.get(1), verified.get(1).matches("GPA\\.\\d+, com.win8.casino.free, gem_2, .+"));
	}
}
