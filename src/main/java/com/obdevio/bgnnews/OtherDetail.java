/*
 * Shows a web page in a WebView, taking its address from the launching intent's "itemUrl" extra,
 * with the header's back arrow hidden. It also defines a cancelable loading spinner whose cancel
 * calls onBackPressed.
 */
package com.obdevio.bgnnews;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

public class OtherDetail extends Activity{

	public static final int connectTimeout = 30000;
	WebView browser;
	public static String oncekiHaber = null;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0; 
	private ProgressDialog mProgressDialog;
	ImageView geri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.otherdetail);
		
		browser=(WebView)findViewById(R.id.otherWebView);
		geri = (ImageView) findViewById(R.id.ustmenu_geri);
		geri.setVisibility(View.GONE);
		
		// getString returns null when "itemUrl" is absent, and that null is what loadUrl receives.
		Bundle extras = getIntent().getExtras(); 
		String itemUrl = extras.getString("itemUrl");
		
		try {
			browser.loadUrl(itemUrl);			
		}
		catch (Exception e) {
			// Any exception from the first load triggers one identical retry; an exception from
			// the retry is not caught and leaves onCreate.
			browser.loadUrl(itemUrl);
		}	
	}

	/**
	 * Built on the first showDialog for id 0; other ids get null. Cancelling closes the screen
	 * through onBackPressed.
	 */
	@Override
	protected Dialog onCreateDialog(int id) { 
		switch (id) {			
		case DIALOG_DOWNLOAD_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("Loading");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new OnCancelListener() {			
				@Override
				public void onCancel(DialogInterface dialog) { 
					onBackPressed();	
				}
			});
			mProgressDialog.show();
			return mProgressDialog; 
		default: 
			return null; 
		}
	}
}
