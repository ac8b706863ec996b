/*
 * A row view with an image and labelled fields for one person in a marriage booking. After
 * inflation, setData picks labels, the image and which JSON keys to show from its type and sex
 * arguments. W-prefixed keys fill one person's name, ID card, hj and mb fields, and N-prefixed
 * keys fill the other's. The choice depends on both arguments together.
 */
package com.lorrazo.NZHGD.marry;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrazo.NZHGD.GZ.R;

import org.json.JSONObject;

public class MarryCheckDetailsCell extends LinearLayout{
	private Context mContext;
	/**
	 * The inflated cell layout. setData looks up every child view inside it by id.
	 */
	private RelativeLayout mLayout;
	
	public MarryCheckDetailsCell(Context context) {
		super(context);
		mContext = context;
		initializeView();
	}
	
	public MarryCheckDetailsCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initializeView();
	}
	
	private void initializeView() {
		mLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.marrycheck_details_cell, null);
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
		addView(mLayout, new LayoutParams(-1 , -2));
	}
	
	public void setData(int type, int sex, JSONObject obj){
		// A null object leaves the cell as it was.
		if(obj != null){
			// Type 0 hides the image and uses the hint13/hint15 labels. Any other type shows the
			// bride or groom image with matching labels.
			if(type == 0){
				mLayout.findViewById(R.id.img_view).setVisibility(GONE);
				((TextView) mLayout.findViewById(R.id.marrycheck_tip1_hint1)).setText(mContext.getResources().getString(R.string.marrycheck_des_hint13));
				((TextView) mLayout.findViewById(R.id.marrycheck_tip1_hint3)).setText(mContext.getResources().getString(R.string.marrycheck_des_hint15));
				// Here sex 1 selects the W keys. In the other branch sex 0 does, so the same sex
				// value picks opposite sides in the two types.
				if(sex == 1)
				{
					((TextView) mLayout.findViewById(R.id.marrycheck_tip1_edit1)).setText(obj.optString("Wname"));
					((TextView) mLayout.findViewById(R.id.marrycheck_tip1_edit2)).setText(obj.optString("WIDcard"));
					((TextView) mLayout.findViewById(R.id.marrycheck_tip1_edit3)).setText(obj.optString("Whj"));
					((TextView) mLayout.findViewById(R.id.marrycheck_tip1_edit4)).setText(obj.optString("Wmb"));
				}
				else {
					((TextView) mLayout.findViewById(R.id.marrycheck_tip1_edit1)).setText(obj.optString("Nname"));
					((TextView) mLayout.findViewById(R.id.marrycheck_tip1_edit2)).setText(obj.optString("NIDcard"));
					((TextView) mLayout.findViewById(R.id.marrycheck_tip1_edit3)).setText(obj.optString("Nhj"));
					((TextView) mLayout.findViewById(R.id.marrycheck_tip1_edit4)).setText(obj.optString("Nmb"));
				}
			}else{
				// The image is made visible again in case an earlier type-0 call hid it.
				mLayout.findViewById(R.id.img_view).setVisibility(VISIBLE);
				// sex 0 gives the bride picture with the W-prefixed keys.
				if(sex == 0){
					mLayout.findViewById(R.id.img_view).setBackgroundResource(R.drawable.pic_bride);
					((TextView) mLayout.findViewById(R.id.marrycheck_tip1_hint1)).setText(mContext.getResources().getString(R.string.marrycheck_tip1_hint9));
					((TextView) mLayout.findViewById(R.id.marrycheck_tip1_hint3)).setText(mContext.getResources().getString(R.string.marry_tip1_woman));
					((TextView) mLayout.findViewById(R.id.marrycheck_tip1_edit1)).setText(obj.optString("Wname"));
					((TextView) mLayout.findViewById(R.id.marrycheck_tip1_edit2)).setText(obj.optString("WIDcard"));
					((TextView) mLayout.findViewById(R.id.marrycheck_tip1_edit3)).setText(obj.optString("Whj"));
					((TextView) mLayout.findViewById(R.id.marrycheck_tip1_edit4)).setText(obj.optString("Wmb"));
				}
				else {
					// Any sex other than 0 gives the groom picture with the N-prefixed keys.
					mLayout.findViewById(R.id.img_view).setBackgroundResource(R.drawable.pic_groom);
					((TextView) mLayout.findViewById(R.id.marrycheck_tip1_hint1)).setText(mContext.getResources().getString(R.string.marrycheck_tip1_hint8));
					((TextView) mLayout.findViewById(R.id.marrycheck_tip1_hint3)).setText(mContext.getResources().getString(R.string.marry_tip1_man));
					((TextView) mLayout.findViewById(R.id.marrycheck_tip1_edit1)).setText(obj.optString("Nname"));
					((TextView) mLayout.findViewById(R.id.marrycheck_tip1_edit2)).setText(obj.optString("NIDcard"));
					((TextView) mLayout.findViewById(R.id.marrycheck_tip1_edit3)).setText(obj.optString("Nhj"));
					((TextView) mLayout.findViewById(R.id.marrycheck_tip1_edit4)).setText(obj.optString("Nmb"));	
				}
			}
		}
	}
}
