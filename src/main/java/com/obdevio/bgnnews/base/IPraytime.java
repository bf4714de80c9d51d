/*
 * Seven public strings starting null; the times stay text and are not parsed here.
 */
package com.obdevio.bgnnews.base;

/** The day's prayer times ("HH:mm") and the date they are for. */
public class IPraytime {
	public String imsak;
	public String gunes;
	public String ogle;
	public String ikindi;
	public String aksam;
	public String yatsi;
	public String MiladiTarih;
}
