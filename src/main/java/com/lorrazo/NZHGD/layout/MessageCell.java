package com.lorrazo.NZHGD.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrazo.NZHGD.GZ.R;
import com.util.Utils;

import org.json.JSONObject;

/**
 * A list cell that inflates message_cell and shows a message's title, friendly-formatted creation
 * time and summary from a JSON object.
 */
public class MessageCell extends LinearLayout {

	Context mContext;
	private TextView mNameView, mDateView, mSummaryView;
	private ImageView mImageView;

	public MessageCell(Context context) {
		super(context);
		this.mContext = context;
		initLayout();
	}

	private void initLayout() {
		RelativeLayout relative = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.message_cell, null);
		addView(relative, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mNameView = (TextView) relative.findViewById(R.id.messagecell_nametext);
		mDateView = (TextView) relative.findViewById(R.id.messagecell_datetext);
		mSummaryView = (TextView) relative
				.findViewById(R.id.messagecell_contenttext);
	}

	public void setData(JSONObject obj) {
		// A null object leaves the previous texts in place, so a recycled cell keeps showing its
		// old message.
		if(obj != null){
		mNameView.setText(obj.optString("title"));
		// The raw "createtime" string goes through Utils.friendly_time before display.
		mDateView.setText(Utils.friendly_time(mContext, obj.optString("createtime")));
		mSummaryView.setText(obj.optString("summary"));
		}
	}
}
