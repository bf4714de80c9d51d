/*
 * Shows one video gallery item: it reads the item's extras from the launching intent, fetches the
 * full record through Services on a background task and fills the title, HTML summary, category,
 * date and thumbnail from it. The shared contentRec field carries data between steps:
 * DownloadFileAsync writes it on a worker thread, then loadForm on the UI thread reads it and
 * starts the thumbnail download. Sharing through Facebook, Twitter or e-mail reads contentRec at
 * click time, so it always uses the record currently on screen. Tapping the play image starts
 * VideoPlay with the item's url and embed extras.
 */
package com.obdevio.bgnnews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.obdevio.bgnnews.CustomObjects.QuickActionItem;
import com.obdevio.bgnnews.CustomObjects.QuickActionPopup;
import com.obdevio.bgnnews.Twitter.TwitterApp;
import com.obdevio.bgnnews.Twitter.TwitterApp.TwDialogListener;
import com.obdevio.bgnnews.base.GlbVars;
import com.obdevio.bgnnews.base.IManset;
import com.obdevio.server.Services;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoDetail extends Activity{

	
	Button bgeri ,bileri;
	WebView browser;
	TextView header, date, catName;
	WebView spot;
	ImageView fontarti, fonteksi, geri, videoPlay;
	/**
	 * These item fields are static, so they outlive this instance; when extras are missing they
	 * keep the values from an earlier VideoDetail.
	 */
	static String itemTitle;
	static String itemUrl;
	static String itemSpot;
	static String itemId;
	static String itemisembed;
	static String itemembedCode;
	
	ImageView imageView, imageView2, videoImage;
	public String ImageUrl;
	Context mContext;
	QuickActionPopup quickActionPopup1;
	
	Bitmap mnsImg = null;
	Bitmap mnsImg2 = null;
	protected boolean done = false;

	public static String oncekiHaber = null;
	
	/**
	 * Not passed to the connection in getImageBitmap, which opens its URLConnection without
	 * setting a timeout.
	 */
	public static final int connectTimeout = 30000; // 30 sec
	
	
	private ProgressDialog mProgressDialog;
	ProgressDialog pDialog;

	/**
	 * Dialog id used with showDialog/dismissDialog and matched in onCreateDialog.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	
	Button shareBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videodetail);
		mContext = this;
		spot = (WebView) findViewById(R.id.nd_spot);
		header = (TextView) findViewById(R.id.nd_header);
		fonteksi = (ImageView) findViewById(R.id.hd_fonteksi);
		fontarti = (ImageView) findViewById(R.id.hd_fontarti);
		date = (TextView) findViewById(R.id.hd_date);
		shareBtn = (Button) findViewById(R.id.hd_paylas);
		bileri = (Button) findViewById(R.id.button_right);
		bgeri = (Button) findViewById(R.id.button_left);
		videoPlay = (ImageView) findViewById(R.id.nd_itemPlayImg);
		videoImage = (ImageView) findViewById(R.id.nd_itemImg);

		SimpleDateFormat sdf = new   SimpleDateFormat("dd.MM.yyyy  HH:mm");
		String currentDateandTime = sdf.format(new Date());


		shareBtn.setOnClickListener(ShareProcess);

		

		date.setText(currentDateandTime);

		geri = (ImageView) findViewById(R.id.ustmenu_geri);
		geri.setClickable(true);
		geri.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoDetail.this.finish();
				
				
			}
		});

		fontarti.setClickable(true);
		fontarti.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Header size is in pixels; it grows by 4 only while it is at most 30, so it stops
				// at 34 at the latest (e.g. 28 -> 32, then 32 > 30 blocks further steps). The
				// WebView zooms in the same step.
				float sz = header.getTextSize();
				if(sz <= 30){
					header.setTextSize(TypedValue.COMPLEX_UNIT_PX, sz + 4);
					spot.zoomIn();
				}
			}
		});

		fonteksi.setClickable(true);
		fonteksi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Mirror of the enlarge button: it shrinks by 4 only while the size is at least
				// 12, so the smallest size reached is 8 (e.g. 12 -> 8, then 8 < 12 blocks further
				// steps).
				float sz = header.getTextSize();
				if(sz >= 12){
					header.setTextSize(TypedValue.COMPLEX_UNIT_PX, sz - 4);
					spot.zoomOut();
				}
			}
		});

		Bundle extras = getIntent().getExtras();

		// Placeholder record so contentRec is not null before the first download completes.
		contentRec = new IManset();


		// If the intent has no extras, extras is null and the NullPointerException is swallowed
		// here, leaving the static item fields from any earlier instance.
		try {

			itemId = extras.getString("id");
			ImageUrl = extras.getString("ImageUrl");
			itemUrl = extras.getString("url");
			itemTitle = extras.getString("title");
			itemSpot = extras.getString("spot");
			itemisembed = extras.getString("isEmbed");
			itemembedCode = extras.getString("embedCode");

			} catch (Exception e) {}

		// The gallery id from the intent selects the record; when itemId is null the string "null"
		// is appended.
		String url = "http://www.news-site.example/m.ashx?cmd=getvideogallerydetail&galleryid="+itemId;
		new DownloadFileAsync().execute(url);

		// Must run before the share button can be tapped, since ShareProcess shows
		// quickActionPopup1.
		setQuickActionMenu();
		ImageView tweetIV = (ImageView) findViewById(R.id.twitterBut);
		tweetIV.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
					shareOnTwitter();

					}
				}
				);

		ImageView fbBut = (ImageView) findViewById(R.id.facebookBut);
		fbBut.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						shareOnFacebook();
					}
				}
				);

		ImageView mailBut = (ImageView) findViewById(R.id.epostaBut);
		mailBut.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						getMail();
						
					}



				}
				);



	}
	
	private void setQuickActionMenu()
	{
		// action ids: 1 = Facebook, 2 = Twitter, 3 = mail
		QuickActionItem twitterItem = new QuickActionItem(2,"",getResources().getDrawable(R.drawable.twitter22));
		QuickActionItem facebookItem = new QuickActionItem(1 ,"", getResources().getDrawable(R.drawable.facebook22));
		QuickActionItem mailItem =new QuickActionItem(3,"",getResources().getDrawable(R.drawable.mail22));

		quickActionPopup1= new QuickActionPopup(this,QuickActionPopup.VERTICAL);
		quickActionPopup1.addActionItem(facebookItem);
		quickActionPopup1.addActionItem(twitterItem);
		quickActionPopup1.addActionItem(mailItem);
		quickActionPopup1.setOnActionItemClickListener(new QuickActionPopup.OnActionItemClickListener() {

			@Override
			public void onItemClick(QuickActionPopup source, int pos,
					int actionId) {  


				if (actionId == 2)
				{

					shareOnTwitter();
				} 
				else 	if (actionId == 1)
				{
					shareOnFacebook();
				}
				else if (actionId == 3)
				{
					getMail();

				}
			}
		});

		quickActionPopup1.setOnDismissListener(new QuickActionPopup.OnDismissListener() {

			@Override
			public void onDismiss() {  
			}
		});

	}

	private OnClickListener ShareProcess = new OnClickListener() {

		@Override
		public void onClick(View arg0) {

			// The popup is anchored to the tapped view, so it opens beside the share button.
			quickActionPopup1.show(arg0);


		}
	};
	private IManset contentRec;

	/**
	 * Asks for one recipient address in a dialog and hands it to shareViaMail when Send is
	 * pressed; Cancel just closes the dialog.
	 */
	private void getMail()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Share");
		alert.setMessage("To");
		alert.setCancelable(true);
		alert.setNegativeButton("Cancel", null);

		// Set an EditText view to get user input 
		final EditText mailTxt = new EditText(mContext);

		alert.setView(mailTxt);

		alert.setPositiveButton("Send", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String mail = mailTxt.getText().toString();
				shareViaMail(mail);

			}
		});

		alert.show();

	}
	private void shareViaMail(String mail)
	{
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	       emailIntent.setType("plain/text");
	       // The typed text becomes the only recipient, even when it is empty.
	       String aEmailList[] = { mail};
	       String subject = contentRec.title;
	       String emailMsg =" Videoyu izlemek icin alttaki linke tıklayınız. \n "+ contentRec.url;
	       
	       emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
	       emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	       emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailMsg);
	       // Overrides the earlier setType, so the chooser is offered the "text/plain" type.
	       emailIntent.setType("text/plain");
	     
	       startActivity(Intent.createChooser(emailIntent, "Send mail..."));

	}

	private void shareOnFacebook() {
		// With allowLoginUI true the SDK may show its login screen; the callback posts only once
		// the session reports open and ignores other states and the exception.
		Session.openActiveSession(VideoDetail.this, true, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (session.isOpened()) {
					Bundle params = new Bundle();
					params.putString("caption", getString(R.string.app_name));
					params.putString("description", contentRec.spot);
					// The post text is the summary followed by the item's url; caption is the app
					// name.
					params.putString("message", contentRec.spot + " " + contentRec.url);
					params.putString("name", contentRec.title);
					Request.Callback callback = new Request.Callback() {
						@Override
						public void onCompleted(Response response) {
							FacebookRequestError error = response.getError();
							if (error != null) {
								Log.d("MOBILOG", "FaceBook Error : " + error.getErrorMessage());
								Toast.makeText(mContext, "Share failed.", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext, "Successfully shared.", Toast.LENGTH_SHORT).show();
							}
						}
					};
					// Posts to the user's own feed off the UI thread; onCompleted reports the
					// result in a toast, and error details only go to the log.
					new RequestAsyncTask(new Request(session, "me/feed", params, HttpMethod.POST, callback)).execute();
				}
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {


		super.onActivityResult(requestCode, resultCode, data);
	}



	private void resetForm() {
	
		// Clears the WebView and header so no content from the previous item stays visible if the
		// new one lacks fields.
		spot.loadData(null, null, null);
		header.setText(null);
	}

	/**
	 * Fills every view from contentRec after a download; a null record (no result from Services)
	 * shows a toast and closes the screen.
	 */
	private void loadForm() {
		
		resetForm();
		
		if (contentRec != null) {
			// Wraps the HTML summary in a full document with a UTF-8 meta tag so non-ASCII
			// characters render correctly.
			String contentSpot = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + "<html>"
					+ "<head>"
					+ "<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />"
					+ "</head>"
					+ "<body>";

			contentSpot = contentSpot + contentRec.spot + "</body></html>";
		
			
			try {
				spot.loadData(contentSpot, "text/html; charset=utf-8",  "UTF-8"); 
			} catch (Exception e) {

				// Fallback if loadData throws: the whole HTML string is handed to loadUrl.
				spot.loadUrl(contentSpot);
			}

			header.setText(contentRec.title);

			catName = (TextView) findViewById(R.id.topbarcatname);
			catName.setText(contentRec.name);

			SimpleDateFormat sdf = new   SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			SimpleDateFormat output = new   SimpleDateFormat("yyyy.MM.dd HH:mm");

			try {
				
				// Only the first 22 characters are passed in; parse reads the pattern from the
				// start and ignores the rest, so trailing fraction digits do no harm, and the
				// output drops the seconds. A string shorter than 22 characters makes substring
				// throw; the catch then leaves the current time set in onCreate.
				Date d = sdf.parse(contentRec.date.substring(0, 22)  );
                String formattedTime = output.format(d);
                date.setText(formattedTime);
				

				
			} catch (Exception e) {
				e.printStackTrace();

			}

			// Uses ImageUrl from the intent, so the thumbnail stays the same after moving to the
			// next or previous item.
			new ImgDownloadAsync().execute(ImageUrl);

			// Records the id of the item now shown in a static field that other classes can read.
			oncekiHaber = contentRec.id;


			bileri.setVisibility(Button.GONE);
			bileri.setClickable(true);
			bileri.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The next id counts as missing when it is null, empty, the text "null" or
					// "0"; the arrow then turns red and a toast tells the user, with no request
					// made.
					if (contentRec.ileri == null ||  contentRec.ileri.length() == 0 ||  "null".equals(contentRec.ileri) ||  String.valueOf(0).equals(contentRec.ileri)) {

						bileri.setBackgroundResource(R.drawable.red_right_arrow);
						Toast.makeText(getApplicationContext(), "Son Habere Ula\ufffdt\ufffdn\ufffdz!", Toast.LENGTH_SHORT).show();
					}
					else {
						// A valid id fetches that record through the same DownloadFileAsync path,
						// which calls loadForm again, and the opposite arrow gets its normal
						// drawable back.
						String url = "http://www.video-portal.example/mobile/GetVideoGallery?galleryId="+  contentRec.ileri ;

						bgeri.setBackgroundResource(R.drawable.left_arrow);
						new DownloadFileAsync().execute(url);
					}
				}
			});
			bgeri.setVisibility(Button.GONE);

			bgeri.setClickable(true);
			bgeri.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same missing-id test as the forward button, applied to the previous id.
					if (contentRec.geri == null ||  contentRec.geri.length() == 0 ||  "null".equals(contentRec.geri) ||  String.valueOf(0).equals(contentRec.geri)){

						Toast.makeText(getApplicationContext(), "Son Habere Ulast\u0131n\u0131z!", Toast.LENGTH_SHORT).show();
						bgeri.setBackgroundResource(R.drawable.red_left_arrow);
					}
					else {
						String url = "http://www.video-portal.example/mobile/GetVideoGallery?galleryId="+  contentRec.geri ;
						
						bileri.setBackgroundResource(R.drawable.right_arrow);
						new DownloadFileAsync().execute(url);
					}

				}
			});


			// The intent is built once per loadForm, but its extras are set at click time so the
			// url comes from the record current then.
			final Intent intent_vg = new Intent(this ,VideoPlay.class); 

			videoPlay.setClickable(true);
			videoPlay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					intent_vg.putExtra("url", contentRec.url);
					// Embed settings come from the launching intent, not from the downloaded
					// record.
					intent_vg.putExtra("isEmbed", itemisembed);
					intent_vg.putExtra("embedCode", itemembedCode);
					startActivity(intent_vg);
				}
			});

		}else{
			
			Toast.makeText(getApplicationContext(), "News not found!", Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("Loading");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					VideoDetail.this.onBackPressed();

				}
			});
			mProgressDialog.show();
			return mProgressDialog;
		default:
			return null;
		}
	}

	/**
	 * Runs the record download: the spinner opens on the UI thread, Services.getVideoDetail runs
	 * on a worker thread and stores its result in contentRec, and onPostExecute closes the spinner
	 * and rebuilds the views.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

		@Override
		protected String doInBackground(String... parm) {

			// Replaces contentRec outright; loadForm reads it only after this returns, since
			// onPostExecute runs after doInBackground.
			contentRec = Services.getVideoDetail(parm[0]);

			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Progress values must be integer strings, or parseInt throws.
			Log.d("ANDRO_ASYNC", progress[0]);
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String unused) {


			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);


			loadForm();


		}
	}


	/**
	 * Downloads the thumbnail on a worker thread and hands the bitmap to the UI thread in
	 * onPostExecute.
	 */
	class ImgDownloadAsync extends AsyncTask<String, String, String> {

		Bitmap bmp;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... pstr) {

			bmp = getImageBitmap(pstr[0]);
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {

		}

		@Override
		protected void onPostExecute(String unused) {

			
			setImageBitmap(bmp);

		}
	}

	private void setImageBitmap(Bitmap bmpimg) {
		// A failed or skipped download gives null, which is ignored, so the image view keeps
		// whatever it showed before.
		if (bmpimg != null) 
			videoImage.setImageBitmap(bmpimg);

	}

	/**
	 * Returns null for a null or empty url and for any IOException; otherwise it returns whatever
	 * BitmapFactory decodes from the stream, which is null for data that is not an image.
	 */
	private Bitmap getImageBitmap(String url ) {
		Bitmap bm = null; 

		if (url != null && url.length() != 0 ) {

			try {
				URL aURL = new URL( url );
				URLConnection conn = aURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				bm = BitmapFactory.decodeStream(bis);
				bis.close();
				is.close();
			} catch (IOException e) {
				Log.e("", "Error getting bitmap", e);
			}

		}
		return bm; 
	}


	
	  private enum MESSAGE { SUCCESS, DUPLICATE, FAILED, CANCELLED }
	  private enum FROM { TWITTER_POST, TWITTER_LOGIN }
	  private TwitterApp mTwitter;

	  /**
	   * Maps a (source, result) pair to a toast; pairs with no case, such as any CANCELLED or a
	   * login DUPLICATE, show nothing.
	   */
	  private void postAsToast(FROM from, MESSAGE msg) {

			switch (from) {
			case TWITTER_POST:
				switch (msg) {
				case SUCCESS:
					Toast.makeText(this, "Successfully shared", Toast.LENGTH_LONG).show();
					break;
				case DUPLICATE:
					Toast.makeText(this, "Already shared...", Toast.LENGTH_LONG).show();
					break;
				case FAILED:
					Toast.makeText(this, "Share failed", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
				break;
			case TWITTER_LOGIN:
				switch (msg) {
				case SUCCESS:
					Toast.makeText(this, "Logged in", Toast.LENGTH_LONG).show();
					break;
				case FAILED:
					Toast.makeText(this, "Not logged in", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}

	  
		/**
		 * Runs after TwitterApp finishes authorizing: it posts the status, reports the outcome and
		 * resets the token afterwards, so every share starts without a stored token.
		 */
		private TwDialogListener mTwLoginDialogListener = new TwDialogListener() {
		    @Override
		    	public void onComplete(String value) {
		    		
		    		try {
		    		   	String status = contentRec.title +"  " + contentRec.url +  " @newsportal";

		    	    	mTwitter.updateStatus(status);
		    	    	postAsToast(FROM.TWITTER_POST, MESSAGE.SUCCESS);
		    	    } catch (Exception e) {
		    	    	// An exception whose message contains "duplicate" is reported as already
		    	    	// shared; every other failure, including one with a null message, is
		    	    	// reported as failed.
		    	    	if (e.getMessage() != null && e.getMessage().toString().contains("duplicate")) {
		   	    			postAsToast(FROM.TWITTER_POST, MESSAGE.DUPLICATE);
		    	    	} else {
		   	    			postAsToast(FROM.TWITTER_POST, MESSAGE.FAILED);
		    	    	}
		    	    	e.printStackTrace();
		    	    }
		    		
		    		mTwitter.resetAccessToken();
		    	}
		    
			@Override
			public void onError(String value) {
				postAsToast(FROM.TWITTER_LOGIN, MESSAGE.FAILED);
				Log.e("TWITTER", value);
				mTwitter.resetAccessToken();
			}
		};
		
		

		
		private void shareOnTwitter() {
			// Lets network work run on the main thread without StrictMode stopping it, because
			// updateStatus is called directly from this click handler and from the dialog
			// listener.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy); 

			// A new TwitterApp is built on every share, so state from an earlier attempt is not
			// reused; the listener must be set before authorize so the post happens once login
			// completes.
			mTwitter = new TwitterApp(this, GlbVars.TWITTER_CONSUMER_KEY, GlbVars.TWITTER_CONSUMER_SECRET);
			mTwitter.setListener(mTwLoginDialogListener);


			mTwitter.resetAccessToken();
				if (mTwitter.hasAccessToken()) {

					try {
			    		   	// Status text is the title, two spaces, the url, then the fixed
			    		   	// handle.
			    		   	String status = contentRec.title +"  " + contentRec.url +  " @newsportal";

			    	    	mTwitter.updateStatus(status);
			    	    	postAsToast(FROM.TWITTER_POST, MESSAGE.SUCCESS);
			    	    } catch (Exception e) {
			    	    	if (e.getMessage() != null && e.getMessage().toString().contains("duplicate")) {
			   	    			postAsToast(FROM.TWITTER_POST, MESSAGE.DUPLICATE);
			    	    	} else {
			   	    			postAsToast(FROM.TWITTER_POST, MESSAGE.FAILED);
			    	    	}
			    	    	e.printStackTrace();
			    	    }
			    		mTwitter.resetAccessToken();

				} else {
					// Without a token the post is deferred: authorize starts the login flow and
					// mTwLoginDialogListener posts when it completes or reports a login failure.
					mTwitter.authorize();
				}
		}
}
