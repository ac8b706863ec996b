/*
 * A list header that inflates one of three layouts, picked by the style id given to the
 * constructor, and exposes it through getViewGroup. Only the app style sets up an image gallery
 * with a page indicator. setData then fills that gallery from a JSON array of items with
 * "photourl" fields. Selecting an item moves the indicator, and tapping one hands the item to
 * DataLoader.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrazo.NZHGD.GZ.R;
import com.model.DataLoader;
import com.model.ImageLoaderConfigs;
import com.util.OtherGallery;
import com.util.PageGuide;
import com.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeaderView extends LinearLayout {

	private View mViewGroup;
	private Context mContext;
	private JSONArray mJSONArray;
	/**
	 * Style ids passed to the constructor; any other id inflates nothing.
	 */
	public final int STYLE_HOME = 10000, STYLE_SERVICES = 10001,
			STYLE_APP = 10002;
	private int mCurrentId;
	private OtherGallery mGallery;
	private PageGuide mPageGuide;
	private BaseAdapter mGalleryAdapter;

	public HeaderView(Context context, int id) {
		super(context);
		mContext = context;
		mCurrentId = id;
		switch (id) {
		case STYLE_HOME:
			mViewGroup = ViewGroup.inflate(context,
					R.layout.city_channel_header, null);
			break;
		case STYLE_SERVICES:
			mViewGroup = ViewGroup.inflate(context,
					R.layout.service_channel_header, null);
			break;
		case STYLE_APP:
			mViewGroup = ViewGroup.inflate(context,
					R.layout.app_channel_header, null);
			mGallery = (OtherGallery) mViewGroup
					.findViewById(R.id.app_channel_header_gallery);
			mPageGuide = (PageGuide) mViewGroup
					.findViewById(R.id.app_channel_header_pageguide);
			mPageGuide.setRes(R.drawable.gallery_page_p,
					R.drawable.gallery_page_n);
			break;

		default:
			break;
		}
		// The tag lets code that holds only the inflated view get back to this HeaderView.
		mViewGroup.setTag(this);
	}

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public View getViewGroup() {
		return mViewGroup;
	}

	/**
	 * object[0] must be a JSONArray or null, and for the app style object[1] must be an Integer
	 * used for cell height. A null array with an existing adapter refreshes it, and since
	 * mJSONArray is now null, getCount returns 0 and the gallery empties.
	 */
	public void setData(final Object... object) {
		mJSONArray = (JSONArray) object[0];
		if (mJSONArray != null) {
			switch (mCurrentId) {
			case STYLE_APP:
				mGallery.setAdapter(mGalleryAdapter = new BaseAdapter() {

					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						ViewHolder viewHolder;
						JSONObject jsObj = mJSONArray.optJSONObject(position);
						if (convertView == null) {
							viewHolder = new ViewHolder();
							convertView = LayoutInflater.from(mContext)
									.inflate(R.layout.app_channel_headercell,
											null);
							// Cell height is a third of object[1] plus 60dp, e.g. 900 gives 300 +
							// dipToPixels(60). It is set only when a cell is first inflated, so
							// recycled cells keep it.
							convertView
									.setLayoutParams(new Gallery.LayoutParams(
											LayoutParams.MATCH_PARENT,
											(Integer) object[1]
													/ 3
													+ Utils.dipToPixels(
															mContext, 60.0F)));
							viewHolder.img = (ImageView) convertView
									.findViewById(R.id.app_headercell_imageview);
							convertView.setTag(viewHolder);
						} else {
							viewHolder = (ViewHolder) convertView.getTag();
						}
						// A position with no JSON object keeps whatever image the recycled cell
						// last showed.
						if (jsObj != null) {
							ImageLoader.getInstance().displayImage(
									jsObj.optString("photourl"),
									viewHolder.img,
									ImageLoaderConfigs.displayImageOptionsNoBg);
						}
						return convertView;
					}

					@Override
					public long getItemId(int position) {

						return 0;
					}

					@Override
					public Object getItem(int position) {

						return null;
					}

					@Override
					public int getCount() {

						return (mJSONArray != null && mJSONArray.length() != 0) ? mJSONArray
								.length() : 0;
					}
				});
				mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Keeps the page indicator in step with the centered gallery item.
						mPageGuide.setSelect(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
				mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (mJSONArray == null) {
							return;
						}
						JSONObject obj = mJSONArray.optJSONObject(position);
						DataLoader.getInstance().cityReletype(mContext, obj);
					}
				});
				break;

			default:
				break;
			}
		} else if (mGalleryAdapter != null) {
			mGalleryAdapter.notifyDataSetChanged();
		}
	}

	class ViewHolder {
		ImageView img;
	}
}
