/*
 * Loads images by URL with no disk cache. A memory hit is shown at once; otherwise one of this
 * loader's three threads downloads and decodes the full image, puts it in an LruCache sized at an
 * eighth of the heap in KB, and posts it to the main thread. The imageViews map records the latest
 * URL for each view and is checked before the download and again before display, so a view given a
 * new URL in the meantime keeps its newer image. The view is not cleared while it waits.
 */
package com.obdevio.lazyLoad;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

/**
 * Loads images from the net off the UI thread and shows them in ImageViews. Loaded bitmaps are
 * kept in memory, so a url shown again comes at once.
 */
public class ImageLoader {

	private static final int TIMEOUT_MILLISEC = 15000;

	private final LruCache<String, Bitmap> memoryCache;
	// The url each view waits for; a view given a new url drops the old one's result
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Each loader owns its pool, so every instance adds three threads.
	 */
	private final ExecutorService executorService = Executors.newFixedThreadPool(3);
	private final Handler handler;

	public ImageLoader(Context context) {
		// Taking the context's main looper keeps the post on the UI thread, whichever thread
		// builds the loader.
		handler = new Handler(context.getMainLooper());
		// An eighth of the heap, counted in KB
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// sizeOf counts in KB, the same unit as the capacity, so the limit and the bitmap
				// sizes are measured alike.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// A null or empty URL leaves the view showing whatever it had.
		if (url == null || url.length() == 0)
			return;
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				if (!url.equals(imageViews.get(imageView)))
					return;
				final Bitmap bmp = download(url);
				if (bmp == null)
					return;
				memoryCache.put(url, bmp);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(bmp);
					}
				});
			}
		});
	}

	private Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MILLISEC);
			conn.setReadTimeout(TIMEOUT_MILLISEC);
			InputStream is = conn.getInputStream();
			// decodeStream decodes the whole image at full size and returns null for data it
			// cannot decode; in that case nothing is cached or shown.
			Bitmap bmp = BitmapFactory.decodeStream(is);
			is.close();
			return bmp;
		} catch (Exception e) {
			Log.e("ImageLoader", "download " + url + ": " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
