/*
 * A compound view that fills itself with the marry_box_view layout, showing a text field and a
 * right-hand icon. Clicks on the inflated layout are forwarded to one listener set through
 * setOnListener. That listener must be set before the first click, because onClick calls it
 * directly. The other methods change the text, its size, and the icon's width after inflation.
 */
package com.lorrazo.NZHGD.marry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrazo.NZHGD.GZ.R;

@SuppressLint("InflateParams")
public class MarryBoxView extends LinearLayout {

	private TextView mTextView = null;
	private View mRightView = null;
	/**
	 * Stored separately from View's own click listener and called from the inner layout's click
	 * handler.
	 */
	private OnClickListener mListener = null;

	public MarryBoxView(Context context) {
		super(context);
		initlizatialView(context);
	}

	public MarryBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initlizatialView(context);
	}

	private void initlizatialView(Context context) {
		RelativeLayout mReLayout = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.marry_box_view, null);
		// -1 is MATCH_PARENT for both sides, so the inflated layout fills this view.
		addView(mReLayout, new LayoutParams(-1, -1));
		mTextView = (TextView) mReLayout.findViewById(R.id.marry_box_text);
		mRightView = mReLayout.findViewById(R.id.marry_box_ico);
		// The listener goes on the inflated child, because that child covers this view and takes
		// the touches.
		mReLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onClick(v);
			}

		});
	}

	public void setOnListener(OnClickListener mListener) {
		this.mListener = mListener;
	}

	public void setText(String text) {
		if (mTextView != null) {
			mTextView.setText(text);
		}
	}

	public String getText() {
		if (mTextView != null) {
			return mTextView.getText().toString();
		}
		// Returned only when the layout lacks marry_box_text.
		return null;
	}

	public TextView getTextView() {
		return mTextView;
	}

	public void changeRightViewSize(int dip) {
		if (mRightView != null) {
			// The argument is used as a raw pixel width with no dip conversion. The height matches
			// the parent. This replaces the icon's layout params, keeping only the right-edge
			// alignment.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dip, -1);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mRightView.setLayoutParams(lp);
		}
	}
	
	public void changeTextSize(float size){
		if(mTextView != null){
			// TextView.setTextSize(float) reads the value as scaled pixels (sp).
			mTextView.setTextSize(size);
		}
	}
}
