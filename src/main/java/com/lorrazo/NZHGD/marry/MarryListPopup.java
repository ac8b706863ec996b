/*
 * Shows a drop-down PopupWindow under an anchor view that lists the entries of a JSONArray,
 * ArrayList or String array, and reports the tapped row index to a registered listener.
 * showPoupView builds the list through initlazitalLayout, then sizes the window to the anchor's
 * width and shows it below the anchor. A row tap first dismisses the window and then calls the
 * listener, so setMarryListener must be called before the user can tap a row.
 */
package com.lorrazo.NZHGD.marry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priledor.ContentAdapter;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import java.util.ArrayList;

import org.json.JSONArray;

@SuppressLint("InflateParams")
public class MarryListPopup{
	
	private LinearLayout mLayout;
	private PopupWindow  mPopupWindow;
	private MarryPopListener mMarryPopListener;
	/**
	 * Source of the rows, read on every adapter call; null or any type other than JSONArray,
	 * ArrayList or String[] gives an empty list.
	 */
	private Object mObj;
	public void showPoupView(final Context c, View parent,Object obj,final int height,final float size){
		initlazitalLayout(c,parent,obj,height,size);
		mPopupWindow = new PopupWindow(mLayout, parent.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// setOutsideTouchable only closes the window on outside taps when a background is set,
		// hence the empty ColorDrawable.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mPopupWindow.showAsDropDown(parent, 0, 0);
		mPopupWindow.update();
	}
	
	private void initlazitalLayout(final Context c,View parent,Object obj,final int height,final float size){
		mObj=obj;
		mLayout =  (LinearLayout) LayoutInflater.from(c).inflate(R.layout.marry_popup, null);
		ListView listview=(ListView) mLayout.findViewById(R.id.marry_popup_listview);
		listview.setAdapter(new ContentAdapter(){
			public int getCount() {
				if(mObj!=null){
					if(mObj instanceof JSONArray){
						return((JSONArray) mObj).length();
					}else if(mObj instanceof ArrayList){
						return((ArrayList) mObj).size();
					}else if(mObj instanceof String[]){
						return((String[]) mObj).length;
					}
				}
				return 0;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup group) {
				RelativeLayout cell=null;
				if (convertView == null) {
					cell = (RelativeLayout) LayoutInflater.from(c).inflate(R.layout.marry_popup_cell, null);
					// Only newly inflated cells get this fixed row height, converted from dp to
					// pixels; recycled cells keep the params already set here.
					cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dipToPixels(c, height)));
				} else {
					cell =(RelativeLayout)convertView;
				}
				TextView t=(TextView)cell.findViewById(R.id.marry_popcell_text);
				t.setTextSize(size);
				if(mObj instanceof JSONArray){
					// A JSONArray row shows its NAME field when present and otherwise its Wdmc
					// field, so each element must be a JSON object.
					if(((JSONArray) mObj).optJSONObject(position).has("NAME")){
						t.setText(((JSONArray) mObj).optJSONObject(position).optString("NAME"));
					}else{
						t.setText(((JSONArray) mObj).optJSONObject(position).optString("Wdmc"));
					}
				}else if(mObj instanceof ArrayList){
					// ArrayList elements are cast to CharSequence, so the list must hold text.
					t.setText((CharSequence) ((ArrayList) mObj).get(position));
				}else if(mObj instanceof String[]){
					t.setText(((String[]) mObj)[position]);
				}
				return cell;
			}});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int pos, long arg3) {
				// The window closes before the listener runs, so the listener sees it already
				// dismissed.
				disMiss();
				mMarryPopListener.click(pos);
			}
		});
	}
	
	public void disMiss(){
		if(mPopupWindow!=null&&mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}
	}
	
	public void setMarryListener(MarryPopListener l){
		mMarryPopListener=l;
	}
	
	public interface MarryPopListener{
		public void click(int pos);
	}
}
