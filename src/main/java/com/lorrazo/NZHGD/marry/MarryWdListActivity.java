/*
 * Lets the user pick a service office, then a day on a seven-column calendar grid, then a time
 * slot, and passes those choices to the next booking screen. Data arrives through a chain of
 * DataLoader requests, and every answer comes back in taskFinished. The chain is an office list,
 * then, for some service types, a details request that brings the office's day map, then the slots
 * for one day. Both grids read shared fields: mPopList, mDateArrObj, mDateRangeList, mDateRangeObj
 * and the two selection indexes. These must be set before notifyDataSetChanged is called. A
 * calendar position is a list index shifted by mFirstTag-1.
 */
package com.lorrazo.NZHGD.marry;

import android.annotation.SuppressLint;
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

import com.priledor.ContentAdapter;
import com.priledor.StaticGridView;
import com.model.DataLoader;
import com.model.TaskType;
import com.model.XPStatLog;
import com.util.Utils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.NZHGDApplication;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 婚姻——网点
 */
@SuppressLint("InflateParams")
public class MarryWdListActivity extends BaseActivity {
	private MarryBoxView mMarryBoxView;
	/**
	 * Overwritten from the "yytype" extra in onCreate. It picks which list request is made and
	 * which screen onNextClick opens.
	 */
	private String mAppType = "1"; //服务类型
	/**
	 * Comes from "CODE" for offices from the full list, or from "Wdbh" for offices from the
	 * residence-based list. It is sent with both getWdxx and getWdTime.
	 */
	private String mWdbh; //网点编码

	/**
	 * Used to size the grid cells so that 7 day cells, or 2 slot cells, fill the width less 20dp.
	 */
	private int mScreenWidth ;
	/**
	 * The office list from the last list result. Popup positions index straight into it.
	 */
	private JSONArray mJList;
	
	private StaticGridView mStaticGridView;
	private ContentAdapter mGridAdapter;
	private String mWdmc = ""; //网点名称
	private String mWddz = ""; //网点地址
	private String mWddh = ""; //网点电话

	/**
	 * Maps each date string to a status. "1" is drawn red, "2" is drawn green, and the first "0"
	 * becomes the default day.
	 */
	private JSONObject mDateArrObj; //网点时间
	private JSONArray mJitemListTemp; //网点时间临时数组,用来做排序用
	/**
	 * Sorted date keys. Index i is drawn at grid position i+mFirstTag-1.
	 */
	private ArrayList<String> mPopList; //网点时间集合,调用了排序方法后
	/**
	 * Weekday value of the earliest date from DataLoader.getWeek. It fixes how many blank cells
	 * come before the first date.
	 */
	private int mFirstTag = 0;
	/**
	 * The selected grid position, not a list index. -1 means none is selected.
	 */
	private int mCurrentTag = -1;
	
	/**
	 * Maps each time-slot string to a status, where "1" means full.
	 */
	private JSONObject mDateRangeObj;
	private ArrayList<String> mDateRangeList; //单一时间集合
	private StaticGridView mGridDateRange;
	private ContentAdapter mGridDateAdapter;
	/**
	 * The selected index into mDateRangeList. -1 means none is selected.
	 */
	private int mCurrentDRange = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NZHGDApplication)getApplication()).addActivity(this);
		
		mScreenWidth = this.getWindowManager().getDefaultDisplay().getWidth(); //获取屏幕宽
		setContentView(R.layout.marry_tip2_activity); //绑定layout文件
		
		mainLayout.setBackgroundColor(Color.argb(255, 247, 247, 247));
		mTextViewTitle.setTextColor(Color.argb(255, 247, 247, 247)); //设置字体颜色
		
		mTextViewTitle.setText(getIntent().getStringExtra("title")); //设置标题
		mAppType = getIntent().getStringExtra("yytype"); //接收服务类型
	
		initmMarryBox(); //初始化婚姻网点下拉框
		initDateGridView(); //初始化时间表格
		// Stays up until removeDialogCustom runs at the end of the load chain or on a failure.
		showDialogCustom();

		//yytype为3、4、7、8时获取所有网点
		if(mAppType.equalsIgnoreCase("3") || mAppType.equalsIgnoreCase("4") || mAppType.equalsIgnoreCase("7") || mAppType.equalsIgnoreCase("8")){
			DataLoader.getInstance().getAllWdList(this, mAppType); //获取所有网点
		}else{
			String nhj = getIntent().getStringExtra("nhj");
			String whj = getIntent().getStringExtra("whj");
			DataLoader.getInstance().getWdList(this, mAppType, nhj, whj); //根据户籍获取相应网点
		}
		
		//重新设置公告里哪部分字体需要变色
		String notifyStr = getResources().getString(R.string.marry_tip2_notify);
		SpannableString spanName = new SpannableString(notifyStr);
		// Fixed character offsets into marry_tip2_notify, each colouring two characters. If that
		// text changes, these offsets must change with it, or setSpan throws once an end passes
		// the string length.
		spanName.setSpan(new ForegroundColorSpan(Color.argb(255, 240, 64, 100)), 5, 7,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //红色
		spanName.setSpan(new ForegroundColorSpan(Color.argb(255, 106, 171, 7)), 13, 15,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //绿色
		spanName.setSpan(new ForegroundColorSpan(Color.argb(255, 0, 0, 0)), 22, 24,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //黑色
		((TextView)findViewById(R.id.marry_tip2_notifytext)).setText(spanName);
	}
	
	/**
	 * 初始化婚姻网点下拉框
	 */
	private void initmMarryBox() {
		mMarryBoxView = (MarryBoxView) findViewById(R.id.marry_box);
		mMarryBoxView.changeRightViewSize(Utils.dipToPixels(this, 35)); 
		mMarryBoxView.changeTextSize(12);
		mMarryBoxView.setOnListener(new View.OnClickListener() { //网点下拉框点击事件
			@Override
			public void onClick(View v) {
				MarryListPopup popup = new MarryListPopup();
				// A new popup is built from mJList on every tap.
				popup.showPoupView(MarryWdListActivity.this, v, mJList,30,12);
				//网点点击事件监听器
				popup.setMarryListener(new MarryListPopup.MarryPopListener() {
					@Override
					public void click(int position) {
						JSONObject obj = (JSONObject) mJList.optJSONObject(position);
						if (obj != null) {
							// These are cleared so that the sort helpers pick the new office's
							// first open day and slot instead of reusing the old grid position.
							mCurrentTag = -1; //换网点后重新选择日期和时段
							mCurrentDRange = -1;
							showDialogCustom();
							// A "NAME" key marks an item from the full list, which needs a
							// separate details request.
							if(obj.has("NAME")){ //根据类型获取相应网点
								mMarryBoxView.setText(obj.optString("NAME"));
								mWdbh = obj.optString("CODE"); //网点编码
								DataLoader.getInstance().getWdxx(MarryWdListActivity.this, mAppType, mWdbh); //网点下拉框状态切换成功后,获取新的网点名称、网点时间
							}else{
								// Items without NAME already contain the office details, so they
								// are loaded directly.
								getWdListWdxx(obj);
							}
						}
					}
				});
			}
		});
	}
	/**
	 * 加载所选网点数据
	 */
	private void getWdListWdxx(JSONObject obj){
		if (obj != null) {
			mMarryBoxView.setText(obj.optString("Wdmc")); //设置网点名称
			mWdbh = obj.optString("Wdbh"); //网点编码
			mWdmc = obj.optString("Wdmc"); //网点名称
			mWddz = obj.optString("Wddz"); //网点地址
			mWddh = obj.optString("Wddh"); //网点电话
			((TextView)findViewById(R.id.marry_tip2_addresstext)).setText(String.format(getResources().getString(R.string.marry_tip2_toptext2), obj.optString("Wddz"),obj.optString("Wddh")));
			if(obj.has("DayArr")){ //网点时间
				mDateArrObj = obj.optJSONObject("DayArr");
				if(mDateArrObj != null){
					// Takes the day map's keys, which bubbortCollections then sorts and uses to
					// choose the default day.
					mJitemListTemp = mDateArrObj.names(); //把时间放进临时jsonArray
					bubbortCollections();
					mGridAdapter.notifyDataSetChanged(); //刷新GridView
				}
			}
		}
		if(mPopList != null && mPopList.size() > 0){
			findViewById(R.id.marry_tip2_layout).setVisibility(View.VISIBLE); //显示时间等数据
			try{
				// The index is the grid position minus mFirstTag-1. For example, with mFirstTag 3
				// and mCurrentTag 6, the index is 4. If no day has status "0", mCurrentTag stays
				// -1, the index is negative, and get throws. The catch then only closes the
				// dialog, so no slots load.
				startGetWdTime(mPopList.get(mCurrentTag-(mFirstTag-1)));
			}catch(Exception e){
				removeDialogCustom();
			}
		}else{
			removeDialogCustom();
		}
	}
	/**
	 * 初始化网点时间选择表格
	 */
	private void initDateGridView(){
		mStaticGridView =(StaticGridView) findViewById(R.id.marry_tip2_gridView);
		mStaticGridView.setAdapter(mGridAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				// Recomputes mFirstTag from the earliest date on every call. Five rows are used
				// unless mFirstTag is 7 or the dates run past cell 35. For example, mFirstTag 3
				// with 30 dates needs 32 cells, which gives 35.
				int count = 0;
				if(mPopList != null && mPopList.size() > 0){
					mFirstTag = DataLoader.getInstance().getWeek(mPopList.get(0));
					if(mFirstTag != 7 && mPopList.size()+mFirstTag-1 <= 35){
						count = 35; //显示35个(5行)
					}else{
						count = 42; //显示42个(6行)
					}
				}
				return count;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					LayoutInflater layoutInflater = LayoutInflater.from(MarryWdListActivity.this);
					convertView = layoutInflater.inflate(R.layout.marry_tip2_date_item, null);
					// Cells are square, with the width split evenly over seven columns.
					int width = (mScreenWidth - Utils.dipToPixels(MarryWdListActivity.this, 20))/7; //设置宽高一样
					convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
					viewHolder.text = (TextView) convertView.findViewById(R.id.marry_tip2_datetext);
					convertView.setTag(viewHolder);
				}
				else{
					viewHolder = (ViewHolder) convertView.getTag();
				}
				//设置初始状态日期为空
				viewHolder.text.setText("");
				viewHolder.text.setTextColor(Color.argb(255, 128, 128, 128));
				// Only positions mFirstTag-1 through size+mFirstTag-2 show a date. Other cells
				// stay blank.
				if(position > mFirstTag-2 && position < mPopList.size()+mFirstTag-1){ //日期显示范围，判断是否有网点时间
					String data = mPopList.get(position-(mFirstTag-1));
					if(mDateArrObj.optString(data).equalsIgnoreCase("2")){
						viewHolder.text.setTextColor(Color.argb(255, 108, 171, 5));
					}else if(mDateArrObj.optString(data).equalsIgnoreCase("1")){ //已满
						viewHolder.text.setTextColor(Color.argb(255, 243, 64, 96));
					}
					//设置可显示日期,"2014-09-01"显示1,"2014-09-17"显示17
					if(data != null && data.length()>8){
						data = data.substring(8);
						viewHolder.text.setText(""+Integer.parseInt(data));
					}
				}
				
				// The selected cell's white text overrides the status colour set above.
				if(mCurrentTag == position){ //设置选中效果
					convertView.setBackgroundResource(R.drawable.bg_calendar);
					viewHolder.text.setTextColor(Color.argb(255, 250, 250, 250));
				}else{
					convertView.setBackgroundResource(0);
				}
				
				return convertView;
			}
		});
		mStaticGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() { //选择不同日期,就获取该日期的可预约时间
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if(mCurrentTag != position){
					// Same bounds as the drawn dates, so a tap on a blank cell is ignored.
					if(position >= mFirstTag-1 && position <= (mPopList.size()+(mFirstTag-2))){
						mCurrentTag = position;
						mGridAdapter.notifyDataSetChanged();
						showDialogCustom();
						// Same mapping as position-(mFirstTag-1). This request answers as
						// MarryType_GetWdTime.
						String date = mPopList.get(position-mFirstTag+1);
						startGetWdTime(date);
					}
				}
			}
		});
		
		//网点时间范围表格
		mGridDateRange = (StaticGridView) findViewById(R.id.marry_tip2_daterange_gridView);
		mGridDateRange.setAdapter(mGridDateAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				return (mDateRangeList != null && mDateRangeList.size() > 0) ? mDateRangeList.size() : 0;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolderRange viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolderRange();
					LayoutInflater layoutInflater = LayoutInflater.from(MarryWdListActivity.this);
					convertView = layoutInflater.inflate(R.layout.marry_tip2_daterange_cell, null);
					// Two columns per row at a fixed height of 40dp.
					int width = (mScreenWidth - Utils.dipToPixels(MarryWdListActivity.this, 20))/2; //每行两列
					convertView.setLayoutParams(new AbsListView.LayoutParams(width, Utils.dipToPixels(MarryWdListActivity.this, 40)));
					viewHolder.text = (TextView) convertView.findViewById(R.id.marry_tip2_daterange_text);
					viewHolder.full = (TextView) convertView.findViewById(R.id.marry_tip2_daterange_full);
					viewHolder.tag = convertView.findViewById(R.id.marry_tip2_daterange_tagview);
					convertView.setTag(viewHolder);
				}
				else{
					viewHolder = (ViewHolderRange) convertView.getTag();
				}
				viewHolder.text.setText(mDateRangeList.get(position));
				// optString returns "" for a missing key, so any status other than "1", including
				// a missing one, is shown as selectable.
				String tagNum = mDateRangeObj.optString(mDateRangeList.get(position));
				if(tagNum != null && !tagNum.equalsIgnoreCase("1")){ //不等于1就可显示日期,1为已满
					viewHolder.full.setVisibility(View.GONE);
					viewHolder.tag.setVisibility(View.VISIBLE);
					if(mCurrentDRange ==  position){
						viewHolder.tag.setBackgroundResource(R.drawable.btn_choose_press);
					}else{
						viewHolder.tag.setBackgroundResource(R.drawable.btn_choose);
					}
				}else{ //显示已满
					viewHolder.tag.setVisibility(View.GONE);
					viewHolder.full.setVisibility(View.VISIBLE);
					viewHolder.full.setText(getResources().getString(R.string.marry_tip2_rangetime_full));
				}
				return convertView;
			}
		});
		mGridDateRange.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// A second tap on the already selected slot does nothing. Full slots cannot be
				// chosen.
				if(mDateRangeList != null && mDateRangeList.size() > 0 && mCurrentDRange != position){
					String tagNum = mDateRangeObj.optString(mDateRangeList.get(position));
					if(tagNum != null && !tagNum.equalsIgnoreCase("1")){ //不能选择已满的时间
						mCurrentDRange = position;
						mGridDateAdapter.notifyDataSetChanged();
						// The message is formatted with the selected date and slot. Failures from
						// a bad date index are swallowed.
						if(mPopList != null && mPopList.size() > 0){
							((TextView)findViewById(R.id.marry_tip2_msg)).setVisibility(View.VISIBLE); //显示时间等数据
							try{
								((TextView)findViewById(R.id.marry_tip2_msg)).setText(String.format(getResources().getString(R.string.marry_tip2_rangetime_notify), mPopList.get(mCurrentTag-(mFirstTag-1)),""));
							}catch(Exception e){}
							if(mDateRangeList != null && mDateRangeList.size() > 0){
								try{
									((TextView)findViewById(R.id.marry_tip2_msg)).setText(String.format(getResources().getString(R.string.marry_tip2_rangetime_notify), mPopList.get(mCurrentTag-(mFirstTag-1)),mDateRangeList.get(mCurrentDRange)));
								}catch(Exception e){}
							}else{
								((TextView)findViewById(R.id.marry_tip2_msg)).setVisibility(View.INVISIBLE);
							}
						}else{
							((TextView)findViewById(R.id.marry_tip2_msg)).setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		});
	}
	//送网点编码，获取网点时间
	private void startGetWdTime(String date){
		// The result arrives in taskFinished as MarryType_GetWdTime and fills the slot grid.
		DataLoader.getInstance().getWdTime(this, mWdbh, date, mAppType);
	}
	
	//下一步
	public void onNextClick(View v){
		// Nothing happens until a slot has been selected, either by a tap or by default in
		// bubbortDateRangeList.
		if(mCurrentDRange != -1){
			if(mDateRangeList != null && mDateRangeList.size() != 0){
				//根据服务类型选择下一页面
				Intent next;
				// Types 1, 2, 5 and 6 go to the subscriber screen. All other types go to the
				// replace screen, which also gets mCurrentType.
				if(mAppType.equalsIgnoreCase("1")
						|| mAppType.equalsIgnoreCase("2")
						|| mAppType.equalsIgnoreCase("5")
						|| mAppType.equalsIgnoreCase("6")
					){
					next = new Intent(MarryWdListActivity.this, MarrySubscriberMsgActivity.class);
				}else{
					next = new Intent(MarryWdListActivity.this, MarryReplaceMsgActivity.class);
					next.putExtra("mCurrentType",getIntent().getIntExtra("mCurrentType", 0));
				}
				next.putExtra("title", getIntent().getStringExtra("title")); //标题
				try{
					// If the selected day index is invalid, get throws and the method returns
					// without starting the next screen.
					next.putExtra("date", mPopList.size() > 0 ? mPopList.get(mCurrentTag-(mFirstTag-1)) : ""); //预约网点日期
				}catch(Exception e){
					return;
				} 
				String time = "";
				if(mDateRangeList.size() > 0){
					time = mDateRangeList.get(mCurrentDRange); //时间段
				}
				next.putExtra("time", time); 
				next.putExtra("place", mWddz); //预约网点地址
				next.putExtra("wdbh", mWdbh);
				next.putExtra("wdmc", mWdmc); //预约网点名称
				next.putExtra("wddz", mWddz); //预约网点地址
				next.putExtra("wddh", mWddh);
				next.putExtra("yytype", mAppType); //服务类型
				next.putExtra("nhj", getIntent().getStringExtra("nhj"));
				next.putExtra("whj", getIntent().getStringExtra("whj"));
				next.putExtra("nhjName", getIntent().getStringExtra("nhjName"));
				next.putExtra("whjName", getIntent().getStringExtra("whjName"));
				
				startActivity(next);
				
				// The statistics event is sent after navigation. Any failure while building or
				// sending it is ignored.
				try{
					JSONObject obj = new JSONObject();
					obj.put("add", mWddz);
					obj.put("time", time);
					XPStatLog.getInstance().statEventModuleContent(MarryWdListActivity.this, "marry_address", obj);
				}catch (Exception e) {}
			}else{
				Toast.makeText(MarryWdListActivity.this, getResources().getString(R.string.marry_tip2_wdtimenull), Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 设置错误提示
	 */
	private void setBoxMsg(){
		// Replaces the box text with the no-office message in red.
		if(mMarryBoxView != null && mMarryBoxView.getTextView() != null){
			mMarryBoxView.setText(getResources().getString(R.string.marry_tip2_wdnull));
			mMarryBoxView.getTextView().setTextColor(Color.RED);
		}
	}
	
	@Override
	public void taskFinished(com.model.TaskType type, Object result) {
		super.taskFinished(type, result);
		// A null result ends loading without changing any data.
		if(result == null){
			removeDialogCustom();
		}else {
			if(type == TaskType.MarryType_GetAllWdList){ //获取所有网点
				if( result instanceof Error){
					removeDialogCustom();
					setBoxMsg();
					if(!Utils.isInternetAvaiable(this)){	//网络不可用时提示
						Toast.makeText(this, getResources().getString(R.string.internet_avaiable_false), Toast.LENGTH_SHORT).show();
					}
				}else if(result instanceof JSONArray){
					mJList = (JSONArray)result;
					if(mJList != null && mJList.length() > 0){
						// The first office is selected automatically and its details are
						// requested, which continues the chain at MarryType_GetWdxx.
						mWdbh = mJList.optJSONObject(0).optString("CODE");
						mMarryBoxView.setText(mJList.optJSONObject(0).optString("NAME"));
						DataLoader.getInstance().getWdxx(this, mAppType, mWdbh);
					}else{
						removeDialogCustom();
						setBoxMsg();
					}
				}else{
					removeDialogCustom();
				}
			}else if(type == TaskType.MarryType_GetWdList){
				if( result instanceof Error){
					removeDialogCustom();
					setBoxMsg();
					if(!Utils.isInternetAvaiable(this)){	//网络不可用时提示
						Toast.makeText(this, getResources().getString(R.string.internet_avaiable_false), Toast.LENGTH_SHORT).show();
					}
				}else if(result instanceof JSONArray){
					mJList = (JSONArray)result;
					if(mJList != null && mJList.length() > 0){
						// The first office already carries its details, so the chain skips the
						// details request.
						getWdListWdxx(mJList.optJSONObject(0));
					}else{
						removeDialogCustom();
						setBoxMsg();
					}
				}else{
					removeDialogCustom();
				}
			}else if(type == TaskType.MarryType_GetWdxx){ //获取网点名称，获取网点时间
				if( result instanceof Error){
					removeDialogCustom();
					if(!Utils.isInternetAvaiable(this)){	//网络不可用时提示
						Toast.makeText(this, getResources().getString(R.string.internet_avaiable_false), Toast.LENGTH_SHORT).show();
					}
				}else if(result instanceof JSONArray){
					// Only the first element of the details array is used.
					JSONObject obj = ((JSONArray)result).optJSONObject(0);
					if(obj != null){
						mWdmc = obj.optString("Wdmc"); //网点名称
						mWddz = obj.optString("Wddz"); //网点地址
						mWddh = obj.optString("Wddh"); //网点电话
						((TextView)findViewById(R.id.marry_tip2_addresstext)).setText(String.format(getResources().getString(R.string.marry_tip2_toptext2), obj.optString("Wddz"),obj.optString("Wddh")));
					}
					if(obj != null && obj.has("DayArr")){ //网点时间
						mDateArrObj = obj.optJSONObject("DayArr");
						if(mDateArrObj != null){
							mJitemListTemp = mDateArrObj.names(); //把时间放进临时jsonArray
							bubbortCollections();
							mGridAdapter.notifyDataSetChanged(); //刷新GridView
						}
					}
					if(mPopList != null && mPopList.size() > 0){
						findViewById(R.id.marry_tip2_layout).setVisibility(View.VISIBLE); //显示时间等数据
						try{
							// Requests the slots for the default day, using the same index mapping
							// as in getWdListWdxx.
							startGetWdTime(mPopList.get(mCurrentTag-(mFirstTag-1)));
						}catch(Exception e){
							removeDialogCustom();
						}
					}else{
						removeDialogCustom();
					}
				}
			}else if(type == TaskType.MarryType_GetWdTime){ //获取网点时间范围
				// This is the last step of the chain, so the dialog is closed before the result is
				// checked.
				removeDialogCustom();
				if( result instanceof Error){
					if(!Utils.isInternetAvaiable(this)){	//网络不可用时提示
						Toast.makeText(this, getResources().getString(R.string.internet_avaiable_false), Toast.LENGTH_SHORT).show();
					}
				}else if(result instanceof JSONObject){
					findViewById(R.id.marry_tip2_layout).setVisibility(View.VISIBLE); //显示时间等数据
					findViewById(R.id.marry_tip2_notifytext).setVisibility(View.VISIBLE);
					findViewById(R.id.marry_tip2_notifyhints).setVisibility(View.VISIBLE);
					findViewById(R.id.marry_tip2_nextview).setVisibility(View.VISIBLE);
					mDateRangeObj = (JSONObject)result; //处理单一时间段
					if(mDateRangeObj != null){
						// Sorts the slot keys and may set mCurrentDRange to the first slot with
						// status "0". A date tap does not reset mCurrentDRange, so if no slot has
						// status "0", the previous index is kept.
						bubbortDateRangeList(mDateRangeObj.names());
					}
					// Both grids are redrawn so the highlights match mCurrentTag and
					// mCurrentDRange.
					mGridAdapter.notifyDataSetChanged();
					mGridDateAdapter.notifyDataSetChanged();
					if(mPopList != null && mPopList.size() > 0){
						((TextView)findViewById(R.id.marry_tip2_msg)).setVisibility(View.VISIBLE); //显示时间等数据
						if(mDateRangeList != null && mDateRangeList.size() > 0){
							String dateRange = mDateRangeObj.toString();
							// Searches the whole JSON text for a quoted "0" as a sign that some
							// slot is open. Next is enabled only when one is found.
							if(dateRange != null && dateRange.contains("\"0\"")){
								// Shows the selected date together with the selected slot, or the
								// first slot if none is selected.
								try{
									((TextView)findViewById(R.id.marry_tip2_msg)).setText(String.format(getResources().getString(R.string.marry_tip2_rangetime_notify), mPopList.get(mCurrentTag-(mFirstTag-1)),mDateRangeList.get((mCurrentDRange != -1) ? mCurrentDRange : 0)));
								}catch(Exception e){}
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
	
	/**
	 * 对网点时间进行排序
	 */
	private void bubbortCollections(){
		// Rebuilt from scratch on each call, so dates from an earlier office do not remain.
		mPopList = new ArrayList<String>();
		if(mJitemListTemp != null && mJitemListTemp.length() > 0){
			for(int i = 0;i < mJitemListTemp.length();i ++){
				mPopList.add(mJitemListTemp.optString(i));
			}
		}
		
		if(mPopList != null && mPopList.size() > 0){
			//排序
			Collections.sort(mPopList);
			mFirstTag = DataLoader.getInstance().getWeek(mPopList.get(0));
			//设置默认选中位置
			for (int i = 0; i < mPopList.size(); i++) {
				// The first date with status "0" becomes the default. For example, mFirstTag 3
				// with the first "0" at i=4 gives mCurrentTag 6. If no date has status "0",
				// mCurrentTag keeps its earlier value.
				String dateStr = mDateArrObj.optString(mPopList.get(i));
				if(dateStr != null && !dateStr.equalsIgnoreCase("") && dateStr.equalsIgnoreCase("0")){
					mCurrentTag = (mFirstTag-1)+i; //计算设置tag
					break;
				}
			}
		}
	}
	
	/**
	 * 日期范围排序
	 */
	private void bubbortDateRangeList(JSONArray jsonArray){
		// Replaced on every slot result, so it holds only the slots for the current day.
		mDateRangeList = new ArrayList<String>();
		if(jsonArray != null && jsonArray.length() > 0){
			for(int i = 0;i < jsonArray.length();i ++){
				mDateRangeList.add(jsonArray.optString(i));
			}
		}
		
		if(mDateRangeList != null && mDateRangeList.size() > 0){
			Collections.sort(mDateRangeList);
			//设置默认选中位置
			for (int i = 0; i < mDateRangeList.size(); i++) {
				// Picks the first slot in sorted order whose status is "0" as the default
				// selection.
				String num = mDateRangeObj.optString(mDateRangeList.get(i));
				if(num != null && !num.equalsIgnoreCase("") && num.equalsIgnoreCase("0")){
					mCurrentDRange = i; //计算设置tag
					break;
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Undoes the addActivity call made in onCreate.
		super.onDestroy();
		((NZHGDApplication)getApplication()).removeActivity(this);
	}
	
	/**
	 * Caches the day cell's TextView so recycled cells skip findViewById.
	 */
	class ViewHolder{
		TextView text;
	}
	/**
	 * Caches the slot cell's label, its full marker and its selection indicator.
	 */
	class ViewHolderRange{
		TextView text;
		View tag;
		TextView full;
	}
}
