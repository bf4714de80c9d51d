/*
 * Declares an empty public class with no fields or methods.
 */
package com.obdevio.bgnnews;

public class mcf {

}
