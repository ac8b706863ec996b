/*
 * List cell that shows one hospital's name, grade, address and image from a map, with a details
 * area that opens HospitalDetailsActivity carrying the whole map. The layout is inflated once in
 * the constructor, and setData can be called again to rebind the same cell. The boolean argument
 * decides whether a formatted distance line is shown.
 */
package com.lorrazo.NZHGD.booking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.model.ImageLoaderConfigs;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import java.util.HashMap;

@SuppressLint("InflateParams")
public class BookHomeListCell  extends LinearLayout{
	Context mContext;
	private RelativeLayout mLayout;

	public BookHomeListCell(Context context) {
		super(context);
		mContext = context;
		initLayout();
	}

	private void initLayout() {
		mLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.book_home_listcell, null);
		// Every cell is a fixed 100dp tall.
		addView(mLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.dipToPixels(mContext, 100)));
	}
	public void setData(final HashMap<String, Object> map,boolean type) {
		// A null or empty map returns before any binding, so the cell keeps whatever it showed
		// before.
		if (map==null||map.size()==0) {
			return;
		}
		((TextView)mLayout.findViewById(R.id.book_home_listcell_text1)).setText((String)map.get("hosp_name"));
		((TextView)mLayout.findViewById(R.id.book_home_listcell_text2)).setText((String)map.get("grade"));
		((TextView)mLayout.findViewById(R.id.book_home_listcell_text3)).setText((String)map.get("address"));
		ImageLoader.getInstance().displayImage((String)map.get("doctor_photo"), (((ImageView)mLayout.findViewById(R.id.book_home_listcell_img))), ImageLoaderConfigs.displayImageOptionsDefaultBg);
		mLayout.findViewById(R.id.book_home_listcell_details_view).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,HospitalDetailsActivity.class);
				// HashMap is Serializable, so the map travels as an extra; every value in it must
				// be serializable too.
				intent.putExtra("map", map);
				mContext.startActivity(intent);
			}
		});
		// Visibility is set on every call in both branches, so a reused cell never keeps an old
		// distance line.
		boolean isNull = false;
		if (type) {
			((TextView)mLayout.findViewById(R.id.book_home_listcell_distances_text)).setText(String.format(mContext.getResources().getString(R.string.book_home_distances), (String)map.get("distance")));
			isNull = true;
		}
		if (isNull) {
			mLayout.findViewById(R.id.book_home_listcell_distances_text).setVisibility(View.VISIBLE);
		}else{
			mLayout.findViewById(R.id.book_home_listcell_distances_text).setVisibility(View.GONE);
		}
	}


}
