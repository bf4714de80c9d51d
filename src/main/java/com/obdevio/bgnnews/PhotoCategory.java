/*
 * Shows a photo gallery screen whose data comes from a background web request started in onCreate,
 * with a spinner dialog open until the result is on screen. The first five entries of the parsed
 * list become pages of a ViewPager with a circle indicator, and every later entry becomes an
 * inflated row whose image loads in its own background task. Once a row's image arrives, tapping
 * the row or the image opens PhotoDetail with that entry's id and title. setManset must fill
 * contentFragments before FormShow hands them to the pager adapter.
 */
package com.obdevio.bgnnews;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import com.obdevio.bgnnews.DAO.CategoryListGaleriDAC;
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

public class PhotoCategory extends BaseSampleActivity implements
		ViewPager.OnPageChangeListener {

	private CirclePageIndicator cpi;
	/**
	 * Static, so it outlives this activity instance. setManset replaces it on each load, with an
	 * empty array when the list is empty.
	 */
	private static Fragment[] contentFragments = null;
	/**
	 * Points to the same list as itemList after doInBackground and is the list that setManset
	 * reads.
	 */
	private List<IManset> mansList;
	private List<IManset> itemList;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	Bitmap mnsImg;
	private ProgressDialog mProgressDialog;
	ImageView back;
	RestBase restMgr;
	TextView nName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fotocategory);

		nName = (TextView) findViewById(R.id.catname);
		nName.setText("PHOTOS");

		back = (ImageView) findViewById(R.id.ustmenu_geri);
		back.setClickable(true);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mansList = new ArrayList<IManset>();
		itemList = new ArrayList<IManset>();
		restMgr = new RestBase();

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setOnPageChangeListener(this);
		mCircleIndicator = (CirclePageIndicator) findViewById(R.id.circleIndicator);

		// Called last so mPager and mCircleIndicator are assigned before onPostExecute's FormShow
		// uses them.
		startDownload();
	}

	/**
	 * Wraps the current contentFragments in a new adapter, binds the indicator to the pager and
	 * jumps to the first page without animation.
	 */
	private void FormShow() {
		mCircleAdapter = new FragmentAdapter(getSupportFragmentManager(),
				contentFragments);
		mPager.setAdapter(mCircleAdapter);
		mCircleIndicator.setViewPager(mPager);
		mCircleIndicator.setOnPageChangeListener(this);
		cpi = (CirclePageIndicator) findViewById(R.id.circleIndicator);

		mPager.setCurrentItem(0, false);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	private void startDownload() {
		new DownloadFileAsync().execute();
	}

	/**
	 * Only id 0 yields a dialog. Cancelling it acts like pressing back, which leaves the screen
	 * while the download may still run.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS: // we set this to 0
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("Loading");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(true);
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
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
	 * Runs with no arguments: execute() passes none and doInBackground ignores params.
	 */
	class DownloadFileAsync extends AsyncTask<String, Void, List<IManset>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

		@Override
		protected List<IManset> doInBackground(String... params) {

			itemList = new ArrayList<IManset>();

			String url = "http://www.photo-portal.example/m.ashx?cmd=getphotogalleries";
			// The parsed list replaces both itemList and mansList, so the pager and the rows below
			// it come from one result.
			itemList = CategoryListGaleriDAC.getCategoryManset(restMgr.getRestResult(url));

			mansList = itemList;

			return itemList;
		}

		@Override
		protected void onPostExecute(List<IManset> result) {
			super.onPostExecute(result);

			// Must precede FormShow, which builds the adapter from contentFragments.
			setManset();

			// On a null or empty list no rows are added, but FormShow still runs and the dialog is
			// still dismissed.
			if (itemList != null && itemList.size() != 0) {

				// Layout
				LinearLayout myLayout = (LinearLayout) findViewById(R.id.tmpMainLay);
				// the first five items are shown in the pager, the rest as a list
				for (int j = 5; j < itemList.size(); j++) {

					View itemInfo;
					// Alternates the two row layouts by index parity: j=5 gets fg_item, j=6
					// fg_item_x, j=7 fg_item again.
					if (j % 2 != 0)
						itemInfo = getLayoutInflater().inflate(
								R.layout.fg_item, myLayout, false);
					else
						itemInfo = getLayoutInflater().inflate(
								R.layout.fg_item_x, myLayout, false);

					TextView tv22 = (TextView) itemInfo
							.findViewById(R.id.news_header);
					tv22.setText(itemList.get(j).title);
					ImageView iv = (ImageView) itemInfo
							.findViewById(R.id.news_image);
					// The row stays unclickable until this task finishes, because its click
					// listeners are attached only in setImageBitmap2.
					ImgDownloadAsync task = new ImgDownloadAsync(iv, itemInfo,
							itemList.get(j).id, itemList.get(j).title);
					task.execute(itemList.get(j).image);
					myLayout.addView(itemInfo);
				}
			}

			FormShow();
			// Dismissed only after the rows and pager are in place.
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
		}
	}

	/**
	 * Sets the bitmap, which is null when the download failed, then makes both the row and the
	 * image open PhotoDetail with the same id and title.
	 */
	private void setImageBitmap2(ImageView img, View tik, Bitmap bmp,
			final String git, final String name) {

		img.setImageBitmap(bmp);
		tik.setClickable(true);
		tik.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity(git, name);
			}

		});
		img.setClickable(true);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity(git, name);
			}

		});
	}

	/**
	 * Called from the background thread of ImgDownloadAsync. Returns null for a null or empty url,
	 * on IOException, or when BitmapFactory cannot decode the stream.
	 */
	private Bitmap getImageBitmap(String url) {
		if (url == null || url.length() == 0)
			return null;
		Bitmap bm = null;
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
	 * Keeps the target views and the entry's id and title. bmp is written in doInBackground and
	 * read in onPostExecute on the UI thread.
	 */
	class ImgDownloadAsync extends AsyncTask<String, String, String> {

		ImageView imgView;
		View tikla;
		Bitmap bmp;
		String git, name;

		public ImgDownloadAsync(ImageView img, View tik, String git, String name) {
			this.imgView = img;
			this.tikla = tik;
			this.git = git;
			this.name = name;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... sUrl) {
			// Only the first argument is used, and the result string is always null.
			bmp = getImageBitmap(sUrl[0]);
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {

		}

		@Override
		protected void onPostExecute(String unused) {

			setImageBitmap2(imgView, tikla, bmp, git, name);
		}
	}

	/**
	 * Builds at most five pager fragments, one per item: three items give three pages. A slot
	 * stays null when its item is null.
	 */
	private void setManset() {

		if (mansList == null || mansList.size() == 0)
			contentFragments = new Fragment[0];
		else {

			// With eight items the array has five slots. Items 5 to 7 appear only as rows added in
			// onPostExecute.
			contentFragments = new Fragment[Math.min(5, mansList.size())];
			for (int i = 0; i < 5 && i < mansList.size(); i++) {
				if (mansList.get(i) != null) {
					FragmentPhoto item = FragmentPhoto.getNewInstance();

					// Copies the entry's fields onto the fragment's content object.
					item.content.image = mansList.get(i).image;
					item.content.itemId = mansList.get(i).itemId;
					item.content.image2 = mansList.get(i).image2;
					item.content.title = mansList.get(i).title;
					item.content.spot = mansList.get(i).spot;
					item.content.id = mansList.get(i).id;

					contentFragments[i] = item;
				}
			}
		}
	}

	/**
	 * Passes the entry id as extra "item" and its title as "title" to PhotoDetail.
	 */
	private void getActivity(String git, String name) {
		final Intent intent = new Intent(this, PhotoDetail.class);
		intent.putExtra("item", git);
		intent.putExtra("title", name);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
