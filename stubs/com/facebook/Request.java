// Stand-in for the Facebook SDK for Android (3.x) Request: one Graph API call, carried out by
// RequestAsyncTask.
package com.facebook;

import android.os.Bundle;

public class Request {
	Session session;
	String graphPath;
	Bundle parameters;
	HttpMethod httpMethod;
	Callback callback;

	public interface Callback {
		public void onCompleted(Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}
}
