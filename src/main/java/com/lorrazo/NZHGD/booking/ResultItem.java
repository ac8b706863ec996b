/*
 * Plain holder pairing a float distance with an int index.
 */
package com.lorrazo.NZHGD.booking;

public class ResultItem {
	public float distance;
	public int index;
}
