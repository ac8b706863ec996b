/*
 * Wraps the info_list_item layout as a single 30dp-high row whose one TextView is set through
 * setData.
 */
package com.priledor;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

/** 资讯界面下拉列表的item */

public class InfoListItemLayout extends LinearLayout {

	Context context;
	TextView text;

	public InfoListItemLayout(Context context) {
		super(context);
		this.context = context;
		// Inflating in the constructor ensures the text field is set before any setData call.
		initLayout();
	}

	public void initLayout() {

		LinearLayout listItemLayout = (LinearLayout) LayoutInflater
				.from(context).inflate(R.layout.info_list_item, null);
		text = ((TextView) listItemLayout.findViewById(R.id.info_text_view));
		this.addView(listItemLayout, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Utils.dipToPixels(context, 30)));
	}

	public void setData(String data){
		text.setText(data);
	}
}
