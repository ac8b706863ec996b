/*
 * Static tables shared by the app: two arrays of home-screen layout and view ids, and two lists of
 * integer type codes. Each list is built on the first call to its getter and then kept, so every
 * caller gets the same list.
 */
package com.model;

import com.lorrazo.NZHGD.GZ.R;

import java.util.ArrayList;

public class DataDefines {

	public static ArrayList<Integer> mTypeArray;
	public static ArrayList<Integer> mOrderTypeArray;

	// 首页控制列表
	public static final Integer[] homeCellId = { R.layout.top1, R.layout.top2, R.layout.top3, R.layout.top4, R.layout.top5, R.layout.top6,
			R.layout.top7, R.layout.top8, R.layout.top9, R.layout.top10, R.layout.top11 };
	public static final Integer[] quickEntryCell = { R.id.quickectry_five_layout, R.id.quickectry_four_layout, R.id.quickectry_three_layout,
			R.id.quickectry_one_layout };

	/**
	 * Later calls return the same list instance, holding 10001 through 10005 in order, so a change
	 * made by one caller is seen by all.
	 */
	public static ArrayList<Integer> getTypeInstance() {
		if (mTypeArray == null) {
			mTypeArray = new ArrayList<Integer>();
			mTypeArray.add(10001);
			mTypeArray.add(10002);
			mTypeArray.add(10003);
			mTypeArray.add(10004);
			mTypeArray.add(10005);
		}
		return mTypeArray;
	}

	/**
	 * Same lazy pattern as above, holding 20001, 20002 and 20003.
	 */
	public static ArrayList<Integer> getOrderTypeInstance() {
		if (mOrderTypeArray == null) {
			mOrderTypeArray = new ArrayList<Integer>();
			mOrderTypeArray.add(20001);
			mOrderTypeArray.add(20002);
			mOrderTypeArray.add(20003);
		}
		return mOrderTypeArray;
	}
}
