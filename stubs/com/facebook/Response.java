// Stand-in for the Facebook SDK for Android (3.x) Response: the result of a Request.
package com.facebook;

public class Response {
	private FacebookRequestError mError;

	Response(FacebookRequestError error) {
		mError = error;
	}

	// null when the request succeeded
	public FacebookRequestError getError() {
		return mError;
	}
}
