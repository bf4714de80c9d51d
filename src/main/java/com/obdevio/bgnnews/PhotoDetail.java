/*
 * Shows a photo gallery in a pager and lets the user share the photo on screen. onCreate reads the
 * "item" and "title" extras and starts DownloadFileAsync. Its worker thread fills galleryList from
 * the gallery REST call, then on the UI thread setFormData builds one fragment per entry and
 * FormShow hands them to the pager. Scroll callbacks keep frgNmbr, the page counter and the
 * caption in step, and every share path reads galleryList at frgNmbr, so sharing relies on the
 * download having finished. The bars, caption views and full-screen flag are static so the static
 * galleryHandler can toggle them.
 */
package com.obdevio.bgnnews;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.obdevio.bgnnews.DAO.GaleriDetailDAC;
import com.obdevio.bgnnews.Twitter.TwitterApp;
import com.obdevio.bgnnews.base.GlbVars;
import com.obdevio.bgnnews.base.IManset;
import com.obdevio.bgnnews.base.RestBase;
import com.obdevio.bgnnews.util.ImageCache;
import com.obdevio.bgnnews.util.ImageFetcher;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the pager listener so that scrolling drives the page counter, the caption and the
 * current index.
 */
public class PhotoDetail extends BaseSampleActivity
		implements ViewPager.OnPageChangeListener {
	
	/**
	 * Id passed to showDialog and dismissDialog, and the only id onCreateDialog builds a dialog
	 * for.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	
	Context mContext;
	Animation fadeIn, fadeOut;

	/**
	 * Fragments handed to the pager adapter in FormShow. setFormData rebuilds them, with one slot
	 * per galleryList entry.
	 */
	private static Fragment[] CONTENT2 = null;	
	static String newsName;
	static String itemUrl;
	static String itemTitle;

	Bitmap mnsImg;
	private ProgressDialog mProgressDialog;
	
	private static final String IMAGE_CACHE_DIR = "thumbs";
	private ImageFetcher mImageFetcher;
	private int mImageThumbSize;
	
	/**
	 * Index of the photo on screen. It is reset to 0 in onCreate, set by onPageScrolled, and read
	 * by the arrows and by every share method to pick the galleryList entry.
	 */
	static int frgNmbr;
    static RelativeLayout topBar;
    static RelativeLayout bottomBar;
	TextView nName, pages;
	TextView header;
	ImageView back;
	QuickActionPopup quickActionPopup1;
	ImageView left, right;
	
	static LinearLayout spotBack;
	static TextView spotDisp;
	
	static final int SHOW_NORMAL = 0;
	static final int SHOW_FULLSCREEN = 1;
	
	/**
	 * Read before it is flipped: false means the bars are showing, so the next handler message
	 * hides them and sets it to true.
	 */
	static boolean isFullScreen = false;
	
	/**Twitter */
	private TwitterApp mTwitter;
	
	private  List<IManset> galleryList;
	RestBase restMgr;

	/** Toggles the top bar, bottom bar and caption on any message. */
    static Handler galleryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			topBar.setVisibility(isFullScreen ? View.VISIBLE : View.INVISIBLE);
			bottomBar.setVisibility(isFullScreen ? View.VISIBLE : View.INVISIBLE);
			// The caption strip is shown again only when there is caption text. An empty caption
			// keeps it hidden in both modes.
			if (spotDisp.getText().length()>0) {
				spotBack.setVisibility(isFullScreen ? View.VISIBLE : View.INVISIBLE);
			}else{
				spotBack.setVisibility(View.INVISIBLE);
			}	
			// Flipped after the views change, so the next message reverses this one.
			isFullScreen = !isFullScreen;
		}

	};
	
	Button shareBtn;
	Button bitti;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fotodetail);
		
		mContext = this;
		
		topBar =(RelativeLayout)findViewById(R.id.sira1);
		bottomBar =(RelativeLayout)findViewById(R.id.gallerybottom_bar);
		pages = (TextView)findViewById(R.id.galeri_pages);
		header = (TextView)findViewById(R.id.galeri_header);
		shareBtn = (Button)findViewById(R.id.galeri_paylas);
		spotDisp = (TextView)findViewById(R.id.fi_spot);
		spotBack = (LinearLayout)findViewById(R.id.fi_spotLay);
		left = (ImageView)findViewById(R.id.galeri_left);
		right = (ImageView)findViewById(R.id.galeri_right);
		bitti = (Button)findViewById(R.id.bittibtn);
		bitti.setClickable(true);
		bitti.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		shareBtn.setOnClickListener(ShareProcess);
		
		frgNmbr = 0;
		// The thumbnail dimension becomes the target size given to the ImageFetcher, and it is
		// shared by every gallery fragment.
		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f);
		
		mImageFetcher = new ImageFetcher(this, mImageThumbSize);
		// The cache registered here is flushed in onPause and closed in onDestroy.
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);
		
		Bundle bundle = getIntent().getExtras();
        // This extra is a gallery id rather than a full address: getGallery appends it to the
        // request query.
        itemUrl = bundle.getString("item");
        itemTitle = bundle.getString("title");
        header.setText(itemTitle);
        
        galleryList = new ArrayList<IManset>();
        restMgr = new RestBase();
        
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setOnPageChangeListener(this);
		
		setQuickActionMenu();
		
		// The download starts last, because its onPostExecute uses the views, the pager and the
		// fetcher set up above.
		startDownload();
		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs only from onPostExecute, after setFormData, because the adapter takes CONTENT2 as it
	 * stands at this moment. The fade animations are built here: fadeOut waits 1000 ms and then
	 * fades over 1000 ms. onPageScrollStateChanged reads it.
	 */
	private void FormShow() {

		mCircleAdapter = new FragmentAdapter(getSupportFragmentManager(), CONTENT2);
		mPager.setAdapter(mCircleAdapter);
		
		fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(1000);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation){}
			@Override
			public void onAnimationEnd(Animation animation) {}
		});

		fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setStartOffset(1000);
		fadeOut.setDuration(1000);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {}
			
			@Override
			public void onAnimationRepeat(Animation arg0){}
			
			@Override
			public void onAnimationEnd(Animation arg0) { }
		});
		mPager.setCurrentItem(0, false);
		
		right.setClickable(true);
		right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (frgNmbr < galleryList.size()) {
					mPager.setCurrentItem(frgNmbr+1);
				}
			}
		});
		
		left.setClickable(true);
		left.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Steps back only when not on the first photo; for example, from index 2 it moves
				// to 1.
				if (frgNmbr > 0) {
					mPager.setCurrentItem(frgNmbr-1);
				}
			}
		});
		
	}
	
	/**
	 * The click listener routes on the action ids (1 Facebook, 2 Twitter, 3 mail), not on the
	 * order the items are added in.
	 */
	private void setQuickActionMenu() {
    	QuickActionItem twitterItem = new QuickActionItem(2, "", getResources().getDrawable(R.drawable.twitter22));
        QuickActionItem facebookItem = new QuickActionItem(1, "", getResources().getDrawable(R.drawable.facebook22));
        QuickActionItem mailItem = new QuickActionItem(3, "", getResources().getDrawable(R.drawable.mail22));
        
        quickActionPopup1 = new QuickActionPopup(this, QuickActionPopup.VERTICAL);
        
        quickActionPopup1.addActionItem(facebookItem);
        quickActionPopup1.addActionItem(twitterItem);
        quickActionPopup1.addActionItem(mailItem);
        
        quickActionPopup1.setOnActionItemClickListener(new QuickActionPopup.OnActionItemClickListener() {			

			public void onItemClick(QuickActionPopup source, int pos, int actionId) {
				if (actionId ==2) { //twitter
					shareOnTwitter();
				}else if (actionId ==1) {	//facebook
					shareOnFacebook();
				}else if (actionId ==3) {	//mail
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
	 * Asks for a recipient in a text field. Send passes the typed text, even if it is empty, to
	 * shareViaMail, and Cancel does nothing.
	 */
	private void getMail() {
		AlertDialog.Builder alert = new AlertDialog.Builder(PhotoDetail.this);
		alert.setTitle("Share");
		alert.setMessage("To");
		alert.setCancelable(true);

		alert.setNegativeButton("Cancel", null);

		final EditText mailTxt = new EditText(mContext); 
		alert.setView(mailTxt);
		
		alert.setPositiveButton("Send", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String mail = mailTxt.getText().toString();
				shareViaMail(mail);
			}});

		alert.show();
	}
	
	
	/**
	 * Builds an ACTION_SEND intent with the recipient, the gallery title as subject, and the
	 * current photo's title and image link as body. The second setType call replaces the first, so
	 * the chooser sees text/plain.
	 */
	private void shareViaMail(String mail) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		
		String address[] = { mail };
		String subject = itemTitle;
		String emailMsg = galleryList.get(frgNmbr).title +" Resmi görmek icin alttaki linke tıklayınız. \n " + galleryList.get(frgNmbr).image;
		
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, address);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailMsg);
		emailIntent.setType("text/plain");
		
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}
	
	/**
	 * Opens a Facebook session, letting login UI appear. The feed post is made only when the
	 * callback reports an opened session; other states do nothing.
	 */
	private void shareOnFacebook() {
		Session.openActiveSession(PhotoDetail.this, true, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (session.isOpened()) {
					Bundle params = new Bundle();
					params.putString("caption", getString(R.string.app_name));
					// The description and message come from the photo on screen, and the name is
					// the gallery title.
					params.putString("description", galleryList.get(frgNmbr).title);
					params.putString("message", galleryList.get(frgNmbr).title + " " + galleryList.get(frgNmbr).image);
					params.putString("name", itemTitle);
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
					// The POST to me/feed runs in its own async task, and its callback shows the
					// success or failure toast.
					new RequestAsyncTask(new Request(session, "me/feed", params, HttpMethod.POST, callback)).execute();
				}
			}
		});
	}
	
	private void startDownload() {
        new DownloadFileAsync().execute();
    }

    /**
     * Only DIALOG_DOWNLOAD_PROGRESS builds a dialog: a spinner that is not cancelable, so the back
     * key does not close it. It stays until onPostExecute dismisses it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DIALOG_DOWNLOAD_PROGRESS: //we set this to 0
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Loading");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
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
    
    /**
     * Only the bitmap is applied; the view and string arguments do not change the result.
     */
    private void setImageBitmap2(ImageView img, View tik, Bitmap bmp, String git) {
    	img.setImageBitmap(bmp);
    }
	
	/**
	 * Blocks on the network, so it belongs on a worker thread, as in ImgDownloadAsync. It returns
	 * null for a null or empty url, on an IOException, or when the stream cannot be decoded.
	 */
	private Bitmap getImageBitmap(String url) { 
	    Bitmap bm = null; 
	    try {
	    	if (url!=null && url.length()!=0) {
	    	      URL aURL = new URL(url); 
	    	      URLConnection conn = aURL.openConnection(); 
	    	      conn.connect();
	    	      InputStream is = conn.getInputStream(); 
	    	      BufferedInputStream bis = new BufferedInputStream(is); 
	    	      bm = BitmapFactory.decodeStream(bis); 
	    	      bis.close(); 
	    	      is.close(); 
			}
	    } catch (IOException e) {
	    	Log.e("", "Error getting bitmap", e); 
	    }
	    return bm;
	 } 
	
	/**
	 * Loads the bitmap for the url passed as the first execute argument on a worker thread, keeps
	 * it in bmp, and applies it to the stored view on the UI thread.
	 */
	class ImgDownloadAsync extends AsyncTask<String, String, String> {
        ImageView imgView;
        Bitmap bmp;
        View tikla;
        String git;
    	
    	public ImgDownloadAsync(ImageView img, View tik, String git) {
            super();
            imgView = img;
            tikla = tik;
            this.git= git;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    	
		@Override
		protected String doInBackground(String... aurl) {
		      bmp = getImageBitmap(aurl[0]);
			return null;
		}
		@Override
		protected void onProgressUpdate(String... progress) {
		}
		@Override
		protected void onPostExecute(String unused) {
            setImageBitmap2(imgView, tikla, bmp, git);
		}
	}
	
	/**Builds the gallery fragments from the downloaded list*/
	private void setFormData() {
		// The array is sized before the early return, so an empty or null list still gives the
		// adapter an empty array rather than null.
		CONTENT2 = new Fragment[galleryList==null ? 0 : galleryList.size()];
		if (galleryList==null || galleryList.size()==0) return;
		// The first caption is set here, because no scroll callback has run yet.
		spotDisp.setText(galleryList.get(0).title);
		if (galleryList.get(0).title.length() == 0) {
			spotBack.setVisibility(View.INVISIBLE); 
		}
		
		for (int i = 0; i < galleryList.size(); i++) {
			// A null entry leaves its slot empty rather than building a fragment.
			if (galleryList.get(i)== null) continue;
			FragmentGallery item = FragmentGallery.getNewInstance();
			item.mImageFetcher = mImageFetcher;
			item.content.image = galleryList.get(i).image;
			item.content.title = galleryList.get(i).title;
			CONTENT2[i] = item;
		}
		// The counter starts at the first photo; for example, 7 photos show "1 / 7".
		pages.setText(1 + " / " + String.valueOf(galleryList.size()));

	}
	
	/**
	 * Runs on the download worker thread. It sends the gallery id in the request, parses the raw
	 * reply with GaleriDetailDAC, and replaces the galleryList field. The local restMgr is a
	 * separate object from the field of the same name.
	 */
	private void getGallery(String nId) {
    	RestBase restMgr = new RestBase();
		String url = "http://www.gallery-host.example/m.ashx?cmd=getphotogallerydetail&galleryid="+nId;
		galleryList =  GaleriDetailDAC.getGalleryData(restMgr.getRestResult(url));	
    }
	
	/**
	 * The list travels through the galleryList field, not through the task result, which is always
	 * null. onPostExecute runs on the UI thread and calls setFormData before FormShow, since
	 * FormShow's adapter reads CONTENT2.
	 */
	class DownloadFileAsync extends AsyncTask<String, Void, List<IManset>> {
        @Override
        protected void onPreExecute() {
                super.onPreExecute();
                showDialog(DIALOG_DOWNLOAD_PROGRESS);
        }

		@Override
		protected List<IManset> doInBackground(String... params) {
			
			getGallery(itemUrl);
			return null;
		}
        @Override
        protected void onPostExecute(List<IManset> result) {
                super.onPostExecute(result);
                dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
                setFormData();
                FormShow();
        }
	}
	 
	@Override
	public void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
	}

	/**
	 * Sets the fetcher's early-exit flag and flushes its cache while the activity is paused.
	 * onResume clears the flag again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
	}
	
	/**
	 * When a drag begins: if fadeOut has ended, the counter text is cleared; if not, the fade in
	 * progress is cancelled.
	 */
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			if (fadeOut.hasEnded()) {
				pages.setText("");
			} else {
				fadeOut.cancel();
			}
		}
	}
	
	/**
	 * Called repeatedly while scrolling, with page as the leftmost visible page, so frgNmbr
	 * follows the drag. Page 2 of 5 shows "3 / 5". The caption strip is hidden for an empty
	 * caption, and shown again for a caption unless the view is full screen.
	 */
	public void onPageScrolled(int page, float positionOffset,int positionOffsetPixels) { 
		frgNmbr = page;
		pages.setText((page+1) + " / " + String.valueOf(galleryList.size()));
		spotDisp.setText(galleryList.get(page).title);
		if (galleryList.get(page).title.length() == 0) {
			spotBack.setVisibility(View.INVISIBLE);
		} else {
			spotBack.setVisibility(isFullScreen ? View.INVISIBLE : View.VISIBLE);
		}
	}

	/**
	 * Selection is not tracked here; onPageScrolled keeps frgNmbr and the counter current.
	 */
	public void onPageSelected(int arg0) {}
	
	/**
	 * Maps where a result came from and what it was to a toast. Login results have toasts only for
	 * SUCCESS and FAILED, and CANCELLED has none anywhere. The TWITTER_LOGIN case runs on into
	 * default, which only breaks.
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
			}
		default:
			break;
		}
	}
	
	/**
	 * Builds a Twitter client with the global consumer key and secret and posts the gallery title,
	 * the current image link and a fixed handle. The thread policy is relaxed so the network calls
	 * made here on the UI thread are allowed.
	 */
	private void shareOnTwitter() {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		mTwitter = new TwitterApp(PhotoDetail.this, GlbVars.TWITTER_CONSUMER_KEY, GlbVars.TWITTER_CONSUMER_SECRET);
		mTwitter.setListener(mTwLoginDialogListener);
		// The token is cleared just before hasAccessToken is checked. When no token is reported,
		// authorize runs and the post is made later in mTwLoginDialogListener.onComplete.
		mTwitter.resetAccessToken();
		if (mTwitter.hasAccessToken()) {
			try {
				mTwitter.updateStatus(itemTitle + " " + galleryList.get(frgNmbr).image + " @sample_account");
				postAsToast(FROM.TWITTER_POST, MESSAGE.SUCCESS);
			} catch (Exception e) {
				// A message containing "duplicate" gives its own toast, other failures a failure toast.
				if(e.getMessage() != null && e.getMessage().toString().contains("duplicate"))
				{
					postAsToast(FROM.TWITTER_POST, MESSAGE.DUPLICATE);
				} else {
					postAsToast(FROM.TWITTER_POST, MESSAGE.FAILED);
				}
				e.printStackTrace();
			}
			// The token is cleared again after posting, so the next share goes through the same
			// check.
			mTwitter.resetAccessToken();
		} else {
			mTwitter.authorize();
		}
	}
	
	/**
	 * Attached to the share button in onCreate. It opens the quick-action popup next to the
	 * pressed view.
	 */
	private View.OnClickListener ShareProcess = new View.OnClickListener() {
		public void onClick(View v) {
			// An empty gallery has no photo to share.
			if (galleryList.size() > 0)
				quickActionPopup1.show(v);
		}
	};
	/**
	 * Outcomes passed to postAsToast to choose the toast text.
	 */
	private enum MESSAGE {
        SUCCESS,
        DUPLICATE,
        FAILED,
        CANCELLED;
    }
	
	private enum FROM {
        TWITTER_POST,
        TWITTER_LOGIN;
        
	}
	/**
	 * After a Twitter login, onComplete repeats the same post and error handling as
	 * shareOnTwitter. onError shows the login-failed toast and logs the message. Both callbacks
	 * clear the token before returning.
	 */
	private TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
		public void onComplete(String value) {
			try {
				mTwitter.updateStatus(itemTitle + " " + galleryList.get(frgNmbr).image + " @sample_account");
				postAsToast(FROM.TWITTER_POST, MESSAGE.SUCCESS);
			} catch (Exception e) {
				if(e.getMessage() != null && e.getMessage().toString().contains("duplicate"))
				{
					postAsToast(FROM.TWITTER_POST, MESSAGE.DUPLICATE);
				} else {
					postAsToast(FROM.TWITTER_POST, MESSAGE.FAILED);
				}
				e.printStackTrace();
			}
			mTwitter.resetAccessToken();
		}
		
		public void onError(String value) {
			postAsToast(FROM.TWITTER_LOGIN, MESSAGE.FAILED);
			Log.e("TWITTER", value);
			mTwitter.resetAccessToken();
		}
	};
}
