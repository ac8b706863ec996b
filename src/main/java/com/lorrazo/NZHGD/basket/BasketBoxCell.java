/*
 * Custom layout that shows an optional caption above a grid of selectable options, with exactly
 * one option highlighted. setData builds the grid adapter from a JSON array of objects with a name
 * field, or from a string array when the JSON array is empty. Tapping an item moves the highlight,
 * redraws the grid and reports the index to the FapiaoListener set through setOnItemListener. The
 * selected index is read back through the overridden getTag.
 */
package com.lorrazo.NZHGD.basket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priledor.ContentAdapter;
import com.priledor.StaticGridView;
import com.lorrazo.NZHGD.GZ.R;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class BasketBoxCell extends LinearLayout {

	Context mContext;
	private RelativeLayout mLayout;
	private TextView       mTextView;
	private StaticGridView mGridView;
	private ContentAdapter mAdapter;
	private BasketOrderMsgActivity.FapiaoListener listener;

	/** 当前选中的tag */
	private int            mCurrentTag = 0;

	public BasketBoxCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initializeView();
	}

	/**
	 * 加载视图
	 */
	private void initializeView() {
		mLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.basket_boxcell, null);
		addView(mLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mTextView = (TextView) mLayout.findViewById(R.id.basket_box_textview);
		mGridView = (StaticGridView) mLayout.findViewById(R.id.basket_box_gridView);
	}

	/**
	 * 设置gridView 数据
	 * 
	 * @param text
	 * @param arr
	 */
	public void setData(final Context c, String text, final JSONArray arr, final String[] arrStr) {
		// A null caption hides the text view entirely instead of showing an empty line.
		if (text == null) {
			mTextView.setVisibility(View.GONE);
		} else {
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(text);
		}
		mGridView.setAdapter(mAdapter = new ContentAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup viewgroup) {
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(c).inflate(R.layout.basket_boxcell_cells, null);
					viewHolder.view = convertView
							.findViewById(R.id.basket_boxcell_cellview);
					viewHolder.textview = (TextView) convertView
							.findViewById(R.id.basket_boxcell_celltextview);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				// Only the cell at mCurrentTag gets the pressed background and all others are
				// reset, because recycled views keep their old background.
				if (mCurrentTag == position) {
					viewHolder.view.setBackgroundResource(R.drawable.btn_choose_press);
				} else {
					viewHolder.view.setBackgroundResource(R.drawable.btn_choose);
				}
				// 为名称赋值
				if (arr != null && arr.length() > 0) {
					JSONObject job = arr.optJSONObject(position);
					if (job != null && job.has("name")) {
						viewHolder.textview.setText(job.optString("name"));
					}
				} else if (arrStr != null && arrStr.length > 0) {
					viewHolder.textview.setText(arrStr[position]);
				}
				return convertView;
			}

			@Override
			public int getCount() {
				// The JSON array wins whenever it has items. For example, an empty arr with a
				// 3-item arrStr yields 3 cells.
				return arr != null && arr.length() > 0 ? arr.length()
						: arrStr != null && arrStr.length > 0 ? arrStr.length : 0;
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					parent.postInvalidate();
				}
				if (mCurrentTag != position) {
					mCurrentTag = position;
				}
				// Redraws every cell so the old highlight clears, then notifies the listener even
				// when the same item is tapped again.
				mAdapter.notifyDataSetChanged();
				if (BasketBoxCell.this.listener != null)
					BasketBoxCell.this.listener.onClick(position);// 监听点击了
			}
		});
	}

	/**
	 * 点击事件
	 * @param listners
	 */
	public void setOnItemListener(BasketOrderMsgActivity.FapiaoListener listners) {
		this.listener = listners;
	}

	@Override
	public Integer getTag() {
		return mCurrentTag;
	}

	class ViewHolder {

		View view;
		TextView textview;

	}
}
