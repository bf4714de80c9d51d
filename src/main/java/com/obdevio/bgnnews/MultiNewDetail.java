/*
 * Shows a swipeable pager of news detail fragments built from the shared static catData list,
 * opening at the static currentPage. The arrow buttons step through pages, and the font buttons
 * resize the current fragment's header and spot and zoom its web view. The comment button opens
 * Comments for the current item, and the share button opens a popup that posts to Facebook, posts
 * to Twitter or sends mail. An ad fetched in the background for location "67" is placed in the
 * current fragment and attached again on each page scroll. Every handler reads CONTENT2 and
 * catData at index currentPage.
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
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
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
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.obdevio.bgnnews.CustomObjects.QuickActionItem;
import com.obdevio.bgnnews.CustomObjects.QuickActionPopup;
import com.obdevio.bgnnews.Twitter.TwitterApp;
import com.obdevio.bgnnews.base.GlbVars;
import com.obdevio.bgnnews.base.IAdd;
import com.obdevio.bgnnews.base.IManset;
import com.obdevio.lazyLoad.ImageLoader;
import com.obdevio.server.Services;
import com.obdevio.viewpagerindicator.CirclePageIndicator;
import com.obdevio.viewpagerindicator.PageIndicator;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * CONTENT2 runs in step with the first entries of catData, at most 18 of them, so currentPage is a
 * valid index into both.
 */
@SuppressLint("NewApi")
public class MultiNewDetail extends SlidingMenuActivity implements
		OnPageChangeListener {

	private ProgressDialog mProgressDialog;
	/**
	 * Dialog id handled by onCreateDialog; any other id yields no dialog.
	 */
	public final static int DIALOG_DOWNLOAD_PROGRESS = 0;
	Context mContext;
	Animation fadeOut, fadeIn;
	private IManset contentRec;
	public final static int connectTimeout = 30000;
	ImageView geri, photoGallery, videoGallery, fonteksi, fontarti, yorum,
			shareBtn;
	Button bgeri, bileri;
	TextView catName, yorumsayisi;
	/**
	 * Static, so it is shared by every instance; items are read by index currentPage, as in the
	 * comment button handler.
	 */
	public static ArrayList<IManset> catData = new ArrayList<IManset>();
	public static String oncekiHaber = null;
	/**
	 * Static page index, changed by the arrow buttons and onPageScrolled and used as the starting
	 * page in FormShow.
	 */
	public static int currentPage;
	ViewPager mPager;
	FragmentAdapter mCircleAdapter;
	QuickActionPopup quickActionPopup1;
	ImageLoader imageLoader;
	PageIndicator mCircleIndicator;
	private CirclePageIndicator cpi;
	private TwitterApp mTwitter;
	IAdd iadd;

	/**
	 * Filled by setNewDatail; a slot stays null where the matching catData entry is null.
	 */
	private Fragment[] CONTENT2 = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout ids are given to the base class before its onCreate runs.
		this.setLayoutIds(R.layout.slidingmenu, R.layout.multi_newdetail);
		super.onCreate(savedInstanceState);
		imageLoader = new ImageLoader(this);
		setContentView(R.layout.multi_newdetail);
		mContext = this;
		geri = (ImageView) findViewById(R.id.ustmenu_geri);
		bileri = (Button) findViewById(R.id.button_right);
		bgeri = (Button) findViewById(R.id.button_left);
		fonteksi = (ImageView) findViewById(R.id.hd_fonteksi);
		fontarti = (ImageView) findViewById(R.id.hd_fontarti);
		yorum = (ImageView) findViewById(R.id.hd_yorum);
		shareBtn = (ImageView) findViewById(R.id.hd_paylas);
		yorumsayisi = (TextView) findViewById(R.id.hd_ysayi);
		photoGallery = (ImageView) findViewById(R.id.hd_habergaleri);
		videoGallery = (ImageView) findViewById(R.id.hd_habervideo);
		int width;
		int height;

		// getSize throws NoSuchMethodError on older devices, so getWidth is the fallback. Height
		// is width*3/4 in integer math before rounding, e.g. 1080 gives 810 and 1081 also gives
		// 810. The values are only logged.
		WindowManager wm = (WindowManager) GlbVars.getHbrCtx(this)
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		GlbVars.display = display;
		Point size = new Point();
		try {
			display.getSize(size);
			width = size.x;
			height = Math.round(width * 3 / 4);
		} catch (java.lang.NoSuchMethodError ignore) { // Older device
			Log.d("MOBILOG", "Error while getting screen size");
			width = display.getWidth();
			height = Math.round(width * 3 / 4);
		}
		Log.d("MOBILOG", "Width: " + width + " Height : " + height);
		bileri.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forward arrow clamps at the last index, e.g. with 5 pages it stays at 4, but
				// setCurrentItem is still called.
				if (currentPage < CONTENT2.length - 1)
					currentPage++;
				mPager.setCurrentItem(currentPage);
			}
		});

		bgeri.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back arrow clamps at index 0.
				if (currentPage > 0)
					currentPage--;
				mPager.setCurrentItem(currentPage);
			}
		});

		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
		sdf.format(new Date());

		geri.setClickable(true);
		geri.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Placeholder record until the share button replaces it with the current fragment's
		// record.
		contentRec = new IManset();
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setOnPageChangeListener(this);
		mCircleIndicator = (CirclePageIndicator) findViewById(R.id.circleIndicator);

		shareBtn.setOnClickListener(ShareProcess);

		// setNewDatail must build CONTENT2 before FormShow hands it to the adapter; the other way
		// round the adapter would get null.
		setQuickActionMenu();
		setNewDatail();
		FormShow();
		fontarti.setClickable(true);
		// Grows header and spot by 4 px each while the header is at most 30 px, e.g. 30 becomes 34
		// and further clicks do nothing; the spot grows by the same step whatever its own size,
		// and the web view zooms in once. onPageScrolled installs an identical listener.
		fontarti.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				float sz = ((FragmentNewDetail) CONTENT2[currentPage]).header
						.getTextSize();
				float sz2 = ((FragmentNewDetail) CONTENT2[currentPage]).spot
						.getTextSize();
				if (sz <= 30) {
					((FragmentNewDetail) CONTENT2[currentPage]).header
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, sz + 4);
					((FragmentNewDetail) CONTENT2[currentPage]).spot
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, sz2 + 4);

					((FragmentNewDetail) CONTENT2[currentPage]).browser
							.zoomIn();
				}
			}
		});
		fonteksi.setClickable(true);
		// Shrinks both by 4 px while the header is at least 12 px, e.g. 12 becomes 8 and then
		// stops.
		fonteksi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				float sz = ((FragmentNewDetail) CONTENT2[currentPage]).header
						.getTextSize();
				float sz2 = ((FragmentNewDetail) CONTENT2[currentPage]).spot
						.getTextSize();
				if (sz >= 12) {

					((FragmentNewDetail) CONTENT2[currentPage]).header
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, sz - 4);
					((FragmentNewDetail) CONTENT2[currentPage]).spot
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, sz2 - 4);

					((FragmentNewDetail) CONTENT2[currentPage]).browser
							.zoomOut();
				}
			}
		});
		// One intent is reused; putExtra overwrites "id" on each click with the current item's id.
		final Intent intent_yrm = new Intent(this, Comments.class);

		yorum.setClickable(true);
		yorum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent_yrm.putExtra("id", catData.get(currentPage).itemId);
				intent_yrm.putExtra("type", "news");
				startActivity(intent_yrm);

				EasyTracker easyTracker = EasyTracker
						.getInstance(MultiNewDetail.this);
				// Analytics event whose label is the item id.
				easyTracker.send(MapBuilder.createEvent("yorum", "yorum",
						"" + catData.get(currentPage).itemId, null).build());
			}
		});

		// Ad request for location "67"; onPostExecute applies the result.
		new getAddAsync().execute("67");
	}

	/**
	 * Binds an adapter over CONTENT2 and ties the indicator to the pager, with this activity as
	 * its page listener too. The jump to currentPage is made without animation so the pager opens
	 * directly on the chosen item.
	 */
	private void FormShow() {

		mCircleAdapter = new FragmentAdapter(getSupportFragmentManager(),
				CONTENT2);

		mPager.setAdapter(mCircleAdapter);
		mCircleIndicator.setViewPager(mPager);
		mCircleIndicator.setOnPageChangeListener(this);

		// Same view as mCircleIndicator.
		cpi = (CirclePageIndicator) findViewById(R.id.circleIndicator);

		mPager.setCurrentItem(currentPage, false);
	}

	private void setNewDatail() {
		
		// Caps the pager at 18 pages, e.g. 25 items give 18 fragments and 5 items give 5; later
		// items are not shown.
		CONTENT2 = new Fragment[catData.size() >= 18 ? 18
				: catData.size()];
		for (int i = 0; i < (catData.size() >= 18 ? 18
				: catData.size()); i++) {
			if (catData.get(i) != null) {
				// The fragment is given only the item id; the share handler later reads the
				// article record held by the fragment.
				FragmentNewDetail mFragment = FragmentNewDetail.getNewInstance();
				mFragment.itemId = catData.get(i).itemId;
				CONTENT2[i] = mFragment;
			}
		}
	}

	private OnClickListener ShareProcess = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The taken record stays in contentRec, so Twitter, Facebook and mail all share the
			// page that was current when the popup opened.
			contentRec = ((FragmentNewDetail) CONTENT2[currentPage]).contentRec;
			// Nothing to share until the page's article has come.
			if (contentRec.id != null)
				quickActionPopup1.show(v);
		}
	};

	/**
	 * Dispatch is by actionId, not position: 1 is Facebook, 2 Twitter, 3 mail. Facebook is added
	 * first, so list order differs from id order.
	 */
	private void setQuickActionMenu() {
		// setup the action items
		QuickActionItem twitterItem = new QuickActionItem(
				2, "",
				getResources().getDrawable(R.drawable.twitter22));
		QuickActionItem facebookItem = new QuickActionItem(
				1, "",
				getResources().getDrawable(R.drawable.facebook22));
		QuickActionItem mailItem = new QuickActionItem(3, "",
				getResources().getDrawable(R.drawable.mail22));

		quickActionPopup1 = new QuickActionPopup(this,
				QuickActionPopup.VERTICAL);

		// add action items into QuickAction
		quickActionPopup1.addActionItem(facebookItem);
		quickActionPopup1.addActionItem(twitterItem);
		quickActionPopup1.addActionItem(mailItem);

		// Set listener for action item clicked
		quickActionPopup1
				.setOnActionItemClickListener(new QuickActionPopup.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickActionPopup source, int pos,
							int actionId) {
						if (actionId == 2) {
							shareOnTwitter();
						} else if (actionId == 1) {
							shareOnFacebook();
						} else if (actionId == 3) {
							getMail();
						}
					}
				});

		// Set listener for on dismiss the QuickAction
		quickActionPopup1
				.setOnDismissListener(new QuickActionPopup.OnDismissListener() {
					@Override
					public void onDismiss() {

					}
				});
	}

	/**
	 * StrictMode is opened up so the Twitter calls can run on the main thread. With a token the
	 * tweet is posted at once; otherwise authorize() runs and mTwLoginDialogListener posts on
	 * completion.
	 */
	private void shareOnTwitter() {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();

		StrictMode.setThreadPolicy(policy);

		mTwitter = new TwitterApp(MultiNewDetail.this,
				GlbVars.TWITTER_CONSUMER_KEY, GlbVars.TWITTER_CONSUMER_SECRET);
		mTwitter.setListener(mTwLoginDialogListener);
		mTwitter.resetAccessToken();
		if (mTwitter.hasAccessToken()) {
			try {
				// Tweet text is the title, the url and a fixed handle, separated by spaces.
				mTwitter.updateStatus(contentRec.title
						+ " " + contentRec.url
						+ " @newsportal");
				postAsToast(FROM.TWITTER_POST, MESSAGE.SUCCESS);
			} catch (Exception e) {
				// A message containing "duplicate" gets its own toast, other failures a failure toast.
				if (e.getMessage() != null && e.getMessage().toString().contains("duplicate")) {
					postAsToast(FROM.TWITTER_POST, MESSAGE.DUPLICATE);
				} else {
					postAsToast(FROM.TWITTER_POST, MESSAGE.FAILED);
				}
				e.printStackTrace();
			}
			mTwitter.resetAccessToken();
		} else {
			mTwitter.authorize();
		}
	}

	/**
	 * Outcome passed to postAsToast; a pair with no case there shows no toast, e.g. TWITTER_LOGIN
	 * with DUPLICATE.
	 */
	private enum MESSAGE {
		SUCCESS, DUPLICATE, FAILED, CANCELLED;
	}

	private enum FROM {
		TWITTER_POST, TWITTER_LOGIN;
	}

	/**
	 * The Send button passes whatever was typed, even empty text, to shareViaMail; Cancel just
	 * closes the dialog.
	 */
	private void getMail() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Share");
		alert.setMessage("To");
		alert.setCancelable(true);
		alert.setNegativeButton("Cancel", null);
		final EditText mailTxt = new EditText(mContext);
		alert.setView(mailTxt);
		alert.setPositiveButton("Send",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						String mail = mailTxt.getText().toString();
						shareViaMail(mail);
					}
				});
		alert.show();
	}

	private void shareViaMail(String mail) {
		Intent emailIntent = new Intent(
				android.content.Intent.ACTION_SEND);
		// Replaced by "text/plain" before the chooser starts, so that type is the one sent.
		emailIntent.setType("plain/text");
		String[] address = { mail };
		String subject = contentRec.title;
		// Body is the spot, a Turkish line asking the reader to click the link below, and the
		// article url.
		String emailMsg = contentRec.spot + " Devamını okumak için alttaki linke tıklayınız. \n "
				+ contentRec.url;
		emailIntent.putExtra(Intent.EXTRA_EMAIL, address);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, emailMsg);
		emailIntent.setType("text/plain");
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}

	private void shareOnFacebook() {
		// Login UI may be shown. The post to "me/feed" is built only when the callback sees an
		// open session; in any other state nothing is posted.
		Session.openActiveSession((Activity) mContext, true,
				new Session.StatusCallback() {

					@Override
					public void call(Session session, SessionState state,
							Exception exception) {

						if (session.isOpened()) {
							Log.d("MOBILOG", "FaceBook Session opened");

							Bundle params = new Bundle();
							params.putString("caption",
									getString(R.string.app_name));
							params.putString("description", contentRec.spot);
							params.putString("message", contentRec.spot + " "
									+ contentRec.url);
							params.putString("name", contentRec.title);

							com.facebook.Request.Callback callback = new com.facebook.Request.Callback() {

								@Override
								public void onCompleted(Response response) {
									// Error or success is reported only as a short toast; the
									// error text goes to the log.
									FacebookRequestError error = response
											.getError();
									if (error != null) {
										Log.d("MOBILOG","FaceBook Error : "+ error.getErrorMessage());
										Toast.makeText(mContext,
												"Share failed.",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(mContext,
												"Successfuly shared.",
												Toast.LENGTH_SHORT).show();
									}
								}
							};

							com.facebook.Request request = new Request(session,
									"me/feed", params, HttpMethod.POST,
									callback);
							// RequestAsyncTask sends the request off the main thread.
							RequestAsyncTask task = new RequestAsyncTask(request);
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
	 * Cancelling the spinner acts as a back press.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("Loading");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(true);
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							MultiNewDetail.this.onBackPressed();
						}
					});
			mProgressDialog.show();
			return mProgressDialog;
		default:
			return null;
		}
	}

	private void setImageBitmap2(ImageView img, Bitmap bmp) {
		img.setImageBitmap(bmp);
	}

	/**
	 * Returns null for a null or empty url, after a logged IOException, or when the stream does
	 * not decode to an image.
	 */
	private Bitmap getImageBitmap(String url) {
		Bitmap bm = null;
		if (url == null || url.length() == 0) {
			return null;
		}
		try {
			URL aURL = new URL(url);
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
		return bm;
	}

	/**
	 * onError shows a login failure toast and resets the token; onComplete posts the same tweet
	 * text and maps errors to toasts as shareOnTwitter does.
	 */
	private TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {

		@Override
		public void onError(String value) {
			postAsToast(FROM.TWITTER_LOGIN, MESSAGE.FAILED);
			Log.e("TWITTER", value);
			mTwitter.resetAccessToken();
		}

		@Override
		public void onComplete(String value) {
			try {
				mTwitter.updateStatus(contentRec.title
						+ " " + contentRec.url
						+ " @newsportal");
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
		}
	};

	/**
	 * Nested switch from source and outcome to a long toast.
	 */
	private void postAsToast(FROM from, MESSAGE msg) {
		switch (from) {
		case TWITTER_POST:
			switch (msg) {
			case SUCCESS:
				Toast.makeText(this, "Successfully shared", Toast.LENGTH_LONG)
						.show();
				break;
			case DUPLICATE:
				Toast.makeText(this, "Already shared...", Toast.LENGTH_LONG)
						.show();
				break;
			case FAILED:
				Toast.makeText(this, "Share failed", Toast.LENGTH_LONG).show();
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
			break;
		}
	}

	/**
	 * The location is kept from doInBackground so onPostExecute can check it. The result goes into
	 * iadd so onPageScrolled can attach the ad to later pages. A click with a ClickUrl sends the
	 * AddId and then opens the url in a browser.
	 */
	class getAddAsync extends AsyncTask<String, String, IAdd> {

		String location = "";

		@Override
		protected IAdd doInBackground(String... params) {
			location = params[0];
			return Services.getAdd(location);
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(final IAdd result) {
			// Only the fragment at currentPage gets the ad when the result arrives.
			if (result != null && location.equals("67")) {
				iadd = result;
				((FragmentNewDetail) CONTENT2[currentPage]).addLinearLayout
						.setVisibility(View.VISIBLE);
				imageLoader.DisplayImage(iadd.ImageUrl,
						((FragmentNewDetail) CONTENT2[currentPage]).addImageView);
				((FragmentNewDetail) CONTENT2[currentPage]).addImageView
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (result.ClickUrl != null) {
									Services.sendAddCode(result.AddId);
									Intent browserIntent = new Intent(
											Intent.ACTION_VIEW, Uri
													.parse(result.ClickUrl));
									startActivity(browserIntent);
								}
							}
						});
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// currentPage becomes arg0, the pager's position on every scroll callback; the font
		// listeners are installed again with the same behaviour.
		currentPage = arg0;
		fontarti.setClickable(true);
		fontarti.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				float sz = ((FragmentNewDetail) CONTENT2[currentPage]).header
						.getTextSize();
				float sz2 = ((FragmentNewDetail) CONTENT2[currentPage]).spot
						.getTextSize();
				if (sz <= 30) {
					((FragmentNewDetail) CONTENT2[currentPage]).header
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, sz + 4);
					((FragmentNewDetail) CONTENT2[currentPage]).spot
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, sz2 + 4);

					((FragmentNewDetail) CONTENT2[currentPage]).browser
							.zoomIn();
				}
			}
		});
		fonteksi.setClickable(true);
		fonteksi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				float sz = ((FragmentNewDetail) CONTENT2[currentPage]).header
						.getTextSize();
				float sz2 = ((FragmentNewDetail) CONTENT2[currentPage]).spot
						.getTextSize();
				if (sz >= 12) {

					((FragmentNewDetail) CONTENT2[currentPage]).header
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, sz - 4);
					((FragmentNewDetail) CONTENT2[currentPage]).spot
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, sz2 - 4);

					((FragmentNewDetail) CONTENT2[currentPage]).browser
							.zoomOut();
				}
			}
		});
		// Once an ad is loaded, every scroll callback shows it in the fragment at currentPage and
		// rebinds its click.
		if (iadd != null) {
			((FragmentNewDetail) CONTENT2[currentPage]).addLinearLayout
					.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(iadd.ImageUrl,
					((FragmentNewDetail) CONTENT2[currentPage]).addImageView);
			((FragmentNewDetail) CONTENT2[currentPage]).addImageView
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (iadd.ClickUrl != null) {
								Services.sendAddCode(iadd.AddId);
								Intent browserIntent = new Intent(
										Intent.ACTION_VIEW, Uri
												.parse(iadd.ClickUrl));
								startActivity(browserIntent);
							}
						}
					});
		}

	}

	/**
	 * Left empty; page tracking comes from onPageScrolled instead.
	 */
	@Override
	public void onPageSelected(int arg0) {

	}

}
