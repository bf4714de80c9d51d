/*
 * Stores images keyed by URL at two levels: an LruCache of decoded bitmaps sized in KB from a
 * share of the maximum heap, and a directory holding one file per URL named by the URL's MD5 in
 * hex. Callers read and write bitmaps directly and ask getDiskCacheFile for the path to check or
 * fill. flush trims the directory by file modification time, which getDiskCacheFile bumps on every
 * hit, so the two act as an LRU on disk. close flushes and then empties memory.
 */
package com.obdevio.bgnnews.util;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

/**
 * Bitmaps in memory (an LRU cache holding a share of the heap) and downloaded image files on
 * disk, one file per URL in the app's cache dir under the name ImageCacheParams was given.
 */
public class ImageCache {
	private static final String TAG = "ImageCache";

	// flush() deletes the least recently used files beyond this size
	private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024; // 10MB

	private final LruCache<String, Bitmap> mMemoryCache;
	private final File mDiskCacheDir;

	public static class ImageCacheParams {
		public File diskCacheDir;
		public float memCacheSizePercent = 0.1f;

		public ImageCacheParams(Context context, String dirName) {
			diskCacheDir = new File(context.getCacheDir(), dirName);
		}

		/** The share of the heap (0.25f is a quarter) the memory cache may use. */
		public void setMemCacheSizePercent(float percent) {
			memCacheSizePercent = percent;
		}
	}

	public ImageCache(ImageCacheParams params) {
		// Counted in KB
		int memCacheSize = Math.round(params.memCacheSizePercent
				* Runtime.getRuntime().maxMemory() / 1024);
		// The capacity is in KB, so sizeOf must return KB as well. For example, a 0.25f share of a
		// 64 MB heap gives a limit of 16384 KB, and a 200x200 ARGB_8888 bitmap (800 row bytes x
		// 200 rows) weighs 156 KB.
		mMemoryCache = new LruCache<String, Bitmap>(memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
		mDiskCacheDir = params.diskCacheDir;
		// mkdirs returns false when the directory already exists, and that result is ignored. If
		// the directory is missing or unreadable later, flush returns early.
		mDiskCacheDir.mkdirs();
	}

	public Bitmap getBitmapFromMemCache(String url) {
		return mMemoryCache.get(url);
	}

	public void addBitmapToMemCache(String url, Bitmap bitmap) {
		mMemoryCache.put(url, bitmap);
	}

	/** The file that holds (or will hold) url's image; a hit counts as a use. */
	public File getDiskCacheFile(String url) {
		File file = new File(mDiskCacheDir, hashKey(url));
		if (file.exists())
			file.setLastModified(System.currentTimeMillis());
		return file;
	}

	/** Trims the disk cache to its size, least recently used files first. */
	public synchronized void flush() {
		File[] files = mDiskCacheDir.listFiles();
		// listFiles returns null when the directory is missing or unreadable, and then there is
		// nothing to trim.
		if (files == null)
			return;
		long size = 0;
		for (File f : files)
			size += f.length();
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.valueOf(a.lastModified()).compareTo(b.lastModified());
			}
		});
		// Files are deleted oldest first until the running total fits. For example, with 12 MB on
		// disk and the oldest file at 3 MB, only that file goes and the loop stops at 9 MB.
		for (int i = 0; i < files.length && size > DISK_CACHE_SIZE; i++) {
			size -= files[i].length();
			files[i].delete();
		}
		Log.d(TAG, "disk cache flushed, " + size + " bytes");
	}

	/** Flushes the disk cache and lets the bitmaps in memory go. */
	public void close() {
		flush();
		mMemoryCache.evictAll();
	}

	private static String hashKey(String url) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Signum 1 reads the digest bytes as a positive number. toString(16) drops leading
			// zeros, so a name can be shorter than 32 hex digits, but one URL always maps to one
			// name.
			return new BigInteger(1, md.digest(url.getBytes("UTF-8"))).toString(16);
		} catch (Exception e) {
			// When hashing throws, the String hash code becomes the file name, and that name can
			// be negative.
			return String.valueOf(url.hashCode());
		}
	}
}
