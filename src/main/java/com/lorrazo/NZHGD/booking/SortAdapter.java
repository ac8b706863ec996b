package com.lorrazo.NZHGD.booking;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/** Department rows; the first row of each letter carries the letter as a header. */
public class SortAdapter extends BaseAdapter {

	private Context mContext;
	private List<SortModel> mList;

	public SortAdapter(Context context, List<SortModel> list) {
		mContext = context;
		mList = list;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/** The first position whose letter is the given one, or -1. */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (mList.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
			LinearLayout layout = new LinearLayout(mContext);
			layout.setOrientation(LinearLayout.VERTICAL);
			TextView letter = new TextView(mContext);
			letter.setBackgroundColor(Color.parseColor("#E0E0E0"));
			letter.setPadding(pad, pad / 2, pad, pad / 2);
			layout.addView(letter);
			TextView name = new TextView(mContext);
			name.setTextColor(Color.BLACK);
			name.setTextSize(16);
			name.setPadding(pad, pad, pad, pad);
			layout.addView(name);
			convertView = layout;
		}
		SortModel model = mList.get(position);
		TextView letter = (TextView) ((ViewGroup) convertView).getChildAt(0);
		letter.setText(model.getSortLetters());
		letter.setVisibility(position == getPositionForSection(model.getSortLetters().charAt(0)) ? View.VISIBLE : View.GONE);
		((TextView) ((ViewGroup) convertView).getChildAt(1)).setText(model.getName());
		return convertView;
	}
}
