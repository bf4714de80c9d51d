/*
 * A caller creates it with the consumer key and secret and sets the listener. It then posts with
 * updateStatus when hasAccessToken is true, or calls authorize first. The listener hears how the
 * login ended: onComplete with the screen name, or onError with a message.
 */
package com.obdevio.bgnnews.Twitter;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Posts to Twitter through twitter4j. The access token is kept in the "twitter" preferences.
 * authorize() signs in: it gets a request token, shows the authorization page in a dialog and,
 * when the page sends the browser to CALLBACK_URL, trades the oauth_verifier for an access token.
 * The network calls run on the calling thread (the callers allow that with a permit-all
 * StrictMode policy). twitter4j reads its endpoints from twitter4j.properties.
 */
public class TwitterApp {
	/**
	 * Given to the authorization request as the callback; the web client below watches for it to
	 * catch the redirect.
	 */
	public static final String CALLBACK_URL = "twitterapp://connect";

	private static final String PREFS_NAME = "twitter";
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_TOKEN_SECRET = "access_token_secret";

	private Activity mActivity;
	private Twitter mTwitter;
	private SharedPreferences mPrefs;
	private TwDialogListener mListener;
	private RequestToken mRequestToken;
	private Dialog mDialog;

	public interface TwDialogListener {
		public void onComplete(String value);

		public void onError(String value);
	}

	public TwitterApp(Activity activity, String consumerKey, String consumerSecret) {
		mActivity = activity;
		mPrefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		mTwitter = new TwitterFactory().getInstance();
		mTwitter.setOAuthConsumer(consumerKey, consumerSecret);
		// A token saved by an earlier run is restored, so posting works without a new login.
		if (hasAccessToken()) {
			mTwitter.setOAuthAccessToken(new AccessToken(mPrefs.getString(KEY_TOKEN, null),
					mPrefs.getString(KEY_TOKEN_SECRET, null)));
		}
	}

	public void setListener(TwDialogListener listener) {
		mListener = listener;
	}

	/**
	 * Both parts must be stored; a token without its secret counts as signed out.
	 */
	public boolean hasAccessToken() {
		return mPrefs.getString(KEY_TOKEN, null) != null
				&& mPrefs.getString(KEY_TOKEN_SECRET, null) != null;
	}

	public void resetAccessToken() {
		mPrefs.edit().remove(KEY_TOKEN).remove(KEY_TOKEN_SECRET).commit();
		// twitter4j refuses a new request token while an access token is set.
		mTwitter.setOAuthAccessToken(null);
	}

	public void updateStatus(String status) throws TwitterException {
		mTwitter.updateStatus(status);
	}

	public void authorize() {
		try {
			// The request token is kept because processVerifier needs the same one to get the
			// access token.
			mRequestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
		} catch (Exception e) {
			mListener.onError(e.toString());
			return;
		}

		WebView webView = new WebView(mActivity);
		webView.setWebViewClient(new TwWebViewClient());

		mDialog = new Dialog(mActivity);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(webView);
		// Made full screen so the authorization page has the whole window.
		mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Closed by the user before the callback came: no login.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mListener.onError("Twitter authorization cancelled");
			}
		});
		mDialog.show();
		// Loaded after show, so the dialog is on screen while the page loads.
		webView.loadUrl(mRequestToken.getAuthorizationURL());
	}

	private void processVerifier(String callbackUrl) {
		// A callback with no oauth_verifier, for example one with no query at all, is reported as
		// a refusal.
		String verifier = Uri.parse(callbackUrl).getQueryParameter("oauth_verifier");
		if (verifier == null) {
			mListener.onError("Twitter authorization denied");
			return;
		}
		AccessToken accessToken;
		try {
			accessToken = mTwitter.getOAuthAccessToken(mRequestToken, verifier);
		} catch (Exception e) {
			mListener.onError(e.toString());
			return;
		}
		// Saved before use, so a later TwitterApp in this app restores it in its constructor.
		mPrefs.edit().putString(KEY_TOKEN, accessToken.getToken())
				.putString(KEY_TOKEN_SECRET, accessToken.getTokenSecret()).commit();
		mTwitter.setOAuthAccessToken(accessToken);

		String screenName = accessToken.getScreenName();
		// An empty string replaces a missing screen name, so the listener is never given null.
		mListener.onComplete(screenName == null ? "" : screenName);
	}

	private class TwWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Any other address loads in the web view as usual; returning false lets it.
			if (!url.startsWith(CALLBACK_URL)) {
				return false;
			}
			// The dialog is dismissed, not cancelled, so the cancel listener does not also report
			// an error.
			mDialog.dismiss();
			processVerifier(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			// A failed page load ends the login; dismissing rather than cancelling avoids a second
			// error report.
			mDialog.dismiss();
			mListener.onError("Twitter authorization page failed: " + description);
		}
	}
}
