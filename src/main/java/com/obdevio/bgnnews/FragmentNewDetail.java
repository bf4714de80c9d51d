/*
 * Shows the full text of one news item. onCreateView sizes the header image and starts
 * DownloadFileAsync, which fetches and parses the item off the UI thread. It then hands the record
 * to loadForm on the UI thread. loadForm clears the form, fills the title, spot, date, category,
 * image and HTML body from contentRec, and wires the link and share buttons. The Twitter, Facebook
 * and e-mail share paths all read that same contentRec, so they only work once loading has
 * finished. The caller must set itemId before the view is created, because it goes into the
 * request URL.
 */
package com.obdevio.bgnnews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.obdevio.bgnnews.CustomObjects.QuickActionPopup;
import com.obdevio.bgnnews.DAO.NewsDetailDAC;
import com.obdevio.bgnnews.Twitter.TwitterApp;
import com.obdevio.bgnnews.base.GlbVars;
import com.obdevio.bgnnews.base.IManset;
import com.obdevio.bgnnews.base.RestBase;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class FragmentNewDetail extends Fragment {
	public View v;
	public ImageView yorum, twitterBut, facebookBut, epostaBut, imageView,
			addImageView, geri;
	public TextView spot, header, date, catName;
	/**
	 * Set by the creator after newInstance and before onCreateView; its string form becomes the
	 * newsid query value.
	 */
	public String itemId;
	public WebView browser;
	public LinearLayout addLinearLayout;
	public static String oncekiHaber = null;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private ProgressDialog mProgressDialog;
	private TwitterApp mTwitter;
	Button haberurl;

	private IManset itemList;
	/**
	 * Record currently shown, replaced only in DownloadFileAsync.onPostExecute and read by
	 * loadForm and every share action; loadForm treats a null value or a null id as not found.
	 */
	IManset contentRec;
	/**
	 * Taken from the inflated view; shareOnFacebook casts it to Activity, so the view must be
	 * inflated from an Activity context.
	 */
	Context mContext;
	QuickActionPopup quickActionPopup1;

	@Override
	public void onResume() {
		super.onResume();
	};

	public static FragmentNewDetail newInstance() {
		FragmentNewDetail fragment = new FragmentNewDetail();

		return fragment;
	}

	public static FragmentNewDetail getNewInstance() {
		FragmentNewDetail fragment = new FragmentNewDetail();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports the host activity to EasyTracker analytics while this fragment is started;
		// paired with activityStop in onStop.
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_newdetail, container, false);
		mContext = v.getContext();
		browser = (WebView) v.findViewById(R.id.contactWeb);
		spot = (TextView) v.findViewById(R.id.nd_spot);
		header = (TextView) v.findViewById(R.id.nd_header);
		imageView = (ImageView) v.findViewById(R.id.nd_itemImg);

		geri = (ImageView) v.findViewById(R.id.ustmenu_geri);

		twitterBut = (ImageView) v.findViewById(R.id.twitterBut);
		facebookBut = (ImageView) v.findViewById(R.id.facebookBut);
		epostaBut = (ImageView) v.findViewById(R.id.epostaBut);

		addImageView = (ImageView) v.findViewById(R.id.addImageViewUp);
		addLinearLayout = (LinearLayout) v.findViewById(R.id.addUp);
		date = (TextView) v.findViewById(R.id.hd_date);

		catName = (TextView) v.findViewById(R.id.topbarcatname);
		haberurl = (Button) v.findViewById(R.id.haberurl);

		// Screen width comes from the shared display in GlbVars; getSize is tried first and
		// getWidth is the fallback on platforms that lack getSize.
		Display display = GlbVars.display;
		Point size = new Point();
		int width = 0;
		try {
			display.getSize(size);
			width = size.x;
		} catch (NoSuchMethodError ignore) {
			// Older device
			Log.d("MOBILOG", "Error while getting screen size");
			width = display.getWidth();
		}
		// The image box is 4:3, and the product is divided as ints before rounding, e.g. width
		// 1080 gives 3240/4 = 810 and width 1081 gives 3243/4 = 810.
		int height = Math.round(width * 3 / 4);
		Log.d("MOBILOG", "Width: " + width + " Height : " + height);

		imageView.getLayoutParams().width = width;
		imageView.getLayoutParams().height = height;
		itemList = new IManset();
		contentRec = new IManset();
		// The request URL carries itemId as the newsid parameter; the download runs in the
		// background and fills the form when done.
		String url = "http://portal.example/m.ashx?cmd=getnewsdetail&newsid="
				+ itemId;
		DownloadFileAsync d = new DownloadFileAsync();
		d.execute(url);

		return v;
	}

	// Removes soft hyphens from the text
	private String removeSoftHyphens(String str) {
		int i;
		String nStr = "";
		// str must not be null, since length() is called on it directly.
		for (i = 0; i < str.length(); i++) {
			// Char 173 is U+00AD, and every other char is copied in order, so "a", U+00AD, "b"
			// comes back as "ab"; an empty string returns empty.
			if (str.charAt(i) != 173) {
				nStr = nStr + str.charAt(i);
			}
		}
		return nStr;
	}

	private void loadForm() {
		// Clears the previous item first, so nothing stale stays visible if this record is
		// missing.
		resetForm();
		// A null record or a null id means the download or parse gave nothing; only the toast is
		// shown and the share buttons stay unwired.
		if (contentRec != null && contentRec.id != null) {

			EasyTracker easyTracker = EasyTracker.getInstance(getActivity());

			// Logs one haber_detay analytics event per loaded item, with the title as the action
			// and itemId as the label.
			easyTracker.send(MapBuilder.createEvent("haber_detay", // Event
																	// category
					// (required)
					contentRec.title, // Event action (required)
					"" + itemId, // Event label
					null) // Event value
					.build());

			catName.setText(contentRec.name);
			TextView spot = (TextView) v.findViewById(R.id.nd_spot);
			spot.setText(removeSoftHyphens(contentRec.spot));
			Log.e("nedir ", "" + spot.getText());

			header.setText(contentRec.title);

			haberurl.setClickable(true);
			haberurl.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					String hurl = contentRec.url;
					Intent hi = new Intent(Intent.ACTION_VIEW);
					hi.setData(Uri.parse(hurl));
					startActivity(hi);

				}
			});

			// The literal text "null" counts the same as an absent or empty image.
			if (contentRec.image != null && contentRec.image.length() > 0
					&& !contentRec.image.equals("null"))
				new ImgDownloadAsync(imageView).execute(contentRec.image);
			else {
				// With no main image, image2 is loaded instead and the spot text is stretched to
				// the full display width.
				new ImgDownloadAsync(imageView).execute(contentRec.image2);
				ViewGroup.LayoutParams params = spot.getLayoutParams();
				Display display = GlbVars.display;
				int width = display.getWidth();
				params.width = width;
				spot.setLayoutParams(params);
				Log.d("MOBILOG", "REMOVE VIEW");
			}

			// Input is a local timestamp with a T separator and no zone or fraction; output is
			// year.month.day hours:minutes. A value that fails to parse, including null, leaves
			// the date view unchanged and only prints the trace.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss");
			SimpleDateFormat output = new SimpleDateFormat("yyyy.MM.dd HH:mm");

			Date d;
			try {
				d = sdf.parse(contentRec.date);
				String formattedTime = output.format(d);
				date.setText(formattedTime);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Wraps the HTML body held in itemType in a UTF-8 page so WebView decodes non-ASCII
			// text; if loadData throws, the same markup is passed to loadUrl.
			String content = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /></head><body>";
			content = content + contentRec.itemType + "</body></html>";
			try {
				browser.loadData(content, "text/html; charset=utf-8", "UTF-8");
			} catch (Exception ex) {
				browser.loadUrl(content);
			}
		} else {
			Toast.makeText(mContext.getApplicationContext(),
					"News not found!", Toast.LENGTH_SHORT).show();
			return;
		}

		// Share buttons are attached only after a record has loaded, and each handler reads
		// contentRec at tap time.
		ImageView twitterBut = (ImageView) v.findViewById(R.id.twitterBut);
		twitterBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareOnTwitter();
			}

		});

		ImageView facebookBut = (ImageView) v.findViewById(R.id.facebookBut);
		facebookBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareOnFacebook();
			}
		});

		ImageView epostaBut = (ImageView) v.findViewById(R.id.epostaBut);
		epostaBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getMail();
			}
		});

		ScrollView sv = (ScrollView) v.findViewById(R.id.detailScroll);
		// Returns to the top, so a new item never opens at the previous scroll position.
		sv.scrollTo(0, 0);

	}

	/**
	 * Asks for one recipient in a dialog; Send passes the text as typed, so an empty field gives a
	 * single empty address, and Cancel does nothing.
	 */
	private void getMail() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle("Share");
		alert.setMessage("To");
		alert.setCancelable(true);

		alert.setNegativeButton("Cancel", null);
		// Set an EditText view to get user input
		final EditText input = new EditText(mContext);
		alert.setView(input);

		alert.setPositiveButton("Send", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String mail = input.getText().toString();
				shareViaMail(mail);
				return;
			}
		});

		alert.show();

	}

	/**
	 * Builds an ACTION_SEND intent whose subject is the item title; the body is the spot, a fixed
	 * Turkish read-more sentence and the item URL. The user then picks the mail app from a
	 * chooser.
	 */
	private void shareViaMail(String mail) {

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");

		String[] address = { mail };
		String subject = contentRec.title;
		String emailMsg = contentRec.spot
				+ " Devamını okumak için alttaki linke tıklayınız. \n "
				+ contentRec.url;
		emailIntent.putExtra(Intent.EXTRA_EMAIL, address);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, emailMsg);

		// This later setType replaces the earlier one, so the intent goes out as text/plain.
		emailIntent.setType("text/plain");
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));

	}

	private void shareOnTwitter() {

		// permitAll lets updateStatus below make its network call on the UI thread without
		// StrictMode stopping it.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		mTwitter = new TwitterApp(getActivity(),
				GlbVars.TWITTER_CONSUMER_KEY, GlbVars.TWITTER_CONSUMER_SECRET);
		// Login results arrive through mTwLoginDialogListener, which posts the tweet itself after
		// authorize succeeds.
		mTwitter.setListener(mTwLoginDialogListener);
		mTwitter.resetAccessToken();
		// With a token the tweet is sent right away; otherwise authorize starts the login, and the
		// post waits for onComplete.
		if (mTwitter.hasAccessToken() == true) {
			try {
				mTwitter.updateStatus(contentRec.title + " " + contentRec.url
						+ " @Bugun");
				postAsToast(FROM.TWITTER_POST, MESSAGE.SUCCESS);
			} catch (Exception te) {
				// A failure whose message contains "duplicate" is shown as already shared; any
				// other failure, or one with a null message, is shown as failed.
				if (te.getMessage() != null && te.getMessage().toString().contains("duplicate")) {
					postAsToast(FROM.TWITTER_POST, MESSAGE.DUPLICATE);
				} else {
					postAsToast(FROM.TWITTER_POST, MESSAGE.FAILED);
				}
				te.printStackTrace();
			}
			// The token is cleared after every attempt, so each share goes through the
			// hasAccessToken check again.
			mTwitter.resetAccessToken();
		} else {
			mTwitter.authorize();
		}
	}

	/**
	 * CANCELLED has no case in postAsToast, so it produces no toast.
	 */
	private enum MESSAGE {
		SUCCESS, DUPLICATE, FAILED, CANCELLED;
	}

	private enum FROM {
		TWITTER_POST, TWITTER_LOGIN;
	}

	/**
	 * Callback for the login started by authorize; once login completes it repeats the direct-post
	 * path of shareOnTwitter, including the token reset.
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
				mTwitter.updateStatus(contentRec.title + " " + contentRec.url
						+ " @Bugun");
				postAsToast(FROM.TWITTER_POST, MESSAGE.SUCCESS);
			} catch (Exception te) {
				if (te.getMessage() != null && te.getMessage().toString().contains("duplicate")) {
					postAsToast(FROM.TWITTER_POST, MESSAGE.DUPLICATE);
				} else {
					postAsToast(FROM.TWITTER_POST, MESSAGE.FAILED);
				}
				te.printStackTrace();
			}
			mTwitter.resetAccessToken();
		}
	};

	/**
	 * Maps a source and an outcome to one toast; combinations without a case, such as
	 * TWITTER_LOGIN with DUPLICATE, show nothing.
	 */
	private void postAsToast(FROM from, MESSAGE message) {

		switch (from) {
		case TWITTER_POST:
			switch (message) {
			case SUCCESS:
				Toast.makeText(getActivity(), "Successfuly sent",
						Toast.LENGTH_LONG).show();
				break;
			case DUPLICATE:
				Toast.makeText(getActivity(), "Already shared...",
						Toast.LENGTH_LONG).show();
				break;
			case FAILED:
				Toast.makeText(getActivity(), "Share failed", Toast.LENGTH_LONG)
						.show();
				break;
			}
			break;
		case TWITTER_LOGIN:
			switch (message) {
			case SUCCESS:
				Toast.makeText(getActivity(), "Logged in", Toast.LENGTH_LONG)
						.show();
				break;
			case FAILED:
				Toast.makeText(getActivity(), "Not logged in",
						Toast.LENGTH_LONG).show();
				break;
			}
			break;
		}

	}

	private void shareOnFacebook() {
		// Opens or reuses the Facebook session with the login UI allowed; the status callback can
		// fire for several states and posts only when the session is open.
		Session.openActiveSession((Activity) mContext, true,
				new Session.StatusCallback() {

					@Override
					public void call(Session session, SessionState state,
							Exception exception) {
						// if the session is open, post the news to the feed
						if (session.isOpened()) {
							Log.d("MOBILOG", "FaceBook Session opened");
							// Feed post fields: caption is the app name, description and name come
							// from the record, and message joins the spot and the item URL.
							Bundle params = new Bundle();
							params.putString("caption",
									getString(R.string.app_name));
							params.putString("description", contentRec.spot);
							params.putString("message", contentRec.spot + " "
									+ contentRec.url);
							params.putString("name", contentRec.title);
							Request.Callback callback = new Request.Callback() {

								@Override
								public void onCompleted(Response response) {
									FacebookRequestError error = response
											.getError();
									if (error != null) {
										Log.d("MOBILOG", "FaceBook Error : "
												+ error.getErrorMessage());
										Toast.makeText(mContext,
												"Sharing failed.",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(mContext,
												"Successfully shared.",
												Toast.LENGTH_SHORT).show();
									}

								}
							};
							// Posts to the user's own feed through RequestAsyncTask, so the
							// network call runs off the UI thread and onCompleted toasts the
							// result.
							Request request = new Request(session, "me/feed",
									params, HttpMethod.POST, callback);
							RequestAsyncTask task = new RequestAsyncTask(
									request);
							task.execute();
						}
					}
				});
	}

	/**
	 * Blanks the WebView, texts and image before each load; the date and category labels are not
	 * touched here.
	 */
	private void resetForm() {
		browser.loadData(null, null, null);
		spot.setText("");
		header.setText(null);
		imageView.setImageBitmap(null);

	}

	public static final int connectTimeout = 30000;

	/**
	 * Fetches and parses one news detail off the UI thread, then hands it to loadForm.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {
		/**
		 * Parsed record, written on the background thread and read only in onPostExecute.
		 */
		IManset rec;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... aurl) {
			RestBase restMgr = new RestBase();
			// getRestResult returns the raw response and getDetailFromJSON turns it into an
			// IManset; the task's own result stays null.
			rec = NewsDetailDAC.getDetailFromJSON(restMgr
					.getRestResult(aurl[0]));
			return null;
		}

		protected void onProgressUpdate(String... progress) {
			Log.d("ANDRO_ASYNC", progress[0]);
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String unused) {
			// Set here, not in the background: a new view of this page resets contentRec.
			contentRec = rec;
			loadForm();
		}
	}

	/**
	 * Downloads and decodes one image synchronously, so it must run off the UI thread. Returns
	 * null for a null or empty URL, on an IOException, or when the data can't be decoded.
	 */
	private Bitmap getImageBitmap(String url) {
		Bitmap bm = null;
		try {
			if (url != null && url.length() != 0) {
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
	 * Fetches one image in the background and shows it when done; a null bitmap clears the image.
	 */
	class ImgDownloadAsync extends AsyncTask<String, String, String> {
		Bitmap bmp;
		ImageView imgView;

		public ImgDownloadAsync(ImageView img) {
			imgView = img;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... aurl) {
			// Only the first URL passed to execute is used.
			bmp = getImageBitmap(aurl[0]);
			return null;
		}

		protected void onProgressUpdate(String... progress) {
		}

		@Override
		protected void onPostExecute(String unused) {
			imageView.setImageBitmap(bmp);
		}
	}

}
