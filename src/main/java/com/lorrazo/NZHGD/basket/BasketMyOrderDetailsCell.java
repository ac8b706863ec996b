/*
 * Vertical list of the items in one order. setData clears its children and inflates one row per
 * item object showing the name, the price with a ￥ prefix and the quantity. It hides the separator
 * line on the last row.
 */
package com.lorrazo.NZHGD.basket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrazo.NZHGD.GZ.R;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class BasketMyOrderDetailsCell extends LinearLayout{

	Context mContext;
	
	public BasketMyOrderDetailsCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mContext = context;
	}
	
	public void setData(Context c,JSONArray arr){
		// Clearing first makes repeated calls replace the rows rather than append to them; a null
		// or empty array leaves the view empty.
		removeAllViews();
		if(arr != null && arr.length() != 0){
			for(int i = 0 ; i < arr.length() ; i++){
				JSONObject obj = arr.optJSONObject(i);
				if(obj !=null){
					LinearLayout layout = (LinearLayout)LayoutInflater.from(c).inflate(R.layout.basket_myorderdetails_cell, null);
					((TextView)layout.findViewById(R.id.basket_myorderdetails_cell_data1)).setText(obj.optString("name"));
					((TextView)layout.findViewById(R.id.basket_myorderdetails_cell_data2)).setText("￥"+obj.optString("price"));
					((TextView)layout.findViewById(R.id.basket_myorderdetails_cell_data4)).setText(new StringBuilder().append(obj.optInt("number")).toString());
					// For an array of three, rows 0 and 1 set their line visible and row 2 hides
					// it.
					if(i == arr.length() -1){
						layout.findViewById(R.id.basket_myorderdetails_cell_line).setVisibility(View.GONE);
					}
					else{
						layout.findViewById(R.id.basket_myorderdetails_cell_line).setVisibility(View.VISIBLE);
					}
					addView(layout);
				}
			}
		}
	}
	
}
