/*
 * Loads images by URL into ImageViews. A memory hit is shown at once on the calling thread;
 * otherwise a job on a two-thread pool shared by all fetchers downloads the cache's disk file if
 * it is missing, decodes it sampled to the fetcher's size, stores it in memory and posts it to the
 * main thread. mPending ties each view to the latest URL asked for it, and the job checks it
 * before any work and again on the main thread, so a reused view never shows another URL's image.
 * mExitTasksEarly, set by the caller's lifecycle, cuts jobs short at each check. addImageCache
 * must run before loadImage.
 */
package com.obdevio.bgnnews.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;

/**
 * Loads images by URL into ImageViews off the UI thread, through an ImageCache: memory first,
 * then the disk file, then the net. Bitmaps are decoded sampled down to about imageSize.
 */
public class ImageFetcher {
	private static final String TAG = "ImageFetcher";
	private static final int FADE_IN_TIME = 200;
	private static final int TIMEOUT_MILLISEC = 15000;

	/**
	 * The pool is static, so its two worker threads are shared by every fetcher and outlive any
	 * one screen.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);

	private final Resources mResources;
	private final int mImageSize;
	/**
	 * The handler is bound to the main looper, so setImageBitmap always runs on the UI thread,
	 * whatever thread built the fetcher.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// The url each view waits for; a view given a new url drops the old one's result
	private final Map<ImageView, String> mPending = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ImageCache mImageCache;
	private boolean mFadeInBitmap = true;
	/**
	 * The field is volatile because the UI thread writes it while pool threads read it.
	 */
	private volatile boolean mExitTasksEarly = false;

	public ImageFetcher(Context context, int imageSize) {
		mResources = context.getResources();
		mImageSize = imageSize;
	}

	/** The cache lives as long as this fetcher; fragmentManager is not needed for it. */
	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams params) {
		mImageCache = new ImageCache(params);
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/** true: loads not yet done stop and show nothing. */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	public void loadImage(final String url, final ImageView imageView) {
		if (url == null)
			return;
		mPending.put(imageView, url);
		// mPending is updated first, so a job still running for this view's earlier URL sees the
		// mismatch and drops its result.
		Bitmap bitmap = mImageCache.getBitmapFromMemCache(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// The old picture is cleared at once, so a reused view shows blank rather than another
		// position's image while it loads.
		imageView.setImageDrawable(null);
		sExecutor.submit(new Runnable() {
			@Override
			public void run() {
				// The job is skipped when the view has since been given another URL, which saves a
				// download for a cell that scrolled away.
				if (mExitTasksEarly || !url.equals(mPending.get(imageView)))
					return;
				File file = mImageCache.getDiskCacheFile(url);
				// The file is downloaded only when missing; if two jobs fetch one URL, each writes
				// its own temporary file, named by thread id.
				if (!file.exists() && !download(url, file))
					return;
				if (mExitTasksEarly)
					return;
				// decodeSampledBitmap returns null when the file cannot be decoded, and then
				// nothing is cached or shown.
				final Bitmap bmp = decodeSampledBitmap(file.getPath(), mImageSize);
				if (bmp == null)
					return;
				mImageCache.addBitmapToMemCache(url, bmp);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The check runs again on the main thread, because the view may have been
						// given a new URL, or the screen paused, while the post waited.
						if (!mExitTasksEarly && url.equals(mPending.get(imageView)))
							setImageBitmap(imageView, bmp);
					}
				});
			}
		});
	}

	public void flushCache() {
		if (mImageCache != null)
			mImageCache.flush();
	}

	public void closeCache() {
		if (mImageCache != null)
			mImageCache.close();
	}

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		// The bitmap fades in from transparent over FADE_IN_TIME ms instead of appearing at once.
		if (mFadeInBitmap) {
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT),
					new BitmapDrawable(mResources, bitmap) });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	/** Downloads url into file (through a temporary file, so a reader never sees half of it). */
	private static boolean download(String url, File file) {
		// The thread id in the name keeps two pool threads that fetch the same URL from writing to
		// one temporary file.
		File tmp = new File(file.getPath() + ".tmp" + Thread.currentThread().getId());
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MILLISEC);
			conn.setReadTimeout(TIMEOUT_MILLISEC);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			out.close();
			in.close();
			// The rename makes the finished file appear whole under its cache name. A false from
			// renameTo counts as a failure, and the job gives up.
			return tmp.renameTo(file);
		} catch (Exception e) {
			Log.e(TAG, "download " + url + ": " + e);
			// A timeout, an HTTP error status (getInputStream throws) or a write error removes the
			// partial temporary file, so it never reaches the cache name.
			tmp.delete();
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/** Decodes the file with the largest power-of-two sampling that keeps both sides >= size. */
	private static Bitmap decodeSampledBitmap(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated. When the decode fails they are -1, so sample stays 1 and the second decode
		// returns null.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// For example, a 1600x1200 image with size 100 goes to sample 2 (800x600), 4 (400x300) and
		// 8 (200x150). Sample 16 would give 100x75, below 100, so sample stays 8 and the bitmap is
		// 200x150.
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size)
			sample *= 2;
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
