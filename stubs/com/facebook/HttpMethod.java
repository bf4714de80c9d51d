// Stand-in for the Facebook SDK for Android (3.x) HttpMethod.
package com.facebook;

public enum HttpMethod {
	/**
	 * Only POST here; the SDK's enum also has GET and DELETE.
	 */
	POST
}
