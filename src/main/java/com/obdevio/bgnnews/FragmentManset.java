/*
 * A headline fragment that shows a full-width image with a fixed aspect ratio, plus a title and
 * spot text. Tapping the image opens MultiNewDetail at this fragment's index in
 * MainActivity.mansList. content and index are public and are only read here. onCreateView sizes
 * the image, then startDownload either reuses an already decoded mnsImg or runs DownloadFileAsync.
 * For video items (itemType "3") that task first loads the gallery into itemList, then decodes
 * content.image at half resolution. setFragment then fills the texts, binds the click handler and
 * shows the bitmap on the main thread.
 */
package com.obdevio.bgnnews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.obdevio.bgnnews.DAO.GetVideoCategoryDAC;
import com.obdevio.bgnnews.base.GlbVars;
import com.obdevio.bgnnews.base.IManset;
import com.obdevio.bgnnews.base.RestBase;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class FragmentManset extends Fragment {
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	/**
	 * Position of this headline, used as the detail screen's starting page.
	 */
	public int index;
	public View v;
	ImageView imageView;
	public IManset content = new IManset();
	private IManset itemList;
	static String NewsDetailUrl;
	RestBase restMgr;
	TextView test;
	Bitmap mnsImg;

	public static FragmentManset newInstance() {
		FragmentManset fragment = new FragmentManset();
		return fragment;
	}

	public static FragmentManset getNewInstance() {
		FragmentManset mnt = new FragmentManset();

		return mnt;
	}

	public FragmentManset() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@TargetApi(13)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_first, container, false);
		imageView = (ImageView) v.findViewById(R.id.fi_itemImg);
		// The window service comes from GlbVars.HbrCtx rather than the fragment's activity, so
		// that context must be non-null before this view is created.
		WindowManager wm = (WindowManager) GlbVars.HbrCtx
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		int height, width;

		try {
			display.getSize(size);
			width = size.x;
		} catch (NoSuchMethodError e) {
			Log.d("MOBILOG", "Error while getting screen size");
			// Older platforms lack Display.getSize, fall back to getWidth.
			width = display.getWidth();

		}
		// Height is width / 1.93, rounded; a 1080 px wide screen gives 1080 / 1.93 ≈ 559.6, so 560
		// px.
		height = Math.round(width / 1.93F);
		Log.d("MOBILOG", "Width: " + width + " Height : " + height);
		imageView.getLayoutParams().width = width;
		imageView.getLayoutParams().height = height;

		itemList = new IManset();

		restMgr = new RestBase();
		startDownload();
		return v;
	}

	private void startDownload() {

		// mnsImg stays set for the life of this instance, so a view created again reuses the
		// bitmap without a second download.
		if (mnsImg == null)
			new DownloadFileAsync().execute();
		else
			setFragment();
	}

	private void setFragment() {
		((TextView) v.findViewById(R.id.mansetSpot)).setText(content.spot);

		((TextView) v.findViewById(R.id.mansetTitle)).setText(content.title);
		imageView.setClickable(true);

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker
						.getInstance(FragmentManset.this.getActivity());
				easyTracker.send(MapBuilder.createEvent("haber_detay",
						content.title, content.itemId + "", null).build());

				Intent intent = new Intent();
				intent.setClass(getActivity(), MultiNewDetail.class);
				intent.putExtra("name", "MANSET");
				// The static fields are set before startActivity so the detail screen pages over a
				// shallow copy of the headline list, opening at the tapped one.
				MultiNewDetail.catData = (ArrayList<IManset>) MainActivity.mansList
						.clone();
				MultiNewDetail.currentPage = index;
				startActivity(intent);
			}
		});

		setImageBitmap();

	}

	private void setImageBitmap() {
		imageView.setImageBitmap(mnsImg);
	}

	class DownloadFileAsync extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... aurl) {
			// String.valueOf(3) is "3", and calling equals on the constant means a null itemType
			// just fails the test.
			if (String.valueOf(3).equals(content.itemType)) {
				String URL = "http://www.news.example/mobile/GetVideoGallery?galleryId="
						+ content.itemId;
				// The gallery request blocks this worker thread, and its parsed result replaces
				// itemList.
				itemList = GetVideoCategoryDAC
						.getVideoCategoryFromJSON(restMgr.getRestResult(URL));
			}
			// Written on the worker thread and read in onPostExecute, which AsyncTask runs on the
			// main thread after doInBackground returns.
			mnsImg = getImageBitmap(content.image);

			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {

		}

		@Override
		protected void onPostExecute(String unused) {

			// Runs on the main thread, so views can be touched. If the download failed, mnsImg is
			// null and the image view shows no bitmap.
			setFragment();
		}
	}

	/**
	 * Returns null for a null or empty url or when an IOException is thrown; decodeStream itself
	 * can also return null for data it cannot decode.
	 */
	private Bitmap getImageBitmap(String url) {
		Bitmap bm = null;
		if (url == null || url.length() == 0)
			return null;
		try {
			URL aURL = new URL(url);
			URLConnection conn = aURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			BitmapFactory.Options options = new BitmapFactory.Options();

			// A sample size of 2 halves the width and height, keeping a quarter of the pixels; a
			// 1200x620 source decodes to 600x310.
			options.inSampleSize = 2;

			bm = BitmapFactory.decodeStream(bis, null, options);
			bis.close();
			is.close();
		} catch (IOException e) {
			Log.e("", "Error getting bitmap", e);
		}
		return bm;
	}
}
