// Stand-in for the Facebook SDK for Android (3.x) SessionState.
package com.facebook;

public enum SessionState {
	/**
	 * Only these two here; the SDK's enum also has opening, token-updated and closed states.
	 */
	CREATED, OPENED
}
