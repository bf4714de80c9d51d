/*
 * Public fields only; the ints start at 0 and the strings at null.
 */
package com.obdevio.bgnnews.base;

/** A columnist with one of his articles. */
public class IAuthor {
	public int AuthorId;
	public int ArticleId;
	public String AuthorName;
	public String Title;
	public String AuthorImageUrl;
}
