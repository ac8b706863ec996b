/*
 * Vertical list of ordered goods. setData clears its children, then for each item object adds a
 * separator line followed by a row with goodName, goodPrice with a ￥ prefix, and orderNumber.
 */
package com.lorrazo.NZHGD.basket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class BasketOrderMsgDetailsCell extends LinearLayout{

	public BasketOrderMsgDetailsCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}
	
	public void setData(Context c,JSONArray arr){
		removeAllViews();
		// Returning after removeAllViews means a null or empty array leaves the view empty instead
		// of showing old rows.
		if(arr == null || arr.length() == 0){
			return;
		}
		for(int i = 0 ; i < arr.length() ; i++){
			JSONObject obj = arr.optJSONObject(i);
			if(obj !=null){
				// Every row, including the first, is preceded by a separator, so n item objects
				// give 2n children.
				LinearLayout line = (LinearLayout)LayoutInflater.from(c).inflate(R.layout.basket_line_view, null);
				addView(line);
				RelativeLayout layout = (RelativeLayout)LayoutInflater.from(c).inflate(R.layout.basket_ordermsg_cell, null);
				((TextView)layout.findViewById(R.id.basket_ordermsg_cell_left)).setText(obj.optString("goodName"));
				((TextView)layout.findViewById(R.id.basket_ordermsg_cell_center)).setText("￥"+obj.optString("goodPrice"));
				((TextView)layout.findViewById(R.id.basket_ordermsg_cell_right)).setText(obj.optString("orderNumber"));
				// Rows get 10dp top and bottom margins, converted to pixels for the given context;
				// the separators use default layout parameters.
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, Utils.dipToPixels(c, 10f), 0, Utils.dipToPixels(c, 10f));
				addView(layout,lp);
			}
		}
	}
}
