package com.priledor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row of the search (or favourites) list: the group at a position of the result array, an
 * object with its "datatype" and its "datas" items, shown as a grid of MyEnshrineGridItemLayout
 * cells. The delete flag shows each cell's delete button.
 */
public class MyEnshrineListItemFragment extends LinearLayout {

	private StaticGridView mGridView;
	private boolean mDeleteFlag;
	private JSONArray mDatas;
	private String mDataType;

	public MyEnshrineListItemFragment(Context context) {
		super(context);
		mGridView = new StaticGridView(context, null);
		mGridView.setNumColumns(4);
		addView(mGridView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mGridView.setAdapter(new ContentAdapter() {
			@Override
			public int getCount() {
				return mDatas == null ? 0 : mDatas.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = new MyEnshrineGridItemLayout(getContext());
				}
				((MyEnshrineGridItemLayout) convertView).setData(mDeleteFlag, mDatas.optJSONObject(position), mDataType);
				return convertView;
			}
		});
	}

	public void setData(boolean deleteFlag, int position, JSONArray array) {
		JSONObject group = array.optJSONObject(position);
		mDeleteFlag = deleteFlag;
		mDataType = group.optString("datatype");
		mDatas = group.optJSONArray("datas");
		((ContentAdapter) mGridView.getAdapter()).notifyDataSetChanged();
	}
}
