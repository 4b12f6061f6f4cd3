// Stand-in for the in-app-billing helper's digest (see org.a.a.a.d): the SHA-1 of a text, in hex.
package org.a;

import java.security.MessageDigest;

public class a_2 {
	public static String a(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
