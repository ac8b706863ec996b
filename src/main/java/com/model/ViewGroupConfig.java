/*
 * Holds static UI state for the whole process: an eleven-slot view array, a list of type codes and
 * a footer visibility flag.
 */
package com.model;

import android.view.View;

import java.util.ArrayList;

public class ViewGroupConfig {
	public static View[] mViewGroups = new View[11];
	public static ArrayList<String> mTypeCodeArr = new ArrayList<String>();
	public static boolean mFooterVisible = false;
}
