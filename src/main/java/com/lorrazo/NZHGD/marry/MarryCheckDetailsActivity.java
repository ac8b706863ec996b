/*
 * Shows the details of one marriage-registration booking from a JSON string in the "data" extra. A
 * "type" extra of "0" shows a single person cell, with the side chosen by the "sex" extra. Any
 * other value shows two cells, bride and groom. The booking fields below are then filled from the
 * same object. If the JSON fails to parse, the object stays null and no cell or field is filled.
 */
package com.lorrazo.NZHGD.marry;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MarryCheckDetailsActivity extends BaseActivity{
	private JSONObject mObj;
	/**
	 * Bound to R.id.cell2, while mMarryCheckDetailsCell2 is bound to R.id.cell1.
	 */
	private MarryCheckDetailsCell mMarryCheckDetailsCell1;
	private MarryCheckDetailsCell mMarryCheckDetailsCell2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marrycheck_details_activity);
		mainLayout.setBackgroundColor(Color.argb(255, 247, 247, 247));
		// The title text is set to the same grey as the background.
		mTextViewTitle.setTextColor(Color.argb(255, 247, 247, 247));
		
		try {
			mObj = new JSONObject(getIntent().getStringExtra("data"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		initializeView();
	}

	private void initializeView() {
		mMarryCheckDetailsCell1 = (MarryCheckDetailsCell) findViewById(R.id.cell2);
		mMarryCheckDetailsCell2 = (MarryCheckDetailsCell) findViewById(R.id.cell1);
		if(mObj != null){
			if(getIntent().getStringExtra("type").equalsIgnoreCase("0"))
			{
				// For type 0, MarryCheckDetailsCell shows the W-prefixed fields when sex is 1 and
				// the N-prefixed fields otherwise. A missing "sex" extra defaults to 0.
				mMarryCheckDetailsCell1.setData(0, getIntent().getIntExtra("sex", 0), mObj);
				mMarryCheckDetailsCell2.setVisibility(View.GONE);
			}
			else
			{
				// In the two-cell mode, sex 0 gives the bride image and W fields, and sex 1 gives
				// the groom image and N fields.
				mMarryCheckDetailsCell1.setData(1, 0, mObj);
				mMarryCheckDetailsCell2.setData(1, 1, mObj);
				mMarryCheckDetailsCell2.setVisibility(View.VISIBLE);
			}
			
			// optString returns "" for a missing key, so the empty branch below is the one taken
			// then. A value longer than 10 characters keeps only its first 10. For example, a
			// 19-character value shrinks to 10 before " " and Yytime are appended.
			String yydate = mObj.optString("Yydate");
			if(yydate != null && yydate.length() > 0)
			{
				if(yydate.length() > 10)
				{
					yydate = yydate.substring(0, 10);
				}
			}
			else{
				yydate = "";
			}
			((TextView) findViewById(R.id.marrycheck_tip1_edit1)).setText(mObj.optString("Blsxmc"));
			((TextView) findViewById(R.id.marrycheck_tip1_edit2)).setText(mObj.optString("Slh"));
			((TextView) findViewById(R.id.marrycheck_tip1_edit3)).setText(mObj.optString("sldate"));
			((TextView) findViewById(R.id.marrycheck_tip1_edit4)).setText(yydate + " " + mObj.optString("Yytime"));
			((TextView) findViewById(R.id.marrycheck_tip1_edit5)).setText(mObj.optString("Wdmc"));
			((TextView) findViewById(R.id.marrycheck_tip1_edit6)).setText(mObj.optString("Wddz"));
			((TextView) findViewById(R.id.marrycheck_tip1_edit7)).setText(mObj.optString("Wddh"));
		}
	}

}
