/*
 * Shows one author's article, fetched by the article id passed in the launching intent, and lets
 * the user share it by Twitter, Facebook or e-mail. In onCreate the views are bound and a
 * DownloadFileAsync task is started; its background step stores the parsed record in contentRec,
 * and its UI-thread finish calls loadForm, which fills the header, date, author image and WebView
 * and wires the article buttons. All share paths read title, spot and url from contentRec, so what
 * they send is whatever the last completed download stored. Twitter results are reported through
 * postAsToast, keyed by the FROM and MESSAGE enums.
 */
package com.obdevio.bgnnews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.obdevio.bgnnews.CustomObjects.QuickActionItem;
import com.obdevio.bgnnews.CustomObjects.QuickActionPopup;
import com.obdevio.bgnnews.DAO.NewsDetailDAC;
import com.obdevio.bgnnews.Twitter.TwitterApp;
import com.obdevio.bgnnews.Twitter.TwitterApp.TwDialogListener;
import com.obdevio.bgnnews.base.GlbVars;
import com.obdevio.bgnnews.base.IManset;
import com.obdevio.bgnnews.base.RestBase;
import com.obdevio.lazyLoad.ImageLoader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi") public class AuthorArticle extends BaseActivity {
	Context mContext;
	private ProgressDialog mProgressDialog;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	public static final int connectTimeout = 30000;
	private IManset contentRec;
	ImageView geri;
	TextView header, date;
	WebView browser;	
	ImageLoader imageloader;
	String itemId;
	private IManset itemList;	
	ImageView fontarti,fonteksi;
	Button haberurl;
	ImageView yorum;
	Button bgeri,bileri;
	/**
	 * Static, and read in onCreate to set the top bar text, so the caller must assign it before
	 * starting this activity.
	 */
	public static String authorName;
	Bitmap mnsImg2 = null;
	
    ImageView shareBtn;
    QuickActionPopup quickActionPopup1;
    private TwitterApp mTwitter;
	
	/**
	 * Binds views, sizes text controls, reads the "item" extra into itemId, then starts the
	 * article download and builds the share popup; loadForm runs only after the download task
	 * finishes.
	 */
	public void onCreate(Bundle savedInstanceState) 
	{			
		super.onCreate(savedInstanceState);
		setContentView(R.layout.author_article);
		mContext = this;
		
		browser=(WebView)findViewById(R.id.contactWeb);	
		header = (TextView) findViewById(R.id.nd_header);
		
		geri = (ImageView)findViewById(R.id.ustmenu_geri);
		
		bileri = (Button)findViewById(R.id.button_right);
		bgeri = (Button)findViewById(R.id.button_left);
		fonteksi = (ImageView)findViewById(R.id.hd_fonteksi);
		fontarti = (ImageView)findViewById(R.id.hd_fontarti);
		date = (TextView) findViewById(R.id.hd_date);
		haberurl = (Button)findViewById(R.id.haberurl);
		shareBtn = ((ImageView)findViewById(R.id.hd_paylas));
		shareBtn.setOnClickListener(ShareProcess);
		yorum = (ImageView)findViewById(R.id.hd_yorum);	
		
		TextView authorNameTxt = (TextView)findViewById(R.id.topbarcatname);
		authorNameTxt.setText(authorName);		
	
		WindowManager wm = (WindowManager) GlbVars.getHbrCtx(this).getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		int width=0;
		
		imageloader=new ImageLoader(this);
		
		// Display.getSize may be absent on older platforms, which surfaces as NoSuchMethodError,
		// so the older getWidth is used as the fallback.
		try {
			display.getSize(size);
			width = size.x;
		} catch (NoSuchMethodError e) {
			Log.d("MOBILOG" , "Error while getting screen size");
			width = display.getWidth();
		}
		
		int height = Math.round(width*3/4);
		Log.d("MOBILOG" , "Width: "+width+" Height : "+height);	
		
		itemList = new IManset();
		
		fontarti.setClickable(true);
		fontarti.setOnClickListener(new OnClickListener(){				 
			public void onClick(View v) {	
				// Header size is in pixels and grows by 4 only while at or below 30, so it tops
				// out at 34, for example 28 to 32, then 32 gives 36 is refused; the WebView zooms
				// in one step alongside.
				float sz=header.getTextSize();
				if(sz<=30){
					header.setTextSize(TypedValue.COMPLEX_UNIT_PX, sz+4);
					browser.zoomIn();					
				}				
			}        	
        });
		fonteksi.setClickable(true);
		fonteksi.setOnClickListener(new OnClickListener(){				 
			public void onClick(View v) {
				// Shrinks by 4 only while at or below 12 or higher, so the floor is 8: 12 becomes
				// 8, and 8 is then refused; the WebView zooms out in step.
				float sz=header.getTextSize();
				if(sz>=12){
					header.setTextSize(TypedValue.COMPLEX_UNIT_PX,sz-4);
					browser.zoomOut();					
				}				
			}        	
        });
		geri.setClickable(true);
		geri.setOnClickListener(new OnClickListener() {			
			
			public void onClick(View v) {				
				finish();
			}
		});	
		
		Bundle extras = getIntent().getExtras();
		itemId = extras.getString("item");
		
		contentRec = new IManset();

		// The article id is appended as is to the query string; the response is parsed in
		// DownloadFileAsync.doInBackground.
		String url = "http://news-portal.example/m.ashx?cmd=getarticle&articleid="+itemId;
		new DownloadFileAsync().execute(url);
		setQuickActionMenu();
	}
	
	private View.OnClickListener ShareProcess=new View.OnClickListener() {
        public void onClick(View v) {			
			quickActionPopup1.show(v);
		}
	 };
	 
	 /**
	  * Builds the vertical share popup; dispatch is by actionId rather than position, so 1 means
	  * Facebook, 2 Twitter and 3 mail, whatever order the items are added in.
	  */
	 private void setQuickActionMenu() {
		 QuickActionItem twAction = new QuickActionItem(2, "",getResources().getDrawable( R.drawable.twitter22));
		 QuickActionItem fbAction = new QuickActionItem(1, "", getResources().getDrawable(R.drawable.facebook22));		 
		 QuickActionItem mailAction = new QuickActionItem(3, "", getResources().getDrawable(R.drawable.mail22));
		 quickActionPopup1 = new QuickActionPopup(this, QuickActionPopup.VERTICAL);
	     quickActionPopup1.addActionItem(fbAction);
	     quickActionPopup1.addActionItem(twAction);
	     quickActionPopup1.addActionItem(mailAction);
	     //setup the action item click listener
	     quickActionPopup1.setOnActionItemClickListener(new QuickActionPopup.OnActionItemClickListener() {
	     	public void onItemClick(QuickActionPopup source, int pos, int actionId) {
	        	if(actionId == 2){
	        		shareOnTwitter();
	         	}
	         	else if(actionId == 1){
	        		shareOnFacebook();
	         	}
	         	else if(actionId == 3){
	         		getMail();
	         	}
	         }
	     });
	     
	     quickActionPopup1.setOnDismissListener(new QuickActionPopup.OnDismissListener() {
	         public void onDismiss() {
	         }
	     });
	 }
	 
	 /**
	  * Runs after TwitterApp.authorize finishes; on success it posts the same status text as the
	  * direct path in shareOnTwitter, and both outcomes end with resetAccessToken.
	  */
	 private TwDialogListener mTwLoginDialogListener = new TwDialogListener() {
			@Override
			public void onError(String value) {				
				postAsToast(FROM.TWITTER_LOGIN, MESSAGE.FAILED);
				Log.e("TWITTER", value);
				mTwitter.resetAccessToken();
			}
			@Override
			public void onComplete(String value) {
				try {
					mTwitter.updateStatus(contentRec.title + " " + contentRec.url +" @newsdesk");
					postAsToast(FROM.TWITTER_POST, MESSAGE.SUCCESS);
				} catch (Exception e) {
					// A failure whose message contains "duplicate" is reported as already shared;
					// any other failure, including one with a null message, is reported as failed.
					if(e.getMessage() != null && e.getMessage().toString().contains("duplicate")){
						postAsToast(FROM.TWITTER_POST, MESSAGE.DUPLICATE);
					} else {
						postAsToast(FROM.TWITTER_POST, MESSAGE.FAILED);
					}
		    		e.printStackTrace();
				}
				mTwitter.resetAccessToken();
			}
		};
		
	 /**
	  * Asks for a recipient address in a dialog; the typed text is passed to shareViaMail
	  * unchecked, so an empty field still opens the chooser with an empty recipient.
	  */
	 private void getMail(){
		 AlertDialog.Builder alert = new AlertDialog.Builder(this);
	     alert.setTitle("Share");
	     alert.setMessage("To");
	     alert.setCancelable(true);
	     alert.setNegativeButton("Cancel", null);
	     
	     final EditText mailTxt = new EditText(mContext);
	     alert.setView(mailTxt);

	     alert.setPositiveButton("Gönder", new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int whichButton) {
	        	 String mail = mailTxt.getText().toString();
	        	 shareViaMail(mail);
	         }
	     });

	      alert.show();  
	 }
	 
	 /**
	  * Builds an ACTION_SEND intent with subject title and body spot plus url, and lets the user
	  * pick the mail app through a chooser.
	  */
	 private void shareViaMail(final String mail) {
		 Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		 emailIntent.setType("plain/text");
		 String[] recipient = {mail};
		 String emailSubject = contentRec.title;
		 String emailMessage = contentRec.spot+" Devamını okumak için alttaki linke tıklayınız. \n "+contentRec.url;

		 emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipient);
		 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,emailSubject);
		 emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,emailMessage);
		 // setType replaces the earlier value, so the intent goes out as text/plain.
		 emailIntent.setType("text/plain");
		 
		 startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	 }
	 
	 /**
	  * A new TwitterApp is created on each share with mTwLoginDialogListener attached; with a
	  * token it posts at once, otherwise authorize starts login and the post happens in the
	  * listener's onComplete.
	  */
	 private void shareOnTwitter(){
			// The thread policy is opened because updateStatus is called here on the UI thread.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			
			mTwitter = new TwitterApp(this, GlbVars.TWITTER_CONSUMER_KEY, GlbVars.TWITTER_CONSUMER_SECRET);	
			mTwitter.setListener(mTwLoginDialogListener);
			mTwitter.resetAccessToken();
			
			if (mTwitter.hasAccessToken()) {				
					try {
						mTwitter.updateStatus(contentRec.title + " " + contentRec.url +" @newsdesk");
						postAsToast(FROM.TWITTER_POST, MESSAGE.SUCCESS);
					} catch (Exception e) {
						if(e.getMessage() != null && e.getMessage().toString().contains("duplicate")){
							postAsToast(FROM.TWITTER_POST, MESSAGE.DUPLICATE);
						} else {
							postAsToast(FROM.TWITTER_POST, MESSAGE.FAILED);
						}
			    		e.printStackTrace();
					}
					mTwitter.resetAccessToken();
			}			 
			else
				mTwitter.authorize();
	 }
	 
	 
	 /**
	  * Maps a source and result to a toast; combinations without a case, such as a login DUPLICATE
	  * or any CANCELLED, show nothing.
	  */
	 private void postAsToast(FROM fromWhere, MESSAGE msg) {
		 switch (fromWhere) {
		case TWITTER_POST:
			switch (msg) {
			case SUCCESS:
				Toast.makeText(this, "Successfully sent", Toast.LENGTH_LONG).show();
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
	  * Opens or reuses the active Facebook session, allowing the login UI; only when the callback
	  * sees an opened session is a feed post built and sent on a RequestAsyncTask, with a toast
	  * for the result.
	  */
	 private void shareOnFacebook(){
		 Session.openActiveSession((Activity) mContext, true, new StatusCallback() {
			 			@Override
			 			public void call(Session session, SessionState state,
			 					Exception exception) {
		 				if (session.isOpened()) {
							Log.d("MOBILOG", "FaceBook Session opened");
							Bundle params = new Bundle();
							params.putString("caption", getString(R.string.app_name));
							params.putString("description", contentRec.spot);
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

							// Posts to the user's own feed; caption is the app name, name the
							// title, description the spot, and message the spot followed by the
							// url.
							Request r= new Request(session, "me/feed",params, HttpMethod.POST, callback);
							RequestAsyncTask task=new RequestAsyncTask(r);
							task.execute();
						}
			 		  }
			       });
	 }
	 
	 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Called through showDialog; only id 0 builds the spinner, which cannot be cancelled, so it
	 * stays until onPostExecute dismisses it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {	
	    Dialog dialog=null;
	    switch (id) {
	    case DIALOG_DOWNLOAD_PROGRESS: //we set this to 0
	        mProgressDialog = new ProgressDialog(this);
	        mProgressDialog.setMessage("Loading");
	        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        mProgressDialog.setCancelable(false);
	        mProgressDialog.show();
	        dialog=mProgressDialog;
	        break;
	    default:
	        dialog=null;
	    }
	    return dialog;
	}
	
	/**
	 * Clears the WebView and header before each fill, so an old article never shows under a new
	 * record.
	 */
	private void resetForm(){
		browser.loadData(null, null, null);		
		header.setText(null);
	}
	
	/**
	 * Fills the screen from contentRec; a null record or a record with a null id counts as not
	 * found and ends the activity with a toast. The three share image buttons below are wired in
	 * either case.
	 */
	private void loadForm(){
		
		resetForm();		
		if (contentRec!=null && contentRec.id!=null) {						
			// Sends an analytics event with the title as action and the article id as label.
			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.send(MapBuilder.createEvent("makale_detay",
	                contentRec.title,
	                itemId+"",
	                null).build());
			LinearLayout btn = (LinearLayout) findViewById(R.id.allArticleBut);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// AuthorList reads its static fields when it starts, so they are set before
					// startActivity.
					Intent intent = new Intent(AuthorArticle.this, AuthorList.class);
					AuthorList.lastArticle=false;
					AuthorList.itemId = contentRec.authorId; 
					startActivity(intent);
				}
			});
								
			header.setText(contentRec.title);	
			haberurl.setClickable(true);
			haberurl.setOnClickListener(new OnClickListener() {				
				public void onClick(View v) {
					String hurl = contentRec.url;
					Intent hi = new Intent(Intent.ACTION_VIEW);
					hi.setData(Uri.parse(hurl));
					startActivity(hi);
				}
			});
						
			// The same intent is reused on every tap; putExtra overwrites the id and type each
			// time.
			final Intent intent_yrm = new Intent(this, Comments.class);
			yorum.setClickable(true);
			yorum.setOnClickListener(new OnClickListener() {				
				public void onClick(View v) {
					intent_yrm.putExtra("id", itemId);
					intent_yrm.putExtra("type", "article");
					startActivity(intent_yrm);
					
				}
			});
			
			// Reformats the server time, for example a value in yyyy-MM-dd'T'HH:mm:ss becomes
			// yyyy.MM.dd HH:mm, dropping seconds; if parsing fails the date view keeps its
			// previous text.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			SimpleDateFormat output = new SimpleDateFormat("yyyy.MM.dd HH:mm");
			 
			Date d;
			try {
				d = sdf.parse(contentRec.date);
				String formattedTime = output.format(d);
				date.setText(formattedTime);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// The article body held in itemType is wrapped in a UTF-8 HTML page, and the charset
			// is passed again to loadData so non-ASCII text renders.
			String content = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /></head><body>";
			content+=contentRec.itemType;
			content +="</body></html>";
			imageloader.DisplayImage(contentRec.image, (ImageView) findViewById(R.id.authorImage));
			try {
				browser.loadData(content, "text/html; charset=utf-8", "UTF-8");
			} catch (Exception e1) {
				browser.loadUrl(content);				
			}			
		} else {
			Toast.makeText(getApplicationContext(), "News not found", Toast.LENGTH_SHORT).show();
			finish();
		}
		
		ImageView twitterBtn = (ImageView)findViewById(R.id.twitterBut);
		twitterBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareOnTwitter();
			}
		});
		
		ImageView facebookBtn = (ImageView)findViewById(R.id.facebookBut);
		facebookBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareOnFacebook();
			}
		});
		
		ImageView epostaBtn = (ImageView)findViewById(R.id.epostaBut);
		epostaBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getMail();
			}
		});
	}		
				
	/**
	 * Fetches and parses the article off the UI thread; contentRec is replaced in doInBackground
	 * and only read by loadForm after onPostExecute runs on the UI thread.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Triggers onCreateDialog with id 0, so the spinner is up before the request starts.
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}
		
		@Override
		protected String doInBackground(String... aurl) {
			
			String srvUrl=aurl[0];
			RestBase restMgr = new RestBase();
			String result = restMgr.getRestResult(srvUrl);
						
			// The parser's result replaces the empty record set in onCreate; if it returns null,
			// loadForm treats the article as not found.
			contentRec= NewsDetailDAC.getDetailFromJSON(result);
			return null;
		}
		
		protected void onProgressUpdate(String... progress) {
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
	 * Downloads one bitmap in the background with getImageBitmap and sets it on the ImageView
	 * given to the constructor once back on the UI thread.
	 */
	class ImgDownloadAsync extends AsyncTask<String, String, String> {
		
		Bitmap bmp;
		
		ImageView imgView;
		public ImgDownloadAsync(ImageView img){
			imgView=img;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... aurl) {
			bmp=getImageBitmap(aurl[0]);
			return null;
		}
		
		@Override
		protected void onProgressUpdate(String... progress) {
					
		}
		
		@Override
		protected void onPostExecute(String unused) {			
			setImageBitmap2(imgView, bmp);		
		}
	}
	
	private void setImageBitmap2(ImageView img, Bitmap bmp){
		img.setImageBitmap(bmp);		
	}
	
	/**
	 * Returns null for a null or empty url and for any IOException while connecting or reading;
	 * otherwise whatever BitmapFactory decodes from the buffered stream.
	 */
	private Bitmap getImageBitmap(String url){
		URL aURL;
	    URLConnection conn;
	    InputStream is;
	    BufferedInputStream bis;
	    
	    if(url==null || url.length()==0)
	    	return null;
	    
		Bitmap bitmap = null;
	    try {
	    	aURL = new URL(url);
	        conn = aURL.openConnection();
	        conn.connect();	        
	        is = conn.getInputStream();
	        bis = new BufferedInputStream(is);
	        bitmap = BitmapFactory.decodeStream(bis);
	        
	        // The buffered stream is closed before the underlying one.
	        bis.close();
	        is.close();
	    } catch (IOException e) {
	        Log.e("", "Error getting bitmap", e);
	    }
	    
	    return bitmap;
	}
	
	/**
	 * Identifies which Twitter step a message in postAsToast belongs to.
	 */
	private enum FROM {
		TWITTER_POST,
		TWITTER_LOGIN
	}
	
	/**
	 * Result kinds for postAsToast; only some combinations with FROM produce a toast.
	 */
	private enum MESSAGE {
		SUCCESS,
		DUPLICATE,
		FAILED,
		CANCELLED
	}
}
