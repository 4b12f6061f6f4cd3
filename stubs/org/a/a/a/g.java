// Stand-in for the in-app-billing helper's purchase (see d).
package org.a.a.a;

public class g {
	private final String orderId, packageName, productId, payload, token;
	private final long time;

	public g(String orderId, String packageName, String productId, long time, String payload, String token) {
		this.orderId = orderId;
		this.packageName = packageName;
		this.productId = productId;
		this.time = time;
		this.payload = payload;
		this.token = token;
	}

	public String b() {
		return orderId;
	}

	public String c() {
		return packageName;
	}

	public String d() {
		return productId;
	}

	public long e() {
		return time;
	}

	public String f() {
		return payload;
	}

	public String g() {
		return token;
	}

	@Override
	public String toString() {
		return "Purchase(" + orderId + ", " + productId + ")";
	}
}
