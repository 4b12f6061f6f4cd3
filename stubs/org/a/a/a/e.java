// Stand-in for the in-app-billing helper's result (see d): a response code and its message.
package org.a.a.a;

public class e {
	private final int response;
	private final String message;

	public e(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public String a() {
		return message;
	}

	public boolean b() {
		return response == 0;
	}

	public boolean c() {
		return !b();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
