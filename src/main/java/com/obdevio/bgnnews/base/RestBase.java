/*
 * Each call builds a fresh client with 15-second connect and read timeouts and runs the request on
 * the calling thread, so callers must keep it off the UI thread or allow network use there. Both
 * calls log failures instead of throwing them. getRestResult hands back text, and sendData hands
 * back nothing.
 */
package com.obdevio.bgnnews.base;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/** Calls the portal's services and hands back their answers as text. */
public class RestBase {

	/**
	 * Used for both the connect and the socket read limit; it is not final, so a change affects
	 * every client built afterwards.
	 */
	public static int TIMEOUT_MILLISEC = 15000;  // = 15 seconds

	private static HttpClient newClient() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
		return new DefaultHttpClient(httpParams);
	}

	/** GETs url and returns the body as UTF-8 text, or "" when the call fails. */
	public String getRestResult(String url) {
		try {
			HttpResponse response = newClient().execute(new HttpGet(url));
			int status = response.getStatusLine().getStatusCode();
			// Statuses outside 200 to 299, such as 404 or 500, and responses with no entity give
			// "" just as an exception does.
			if (status < 200 || status >= 300 || response.getEntity() == null) {
				Log.e("RestBase", "HTTP " + status + " " + url);
				return "";
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			Log.e("RestBase", "getRestResult " + url + ": " + e);
			return "";
		}
	}

	/** POSTs json as the request body (and in the json header) to url. */
	public static void sendData(JSONObject json, String url) {
		HttpPost request = new HttpPost(url);
		try {
			// The body is the JSON text encoded as UTF-8 bytes.
			request.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
			request.setHeader("json", json.toString());
			HttpResponse response = newClient().execute(request);
			// The response is read only for the log; the caller gets nothing back, and errors are
			// logged, not thrown.
			Log.d("RestBase", "sendData " + url + ": " + response.getStatusLine().getStatusCode()
					+ " " + EntityUtils.toString(response.getEntity(), "UTF-8"));
		} catch (Exception e) {
			Log.e("RestBase", "sendData " + url + ": " + e);
		}
	}
}
