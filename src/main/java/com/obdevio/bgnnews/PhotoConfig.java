/*
 * Holds a list of image strings built from mansList in the constructor, with a getter and setter
 * to read or replace it.
 */
package com.obdevio.bgnnews;

import com.obdevio.bgnnews.base.IManset;
import com.obdevio.bgnnews.base.RestBase;

import java.util.ArrayList;
import java.util.List;

public class PhotoConfig {
	private ArrayList<String> gallery_list = new ArrayList<String>();

	private List<IManset> mansList = new ArrayList<IManset>();

	RestBase restMgr = new RestBase();
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

	public PhotoConfig() {
		super();
		// Adds the image of each entry in mansList in list order.
		for (int i = 0; i < mansList.size(); i++) {
			gallery_list.add(mansList.get(i).image);
		}
	}

	public ArrayList<String> getGallery_list() {
		return gallery_list;
	}

	/**
	 * Stores the caller's list reference, so later changes the caller makes to it show through
	 * getGallery_list.
	 */
	public void setGallery_list(ArrayList<String> gallery_list) {
		this.gallery_list = gallery_list;
	}

}
