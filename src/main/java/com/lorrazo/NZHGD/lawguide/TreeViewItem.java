/*
 * Holds one node of the law-guide tree: its JSON data, whether it has a parent or children, the
 * parent key, its depth, and whether it is expanded. TreeViewAdapter reads the object, level,
 * child flag and expanded flag to draw each row. The constructor fills every field at once, and
 * the setters change single fields, such as the expanded flag on toggle.
 */
package com.lorrazo.NZHGD.lawguide;

import org.json.JSONObject;

public class TreeViewItem {

	private JSONObject obj;

	public JSONObject getObj() {
		return obj;
	}

	public void setObj(JSONObject obj) {
		this.obj = obj;
	}

	/**
	 * Read and written through isMhasParent and setMhasParent.
	 */
	private boolean idHasParent;

	public boolean isMhasParent() {
		return idHasParent;
	}

	public void setMhasParent(boolean mhasParent) {
		this.idHasParent = mhasParent;
	}

	private boolean isHasChild;

	public boolean isHasChild() {
		return isHasChild;
	}

	public void setIsHasChild(boolean mhasChild) {
		this.isHasChild = mhasChild;
	}

	/**
	 * Kept as a String, which is the parent's key rather than a reference to the parent item.
	 */
	private String parent;

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	/**
	 * 0 marks a top-level row in TreeViewAdapter; any other value is drawn as a child row.
	 */
	private int level;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	private boolean isExpanded;

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	public TreeViewItem(JSONObject obj, boolean isHasParent,
			boolean isHasChild, String parent, int level, boolean isExpanded) {
		this.obj = obj;
		this.idHasParent = isHasParent;
		this.isHasChild = isHasChild;
		this.parent = parent;
		this.level = level;
		this.isExpanded = isExpanded;
	}
}
