/*
 * Mutable holder: DragNDropAdapter flips active between 1 and 0 and reorders these, and
 * SlidingMenuActivity reads title and id.
 */
package com.obdevio.bgnnews.base;

import java.util.ArrayList;

/** A news category: the local table's row plus the items loaded for it. */
public class ICategory {
	public String id;
	public String title;
	public String color;
	public String itemId;
	public String itemUrl;
	public int order;
	public int active;
	public int count;
	public ArrayList<IManset> dataList;
}
