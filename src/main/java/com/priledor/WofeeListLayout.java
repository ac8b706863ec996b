/*
 * Turns a JSON array of name/value objects into a vertical list of inflated rows inside one
 * background container, and rebuilds it from scratch on each setData call. Each row shows the name
 * and value, colours the value by whether it contains a minus sign, and hides its divider only at
 * the last index.
 */
package com.priledor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class WofeeListLayout extends LinearLayout {

	Context mContext;

	private RelativeLayout[] mItemLayout;

	private LinearLayout mMainLayout;

	public WofeeListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

	}

	public void setData(Context mContext, JSONArray data) {
		if (data != null) {
			// Clearing first makes repeated calls replace the rows instead of stacking them; a
			// null array leaves the current rows untouched.
			this.removeAllViews();
			this.setHorizontalScrollBarEnabled(false);
			mMainLayout = new LinearLayout(this.mContext);
			mMainLayout.setOrientation(LinearLayout.VERTICAL);
			mMainLayout.setBackgroundResource(R.drawable.search_layout_bg);
			this.addView(mMainLayout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			// Indexed like the input, so slots whose entry is not a JSON object stay null.
			mItemLayout = new RelativeLayout[data.length()];
			LinearLayout.LayoutParams itemLayoutParams = null;
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.optJSONObject(i);
				if (item != null) {
					itemLayoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							Utils.dipToPixels(mContext, 50));
					mItemLayout[i] = (RelativeLayout) LayoutInflater.from(
							mContext).inflate(R.layout.wofee_cell, null);
					((TextView) (mItemLayout[i]
							.findViewById(R.id.userwofee_name)))
							.setText(item.optString("name"));
					((TextView) (mItemLayout[i]
							.findViewById(R.id.userwofee_value)))
							.setText(item.optString("value"));
					// A minus sign anywhere in the text, as in "-12.5" or "1-2", picks the first
					// colour; anything else, including an empty value, gets the second.
					if (((TextView) (mItemLayout[i]
							.findViewById(R.id.userwofee_value))).getText()
							.toString().contains("-")) {
						((TextView) (mItemLayout[i]
								.findViewById(R.id.userwofee_value)))
								.setTextColor(Color.argb(255, 202, 68, 87));
					} else {
						((TextView) (mItemLayout[i]
								.findViewById(R.id.userwofee_value)))
								.setTextColor(Color.argb(255, 247, 166, 49));
					}

					// Only the final array index loses its divider: with three objects, rows 0 and
					// 1 keep it and row 2 hides it. If the final entry is not an object, no row
					// hides its divider.
					if (i == data.length() - 1) {
						mItemLayout[i].findViewById(R.id.userwofee_line)
								.setVisibility(View.GONE);
					} else {
						mItemLayout[i].findViewById(R.id.userwofee_line)
								.setVisibility(View.VISIBLE);
					}
					mMainLayout.addView(mItemLayout[i], itemLayoutParams);
				}
			}
		}
	}
}
