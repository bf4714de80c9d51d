/*
 * Every field is a public String that starts null except IsAdd, so code reading an item that is
 * not filled in must allow for null. FragmentGallery loads image from it.
 */
package com.obdevio.bgnnews.base;

/** One news, gallery, video or comment item as the screens and parsers share it. */
public class IManset {
	public String id;
	public String itemId;
	public String title;
	public String spot;
	public String text;
	public String image;
	public String image2;
	public String image3;
	public String image4;
	public String image5;
	public String image6;
	public String itemUrl;
	public String url;
	public String color;
	public String displayOrder;
	public String itemType;
	public String name;
	public String email;
	public String body;
	public String date;
	public String isEmbed;
	public String embedCode;
	public String authorId;
	public String ileri;
	public String geri;
	// "true" only for an ad item; no parser fills it for home items
	public String IsAdd = "false";
	public String AddId;
	public String ClickUrl;
}
