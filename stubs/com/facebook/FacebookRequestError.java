// Stand-in for the Facebook SDK for Android (3.x) FacebookRequestError.
package com.facebook;

public class FacebookRequestError {
	private String mErrorMessage;

	FacebookRequestError(String errorMessage) {
		mErrorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}
