/*
 * Four public doubles that start at 0.0; nothing here sets them.
 */
package com.obdevio.bgnnews.base;

/** Stock index, euro, dollar and gold rates. */
public class IExchangerates {
	public double bist;
	public double eur;
	public double usd;
	public double gold;
}
