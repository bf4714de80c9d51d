// Stand-in for Vitamio's MediaPlayer, built on the platform's android.media.MediaPlayer.
package io.vov.vitamio;

import android.media.PlaybackParams;

public class MediaPlayer {
	private android.media.MediaPlayer mPlayer;

	public interface OnPreparedListener {
		public void onPrepared(MediaPlayer mp);
	}

	public MediaPlayer(android.media.MediaPlayer player) {
		mPlayer = player;
	}

	public void setPlaybackSpeed(float speed) {
		mPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
	}
}
