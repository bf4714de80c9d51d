/*
 * Public fields only; the five ints default to 0 and the six strings to null, with both dates kept
 * as text.
 */
package com.obdevio.bgnnews.base;

/** One headline of the portal's headline list. */
public class IHeadline {
	public int NewsId;
	public int GallaryId;
	public int VideoId;
	public int CategoryId;
	public int Weight;
	public String Title;
	public String ShortTitle;
	public String SpotTitle;
	public String PublishDate;
	public String RedirectLink;
	public String SortingDate;
}
