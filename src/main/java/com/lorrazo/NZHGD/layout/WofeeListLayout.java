/*
 * Renders a JSON array as a vertical list of name and value rows inside one background container.
 * Each call to setData clears the view and rebuilds every row, so it can be called again with new
 * data. A null array leaves the current content untouched.
 */
package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrazo.NZHGD.GZ.R;
import com.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class WofeeListLayout extends LinearLayout {

	private RelativeLayout[] mItemLayout;
	private LinearLayout mMainLayout;
	Context mContext;

	public WofeeListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void setData(Context context, JSONArray data) {
		if (data != null) {
			removeAllViews();
			setHorizontalScrollBarEnabled(false);
			mMainLayout = new LinearLayout(mContext);
			mMainLayout.setOrientation(LinearLayout.VERTICAL);
			mMainLayout.setBackgroundResource(R.drawable.search_layout_bg);
			addView(mMainLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			/* 填充布局文件内部控件 */
			mItemLayout = new RelativeLayout[data.length()];
			for (int index = 0; index < data.length(); index++) {
				final JSONObject jsonObject = data.optJSONObject(index);
				if (jsonObject != null) {
					// Rows inflate with the passed context, while the container uses the
					// constructor's mContext.
					mItemLayout[index] = (RelativeLayout) LayoutInflater.from(context).inflate(
							R.layout.wofee_cell, null);
					((TextView) mItemLayout[index].findViewById(R.id.userwofee_name)).setText(jsonObject
							.optString("name"));
					((TextView) mItemLayout[index].findViewById(R.id.userwofee_value)).setText(jsonObject
							.optString("value"));
					// Values containing a minus sign, such as "-5", get one color; all others get
					// the second color.
					if (((TextView) mItemLayout[index].findViewById(R.id.userwofee_value)).getText().toString()
							.contains("-")) {
						((TextView) mItemLayout[index].findViewById(R.id.userwofee_value))
								.setTextColor(Color.argb(255, 202, 68, 87));
					} else {
						((TextView) mItemLayout[index].findViewById(R.id.userwofee_value))
								.setTextColor(Color.argb(255, 247, 166, 49));
					}
					// The divider is hidden at the last array position; if that entry is not an
					// object, the row before it keeps its divider.
					if (index == data.length() - 1)
						mItemLayout[index].findViewById(R.id.userwofee_line).setVisibility(View.GONE);
					else
						mItemLayout[index].findViewById(R.id.userwofee_line).setVisibility(View.VISIBLE);
				}
				// Each row is 50 dp tall.
				if (mItemLayout[index] != null)
					mMainLayout.addView(mItemLayout[index], new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dipToPixels(
							context, 50)));
			}
		}
	}
}
