/*
 * Shows a grid of square thumbnails for the URL list that the hosting activity's intent carries
 * under "gallery"; when that extra is absent, the config keeps its own list. onCreate builds the
 * config and one ImageFetcher with a disk and memory cache. The adapter's getView reuses
 * ImageViews and asks the fetcher for each position's URL. The fragment's lifecycle drives the
 * fetcher: onResume lets background loads run to the end, onPause makes them stop early and trims
 * the disk cache, and onDestroy closes the cache.
 */
package com.obdevio.bgnnews.ui;

import java.util.ArrayList;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.obdevio.bgnnews.PhotoConfig;
import com.obdevio.bgnnews.R;
import com.obdevio.bgnnews.util.ImageCache;
import com.obdevio.bgnnews.util.ImageFetcher;

/** A grid of thumbnails of the gallery image URLs the starting intent brings as "gallery". */
public class ImageGridFragment extends Fragment {
	private static final String IMAGE_CACHE_DIR = "thumbs";

	private int mImageThumbSize;
	private PhotoConfig mConfig;
	private ImageFetcher mImageFetcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This size is both the fetcher's decode target and each cell's width and height, so
		// thumbnails are decoded close to the size they are drawn at.
		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);

		mConfig = new PhotoConfig();
		ArrayList<String> gallery = getActivity().getIntent().getStringArrayListExtra("gallery");
		if (gallery != null)
			mConfig.setGallery_list(gallery);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
		// A quarter of the heap goes to decoded thumbnails, above the default tenth that
		// ImageCacheParams sets.
		cacheParams.setMemCacheSizePercent(0.25f);

		mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_grid_fragment, container, false);
		final GridView gridView = (GridView) v.findViewById(R.id.gridView);
		gridView.setAdapter(new ImageAdapter());
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Queued loads check this flag before downloading, before decoding and before showing.
		// Setting it here makes them stop at their next check instead of filling views on a paused
		// screen.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closing flushes the disk cache once more and evicts every bitmap held in memory.
		mImageFetcher.closeCache();
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mConfig.getGallery_list().size();
		}

		@Override
		public Object getItem(int position) {
			return mConfig.getGallery_list().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			ImageView imageView;
			// A reused cell already has its thumb-size layout params and crop scale, so only new
			// views set them. loadImage then records the new URL for the view, and any late result
			// for the old position is dropped.
			if (convertView == null) {
				imageView = new ImageView(getActivity());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(new AbsListView.LayoutParams(mImageThumbSize, mImageThumbSize));
			} else {
				imageView = (ImageView) convertView;
			}
			mImageFetcher.loadImage(mConfig.getGallery_list().get(position), imageView);
			return imageView;
		}
	}
}
