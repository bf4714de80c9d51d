/*
 * Two public strings that start null; no behaviour or parsing here.
 */
package com.obdevio.bgnnews.base;

/** A reader comment. */
public class IComment {
	public String body;
	public String date;
}
