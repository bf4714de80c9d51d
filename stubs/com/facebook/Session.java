// Stand-in for the Facebook SDK for Android (3.x) Session: no sign-in service here, so a
// session opens as soon as the login UI is allowed.
package com.facebook;

import android.app.Activity;

public class Session {
	private static Session sActiveSession;

	private SessionState mState = SessionState.CREATED;

	public interface StatusCallback {
		public void call(Session session, SessionState state, Exception exception);
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		if (sActiveSession == null || !sActiveSession.isOpened()) {
			if (!allowLoginUI) {
				return null;
			}
			sActiveSession = new Session();
			sActiveSession.mState = SessionState.OPENED;
		}
		callback.call(sActiveSession, sActiveSession.mState, null);
		return sActiveSession;
	}

	public boolean isOpened() {
		return mState == SessionState.OPENED;
	}
}
