/*
 * Callbacks: add by category and position, delete by category and code.
 */
package com.lorrazo.NZHGD.layout;

public interface DeletedOrAddListener {
	void addListener(String category, int position);

	void deleteListener(String category, String code);

}
