/*
 * A list row that inflates its own layout with a 10 dp margin on every side and fills seven text
 * views from one JSON record. The adapter calls setData for every row, new or recycled, so each
 * field is rewritten every time.
 */
package com.lorrazo.NZHGD.traffic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class TrafficResultListcell extends LinearLayout{
	Context mContext;
	private TextView mResult1,mResult2,mResult3,mResult4,mResult5,mUn1,mUn2;
	
	public TrafficResultListcell(Context context) {
		super(context);
		mContext = context;
		initLayout();
	}
	private void initLayout()
	{
		LinearLayout inflateView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.traffic_result_listcell,
				null);
		LayoutParams lps = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		lps.setMargins(Utils.dipToPixels(mContext, 10),Utils.dipToPixels(mContext, 10),
				Utils.dipToPixels(mContext, 10),Utils.dipToPixels(mContext, 10));
		addView(inflateView, lps);
		
		mResult1 = (TextView)inflateView.findViewById(R.id.traffic_result_1);
		mResult2 = (TextView)inflateView.findViewById(R.id.traffic_result_2);
		mResult3 = (TextView)inflateView.findViewById(R.id.traffic_result_3);
		mResult4 = (TextView)inflateView.findViewById(R.id.traffic_result_4);
		mResult5 = (TextView)inflateView.findViewById(R.id.traffic_result_5);
		mUn1 = (TextView)inflateView.findViewById(R.id.traffic_result_un1);
		mUn2 = (TextView)inflateView.findViewById(R.id.traffic_result_un2);
	}
	
	/**
	 * A null record leaves the views as they were.
	 */
	public void setData(JSONObject obj){
		if(obj!=null){
		    String wfsj = "";
		    if (obj.has("wfsj")) {
                // When present, wfsj must be at least 19 characters long, and only its first 19
                // characters are shown.
                wfsj = obj.optString("wfsj").substring(0, 19);
            }
			mResult1.setText(wfsj);
			mResult2.setText(obj.optString("wfdz"));
			mResult3.setText(obj.optString("wfxw"));
			// The fkje amount is followed by the traffic_result_text11 suffix string.
			mResult4.setText(obj.optString("fkje")+mContext.getResources().getString(R.string.traffic_result_text11));
			mResult5.setText(obj.optString("cljgmc"));
			// Only the value "1", in any case, selects text8 (text9 for jkbj). Any other value, or
			// a missing key that optString reads as empty, selects text6 (text7).
			mUn1.setText(obj.optString("clbj").equalsIgnoreCase("1")?mContext.getResources().getString(R.string.traffic_result_text8):mContext.getResources().getString(R.string.traffic_result_text6));
			mUn2.setText(obj.optString("jkbj").equalsIgnoreCase("1")?mContext.getResources().getString(R.string.traffic_result_text9):mContext.getResources().getString(R.string.traffic_result_text7));
		}
	}
}
