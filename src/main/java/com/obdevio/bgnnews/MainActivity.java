/*
 * Builds the home screen of a news reader: it checks for a network, wires the header buttons,
 * reads the saved city and then runs a chain of background jobs. Each DownloadFileAsync job
 * fetches data into activity fields off the UI thread, then builds views and starts the next job
 * from onPostExecute. The fields filled by one job (allCatData, authors, mansList) are read by
 * later jobs and by click handlers. Each thumbnail is fetched by its own ImgDownloadAsync, which
 * also attaches a click that getActivity routes by item type.
 */
package com.obdevio.bgnnews;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdevio.bgnnews.CustomObjects.VerticleTextView;
import com.obdevio.bgnnews.DAO.CategoryDAC;
import com.obdevio.bgnnews.DAO.MansetDAC;
import com.obdevio.bgnnews.base.GlbVars;
import com.obdevio.bgnnews.base.IAdd;
import com.obdevio.bgnnews.base.IAuthor;
import com.obdevio.bgnnews.base.ICategory;
import com.obdevio.bgnnews.base.IExchangerates;
import com.obdevio.bgnnews.base.IManset;
import com.obdevio.bgnnews.base.IPraytime;
import com.obdevio.bgnnews.base.IWeatherforecast;
import com.obdevio.bgnnews.base.RestBase;
import com.obdevio.lazyLoad.ImageLoader;
import com.obdevio.server.Services;
import com.obdevio.viewpagerindicator.CirclePageIndicator;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hosts the headline pager and the category and columnist rows, and listens to its own pager so
 * the circle indicator can fade back in when the user scrolls.
 */
public class MainActivity extends SlidingMenuActivity implements
		OnPageChangeListener {

	/**
	 * Request code for the Settings screen; onActivityResult matches on it to decide whether to
	 * reload.
	 */
	final int AR_SETTINGS = 1;
	/**
	 * Job ids passed as a string to DownloadFileAsync and parsed back for its switch statements,
	 * so every id must stay distinct; being final constants lets them serve as case labels.
	 */
	private final int jobGetManset = 1;
	private final int jobGetCategory = 4;
	private final int jobGetAuthors = 9;
	private final int jobGetHomeServices = 10;
	private final int jobSaveCategory = 6;
	private final int jobReloadPage = 7;
	private CirclePageIndicator cpi;
	/**
	 * Headline fragments built by setManset; it stays null until the first headlines job finishes,
	 * and onResume relies on that null to skip FormShow.
	 */
	private FragmentManset[] CONTENT2 = null;
	/**
	 * These static holders are replaced with fresh objects in each onCreate.
	 */
	public static IPraytime praytime;
	public static IExchangerates exchangerates;

	public SharedPreferences SP;
	public SharedPreferences.Editor edit;
	public static int currentCityId;
	public static String currentCityName;
	boolean PageReloading = false;
	ImageView category_tumu, category_sec, manset_tumu;

	private ProgressDialog mProgressDialog;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

	boolean onlyLasNews = false;

	public static ArrayList<IWeatherforecast> weatherforecasts;

	private ArrayList<ICategory> allCatData;
	private ArrayList<IAuthor> authors;
	Animation fadeIn, fadeOut;
	public ImageLoader imageLoader;
	private ArrayList<IManset> saveCategoryList;
	/**
	 * Replaced wholesale by getManset on a background thread, then read on the UI thread by
	 * setManset.
	 */
	public static ArrayList<IManset> mansList;

	private ArrayList<IManset> sonDakikaList;

	ImageView lastMinuteGoNews, ust_menu, refresh;
	Button catUpdImgBtn;

	TextView time;
	Bitmap mnsImg;
	private LinearLayout mContainerView;
	RestBase restMgr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setAnimationDuration(300);
		setAnimationType(2);
		this.setLayoutIds(R.layout.slidingmenu, R.layout.main);
		imageLoader = new ImageLoader(MainActivity.this);
		super.onCreate(savedInstanceState);

		// Without a network the activity finishes here, before any view lookup or download, so the
		// fields below stay unset for that instance.
		if (!checkInternetConnection()) {
			Toast.makeText(getApplicationContext(), "Connection not found!",
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		refresh = (ImageView) findViewById(R.id.logohaberdar);
		// The logo does not reload in place: it finishes this activity and starts Start.
		final Intent refreshActivity = new Intent(MainActivity.this,
				Start.class);
		refresh.setClickable(true);
		refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.this.finish();
				MainActivity.this.startActivity(refreshActivity);
			}
		});


		GlbVars.HbrCtx = getApplicationContext();

		// The static lists are recreated so that a new instance does not show items held from an
		// earlier one.
		mansList = new ArrayList<IManset>();
		sonDakikaList = new ArrayList<IManset>();
		saveCategoryList = new ArrayList<IManset>();
		weatherforecasts = new ArrayList<IWeatherforecast>();
		praytime = new IPraytime();
		exchangerates = new IExchangerates();

		lastMinuteGoNews = (ImageView) findViewById(R.id.sondakika_git);

		catUpdImgBtn = (Button) findViewById(R.id.hm_catUpdateImgBtn);

		catUpdImgBtn.setOnClickListener(settingsClick);






		ust_menu = (ImageView) findViewById(R.id.ustmenu_menu);
		ust_menu.setClickable(true);
		ust_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMenu();
			}
		});



		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setOnPageChangeListener(this);
		restMgr = new RestBase();

		mCircleIndicator = (CirclePageIndicator) findViewById(R.id.circleIndicator);



		manset_tumu = (ImageView) findViewById(R.id.mansetbartumu);
		final Intent intent_mt = new Intent(MainActivity.this, MansetAll.class);

		manset_tumu.setClickable(true);
		manset_tumu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(intent_mt);
			}
		});

		// The city id and name must be read before startDownload, because the category job passes
		// them to getHomeServices.
		getCurrentCityInfo();

		startDownload();

	}


	/**
	 * Reads the private "preferences" file, falling back to id 1 and the built-in city name when
	 * nothing is saved, and keeps an editor in edit for later writes.
	 */
	public void getCurrentCityInfo() {
		SP = getApplicationContext().getSharedPreferences("preferences",
				Context.MODE_PRIVATE);
		edit = SP.edit();
		currentCityId = SP.getInt("currentCityId", 1);
		currentCityName = SP.getString("currentCityName", "ADANA");
	}

	/**
	 * Reports true when no ConnectivityManager is available. Otherwise it is true only if some
	 * network is connected or connecting. An empty array, or any exception while listing networks,
	 * leaves the flag false, so the screen treats the device as offline.
	 */
	private boolean checkInternetConnection() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connOK = true;

		if (conMgr == null) {
			connOK = true;
		} else {
			boolean flg = false;
			try {
				NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();

				for (NetworkInfo ni : netInfo) {
					if (ni.isConnectedOrConnecting()) {
						flg = true;
						break;
					}
				}
			} catch (Exception e) {
			}

			connOK = flg;
		}
		return connOK;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from Settings triggers a reload; a cancelled Settings screen leaves
		// the page as it is.
		if (requestCode == AR_SETTINGS && resultCode == RESULT_OK)
			ReloadPage();
	}

	private OnClickListener settingsClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent catSec = new Intent(MainActivity.this, Settings.class);
			startActivityForResult(catSec, AR_SETTINGS);
		}
	};

	/**
	 * A reload re-reads the visible categories and then reruns the category job and the ads.
	 * Headlines and authors are not fetched again, and no progress dialog is shown.
	 */
	private void ReloadPage() {
		PageReloading = true;
		String params[] = { String.valueOf(jobReloadPage) };
		new DownloadFileAsync().execute(params);
	}

	/**
	 * Runs on the UI thread from ImgDownloadAsync.onPostExecute. bmp is null when the download or
	 * decode failed, in which case the image is cleared but the click handler is still attached.
	 */
	private void setImageBitmap2(ImageView img, Bitmap bmp, String git,
			String tip, String catName, int catIndex) {
		img.setImageBitmap(bmp);
		img.setClickable(true);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// git is the click target: a position in the category's dataList for category
				// items, or an article id for authors.
				getActivity(git, tip, catName, catIndex);
			}
		});
	}

	/**
	 * Called after the headlines job and again on each onResume, so each call creates a new
	 * adapter over CONTENT2 and resets the pager to its first page. The animations are stored in
	 * fields because onPageScrollStateChanged reuses fadeIn.
	 */
	private void FormShow() {
		mCircleAdapter = new FragmentAdapter(getSupportFragmentManager(),
				CONTENT2);
		mPager.setAdapter(mCircleAdapter);
		mCircleIndicator.setViewPager(mPager);
		mCircleIndicator.setOnPageChangeListener(this);
		cpi = (CirclePageIndicator) findViewById(R.id.circleIndicator);

		// Fades from transparent to opaque over 1000 ms with a decelerating curve, and leaves the
		// indicator visible when done.
		fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(1000);

		fadeIn.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				cpi.setVisibility(View.VISIBLE);
			}
		});

		// The 1000 ms start offset plus the 1000 ms duration keep the indicator on screen for
		// about two seconds after FormShow before it becomes GONE.
		fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setStartOffset(1000);
		fadeOut.setDuration(1000);

		fadeOut.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				cpi.setVisibility(View.GONE);
			}
		});
		// Jumps straight to the first headline without a smooth scroll.
		mPager.setCurrentItem(0, false);

		cpi.startAnimation(fadeOut);
	}

	private void startDownload() {
		// This spinner is dismissed only in the category job's post step, at the end of the chain.
		showDialog(DIALOG_DOWNLOAD_PROGRESS);
		// Jobs chain: save categories -> headlines -> authors -> category contents -> ads
		String params[] = { String.valueOf(jobSaveCategory) };
		new DownloadFileAsync().execute(params);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Cancelling the spinner with back calls onBackPressed, so the user leaves the screen
		// rather than just hiding the dialog.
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
	 * Runs on a background thread inside ImgDownloadAsync. It returns null for a null or empty
	 * url, or after an IOException, which is logged. inSampleSize requests a subsampled decode so
	 * the thumbnails use less memory. decodeStream can also return null when the data is not an
	 * image.
	 */
	private Bitmap getImageBitmap(String url) {
		Bitmap bm = null;
		if (url != null && url.length() != 0) {
			try {
				URL aURL = new URL(url);
				URLConnection conn = aURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);

				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inSampleSize = 3;

				bm = BitmapFactory.decodeStream(bis, null, o);
				bis.close();
				is.close();
			} catch (IOException e) {
				Log.e("", "Error getting bitmap", e);
			}
		}
		return bm;
	}

	private void setImageBitmap() {
	}

	/**
	 * Each thumbnail gets its own task. doInBackground downloads the bitmap, and onPostExecute
	 * binds it and its click target on the UI thread. The constructor arguments are carried
	 * through unchanged to setImageBitmap2.
	 */
	class ImgDownloadAsync extends AsyncTask<String, String, String> {
		ImageView imgView;
		Bitmap bmp;

		String git, tip, catName;
		int catIndex;

		public ImgDownloadAsync(ImageView img, String git, String tip,
				String catName, int catIndex) {
			this.imgView = img;
			this.git = git;
			this.tip = tip;
			this.catName = catName;
			this.catIndex = catIndex;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... aurl) {

			// bmp is written on the worker thread and read in onPostExecute; AsyncTask makes the
			// write visible to the UI thread.
			bmp = getImageBitmap(aurl[0]);

			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {

		}

		@Override
		protected void onPostExecute(String unused) {
			setImageBitmap2(imgView, bmp, git, tip, catName, catIndex);

		}
	}

	private void getActivity(String activity, String tip, String catName,
			int catIndex) {

		// Except for tip "14", activity is a position in the category's dataList, not an id. A null
		// or "1" tip means a news item. Tips "2", "3" and "14" open the photo, video and author
		// screens with the item's id. Any other tip does nothing.
		if (!String.valueOf(1).equals(tip) && tip != null) {
			if (String.valueOf(2).equals(tip)) {

				Intent intent = new Intent(this, PhotoDetail.class);
				// PhotoDetail receives only the item id and title.
				IManset item = allCatData.get(catIndex).dataList.get(Integer.parseInt(activity));
				intent.putExtra("item", item.itemId);
				intent.putExtra("title", item.title);
				startActivity(intent);
			} else if (String.valueOf(3).equals(tip)) {
				Intent intent = new Intent(this, VideoDetail.class);
				IManset item = allCatData.get(catIndex).dataList.get(Integer.parseInt(activity));
				intent.putExtra("id", item.itemId);
				intent.putExtra("url", item.url);
				intent.putExtra("title", item.title);
				intent.putExtra("spot", item.spot);
				intent.putExtra("isEmbed", item.isEmbed);
				intent.putExtra("embedCode", item.embedCode);
				intent.putExtra("ImageUrl", item.image);
				startActivity(intent);
			} else if ("14".equals(tip)) {

				Intent intent = new Intent(this, AuthorArticle.class);
				// The author name is passed through a static field, not the intent. catIndex here
				// is a position in authors, not in allCatData.
				AuthorArticle.authorName = authors.get(catIndex).AuthorName;
				intent.putExtra("item", activity);
				startActivity(intent);
			}
		} else {
			
			// The item is looked up as allCatData[catIndex].dataList[position]. An item whose
			// IsAdd is exactly "true" reports its AddId and opens ClickUrl in a browser. If
			// ClickUrl is null, the tap does nothing.
			if (allCatData.get(catIndex).dataList.get(Integer.parseInt(activity)).IsAdd.equals("true")) {
				if(allCatData.get(catIndex).dataList.get(Integer.parseInt(activity)).ClickUrl!=null){
					Services.sendAddCode(allCatData.get(catIndex).dataList.get(Integer.parseInt(activity)).AddId);
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(allCatData.get(catIndex).dataList.get(Integer.parseInt(activity)).ClickUrl));
					startActivity(browserIntent);
				}
			} else {

				Intent intent = new Intent(this, MultiNewDetail.class);
				// MultiNewDetail gets the whole category list plus the tapped position through
				// static fields, so it can page through the category's other items.
				MultiNewDetail.catData = allCatData.get(catIndex).dataList;
				MultiNewDetail.currentPage = Integer.parseInt(activity);
				startActivity(intent);
			}
		}
	}

	/**
	 * Copies at most 18 headlines into new fragments. For example, 25 headlines give an array of
	 * 18, and 10 give an array of 10. A null entry leaves a null slot at that index. Every
	 * fragment is marked item type "1", and its index matches its pager position.
	 */
	private void setManset() {
		if (mansList == null) {
			return;
		} else {

			CONTENT2 = new FragmentManset[mansList.size() >= 18 ? 18 : mansList
					.size()];
			for (int i = 0; i < (mansList.size() >= 18 ? 18 : mansList.size()); i++) {
				if (mansList.get(i) != null) {
					FragmentManset item = FragmentManset.getNewInstance();
					item.content.image = mansList.get(i).image;
					item.content.spot = mansList.get(i).spot;
					item.content.title = mansList.get(i).title;
					item.content.itemId = mansList.get(i).itemId;
					item.content.itemType = "1";
					item.index = i;

					CONTENT2[i] = item;
				}
			}
		}
	}

	/**
	 * Runs on a background thread and replaces the static mansList with the parsed headline
	 * response.
	 */
	private void getManset() {
		String url = "http://portal.example/m.ashx?cmd=getheadlines";
		RestBase restMgr = new RestBase();
		mansList = MansetDAC.getMansetList(restMgr.getRestResult(url));
	}

	@Override
	public void onResume() {
		super.onResume();
		// On the first resume after onCreate, CONTENT2 is still null, so the first FormShow comes
		// from the headlines job instead.
		if (CONTENT2 != null) {
			FormShow();
		}
	}

	/**
	 * doInBackground fetches into activity fields according to the job id and always returns null.
	 * onPostExecute builds views and starts the next job. jobID is set on the worker thread and
	 * read later on the UI thread.
	 */
	class DownloadFileAsync extends
			AsyncTask<String, Void, List<IManset>> {
		private int jobID = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<IManset> doInBackground(String... params) {
			jobID = Integer.parseInt(params[0]);
			List<IManset> itemList = null;
			switch (jobID) {
			case jobGetManset:
				
					getManset();

					// Visible categories are loaded along with the headlines, so allCatData is
					// ready before the category job runs later in the chain.
					allCatData = CategoryDAC.GetVisibleCategories();
					Log.d("MOBILOG", "AllCatData.Size = " + allCatData.size());
				
				
				
				break;
			case jobReloadPage:
				allCatData = CategoryDAC.GetVisibleCategories();
				break;
			case jobGetCategory:
				Log.d("MOBILOG", "jobGetCategory : " + allCatData.size());
				if (allCatData != null && allCatData.size() != 0) {
					// A single request returns the items of all categories, keyed by category id,
					// for the current city.
					HashMap<String, ArrayList<IManset>> ct = Services
							.getHomeServices(currentCityId, currentCityName,
									allCatData);

					for (int i = 0; i < allCatData.size(); i++) {
						ICategory tmp = allCatData.get(i);
						// A category missing from the returned map, or every category when the
						// request failed, gets a null dataList.
						tmp.dataList = ct != null ? ct.get(tmp.id) : null;
					}
				}

				break;
			case jobSaveCategory:
				String url_sc = "http://www.portal.example/m.ashx?cmd=getCategories&onlymenu=1";

				saveCategoryList = CategoryDAC.getCategories(restMgr
						.getRestResult(url_sc));
				break;
			case jobGetAuthors:
				authors = Services.getAuthors();
				break;
			default:
				break;
			}

			return itemList;
		}

		@Override
		protected void onPostExecute(List<IManset> unused) {
			super.onPostExecute(unused);

			// The same array carries the next job id to whichever task is started below.
			String params[] = { "" };

			switch (jobID) {
			case jobGetManset:
				// The finally block starts the authors job even if building the headline pager
				// throws; the exception still propagates afterwards.
				try {
					setManset();
					FormShow();
				} finally {
					params[0] = String.valueOf(jobGetAuthors);
					new DownloadFileAsync().execute(params);
				}
				break;
			case jobReloadPage:
				params[0] = String.valueOf(jobGetCategory);
				new DownloadFileAsync().execute(params);
				break;
			case jobGetCategory:
				// On a reload no dialog was shown, and this check keeps dismissDialog from running
				// in that case.
				if (mProgressDialog.isShowing()) {
					dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
				}
				if (allCatData != null && allCatData.size() != 0) {

					LinearLayout myLayout = (LinearLayout) findViewById(R.id.tmpMainLay);
					// Clearing the container first keeps a reload from stacking a second copy of
					// every row.
					myLayout.removeAllViewsInLayout();
					final LinearLayout hiddenLayout = (LinearLayout) findViewById(R.id.listLineLay);
					Log.e("MOBILOG", "hiddenLayout");
					if (hiddenLayout != null)
						for (final ICategory tmpList : allCatData) {
							Log.d("MobiLog", "Kategori Eleman say\u0131s\u0131 : "
									+ (tmpList.dataList == null ? 0 : tmpList.dataList.size()));

							final View hiddenInfo = getLayoutInflater().inflate(
									R.layout.listline, myLayout, false);
							final LinearLayout scrLineLayout = (LinearLayout) hiddenInfo
									.findViewById(R.id.scrollLineLay);

							String id = tmpList.id;
							String title = tmpList.title;

							TextView catTitleDisp = (TextView) hiddenInfo
									.findViewById(R.id.catTitleDisp);

							// The row colour comes from the server string through
							// Color.parseColor, which throws on a value it cannot parse.
							hiddenInfo.setBackgroundColor(Color
									.parseColor(tmpList.color));
							catTitleDisp.setText(tmpList.title);

							// A category without items is left out of the listing
							if (tmpList.dataList == null
									|| tmpList.dataList.size() == 0)
								continue;

							ImageView iv;
							TextView tv2;
							View itemInfo;

							// Up to five items are shown at first. Each thumbnail's click target
							// is its position j, and indexOf gives the category's first matching
							// position in allCatData.
							for (int j = 0; j < 5 && j < tmpList.dataList.size(); j++) {

								itemInfo = getLayoutInflater().inflate(
										R.layout.single_item, scrLineLayout, false);
								tv2 = (TextView) itemInfo
										.findViewById(R.id.si_itemText);
								tv2.setText(tmpList.dataList.get(j).title);
								iv = (ImageView) itemInfo
										.findViewById(R.id.si_itemImg);
								ImgDownloadAsync task1 = new ImgDownloadAsync(iv,
										String.valueOf(j),
										tmpList.dataList.get(j).itemType,
										tmpList.title, allCatData.indexOf(tmpList));
								task1.execute(tmpList.dataList.get(j).image);
								scrLineLayout.addView(itemInfo);
							}

							myLayout.addView(hiddenInfo);

							final VerticleTextView verticleTextView = (VerticleTextView) hiddenInfo
									.findViewById(R.id.DahaFazlaText);
							// Moving the "more" view to the end keeps it after the item views just
							// added.
							scrLineLayout.removeView(verticleTextView);
							scrLineLayout.addView(verticleTextView);

							verticleTextView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// count counts items already revealed past the first five. If
									// it starts at 0, successive clicks show positions 5-9, 10-14
									// and 15-19. After that count is 15 and further clicks do
									// nothing. The loop also stops at the list's end.
									if (tmpList.count < 15) {
										scrLineLayout.removeView(verticleTextView);

										if (tmpList.count < 14)
											tmpList.count += 5;
										else {
											tmpList.count += 3;

										}

										for (int j = tmpList.count; j < (tmpList.count < 14 ? (tmpList.count + 5)
												: (tmpList.count + 3)) && j < tmpList.dataList.size(); j++) {
											View itemInfo = getLayoutInflater()
													.inflate(R.layout.single_item,
															scrLineLayout, false);
											TextView tv2 = (TextView) itemInfo
													.findViewById(R.id.si_itemText);
											tv2.setText(tmpList.dataList.get(j).title);
											ImageView iv = (ImageView) itemInfo
													.findViewById(R.id.si_itemImg);
											ImgDownloadAsync task1 = new ImgDownloadAsync(
													iv,
													String.valueOf(j),
													tmpList.dataList.get(j).itemType,
													tmpList.title,
													allCatData.indexOf(tmpList));
											task1.execute(tmpList.dataList.get(j).image);
											scrLineLayout.addView(itemInfo);
										}
										scrLineLayout.addView(verticleTextView);
									}
								}
							});


						}
				}
				// The ad chain starts after the category rows are built. Location "64" is
				// requested first, and its result triggers "66".
				new getAddAsync().execute("64");



				break;
			// A category is inserted only when its id is not yet in the local table, with its list
			// position as order. The first three get 1 and the rest 0, so later runs leave
			// existing rows as they are.
			case jobSaveCategory:
				// An empty or failed category list returns here, so none of the later jobs are
				// started and the spinner stays up.
				if (saveCategoryList == null || saveCategoryList.size() == 0)
					return;
				for (int i = 0; i < saveCategoryList.size(); i++) {
					if (CategoryDAC.kontrolCatDB(Integer
							.parseInt(saveCategoryList.get(i).itemId)) == 0) {
						CategoryDAC.insert(saveCategoryList.get(i).title,
								Integer.parseInt(saveCategoryList.get(i).itemId),
								i < 3 ? 1 : 0, i, saveCategoryList.get(i).color);
					}
				}
				// The headlines job follows only after the local category table has been updated.
				params[0] = String.valueOf(jobGetManset);
				new DownloadFileAsync().execute(params);
				break;
			case jobGetAuthors:
				// The author row is built only when authors were returned. In every case the
				// category job is started at the end of this branch, so a failed author fetch does
				// not stop the chain.
				if (authors != null && authors.size() != 0) {

					LinearLayout myLayout2 = (LinearLayout) findViewById(R.id.author);
					myLayout2.removeAllViewsInLayout();
					LinearLayout hiddenLayout2 = (LinearLayout) findViewById(R.id.listLineLay);

					Log.e("MOBILOG", "hiddenLayout");
					if (hiddenLayout2 == null) {
						final View hiddenInfo2 = getLayoutInflater().inflate(
								R.layout.author_listline, myLayout2, false);
						final LinearLayout scrLineLayout2 = (LinearLayout) hiddenInfo2
								.findViewById(R.id.scrollLineLay);
						category_tumu = (ImageView) hiddenInfo2
								.findViewById(R.id.category_tumu);

						category_tumu.setClickable(true);
						category_tumu.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {

								Intent intent = new Intent(MainActivity.this,
										AuthorList.class);
								// AuthorList reads its mode from a static flag as well as from the
								// "name" extra.
								AuthorList.lastArticle = true;
								intent.putExtra("name", "Last");
								MainActivity.this.startActivity(intent);

							}
						});

						TextView catTitleDisp2 = (TextView) hiddenInfo2
								.findViewById(R.id.catTitleDisp);

						catTitleDisp2.setText("Columnists");

						if (authors == null || authors.size() == 0)
							break;



						for (IAuthor author : authors) {
							View itemInfo = getLayoutInflater().inflate(
									R.layout.author_single_item, scrLineLayout2,
									false);
							TextView tv22 = (TextView) itemInfo
									.findViewById(R.id.authorName);
							tv22.setText(author.AuthorName);
							TextView tv3 = (TextView) itemInfo
									.findViewById(R.id.si_itemText);
							tv3.setText(author.Title);
							ImageView iv = (ImageView) itemInfo
									.findViewById(R.id.si_itemImg);
							// Author thumbnails pass the article id as the target and tip "14",
							// which sends the click to the author branch of getActivity. indexOf
							// returns the first matching position in authors.
							ImgDownloadAsync task1 = new ImgDownloadAsync(iv,
									String.valueOf(author.ArticleId), "14",
									"Yazarlar", authors.indexOf(author));
							task1.execute(author.AuthorImageUrl);
							scrLineLayout2.addView(itemInfo);
						}

						myLayout2.addView(hiddenInfo2);
					}
				}
				params[0] = String.valueOf(jobGetCategory);
				new DownloadFileAsync().execute(params);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Fetches one ad for the given location code. The code is kept in a field so that
	 * onPostExecute knows which slot to fill.
	 */
	class getAddAsync extends AsyncTask<String, String, IAdd> {

		String location = "";

		@Override
		protected IAdd doInBackground(String... params) {

			location = params[0];
			IAdd result = Services.getAdd(location);

			return result;
		}

		@Override
		protected void onPostExecute(final IAdd result) {

			if (result != null) {

				// The "64" result fills the upper slot and then requests "66" for the lower slot.
				// A null result at either step leaves its slot as it is and, for "64", stops the
				// chain.
				if(location.equals("64")){

					LinearLayout addUp = (LinearLayout) findViewById(R.id.addUp);
					
					addUp.setVisibility(View.VISIBLE);
					
					// ImageLoader loads the image itself, so the image appears after this method
					// returns.
					imageLoader.DisplayImage(result.ImageUrl,
							(ImageView) findViewById(R.id.addImageViewUp));
					
					ImageView addImageUp = (ImageView) findViewById(R.id.addImageViewUp);
					
					addImageUp.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// A tap reports the AddId and then opens ClickUrl; an ad without a
							// ClickUrl ignores taps.
							if(result.ClickUrl!=null){
								Services.sendAddCode(result.AddId);
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.ClickUrl));
								startActivity(browserIntent);
							}
						}
					});
					new getAddAsync().execute("66");
				}else if(location.equals("66")){
					
					LinearLayout addDown = (LinearLayout) findViewById(R.id.addDown);
					addDown.setVisibility(View.VISIBLE);
					imageLoader.DisplayImage(result.ImageUrl,
							(ImageView) findViewById(R.id.addImageViewDown));
					
					ImageView addImageDown = (ImageView) findViewById(R.id.addImageViewDown);
					
					addImageDown.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if(result.ClickUrl!=null){
								Services.sendAddCode(result.AddId);
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.ClickUrl));
								startActivity(browserIntent);
							}
						}
					});
				}
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Required by OnPageChangeListener; scroll offsets need no handling here.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// This fires on every scroll state change, so the indicator fades back in each time the
		// user drags or the pager settles. A view left GONE by the fade-out runs no animation.
		cpi.setVisibility(View.VISIBLE);
		cpi.startAnimation(fadeIn);
	}

	@Override
	public void onPageSelected(int position) {
	}
}
