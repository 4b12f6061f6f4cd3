// Stand-in for the in-app-billing helper (org.a.a.a.*, not served) and, behind it, the Play Store's
// billing, which is not rebuilt. Every product answers unpaid until a test's own markPaid call;
// answers come later on the main thread, never inside the call, as the store's do. What a paid
// purchase owns stays owned, across helpers, until it is consumed.
package org.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class d {
	public interface d_2 {
		void a(org.a.a.a.e result);
	}

	public interface e {
		void a(org.a.a.a.e result, f inventory);
	}

	public interface c {
		void a(org.a.a.a.e result, g purchase);
	}

	public interface a_2 {
		void a(g purchase, org.a.a.a.e result);
	}

	private static final Set<String> paid = new HashSet<String>();
	private static final List<g> owned = new ArrayList<g>();
	private static int orders = 0;
	private static final org.a.a.a.e OK = new org.a.a.a.e(0, "OK");
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;
	private boolean debug;

	public d(Context context, String key) {
		this.context = context;
	}

	/** The one way to pay: the next purchase of productId is paid. For tests only. */
	public static void markPaid(String productId) {
		paid.add(productId);
	}

	public void a(boolean debugLogging) {
		debug = debugLogging;
	}

	public void a(final d_2 listener) {
		post(new Runnable() {
			public void run() {
				listener.a(OK);
			}
		});
	}

	public void a(final e listener) {
		post(new Runnable() {
			public void run() {
				listener.a(OK, new f(new ArrayList<g>(owned)));
			}
		});
	}

	public void a(Activity activity, String productId, int requestCode, final c listener, String payload) {
		final g purchase = paid.remove(productId) ? new g("GPA." + (++orders), context.getPackageName(),
				productId, System.currentTimeMillis(), payload, UUID.randomUUID().toString()) : null;
		if (purchase != null) {
			owned.add(purchase);
		}
		post(new Runnable() {
			public void run() {
				listener.a(purchase != null ? OK : new org.a.a.a.e(1, "User canceled"), purchase);
			}
		});
	}

	public void a(final g purchase, final a_2 listener) {
		post(new Runnable() {
			public void run() {
				listener.a(purchase, owned.remove(purchase) ? OK : new org.a.a.a.e(8, "Item not owned"));
			}
		});
	}

	/** No purchase runs through an activity here, so no result is this helper's. */
	public boolean a(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void a() {
		if (debug) {
			Log.d("IabHelper", "dispose");
		}
	}

	private void post(Runnable answer) {
		handler.post(answer);
	}
}
