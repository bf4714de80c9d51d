/*
 * Shows one headline card in a news pager: a 2:1 image with the headline text, and a tap opens
 * MultiNewDetail at this card's position. The creator must set content and index before the view
 * is built. The image is downloaded once into mnsImg and reused when the view is created again, so
 * only the first creation goes to the network.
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

@SuppressLint("NewApi")
public class FragmentNews extends Fragment {

	TextView headerView, test;
	ImageView imageView;
	/**
	 * Position in the pager; it is handed to MultiNewDetail through its static currentPage before
	 * the detail screen starts.
	 */
	public int index;
	private View v;

	/**
	 * Headline record for this card: text fills the header, and image is the picture URL.
	 */
	public IManset content = new IManset();

	/**
	 * Cached picture, null until a download succeeds; startDownload uses it to decide whether to
	 * go to the network. A failed download leaves it null, so the next view creation tries again.
	 */
	Bitmap mnsImg;

	public static FragmentNews newInstance() {
		FragmentNews fragment = new FragmentNews();
		return fragment;
	}

	public static FragmentNews getNewInstance() {
		FragmentNews fragment = new FragmentNews();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	static String NewsDetailUrl;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.fragment_news, container, false);
		imageView = (ImageView) v.findViewById(R.id.fi_itemImg);
		headerView = (TextView) v.findViewById(R.id.news_header);

		// get the window manager
		WindowManager wm = (WindowManager) GlbVars.HbrCtx
				.getSystemService(Context.WINDOW_SERVICE);
		// get the display
		Display display = wm.getDefaultDisplay();
		// Constructs a new Point
		Point size = new Point();
		int width = 0;
		// transfers the screen size in the point size
		try {
			// getSize is tried first; on platforms without it, the NoSuchMethodError falls back to
			// getWidth.
			display.getSize(size);
			width = size.x;
		} catch (NoSuchMethodError ignore) {
			// Older device
			Log.d("MOBILOG", "Error while getting screen size");
			width = display.getWidth();
		}
		// The image box is half the width, and integer division truncates first, e.g. 1080 gives
		// 540 and 1081 also gives 540.
		int height = Math.round(width / 2);
		Log.d("MOBILOG", "Width: " + width + " Height : " + height);

		imageView.getLayoutParams().width = width;
		imageView.getLayoutParams().height = height;

		imageView.setClickable(true);
		imageView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				EasyTracker easyTracker = EasyTracker
						.getInstance(getActivity());

				// Logs the same haber_detay event as the detail screen, here labeled with the
				// content id.
				easyTracker.send(MapBuilder.createEvent("haber_detay", // Event
																		// category
																		// (required)
						content.title, // Event action (required)
						"" + content.id, // Event label
						null) // Event value
						.build());

				Intent intent = new Intent();
				intent.setClass(getActivity(), MultiNewDetail.class);
				// currentPage is static, so it must be set before startActivity for MultiNewDetail
				// to open at this index.
				MultiNewDetail.currentPage = index;
				startActivity(intent);

			}
		});

		startDownload();

		return v;
	}

	private void startDownload() {
		// Skips the network when the picture is already cached, e.g. when the pager rebuilds this
		// card's view.
		if (mnsImg == null) {
			DownloadFileAsync d = new DownloadFileAsync();
			d.execute();
		} else {
			setFragment();
		}

	}

	private void setFragment() {
		headerView.setText(content.text);
		setImageBitmap();
	}

	private void setImageBitmap() {
		imageView.setImageBitmap(mnsImg);
	}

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

	class DownloadFileAsync extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... aurl) {
			// Reads content.image on the background thread; setFragment then applies the text and
			// picture on the UI thread.
			mnsImg = getImageBitmap(content.image);
			return null;
		}

		protected void onProgressUpdate(String... progress) {
		}

		@Override
		protected void onPostExecute(String unused) {
			setFragment();
		}
	}

}
