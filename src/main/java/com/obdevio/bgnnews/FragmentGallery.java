/*
 * The owner sets content and mImageFetcher after getNewInstance and before the view is created,
 * because onCreateView reads both to load content.image into the ImageView.
 */
package com.obdevio.bgnnews;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdevio.bgnnews.base.IManset;
import com.obdevio.bgnnews.util.ImageFetcher;

/**
 * One photo of a PhotoDetail gallery. A tap on the photo asks PhotoDetail to show or hide its
 * bars.
 */
public class FragmentGallery extends Fragment {
	/**
	 * Starts as an empty item so the field is never null, though its image stays null until the
	 * caller fills it.
	 */
	public IManset content = new IManset();
	public ImageFetcher mImageFetcher;
	private ImageView mImageView;

	/**
	 * No arguments bundle is set, so the caller must assign the public fields directly.
	 */
	public static FragmentGallery getNewInstance() {
		FragmentGallery fragment = new FragmentGallery();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		mImageView = (ImageView) v.findViewById(R.id.imageView);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The handler flips between normal and full screen on any message.
				PhotoDetail.galleryHandler.sendEmptyMessage(PhotoDetail.isFullScreen
						? PhotoDetail.SHOW_NORMAL : PhotoDetail.SHOW_FULLSCREEN);
			}
		});
		mImageFetcher.loadImage(content.image, mImageView);
		return v;
	}
}
