// Stand-in for the in-app-billing helper's inventory (see d): the purchases owned.
package org.a.a.a;

import java.util.Iterator;
import java.util.List;

public class f {
	private final List<g> purchases;

	f(List<g> purchases) {
		this.purchases = purchases;
	}

	public List<g> a() {
		return purchases;
	}

	public void b(String productId) {
		for (Iterator<g> i = purchases.iterator(); i.hasNext(); ) {
			if (i.next().d().equals(productId)) {
				i.remove();
			}
		}
	}
}
