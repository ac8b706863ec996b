/*
 * Shows a dropdown list of strings under an anchor view and forwards row taps to a listener set
 * from outside. Call setListDada and setOnItemClickListeners before showPopup. Each showPopup call
 * inflates a new layout and creates a new PopupWindow. dismiss closes the most recent window and
 * does nothing if none has been shown.
 */
package com.priledor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import java.util.ArrayList;

/**
 *  资讯界面标题的下拉列表
 * */


public class InfomationPopupWindow{


	Context context;
	/**
	 * Held by reference, so changes made to the list by the caller appear the next time the
	 * adapter is read.
	 */
	private ArrayList<String> listData;
	private LinearLayout mainLayout;
	private ListView listview;
	private AdapterView.OnItemClickListener onItemClickListener;
	private PopupWindow popupWindow;
	
	
	public InfomationPopupWindow(Context context) {
		this.context = context;
	}


	public void showPopup(View v) {

		// The layout and adapter are rebuilt on every showing, so the list reflects listData as it
		// is at that moment.
		initPopupLayout();
		
		// The popup is exactly as wide as the anchor and a fixed 120dp tall; longer lists scroll
		// inside it.
		popupWindow = new PopupWindow(mainLayout,v.getWidth(), Utils.dipToPixels(context, 120));
	    popupWindow.setFocusable(true);
	    // With a background drawable and outside touch enabled, a tap outside the popup dismisses
	    // it.
	    popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.search_layout_bg));  
	    popupWindow.showAsDropDown(v, 0, 0);
	    popupWindow.update();
	}

	public void setListDada(ArrayList<String> listData) {
		this.listData = listData;
	}

	public void initPopupLayout(){
		
		mainLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.info_popupwindow_layout, null);
		listview = (ListView) mainLayout.findViewById(R.id.info_popup_listview);
		listview.setAdapter(new ListAdapters());
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The outer listener is called without a null check, so set it before any row can
				// be tapped.
				onItemClickListener.onItemClick(arg0, arg1, arg2, arg3);
			}
		});
	}
	
	public void setOnItemClickListeners(AdapterView.OnItemClickListener onItemClickListener){
		this.onItemClickListener = onItemClickListener;
	}
	
	public void dismiss(){
		if(popupWindow != null){
			popupWindow.dismiss();
		}
	}
	
	class ListAdapters extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 when the list is null or empty, so no row is requested.
			return listData==null || listData.size() == 0 ? 0 : listData.size();
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			InfoListItemLayout listItemItme;
			if (convertView == null) {
				listItemItme = new InfoListItemLayout(context);
				listItemItme.setData(listData.get(position));
			} else {
				// Reused rows are always InfoListItemLayout, because this adapter creates only
				// that type.
				listItemItme = (InfoListItemLayout) convertView;
				listItemItme.setData(listData.get(position));
			}

			return listItemItme;
		}

	}

}
