/*
 * Plays one video chosen through intent extras. When isEmbed parses as true, it hides the
 * VideoView and loads the embed markup into a WebView with JavaScript enabled. Otherwise it hides
 * the WebView and streams url in the VideoView with a MediaController, starts playback once the
 * media is prepared, and closes the activity when playback ends. onPause and onResume suspend and
 * resume the VideoView.
 */
package com.obdevio.bgnnews;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

public class VideoPlay extends Activity{
	ImageView fontarti, fonteksi;
	ImageView geri, imageView, imageView2;
	Button bgeri;
	Button bileri;
	Button paylas;
	WebView browser;
	TextView header;
	TextView date;
	TextView spot;
	TextView catName;
	Bitmap mnsImg = null;
	Bitmap mnsImg2 = null;
	private ProgressDialog mProgressDialog;
    private VideoView vView;

	protected boolean done = false;
	/**
	 * Static, so these values are shared across instances and overwritten by each onCreate; only
	 * url, isEmbed and embedCode are set in the code shown.
	 */
	static String itemUrl;
	static String itemTitle;
	static String itemSpot;
	static String itemisembed;
	static String itemembedCode;
	static String itemId;

	private boolean isEmbed = false;
	
	public static final int connectTimeout = 30000;
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    public static String oncekiHaber = null;
    /**
     * Ends this activity when playback completes, returning to the screen that launched it.
     */
    private MediaPlayer.OnCompletionListener onVideoComplete = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp)
        {
        	VideoPlay.this.finish();
        }
    };
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplay);

		browser = (WebView)findViewById(R.id.contactWeb);
		vView = (VideoView)findViewById(R.id.vview);

		// The launching intent must carry extras, because getExtras returns null when there are
		// none.
		Bundle extras = getIntent().getExtras();
		 
	    	itemUrl = extras.getString("url");
	        itemisembed = extras.getString("isEmbed");
	        itemembedCode = extras.getString("embedCode");
	        // Boolean.parseBoolean gives true only for "true" in any letter case. For example,
	        // "TRUE" selects the embed path, while "1", null or an empty value selects the
	        // VideoView path.
	        isEmbed = Boolean.parseBoolean(itemisembed);
	        if (isEmbed){
	        	vView.setVisibility(View.GONE);
	        	String framePre = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /><head><body>";
	        	browser.getSettings().setJavaScriptEnabled(true);
				
	        	String framePost ="</body></html>";
				
	        	String urlstr = null;
	        	try {  
	        		urlstr = framePre + itemembedCode + framePost;
	        		// The embed code itself is loaded as the HTML document.
	        		browser.loadData(itemembedCode, "text/html; charset=utf-8", "UTF-8");
	        	}catch (Exception e) {
	        		Log.e("", "Error getting embedcode", e);
	        	}
	        }else{
	        	browser.setVisibility(View.GONE);
	        	final MediaController mc = new MediaController(this);
		        mc.setAnchorView(vView);
        		mc.setMediaPlayer(vView);
        		Uri video = Uri.parse(itemUrl);
        		vView.setVideoURI(video);
                vView.setMediaController(mc);
                // Playback is started in onPrepared because the VideoView cannot play before its
                // media is prepared; mc.show then displays the controls.
                vView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer arg0) {
			            vView.requestFocus();
			            vView.start();
			            mc.show();						
					}
				});
                vView.setOnCompletionListener(onVideoComplete);
           }
	}
	@Override
	protected void onPause() {
	    super.onPause();
	    // This runs in both modes, including the embed mode where the VideoView is hidden.
	    vView.suspend();
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    vView.resume();
	}
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	@Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        // Cancelling the spinner calls onBackPressed and leaves the screen.
        case DIALOG_DOWNLOAD_PROGRESS: // we set this to 0
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Loading");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface arg0) {
					onBackPressed();
				}});
            mProgressDialog.show();
            return mProgressDialog;
        default:
            return null;
        }
    }
	
	
}
