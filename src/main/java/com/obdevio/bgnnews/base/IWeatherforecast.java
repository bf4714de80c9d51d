/*
 * Public fields only: the ints start at 0 and the string at null.
 */
package com.obdevio.bgnnews.base;

/** One day of weather: highest and lowest degree, icon number and description. */
public class IWeatherforecast {
	public int MX;
	public int MN;
	public int i;
	public String weatherDescribe;
}
