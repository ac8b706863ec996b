/*
 * Runs one screen of a multi-step flow: the user picks a wd entry from a popup list, then a day in
 * a month grid, then a time range, and moves on to the next screen. Every request goes through
 * DataLoader with this activity as the callback, and taskFinished chains the results by TaskType.
 * The list call leads to getWdxx for the first entry. getWdxx fills the day grid and asks
 * getWdTime about the first day with status "0", and getWdTime fills the range grid. Both grid
 * adapters read shared fields, so they are refreshed only after those fields are rebuilt.
 */
package com.lorrazo.NZHGD.marry;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.NZHGDApplication;
import com.lorrazo.NZHGD.NewBaseActivity;
import com.priledor.ContentAdapter;
import com.priledor.StaticGridView;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarryTip2Activity extends NewBaseActivity {
	
	private MarryBoxView mMarryBoxView;
	/**
	 * Overwritten by the "yytype" extra in onCreate; selects which list call is made and which
	 * screen onNextClick opens.
	 */
	private String mAppType = "1";
	/**
	 * Map from the getWdxx result's DayArr: each key is a date string, each value a status that
	 * colors its day cell ("2" green, "1" red, anything else grey).
	 */
	private JSONObject mDateArrObj;
	/**
	 * DayArr keys sorted as strings; entry i is drawn in grid cell mFirstTag - 1 + i.
	 */
	private ArrayList<String> mPopList;
	private StaticGridView mStaticGridView;
	private ContentAdapter mGridAdapter;
	private int mScreenWidth;
	private String mWdbh;
	/**
	 * Items carry NAME/CODE or Wdmc/Wdbh keys, depending on which list call filled the array.
	 */
	private JSONArray mJList;
	private int mFirstTag = 0; //第一个的位置 1-7
	/**
	 * Grid position of the selected day, or -1 when none; turned into a list index with
	 * mCurrentTag - (mFirstTag - 1).
	 */
	private int mCurrentTag = -1;
	private ContentAdapter mGridDateAdapter;
	private StaticGridView mGridDateRange;
	/**
	 * Sorted keys of mDateRangeObj, one per range cell.
	 */
	private ArrayList<String> mDateRangeList;
	/**
	 * Filled from the getWdxx result and forwarded as extras by onNextClick.
	 */
	private String mWdmc = "", mWddz = "";
	/**
	 * Map from the getWdTime result: each key is a range label, each value its status.
	 */
	private JSONObject mDateRangeObj;
	/**
	 * Index of the chosen range in mDateRangeList, -1 until one is set; onNextClick returns early
	 * while it is -1.
	 */
	private int mCurrentDRange = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NZHGDApplication)getApplication()).addActivity(this);
		
		// Screen width in pixels; both adapters divide it to size their cells.
		mScreenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		
		setContentView(R.layout.marry_tip2_activity);
		
		mainLayout.setBackgroundColor(Color.argb(0xFF, 0xF7, 0xF7, 0xF7));
		mTextViewTitle.setTextColor(Color.argb(0xFF, 0xF7, 0xF7, 0xF7));
		mViewBackIcon.setBackgroundResource(R.drawable.btn_alerts_back);
		mTabBarView.setVisibility(View.GONE);
		
		mTextViewTitle.setText(getIntent().getStringExtra("title"));
		
		mAppType = getIntent().getStringExtra("yytype");
		
		initmMarryBox();
		initDateGridView();
		
		// Dialog 1001 stays up until taskFinished removes it, either at the end of the request
		// chain or on an error.
		showDialog(1001);
		// Types 3, 4, 7 and 8 call getAllWdList, which takes only the type; every other type
		// passes the nhj and whj extras to getWdList.
		if(mAppType.equalsIgnoreCase("3") || mAppType.equalsIgnoreCase("4") || mAppType.equalsIgnoreCase("7") || mAppType.equalsIgnoreCase("8")){
			DataLoader.getInstance().getAllWdList(this, mAppType);
		}else{
			DataLoader.getInstance().getWdList(this, mAppType, getIntent().getStringExtra("nhj"), getIntent().getStringExtra("whj"));
		}
		
		String notifyStr = getResources().getString(R.string.marry_tip2_notify);
		SpannableString spanName = new SpannableString(notifyStr);
		// The offsets are fixed character positions in marry_tip2_notify, so editing that text
		// means moving these ranges. A string shorter than 24 characters makes setSpan throw. The
		// red and green are close to the day colors for status "1" and "2".
		spanName.setSpan(new ForegroundColorSpan(Color.argb(0xFF, 0xF0, 0x40, 0x64)), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//color
		spanName.setSpan(new ForegroundColorSpan(Color.argb(0xFF, 0x6A, 0xAB, 0x07)), 13, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//color
		spanName.setSpan(new ForegroundColorSpan(Color.argb(0xFF, 0x00, 0x00, 0x00)), 22, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//color
		((TextView)findViewById(R.id.marry_tip2_notifytext)).setText(spanName);
	}
	
	private void initmMarryBox () {
		mMarryBoxView = (MarryBoxView)findViewById(R.id.marry_box);
		mMarryBoxView.changeRightViewSize(Utils.dipToPixels(this, 35));
		mMarryBoxView.changeTextSize(12);
		mMarryBoxView.setOnListener(new View.OnClickListener(){  
            @Override  
            public void onClick(View v) {
            	// A new popup is built on each click and fed from mJList as it stands.
            	final MarryListPopup mMarryListPopup = new MarryListPopup();
				mMarryListPopup.showPoupView(MarryTip2Activity.this, v, mJList, 30, 12);
				mMarryListPopup.setMarryListener(new MarryListPopup.MarryPopListener() {
					
					@Override
					public void click(int position) {
						// getAllWdList items use NAME/CODE and getWdList items use Wdmc/Wdbh, so
						// the key check picks the matching pair.
						if(mJList.optJSONObject(position).has("NAME")){
							mMarryBoxView.setText(mJList.optJSONObject(position).optString("NAME"));
							mWdbh = mJList.optJSONObject(position).optString("CODE");
						}else{
							mMarryBoxView.setText(mJList.optJSONObject(position).optString("Wdmc"));
							mWdbh = mJList.optJSONObject(position).optString("Wdbh");
						}
						// Picking an entry restarts the chain at getWdxx, which rebuilds the day
						// grid and reselects a day.
						showDialog(1001);
						DataLoader.getInstance().getWdxx(MarryTip2Activity.this, mAppType, mWdbh);
					}
				});
            }
        });
	}
	
	private void initDateGridView () {
		mStaticGridView = (StaticGridView)findViewById(R.id.marry_tip2_gridView);
		mStaticGridView.setAdapter(mGridAdapter = new ContentAdapter() {
			
			@Override
			public int getCount() {
				//35 or 42
				int count = 0;
				if(mPopList != null && mPopList.size() > 0){
					// mFirstTag is recomputed from the earliest date; a weekday of 1-7 means
					// mFirstTag - 1 blank cells come before the first date.
					mFirstTag = DataLoader.getInstance().getWeek(mPopList.get(0)); //1-7
					// Five rows give 35 cells, and six rows are used when blanks plus dates exceed
					// 35. For example, mFirstTag 3 with 31 dates needs 2 + 31 = 33 cells, so 35,
					// while mFirstTag 6 with 31 dates needs 36, so 42. mFirstTag 7 always gets 42.
					if(mFirstTag == 7){
						count = 42;
					}else{
						if(mPopList.size() + mFirstTag - 1 > 35){
							count = 42;
						}else{
							count = 35;
						}
					}
				}
				
				return count;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				if(convertView == null){
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(MarryTip2Activity.this).inflate(R.layout.marry_tip2_date_item, null);
					// Square cells: the screen width less 20dp, split into seven columns.
					int hig = (mScreenWidth - Utils.dipToPixels(MarryTip2Activity.this, 20)) / 7;
					convertView.setLayoutParams(new AbsListView.LayoutParams(hig, hig));
					
					viewHolder.text = (TextView)convertView.findViewById(R.id.marry_tip2_datetext);
					convertView.setTag(viewHolder);
				}else{
					viewHolder = (ViewHolder)convertView.getTag();
				}
				// Text and color are reset first because a recycled view keeps the previous cell's
				// state.
				viewHolder.text.setText("");
				viewHolder.text.setTextColor(Color.argb(0xFF, 0x80, 0x80, 0x80));
				// Cells mFirstTag - 1 through mPopList.size() + mFirstTag - 2 map to list index
				// position - (mFirstTag - 1); the other cells stay blank.
				if(position > mFirstTag - 2 && position < mPopList.size() + mFirstTag - 1){
					String data = mPopList.get(position - (mFirstTag - 1));
					if(mDateArrObj.optString(data).equalsIgnoreCase("2")){
						viewHolder.text.setTextColor(Color.argb(0xFF, 0x6C, 0xAB, 0x05));
					}else if(mDateArrObj.optString(data).equalsIgnoreCase("1")){
						viewHolder.text.setTextColor(Color.argb(0xFF, 0xF3, 0x40, 0x60));
					}
					
					// Only the characters after index 8 are shown, parsed as an int so a leading
					// zero is dropped; shorter keys leave the cell empty.
					if(data != null && data.length() > 8){
						data = data.substring(8);
						viewHolder.text.setText(Integer.parseInt(data)+"");
					}
				}
				// The selected cell overrides its status color with the highlight background and
				// light text.
				if(mCurrentTag == position){
					convertView.setBackgroundResource(R.drawable.bg_calendar);
					viewHolder.text.setTextColor(Color.argb(0xFF, 0xFA, 0xFA, 0xFA));
				}else{
					convertView.setBackgroundResource(0);
				}
				return convertView;
			}
		});
		
		mStaticGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the day already selected does nothing, so no duplicate request is sent.
				if(mCurrentTag == position){
					return;
				}
				// Same bounds as getView, so blank leading and trailing cells ignore taps.
				if(position >= mFirstTag - 1 && position <= mPopList.size() + (mFirstTag - 2)){
					mCurrentTag = position;
					mGridAdapter.notifyDataSetChanged();
					
					// The getWdTime result replaces the range grid with this day's ranges.
					showDialog(1001);
					String date=mPopList.get(position - (mFirstTag - 1));
					startGetWdTime(date);
				}
			}
		});
		
		mGridDateRange = (StaticGridView)findViewById(R.id.marry_tip2_daterange_gridView);
		mGridDateRange.setAdapter(mGridDateAdapter = new ContentAdapter() {
			
			@Override
			public int getCount() {
				if(mDateRangeList != null && mDateRangeList.size() > 0){
					return mDateRangeList.size();
				}else{
					return 0;
				}
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolderRange viewHolder;
				if(convertView == null){
					viewHolder = new ViewHolderRange();
					convertView = LayoutInflater.from(MarryTip2Activity.this).inflate(R.layout.marry_tip2_daterange_cell, null);
					// Two columns, each half of the screen width less 20dp, and 40dp tall.
					int wid = (mScreenWidth - Utils.dipToPixels(MarryTip2Activity.this, 20)) / 2;
					convertView.setLayoutParams(new AbsListView.LayoutParams(wid, Utils.dipToPixels(MarryTip2Activity.this, 40)));
					
					viewHolder.text = (TextView)convertView.findViewById(R.id.marry_tip2_daterange_text);
					viewHolder.full = (TextView)convertView.findViewById(R.id.marry_tip2_daterange_full);
					viewHolder.tag = convertView.findViewById(R.id.marry_tip2_daterange_tagview);
					convertView.setTag(viewHolder);
				}else{
					viewHolder = (ViewHolderRange)convertView.getTag();
				}
				viewHolder.text.setText(mDateRangeList.get(position));
				// optString returns an empty string for a missing key, so only status "1" shows
				// the full label. Any other value shows the choose tag, drawn pressed for
				// mCurrentDRange.
				String status = mDateRangeObj.optString(mDateRangeList.get(position));
				if(status == null || status.equalsIgnoreCase("1")){
					viewHolder.tag.setVisibility(View.GONE);
					viewHolder.full.setVisibility(View.VISIBLE);
					viewHolder.full.setText(getResources().getString(R.string.marry_tip2_rangetime_full));
				}else{
					viewHolder.full.setVisibility(View.GONE);
					viewHolder.tag.setVisibility(View.VISIBLE);
					if(mCurrentDRange == position){
						viewHolder.tag.setBackgroundResource(R.drawable.btn_choose_press);
					}else{
						viewHolder.tag.setBackgroundResource(R.drawable.btn_choose);
					}
				}
				return convertView;
			}
		});
		
		mGridDateRange.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on an empty list, on the current range, or on a full range (status "1") are
				// ignored.
				if(mDateRangeList == null || mDateRangeList.size() <= 0){
					return;
				}
				if(mCurrentDRange == position){
					return;
				}
				String status = mDateRangeObj.optString(mDateRangeList.get(position));
				if(status == null || status.equalsIgnoreCase("1")){
					return;
				}
				mCurrentDRange = position;
				mGridDateAdapter.notifyDataSetChanged();
				
				// The message fills marry_tip2_rangetime_notify with the selected day and range,
				// and reads mCurrentTag as a valid grid position.
				if(mPopList != null && mPopList.size() > 0){
					((TextView)findViewById(R.id.marry_tip2_msg)).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.marry_tip2_msg)).setText(String.format(getResources().getString(R.string.marry_tip2_rangetime_notify), mPopList.get(mCurrentTag - (mFirstTag - 1)), ""));
					
					if(mDateRangeList != null && mDateRangeList.size() > 0){
						((TextView)findViewById(R.id.marry_tip2_msg)).setText(String.format(getResources().getString(R.string.marry_tip2_rangetime_notify), mPopList.get(mCurrentTag - (mFirstTag - 1)), mDateRangeList.get(mCurrentDRange)));
					}else{
						((TextView)findViewById(R.id.marry_tip2_msg)).setVisibility(View.INVISIBLE);
					}
				}else{
					((TextView)findViewById(R.id.marry_tip2_msg)).setVisibility(View.INVISIBLE);
				}
				
			}
		});
	}
	
	private void startGetWdTime (String date) {
		DataLoader.getInstance().getWdTime(this, mWdbh, date, mAppType);
	}
	
	/**
	 * Click handler of the next button; it needs a chosen range and a non-empty range list.
	 */
	public void onNextClick (View v) {
		if(mCurrentDRange == -1){
			return;
		}
		if(mDateRangeList == null || mDateRangeList.size() == 0){
			Toast.makeText(this, getResources().getString(R.string.marry_tip2_wdtimenull), Toast.LENGTH_SHORT).show();
			return;
		}
			Intent intent;
			// Types 1, 2, 5 and 6 open MarryTip3Activity. All other types open
			// MarryReplaceMsgActivity, which also gets mCurrentType copied from this screen's
			// extras.
			if(mAppType.equalsIgnoreCase("1") || mAppType.equalsIgnoreCase("2") || mAppType.equalsIgnoreCase("5")
					|| mAppType.equalsIgnoreCase("6")){
			 intent = new Intent(this, MarryTip3Activity.class);
			}else{
				intent = new Intent(this, MarryReplaceMsgActivity.class);
				intent.putExtra("mCurrentType", this.getIntent().getIntExtra("mCurrentType",0));
			}
			// Passes the chosen day, range and wd fields, plus the incoming extras unchanged.
			intent.putExtra("title", getIntent().getStringExtra("title"));
			intent.putExtra("date", mPopList.size() > 0 ? mPopList.get(mCurrentTag - (mFirstTag - 1)) : "");
			intent.putExtra("time", mDateRangeList.size() > 0 ? mDateRangeList.get(mCurrentDRange) : "");
			intent.putExtra("place", mMarryBoxView.getText());
			intent.putExtra("wdbh", mWdbh);
			intent.putExtra("wdmc", mWdmc);
			intent.putExtra("wddz", mWddz);
			intent.putExtra("yytype", mAppType);
			intent.putExtra("nhj", getIntent().getStringExtra("nhj"));
			intent.putExtra("whj", getIntent().getStringExtra("whj"));
			intent.putExtra("nhjName", getIntent().getStringExtra("nhjName"));
			intent.putExtra("whjName", getIntent().getStringExtra("whjName"));
			
			startActivity(intent);
	}
	
	private void setBoxMsg () {
		// Shows the marry_tip2_wdnull text in red in the box; used when a list call fails or
		// returns no entries.
		if(mMarryBoxView != null && mMarryBoxView.getTextView() != null){
			mMarryBoxView.setText(getResources().getString(R.string.marry_tip2_wdnull));
			mMarryBoxView.getTextView().setTextColor(0xFFFF0000);
		}
	}
	
	@Override
	public void taskFinished(TaskType type, Object result) {
		super.taskFinished(type, result);
		
		// For both list calls, an Error or an empty array ends the chain with the box message.
		// Otherwise the first entry is selected and getWdxx is requested.
		if(type == TaskType.MarryType_GetAllWdList){
			if(result != null){
				if(result instanceof Error){
					removeDialog(1001);
					setBoxMsg();
				}else if(result instanceof JSONArray){
					mJList = (JSONArray)result;
					if(mJList != null && mJList.length() > 0){
						mWdbh = mJList.optJSONObject(0).optString("CODE");
						mMarryBoxView.setText(mJList.optJSONObject(0).optString("NAME"));
						DataLoader.getInstance().getWdxx(this, mAppType, mWdbh);
					}else{
						removeDialog(1001);
						setBoxMsg();
					}
				}
			}
		}else if(type == TaskType.MarryType_GetWdList){
			if(result != null){
				if(result instanceof Error){
					removeDialog(1001);
					setBoxMsg();
				}else if(result instanceof JSONArray){
					mJList = (JSONArray)result;
					if(mJList != null && mJList.length() > 0){
						mWdbh = mJList.optJSONObject(0).optString("Wdbh");
						mMarryBoxView.setText(mJList.optJSONObject(0).optString("Wdmc"));
						DataLoader.getInstance().getWdxx(this, mAppType, mWdbh);
					}else{
						removeDialog(1001);
						setBoxMsg();
					}
				}
			}
		}else if(type == TaskType.MarryType_GetWdxx){
			if(result != null){
				if(result instanceof Error){
					removeDialog(1001);
				}else if(result instanceof JSONArray){
					// Only the first object of the array is used.
					JSONObject obj = ((JSONArray)result).optJSONObject(0);
					if(obj != null){
						mWdmc = obj.optString("Wdmc");
						mWddz = obj.optString("Wddz");
						((TextView)findViewById(R.id.marry_tip2_addresstext)).setText(String.format(getResources().getString(R.string.marry_tip2_toptext2), obj.optString("Wddz"), obj.optString("Wddh")));
					}
					
					// Rebuilding mPopList also resets mCurrentTag to the first day with status
					// "0".
					if(obj != null && obj.has("DayArr")){
						mDateArrObj = obj.optJSONObject("DayArr");
						if(mDateArrObj != null){
							mJitemListTemp = mDateArrObj.names();
							bubbortCollections();
							mGridAdapter.notifyDataSetChanged();
						}
					}
					
					if(mPopList != null && mPopList.size() > 0){
						findViewById(R.id.marry_tip2_layout).setVisibility(View.VISIBLE);
						// The exception path only removes the dialog, so the range grid keeps its
						// previous content.
						try{
							startGetWdTime(mPopList.get(mCurrentTag - (mFirstTag - 1)));
						}catch(Exception e){
							removeDialog(1001);
						}
					}else{
						removeDialog(1001);
					}
				}
			}
		}else if(type == TaskType.MarryType_GetWdTime){
			// This is the last call of the chain, so the dialog is dismissed first; an Error
			// result leaves the screen unchanged.
			removeDialog(1001);
			if(result != null){
				if(result instanceof Error){
					
				}else if(result instanceof JSONObject){
					findViewById(R.id.marry_tip2_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.marry_tip2_notifytext).setVisibility(View.VISIBLE);
					findViewById(R.id.marry_tip2_notifyhints).setVisibility(View.VISIBLE);
					findViewById(R.id.marry_tip2_nextview).setVisibility(View.VISIBLE);
					mDateRangeObj = (JSONObject)result;
					if(mDateRangeObj != null){
						// Sorting the range keys also moves mCurrentDRange to the first range with
						// status "0".
						bubbortDateRangeList(mDateRangeObj.names());
					}
					mGridAdapter.notifyDataSetChanged();
					mGridDateAdapter.notifyDataSetChanged();
					
					if(mPopList != null && mPopList.size() > 0){
						((TextView)findViewById(R.id.marry_tip2_msg)).setVisibility(View.VISIBLE);
						
						if(mDateRangeList != null && mDateRangeList.size() > 0){
							// The check searches the whole JSON text for a quoted "0", so it
							// passes if any key or value equals "0". The message then shows the
							// chosen range, or the first one if none is chosen, and the next
							// button is enabled.
							String arStr = mDateRangeObj.toString();
							if(arStr != null && arStr.contains("\"0\"")){
								((TextView)findViewById(R.id.marry_tip2_msg)).setText(String.format(getResources().getString(R.string.marry_tip2_rangetime_notify), mPopList.get(mCurrentTag - (mFirstTag - 1)), mDateRangeList.get(mCurrentDRange != -1 ? mCurrentDRange : 0)));
								findViewById(R.id.marry_tip2_nextview).setEnabled(true);
							}else{
								((TextView)findViewById(R.id.marry_tip2_msg)).setVisibility(View.INVISIBLE);
								findViewById(R.id.marry_tip2_nextview).setEnabled(false);
							}
						}else{
							((TextView)findViewById(R.id.marry_tip2_msg)).setVisibility(View.INVISIBLE);
							findViewById(R.id.marry_tip2_nextview).setEnabled(false);
						}
					}else{
						((TextView)findViewById(R.id.marry_tip2_msg)).setVisibility(View.INVISIBLE);
						findViewById(R.id.marry_tip2_nextview).setEnabled(false);
					}
					
				}
			}
		}
	}
	
	private JSONArray mJitemListTemp;
	/**
	 * Rebuilds mPopList from the DayArr keys; string sorting matches date order only when the keys
	 * share one zero-padded format.
	 */
	private void bubbortCollections () {
		mPopList = new ArrayList<String>();
		if(mJitemListTemp != null && mJitemListTemp.length() > 0){
			for(int i=0;i<mJitemListTemp.length();i++){
				mPopList.add(mJitemListTemp.optString(i));
			}
		}
		if(mPopList != null && mPopList.size() > 0){
			//选出列表中的第一个“0”项作为当前选中天
			Collections.sort(mPopList);
			// mFirstTag is set here as well, so the selected position uses the same offset as
			// getCount.
			mFirstTag = DataLoader.getInstance().getWeek(mPopList.get(0));
			mCurrentTag = -1;
			for(int i=0;i<mPopList.size();i++){
				String status = mDateArrObj.optString(mPopList.get(i));
				if(status == null || status.equalsIgnoreCase("")){
					
				}else{
					if(status.equalsIgnoreCase("0")){
						// Grid position = leading blanks + list index. For example, mFirstTag 3
						// and i = 4 give cell 6. mCurrentTag stays -1 when no date has status
						// "0", and no day is queried.
						mCurrentTag = mFirstTag - 1 + i;
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Builds the sorted range list. mCurrentDRange changes only when a range with status "0" is
	 * found, otherwise it keeps its earlier value.
	 */
	private void bubbortDateRangeList (JSONArray ranArr) {
		mDateRangeList = new ArrayList<String>();
		if(ranArr != null && ranArr.length() > 0){
			for(int i=0;i<ranArr.length();i++){
				mDateRangeList.add(ranArr.optString(i));
			}
		}
		if(mDateRangeList != null && mDateRangeList.size() > 0){
			//选出列表中的第一个“0”项作为当前选中时间段
			Collections.sort(mDateRangeList);
			for(int i=0;i<mDateRangeList.size();i++){
				String status = mDateRangeObj.optString(mDateRangeList.get(i));
				if(status == null || status.equalsIgnoreCase("")){
					
				}else{
					if(status.equalsIgnoreCase("0")){
						mCurrentDRange = i;
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Holds the day cell's text view across recycles.
	 */
	class ViewHolder {
		TextView text;
	}
	
	/**
	 * Holds the range cell's label, full label and choose tag across recycles.
	 */
	class ViewHolderRange {
		TextView text;
		TextView full;
		View tag;
	}

}
