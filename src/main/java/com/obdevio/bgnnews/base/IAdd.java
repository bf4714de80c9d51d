/*
 * Plain holder with public fields that start null; it has no behaviour.
 */
package com.obdevio.bgnnews.base;

/** An ad banner: its image and where a tap goes. */
public class IAdd {
	public String AddId;
	public String ImageUrl;
	public String ClickUrl;
}
