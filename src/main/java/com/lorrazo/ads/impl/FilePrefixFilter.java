/*
 * Accepts file names starting with the prefix; AdCacheStore uses it to find one slot's files, e.g.
 * prefix 3_ matches 3_.info.
 */
package com.lorrazo.ads.impl;

import java.io.File;
import java.io.FilenameFilter;

class FilePrefixFilter implements FilenameFilter {

	final AdCacheStore owner;
	private final String prefix;

	FilePrefixFilter(AdCacheStore owner, String prefix) {
		this.owner = owner;
		this.prefix = prefix;
	}

	@Override
	public boolean accept(File dir, String filename) {
		return filename.startsWith(prefix);
	}

}
