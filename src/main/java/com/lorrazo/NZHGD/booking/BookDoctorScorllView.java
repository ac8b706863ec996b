/*
 * Scrollable list of time slots, one clickable row per map, each row holding a marker view, the
 * appoint_Period text and the fee. initLayout builds the rows, and setOnClickFee must be called
 * before any row is tapped, because the row listener calls the callback directly. A tap moves the
 * selected drawable from the last marked row to the tapped one and reports the row index.
 */
package com.lorrazo.NZHGD.booking;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BookDoctorScorllView  extends ScrollView{
	Context mContext;
	/**
	 * Parallel arrays indexed by row position and rebuilt on each initLayout.
	 */
	private View[] mTagView;
	private TextView[] mFeeView;
	private TextView[] mTimeView;
	private RelativeLayout[] mReLayout;
	
	public BookDoctorScorllView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	public BookDoctorScorllView(Context context) {
		super(context);
		mContext = context;
	}
	/**
	 * Clears earlier content first, so repeated calls replace the list; a null or empty maps
	 * leaves only an empty vertical container.
	 */
	public void initLayout(ArrayList<HashMap<String, Object>> maps){
		removeAllViews();
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		this.addView(linearLayout, new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if (maps==null||maps.size()==0) {
			return;
		}
		int size= maps.size();
		mTagView = new View[size];
		mFeeView = new TextView[size];
		mTimeView = new TextView[size];
		mReLayout = new RelativeLayout[size];
		for (int i = 0; i < size; i++) {
			mReLayout[i] = new RelativeLayout(mContext);
			mTagView[i] = new View(mContext);
			mFeeView[i] = new TextView(mContext);
			mTimeView[i] = new TextView(mContext);
			// Id 1000+i lets the time text be placed RIGHT_OF the marker inside the same row; the
			// id only needs to be unique within that RelativeLayout.
			mTagView[i].setId(1000+i);
			// Each row is 40dp tall, with 10dp margins on three sides and 2dp below.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,Utils.dipToPixels(mContext,40));
			params.setMargins(Utils.dipToPixels(mContext,10), Utils.dipToPixels(mContext,10),Utils.dipToPixels(mContext,10), Utils.dipToPixels(mContext,2));
			linearLayout.addView(mReLayout[i],params);
			
			// The fee is pinned to the row's right edge with a 15dp gap.
			RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params3.setMargins(0,0,Utils.dipToPixels(mContext,15),0);
			mReLayout[i].addView(mFeeView[i],params3);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(Utils.dipToPixels(mContext,28),Utils.dipToPixels(mContext,29));
			params1.addRule(RelativeLayout.CENTER_VERTICAL);
			params1.setMargins(0,0,Utils.dipToPixels(mContext,10),0);
			mReLayout[i].addView(mTagView[i],params1);
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			params2.addRule(RelativeLayout.RIGHT_OF, 1000+i);
			mReLayout[i].addView(mTimeView[i],params2);
			
			
			
			mTagView[i].setBackgroundResource(R.drawable.doctor_popup_tag_nbg);
			mReLayout[i].setOnClickListener(new OnTagListener(i));
			mTimeView[i].setTextSize(16);
			mTimeView[i].setTextColor(Color.BLACK);
			mTimeView[i].setGravity(Gravity.CENTER);
			mTimeView[i].setText((CharSequence) maps.get(i).get("appoint_Period"));
			mFeeView[i].setTextSize(16);
			mFeeView[i].setTextColor(Color.BLACK);
			mFeeView[i].setGravity(Gravity.CENTER);
			// Fee text is the fee value followed by the book_doctor_details_yuan string, the same
			// text BookDoctorPoPup stores for the booking.
			mFeeView[i].setText((CharSequence) maps.get(i).get("fee")+mContext.getResources().getString(R.string.book_doctor_details_yuan));
		}
	}
	/**
	 * Index of the row last marked as selected; it starts at 0, so the first tap on another row
	 * resets row 0's marker.
	 */
	private int mLastTag = 0;
	OnClickFee mOnClickFee;
	class OnTagListener implements OnClickListener {

		int position;

		public OnTagListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Resets the previous row's marker before recording the new index. With the last index
			// 0 and a tap on row 2, row 0 gets doctor_popup_tag_nbg and row 2 gets yes_tag.
			if (mLastTag != position) {
				mTagView[mLastTag].setBackgroundResource(R.drawable.doctor_popup_tag_nbg);
				mLastTag = position;
				mTagView[position].setBackgroundResource(R.drawable.yes_tag);
			}
			// Also applies when the same row is tapped again, which covers row 0 on the first tap,
			// since it starts unmarked.
			mTagView[position].setBackgroundResource(R.drawable.yes_tag);
			mOnClickFee.OnClick(v, position);
		}
	}
	public void setOnClickFee(OnClickFee mOnClickFee) {
		this.mOnClickFee = mOnClickFee;
	}
	interface OnClickFee{
		public void OnClick(View view,int position);
	}
	
}
