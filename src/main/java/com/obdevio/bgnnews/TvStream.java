/*
 * Plays one video stream through Vitamio's VideoView. onCreate checks the Vitamio libraries,
 * inflates the layout and reads the "stream" extra from the launching intent. It hands that string
 * to initStream, which points the view at the parsed URI, attaches playback controls and sets
 * normal speed once the player is prepared.
 */
package com.obdevio.bgnnews;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class TvStream extends Activity {
	private VideoView mVideoView;
	private Uri uri;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // When the check returns false, onCreate stops before the layout is set and no stream is
        // loaded, so mVideoView stays null.
        if (!LibsChecker.checkVitamioLibs(this))
            return;
        setContentView(R.layout.activity_tvstream);
		mVideoView = (VideoView) findViewById(R.id.surface_view);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			String stream = extras.getString("stream");
			initStream(stream);
		}
    }

	private void initStream(String stream) {
		uri = Uri.parse(stream);
        mVideoView.setVideoURI(uri);
        // Create media controller
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.requestFocus();
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setPlaybackSpeed(1.0f);
            }
        });
    }
}
