/*
 * A news fragment that shows an image half the screen width in height, with a header text. Tapping
 * it opens MultiNewDetail at this fragment's index, with News.newsName as the "name" extra.
 * onCreateView sizes the image and binds the click handler straight away, then startDownload
 * either reuses a decoded bitmap or runs DownloadFileAsync. That task picks the first usable URL
 * among image2, image4 and image and decodes it at full resolution. setFragment then shows
 * content.text and the bitmap on the main thread.
 */
package com.obdevio.bgnnews;

import android.annotation.SuppressLint;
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
import com.obdevio.bgnnews.base.GlbVars;
import com.obdevio.bgnnews.base.IManset;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FragmentMansetAll extends Fragment {
	public int index;
	private View v;
	ImageView imageView;
	public IManset content = new IManset();
	static String NewsDetailUrl;
	TextView headerView;
	TextView test;
	Bitmap mnsImg;

	public static FragmentMansetAll newInstance() {
		FragmentMansetAll fragment = new FragmentMansetAll();
		return fragment;
	}

	public static FragmentMansetAll getNewInstance() {
		FragmentMansetAll mnt = new FragmentMansetAll();

		return mnt;
	}

	public FragmentMansetAll() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.fragment_news, container, false);
		imageView = (ImageView) v.findViewById(R.id.fi_itemImg);
		headerView = (TextView) v.findViewById(R.id.news_header);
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
		// width / 2 is integer division done before Math.round, so an odd width is cut down: 1081
		// gives 540.
		height = Math.round(width / 2);
		Log.d("MOBILOG", "Width: " + width + " Height : " + height);
		imageView.getLayoutParams().width = width;
		imageView.getLayoutParams().height = height;
		imageView.setClickable(true);
		// Bound before the image arrives, so a tap works while the download is still running; only
		// currentPage and the name extra are set for the detail screen.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MultiNewDetail.class);
				MultiNewDetail.currentPage = index;
				intent.putExtra("name", News.newsName);
				EasyTracker easyTracker = EasyTracker
						.getInstance(FragmentMansetAll.this.getActivity());
				easyTracker.send(MapBuilder.createEvent("haber_detay",
						content.title, content.itemId + "", null).build());
				startActivity(intent);
			}
		});

		startDownload();
		return v;
	}

	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

	private void startDownload() {
		// A bitmap kept from an earlier onCreateView on this instance is reused without
		// downloading again.
		if (mnsImg == null)
			new DownloadFileAsync().execute();
		else
			setFragment();
	}

	private void setFragment() {
		headerView.setText(content.text);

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

			// Tries image2, then image4, then image, and treats both null and the literal text
			// "null" as missing. For example, image2 "null" with image4 set picks image4. If image
			// is also missing, getImageBitmap returns null.
			if (content.image2 != null && !"null".equals(content.image2))
				mnsImg = getImageBitmap(content.image2);
			else if (content.image4 != null && !"null".equals(content.image4))
				mnsImg = getImageBitmap(content.image4);
			else
				mnsImg = getImageBitmap(content.image);

			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {

		}

		@Override
		protected void onPostExecute(String unused) {

			// Runs on the main thread after doInBackground has set mnsImg, which may be null.
			setFragment();
		}
	}

	/**
	 * Returns null for a null or empty url, or after logging an IOException.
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
			// No BitmapFactory.Options are passed, so the image is decoded at full size.
			bm = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();
		} catch (IOException e) {
			Log.e("", "Error getting bitmap", e);
		}
		return bm;
	}

}
