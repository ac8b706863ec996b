/*
 * Holds a name and a url as two public strings.
 */
package com.lorrazo.NZHGD.traffic;

public class TrafficItem {
	public String name;
	public String url;
}
