/*
 * Shows a video gallery fetched from a REST endpoint. onCreate finds the views and starts
 * DownloadFileAsync, which shows a spinner dialog and loads the item list on a worker thread. Back
 * on the UI thread, setManset turns up to the first five items into FragmentVideo pages held in
 * the static CONTENT2, and FormShow hands them to the pager. Every later item is inflated into a
 * list row, and an ImgDownloadAsync per row loads its image and then makes the row open
 * VideoDetail. The itemList field is shared by the download task, setManset and the row loop.
 */
package com.obdevio.bgnnews;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevio.bgnnews.DAO.CategoryListVideoDAC;
import com.obdevio.bgnnews.base.IManset;
import com.obdevio.bgnnews.base.RestBase;
import com.obdevio.viewpagerindicator.CirclePageIndicator;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class VideoCategory extends BaseSampleActivity implements
		ViewPager.OnPageChangeListener {
	private CirclePageIndicator cpi;
	TextView nName;
	ImageView back;
	/**
	 * Sent as the "name" extra of every VideoDetail launched from a list row.
	 */
	public static String newsName;
	/**
	 * This is static, so it outlives the activity. Each load replaces it, a load that returns no
	 * items with an empty array.
	 */
	private static Fragment[] CONTENT2 = null;
	private List<IManset> itemList;
	Bitmap mnsImg;
	RestBase restMgr;

	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videocategory);
		nName = (TextView) findViewById(R.id.catname);
		nName.setText("VIDEOS");
		back = (ImageView) findViewById(R.id.ustmenu_geri);
		back.setClickable(true);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		itemList = new ArrayList<IManset>();
		restMgr = new RestBase();
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setOnPageChangeListener(this);
		mCircleIndicator = (CirclePageIndicator) findViewById(R.id.circleIndicator);
		// Runs last because onPostExecute uses mPager and mCircleIndicator, which are looked up
		// just above.
		startDownload();
	}

	/**
	 * Must run after setManset, since the adapter is built from CONTENT2 as it stands at that
	 * moment.
	 */
	private void FormShow() {
		mCircleAdapter = new FragmentAdapter(getSupportFragmentManager(),
				CONTENT2);
		mPager.setAdapter(mCircleAdapter);
		mCircleIndicator.setViewPager(mPager);
		mCircleIndicator.setOnPageChangeListener(this);
		cpi = (CirclePageIndicator) findViewById(R.id.circleIndicator);
		// Jumps to the first page without a scroll animation.
		mPager.setCurrentItem(0, false);
	}

	private void startDownload() {
		new DownloadFileAsync().execute();
	}

	class DownloadFileAsync extends AsyncTask<String, Void, List<IManset>> {
		protected void onPreExecute() {
			super.onPreExecute();
			// showDialog calls onCreateDialog for this id.
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

		@Override
		protected List<IManset> doInBackground(String... params) {
			// Runs off the UI thread, so itemList is replaced here and read later by setManset and
			// onPostExecute; the returned list is the same object.
			itemList = new ArrayList<IManset>();
			String url = "http://www.videoportal.example/m.ashx?cmd=getvideogalleries";
			itemList = CategoryListVideoDAC.getCategoryManset(restMgr
					.getRestResult(url));
			return itemList;
		}

		protected void onPostExecute(List<IManset> result) {
			super.onPostExecute(result);
			// Fills CONTENT2 before FormShow builds the adapter from it.
			setManset();
			if (itemList != null && itemList.size() != 0) {
				LinearLayout myLayout = (LinearLayout) findViewById(R.id.tmpMainLay);
				ImageView iv;
				ImgDownloadAsync task;
				// The first five items go to the pager, the rest are listed below it
				for (int j = 5; j < itemList.size(); j++) {
					View itemInfo;
					// Odd indices use fg_item and even ones use fg_item_x, so rows alternate
					// layouts, starting with fg_item at index 5.
					if (j % 2 != 0) {
						itemInfo = getLayoutInflater().inflate(
								R.layout.fg_item, myLayout, false);
					} else {
						itemInfo = getLayoutInflater().inflate(
								R.layout.fg_item_x, myLayout, false);
					}
					TextView tv22 = (TextView) itemInfo
							.findViewById(R.id.news_header);
					tv22.setText(itemList.get(j).title);
					iv = (ImageView) itemInfo.findViewById(R.id.news_image);
					// The row only becomes clickable once this task finishes, because
					// setImageBitmap2 attaches the listeners.
					task = new ImgDownloadAsync(iv, itemInfo, itemList.get(j).id, itemList.get(j).url, itemList.get(j).title, itemList.get(j).spot, itemList.get(j).isEmbed, itemList.get(j).embedCode, newsName, itemList.get(j).image);
					task.execute(itemList.get(j).image);
					myLayout.addView(itemInfo);
				}
			}
			FormShow();
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
		}
	}

	class ImgDownloadAsync extends AsyncTask<String, String, String> {
		Bitmap bmp;
		ImageView imgView;
		View tikla;
		String git, url, title, spot, isEmbed, embedCode, catName, ImageUrl;

		public ImgDownloadAsync(ImageView img, View tik, String git, String url, String title, String spot, String isEmbed, String embedCode, String catName, String ImageUrl) {
			this.imgView = img;
			this.tikla = tik;
			this.git = git;
			this.url = url;
			this.title = title;
			this.spot = spot;
			this.isEmbed = isEmbed;
			this.embedCode = embedCode;
			this.catName = catName;
			this.ImageUrl = ImageUrl;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... aurl) {
			// The network fetch happens here on the worker thread; bmp stays null if the URL is
			// empty or the load fails.
			bmp = getImageBitmap(aurl[0]);
			return null;
		}

		@SuppressWarnings("unused")
		protected void onProgressUpdate(String... progress) {
		}

		@Override
		protected void onPostExecute(String unused) {
			// Runs on the UI thread, so it may touch the row's views.
			setImageBitmap2(imgView, tikla, bmp, git, url, title, spot, isEmbed, embedCode, catName, ImageUrl);
		}
	}

	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private ProgressDialog mProgressDialog;

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("Loading");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable, so the user cannot dismiss it while the list loads; onPostExecute
			// dismisses it.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			return mProgressDialog;
		default:
			return null;
		}
	}

	private void setImageBitmap2(ImageView img, View tik, Bitmap bmp,
			final String git, final String url, final String title,
			final String spot, final String isEmbed, final String embedCode, final String catName, final String ImageUrl) {
		// A null bitmap leaves the image empty, but the click listeners are still attached.
		img.setImageBitmap(bmp);
		tik.setClickable(true);
		tik.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity(git, url, title, spot, isEmbed, embedCode, catName, ImageUrl);
			}
		});
		img.setClickable(true);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity(git, url, title, spot, isEmbed, embedCode, catName, ImageUrl);
			}
		});
	}

	private Bitmap getImageBitmap(String url) {
		Bitmap bm = null;
		// A null or empty URL skips the connection and returns null.
		if (url != null && url.length() != 0) {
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
				// An IOException is logged and null is returned, so callers must accept a missing
				// image.
				Log.e("", "Error getting bitmap", e);
			}
		}
		return bm;
	}

	private void setManset() {
		if (itemList == null || itemList.size() == 0) {
			CONTENT2 = new Fragment[0];
			return;
		}
		// Caps the pager at five pages, so three items give an array of length 3 and twelve items
		// give 5.
		CONTENT2 = new Fragment[Math.min(5, itemList.size())];
		for (int i = 0; i < CONTENT2.length; i++) {
			// A null entry leaves its slot in CONTENT2 null.
			if (itemList.get(i) != null) {
				FragmentVideo item = FragmentVideo.getNewInstance();
				item.content.image = itemList.get(i).image;
				item.content.id = itemList.get(i).id;
				item.content.image2 = itemList.get(i).image2;
				item.content.url = itemList.get(i).url;
				item.content.title = itemList.get(i).title;
				item.content.spot = itemList.get(i).spot;
				item.content.isEmbed = itemList.get(i).isEmbed;
				item.content.embedCode = itemList.get(i).embedCode;
				CONTENT2[i] = item;
			}
		}
	}

	@Override
	public void onPageSelected(int arg) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	private void getActivity(String id, String url, String title,
			String spot, String isEmbed, String embedCode, String catName, String ImageUrl) {
		// The value passed as id is sent under the "id" key, together with the item's other fields
		// and catName under "name".
		Intent intent = new Intent(VideoCategory.this, VideoDetail.class);
		intent.putExtra("name", catName);
        intent.putExtra("id", id);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("spot", spot);
        intent.putExtra("isEmbed", isEmbed);
        intent.putExtra("embedCode", embedCode);
        intent.putExtra("ImageUrl", ImageUrl);
        startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
