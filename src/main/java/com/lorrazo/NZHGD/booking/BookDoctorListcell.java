/*
 * One row of a doctor list: a header with photo, name, title and specialty, above a grid of that
 * doctor's schedule entries. setData stores the schedule array, binds the header, attaches or
 * refreshes the grid adapter and sets a click listener. getCount derives mSize from the array, and
 * getView and the listener both read it to tell schedule cells from the trailing cell. A schedule
 * cell with free places is reported through the OnGridItemListener, while the trailing cell opens
 * BookDoctorDetailsActivity with the array, record and names as extras.
 */
package com.lorrazo.NZHGD.booking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priledor.ContentAdapter;
import com.priledor.StaticGridView;
import com.model.ImageLoaderConfigs;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("InflateParams")
public class BookDoctorListcell extends LinearLayout {
	Context mContext;
	private RelativeLayout mLayout;
	private ImageView mImgView;
	private TextView mNameView, mDutyView, mAdeptView;
	private StaticGridView mStaticGridView;
	/**
	 * Cell count from the last getCount call, schedule cells plus one trailing cell, or 1 when
	 * there is no schedule; the listener and getView read it, so getCount must have run first.
	 */
	private int mSize = 1;
	private ArrayList<HashMap<String, Object>> mArray;
	private GridViewAdapter mGridViewAdapter;
	public BookDoctorListcell(Context context) {
		super(context);
		mContext = context;
		initLayout();
	}
	private void initLayout() {
		mLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.book_doctorlist_listcell, null);
		addView(mLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mImgView = (ImageView) mLayout.findViewById(R.id.book_doctorlist_listcell_img);
		mNameView = (TextView) mLayout.findViewById(R.id.book_doctorlist_listcell_text1);
		mDutyView = (TextView) mLayout.findViewById(R.id.book_doctorlist_listcell_text2);
		mAdeptView = (TextView) mLayout.findViewById(R.id.book_doctorlist_listcell_text3);
		mStaticGridView = (StaticGridView) mLayout.findViewById(R.id.book_doctorlist_listcell_gridView);
	}
	public void setData(final ArrayList<HashMap<String, Object>> array, 
			final HashMap<String, Object> map, final String hospName, 
			final String departName, final BookDoctorListActivity.OnGridItemListener onGridItemListener, final String hospCode) {
		// mArray is replaced before notifyDataSetChanged so getCount sees the new list; the
		// header, adapter and listener are only touched when map is non-empty.
		mArray = array;
		if (map != null && map.size() != 0) {
			ImageLoader.getInstance().displayImage((String) map.get("doctor_photo"), mImgView, ImageLoaderConfigs.displayImageOptionsDoctorbg);
			mNameView.setText((String) map.get("doctor_name"));
			mDutyView.setText(mContext.getResources().getString(R.string.book_doctor_duty) + (String) map.get("title"));
			mAdeptView.setText(mContext.getResources().getString(R.string.book_doctor_adept) + (String) map.get("specialty"));
			if (mGridViewAdapter == null) {
				mGridViewAdapter = new GridViewAdapter();
				mStaticGridView.setAdapter(mGridViewAdapter);
			} else {
				mGridViewAdapter.notifyDataSetChanged();
			}
			mStaticGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// With mSize 1 the lone cell is the empty notice, and taps on it are ignored.
					if (mSize != 1) {
						// The last cell opens the full schedule of the doctor
						if (position == (mSize - 1)) {
							Intent intent = new Intent(mContext, BookDoctorDetailsActivity.class);
							intent.putExtra("hosp_code", hospCode);
							// ArrayList and HashMap are Serializable, so the details activity
							// reads them back with getSerializableExtra.
							intent.putExtra("arraymap", array);
							intent.putExtra("map", map);
							intent.putExtra("hosp", hospName);
							intent.putExtra("depart", departName);
							mContext.startActivity(intent);
						} else {
							HashMap<String, Object> mmap = array.get(position);
							// Full slots, with free_Num "0", are not reported to the listener.
							if (mmap != null && !((String) mmap.get("free_Num")).equalsIgnoreCase("0")) {
								onGridItemListener.onGrid(position, mmap, map);
							}
						}
						// A tap on the first cell also asks the grid to redraw.
						if (position == 0) {
							arg0.postInvalidate();
						}
					}
				}
			});
		}
	}
	class GridViewAdapter extends ContentAdapter {

		@Override
		public int getCount() {
			// At most five schedule cells plus the trailing "check" cell
			if (mArray != null && mArray.size() != 0) {
				// E.g. 3 entries give mSize 4, with cells 0 to 2 for schedules and 3 as the
				// trailing cell; 9 entries give 6, so only the first five are shown.
				if (mArray.size() < 6) {
					mSize = mArray.size() + 1;
					return mSize;
				} else {
					mSize = 6;
					return mSize;
				}
			} else {
				mSize = 1;
				return mSize;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout layout = null;
			// A cell view handed back by the grid is reused; its height is fixed at 40 dp either
			// way.
			if (convertView == null) {
				layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.book_doctor_listgrid_cell, null);
			} else {
				layout = (RelativeLayout) convertView;
			}
			layout.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, Utils.dipToPixels(mContext, 40)));
			TextView textView = (TextView) layout.findViewById(R.id.book_doctor_gridcell_textview);
			if (mSize == 1) {
				textView.setTextColor(Color.WHITE);
				textView.setText(mContext.getResources().getString(R.string.book_doctor_check_null));
				textView.setBackgroundResource(R.drawable.book_doctor_gridbg_null);
			} else {
				if (position == (mSize - 1)) {
					textView.setTextColor(Color.WHITE);
					textView.setText(mContext.getResources().getString(R.string.book_doctor_check));
					textView.setBackgroundResource(R.drawable.book_doctor_gridbg_p);
				} else {
					HashMap<String, Object> map = mArray.get(position);
					String date = (String) map.get("schedule_Date");
					// Drops the first five characters, so a yyyy-MM-dd date keeps only month and
					// day.
					String mdate = date.substring(5);
					// Full slots wrap date and period in the null_doctor_item format, in light
					// grey on the null background; free ones show date and period in green.
					if (((String) map.get("free_Num")).equalsIgnoreCase("0")) {
						textView.setText(String.format(mContext.getResources().getString(R.string.null_doctor_item), mdate + " " + (String) map.get("am_Pm")));
						textView.setTextColor(Color.argb(255, 238, 238, 238));
						textView.setBackgroundResource(R.drawable.book_doctor_gridbg_null);
					} else {
						textView.setText(mdate + " " + (String) map.get("am_Pm"));
						textView.setTextColor(Color.argb(255, 80, 124, 1));
						textView.setBackgroundResource(R.drawable.book_doctor_gridbg_bg);
					}
				}
			}
			return layout;
		}
		
	}
}
