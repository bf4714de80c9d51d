// Stand-in for the Facebook SDK for Android (3.x) RequestAsyncTask: no Graph API here, so the
// request (method, graph path and every parameter) is written to the log off the UI thread and
// completes without error; the callback runs on the UI thread.
package com.facebook;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

public class RequestAsyncTask extends AsyncTask<Void, Void, Response> {
	private static final String TAG = "FacebookRequest";

	private Request mRequest;

	public RequestAsyncTask(Request request) {
		mRequest = request;
	}

	@Override
	protected Response doInBackground(Void... unused) {
		StringBuilder sb = new StringBuilder();
		sb.append(mRequest.httpMethod).append(' ').append(mRequest.graphPath);
		Bundle params = mRequest.parameters;
		if (params != null) {
			for (String key : params.keySet()) {
				sb.append("\n  ").append(key).append('=').append(params.get(key));
			}
		}
		Log.i(TAG, sb.toString());
		// Every request succeeds here with a null error, where the SDK would report a failed Graph
		// call through the Response.
		return new Response(null);
	}

	@Override
	protected void onPostExecute(Response response) {
		if (mRequest.callback != null) {
			mRequest.callback.onCompleted(response);
		}
	}
}
