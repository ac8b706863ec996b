/*
 * Builds a horizontally scrolling row of app or service cells from a JSON array. Each setData call
 * drops the previous content and rebuilds one horizontal LinearLayout, inflating one cell per
 * array element. Each non-null element supplies an icon URL, a label chosen by its datatype, and a
 * click handler that passes the whole element to DataLoader.
 */
package com.priledor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.ImageLoaderConfigs;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * App频道
 * */
public class HorizontalAppList extends HorizontalScrollView {

	/**
	 * Kept from the constructor and used for inflation, dp conversion and the click handler.
	 */
	Context mContext;
	/**
	 * One inflated cell per array element, in array order; it is replaced on every setData call.
	 */
	private RelativeLayout[] mItemLayout;
	private LinearLayout mMainLayout;

	public HorizontalAppList(Context context) {
		super(context);
		mContext = context;
	}

	public HorizontalAppList(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void setData(JSONArray jsarr) {
		// Null or empty input returns early and leaves the previous cells on screen rather than
		// clearing them.
		if (jsarr == null || jsarr.length() == 0) {
			return;
		}
		// The scroll view can hold only one direct child, so the old row is removed before the new
		// one is added.
		this.removeAllViews();
		setHorizontalScrollBarEnabled(false);
		mMainLayout = new LinearLayout(mContext);
		mMainLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The row is 120dp high, matching the cell height set below.
		this.addView(mMainLayout, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				Utils.dipToPixels(mContext, 120)));
		mItemLayout = new RelativeLayout[jsarr.length()];
		for (int i = 0; i < jsarr.length(); i++) {
			mItemLayout[i] = (RelativeLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.app_channel_listcell_item, null);
			// Cells are a fixed 85dp wide, so ten elements make a row of 850dp that scrolls
			// horizontally.
			mMainLayout.addView(mItemLayout[i],
					new LinearLayout.LayoutParams(Utils.dipToPixels(mContext, 85),
							Utils.dipToPixels(mContext, 120)));

			JSONObject obj = jsarr.optJSONObject(i);
			// A null element still gets an empty cell, but it has no image, no label and no click
			// handler.
			if (obj != null) {
				ImageLoader.getInstance().displayImage(
						obj.optString("iconimg"),
						((ImageView) mItemLayout[i]
								.findViewById(R.id.app_listcell_imageview)),
						ImageLoaderConfigs.displayImageOptions);

				// datatype 为 1 时显示服务名，否则显示应用名
				if (obj.has("datatype")) {
					// When datatype is absent, neither branch runs and the label keeps whatever
					// text the layout defines.
					if (obj.optInt("datatype") == 1) {
						((TextView) mItemLayout[i]
								.findViewById(R.id.app_listcell_nameview))
								.setText(obj.optString("servicename"));
					} else {
						((TextView) mItemLayout[i]
								.findViewById(R.id.app_listcell_nameview))
								.setText(obj.optString("appname"));
					}
				}
				
				// Only the preview view inside the cell reacts to clicks, not the whole cell.
				mItemLayout[i].findViewById(R.id.app_listcell_preview)
						.setOnClickListener(new OnItemListener(obj));
			}
		}
	}

	/**
	 * Holds one JSON element so the shared DataLoader can act on the element that was tapped.
	 */
	class OnItemListener implements OnClickListener {

		JSONObject obj;

		public OnItemListener(JSONObject obj) {
			this.obj = obj;
		}

		@Override
		public void onClick(View v) {
			if (obj != null)
				DataLoader.getInstance().dataTypeCircle(mContext, obj);
		}
	}

}
