/*
 * Lets the user choose a sales-point type and an area from two grids, enter a query, and search
 * for points near the current location. onCreate builds the grids and the clickable warning text,
 * shows a progress dialog and starts the location client, whose listener hides the dialog and
 * either stores the coordinates or offers a retry. The grid click listeners and the search button
 * all write into one shared params map, and the button sends it through DataLoader only once
 * coordinates exist. taskFinished hides the dialog, then shows an error toast or a "no results"
 * dialog, or forwards the JSON response to YCTPointOfSaleActivity.
 */
package com.lorrazo.NZHGD.yct;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.priledor.ContentAdapter;
import com.model.DataLoader;
import com.model.TaskType;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.WebViewActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 羊城通搜索网点界面
 */
public class YCTSeachPointActivity extends BaseActivity {
	/**
	 * Kept as fields so the click listener can redraw the highlighted cell after a selection
	 * changes.
	 */
	private ContentAdapter mTypesAdapter = null;
	private ContentAdapter mAreasAdapter = null;
	/**
	 * Filled in initView before the adapters are created, because getCount and getView read these
	 * arrays.
	 */
	private String[] mTypes = null;
	private String[] mAreas = null;
	/**
	 * Selected grid positions; both start at 0, which matches the defaults nodeType 1 and area
	 * "ALL" put into params.
	 */
	private int indexPoint = 0;
	private int indexArea = 0;
	/**
	 * Request parameters shared by the grid listeners and the search button; the map lives as long
	 * as the activity, so the last selection and query carry over between searches.
	 */
	private HashMap<String, Object> params = null;
	/**
	 * Tags that tell the shared adapter and listener classes which grid they serve.
	 */
	private final static int YCT_POINT_TYPE = 0;
	private final static int YCT_AREA_TYPE = 1;
	
	//百度定位
	private LocationClient mLocationClient = null;
	/**
	 * Zero means no usable fix yet; the search button refuses to run while either value truncates
	 * to 0.
	 */
	private double mLatitude = 0;// 我的纬度
	private double mLongitude = 0;// 我的经度
	private BDLocation mBDLocation=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.baeselayout_title_textview))
				.setText(R.string.yct_point_of_sale_title);
		setContentView(R.layout.activity_seache_yct_point);
		initView();
		// Stays up until the first location callback calls removeDialogCustom.
		this.showDialogCustom();
		setLocationOption();
	}

	private void initView() {
		mTypes = getResources().getStringArray(R.array.yct_point_types);
		mAreas = getResources().getStringArray(R.array.yct_area);
		params = new HashMap<String, Object>();

		// 传参基本数据
		params.put("nodeType", 1);
		params.put("area", "ALL");

		((GridView) findViewById(R.id.yct_point_type_gridview))
				.setAdapter(mTypesAdapter = new MyGridViewAdpater(YCT_POINT_TYPE));
		((GridView) findViewById(R.id.yct_arae_gridview))
				.setAdapter(mAreasAdapter = new MyGridViewAdpater(
						YCT_AREA_TYPE));

		((GridView) findViewById(R.id.yct_point_type_gridview))
				.setOnItemClickListener(new MyItemClickListener(
						YCT_POINT_TYPE));
		((GridView) findViewById(R.id.yct_arae_gridview))
				.setOnItemClickListener(new MyItemClickListener(
						YCT_AREA_TYPE));
		

		//点击跳转网页提示
		String warningText2 =getResources().getString(R.string.yct_warning_content_text2);
		// Start of the clickable phrase inside the warning text; the span covers exactly that
		// phrase's length.
		int index = warningText2.indexOf(getResources().getString(R.string.clickableText2));
		SpannableString span = new SpannableString(warningText2);
		ClickableSpan clickableSpan= new ClickableSpan() {
			@Override
			public void onClick(View widget) {
							
				// Opens the rules page in WebViewActivity, passing its address in the "url" extra.
				Intent intent=new Intent(YCTSeachPointActivity.this, WebViewActivity.class);
				intent.putExtra("url", "http://203.0.113.30/htmls/infos/busiruleForAPP.html");
				startActivity(intent);
			}
			@Override
			public void updateDrawState(TextPaint ds) {			
				// super is not called, so the link is only recolored and loses the default
				// underline.
				ds.setColor(Color.parseColor("#de405f"));
			}
		};
		span.setSpan(clickableSpan, index, index+getResources().getString(R.string.clickableText2).length(),  
		          Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
		
		
		
		((TextView)findViewById(R.id.search_point_warning_content)).setText(span);
		
		((TextView)findViewById(R.id.search_point_warning_content)).setMovementMethod(LinkMovementMethod.getInstance());
		
	}

	/**
	 * Public with a single View parameter, the form a layout onClick attribute needs; the arrow
	 * cases toggle a panel and swap the arrow icon, and the search case starts a request.
	 */
	public void MyClicked(View v) {
		switch (v.getId()) {
		case R.id.point_type_arrow:
			if (findViewById(R.id.point_layout).getVisibility() == View.VISIBLE) {
				findViewById(R.id.point_layout).setVisibility(View.GONE);
				findViewById(R.id.point_type_arrow)
						.setBackgroundResource(R.drawable.ico_down);
			} else {
				findViewById(R.id.point_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.point_type_arrow)
						.setBackgroundResource(R.drawable.ico_next2);
			}
			break;
		case R.id.area_arrow:
			if (findViewById(R.id.area_layout).getVisibility() == View.VISIBLE) {
				findViewById(R.id.area_layout).setVisibility(View.GONE);
				findViewById(R.id.area_arrow).setBackgroundResource(
						R.drawable.ico_down);
			} else {
				findViewById(R.id.area_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.area_arrow).setBackgroundResource(
						R.drawable.ico_next2);
			}
			break;
		case R.id.search_point_button:
			// The int casts truncate, so any coordinate between -1 and 1 also counts as missing,
			// e.g. 0.7 becomes 0.
			if((int)mLatitude==0||(int)mLongitude==0){
				Toast.makeText(this, getResources().getString(R.string.distances_getfail), Toast.LENGTH_SHORT).show();
				return;
			}
			// Dismissed in taskFinished when the result arrives.
			showDialogCustom();

			String str = ((EditText) findViewById(R.id.search_point_edittext))
					.getText().toString();
			// 查询参数
			params.put("query", str);

			params.put("longitude", this.mLongitude);
			params.put("latitude", this.mLatitude);

			params.put("city", "GZ");
			params.put("maptype", "BAIDU");
			// Runs asynchronously; the result comes back through taskFinished because this
			// activity is passed as the callback.
			DataLoader.getInstance().startTaskForResult(
					TaskType.YCT_PathYctnodes, params, this);
			break;
		default:
			break;
		}
	}
	
	//设置百度定位
		private void setLocationOption() {
			// Called from onCreate and again from the retry button; each call builds a new client
			// and registers the same listener.
			mLocationClient = new LocationClient(getApplicationContext());
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setAddrType("all");// 设置地址信息，仅设置为“all”时有地址信息，默认无地址信息
			option.setCoorType("bd09ll");// 设置返回值的坐标类型。
			option.setProdName("ZHGD");
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			mLocationClient.setLocOption(option);
			mLocationClient.registerLocationListener(mBDLocationListener);
			mLocationClient.start();
		}
		
		private BDLocationListener mBDLocationListener = new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				removeDialogCustom();
				// A fix is rejected when it is null, when either coordinate truncates to 0, or
				// when its type is not GPS, network, offline or 68; rejection opens the retry
				// dialog.
				if (location == null || ((int) location.getLatitude() == 0||(int)location.getLongitude()==0)||((location.getLocType() != BDLocation.TypeGpsLocation)&&(location.getLocType() != BDLocation.TypeNetWorkLocation)&&(location.getLocType() != BDLocation.TypeOffLineLocation)&&(location.getLocType() != 68))) {
					// 定位失败或结果无效
					YCTSeachPointActivity.this.showLocationDialog();
				} else {
					// Only accepted fixes overwrite the coordinates, so a later failure keeps the
					// previous values.
					mLatitude = location.getLatitude();
					mLongitude = location.getLongitude();
					mBDLocation = location;
					System.out.println("aaaa"+mLatitude+","+mLongitude);
				}
			}
		};
		
		private void showLocationDialog(){
			// Cannot be dismissed by back; Cancel closes it with no handler, leaving the
			// coordinates at zero so the search button keeps showing the failure toast.
			new AlertDialog.Builder(YCTSeachPointActivity.this)
			.setCancelable(false)
			.setMessage(getResources().getString(R.string.yct_locationfail))	
			.setPositiveButton(getResources().getString(R.string.notify_retry),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					YCTSeachPointActivity.this.showDialogCustom();
					setLocationOption();
				}
			}).setNegativeButton(getResources().getString(R.string.cancels), null).show();
		}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The client exists only once setLocationOption has run.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mBDLocationListener);
			mLocationClient.stop();
		}
	}

	

	@Override
	public void taskFinished(TaskType taskType, Object data) {
		super.taskFinished(taskType, data);
		// Hides the progress dialog shown by the search button.
		this.removeDialogCustom();
		if (data != null) {
			// DataLoader reports failures as an Error object, whose message is shown.
			if (data instanceof Error) {// 请求出错
				Toast.makeText(YCTSeachPointActivity.this,
						((Error) data).getMessage(), Toast.LENGTH_SHORT)
						.show();
			} else {
				switch (taskType) {
				case YCT_PathYctnodes:
				

					// The response must be a JSONObject with a "nodes" key; anything else is
					// treated as no results.
					if (data != null
							&& data instanceof JSONObject
							&& ((JSONObject) data).has("nodes")) {
						JSONArray nodesArr = ((JSONObject) data)
								.optJSONArray("nodes");
						// Also covers "nodes" holding something other than an array, since
						// optJSONArray then returns null.
						if (nodesArr == null || nodesArr.length() == 0) {
							new AlertDialog.Builder(YCTSeachPointActivity.this)
							.setMessage(
									getResources().getString(
                                            R.string.yct_wd_null)).setPositiveButton(R.string.yes, null).show();
							return;
						} else {
							Intent intent = new Intent(this,
									YCTPointOfSaleActivity.class);
							// The whole response is forwarded as a string, not just the nodes
							// array.
							intent.putExtra("data", ((JSONObject) data).toString());
							startActivity(intent);
						}
					} else {
						new AlertDialog.Builder(YCTSeachPointActivity.this)
						.setMessage(
								getResources().getString(R.string.yct_wd_null)).setPositiveButton(R.string.yes, null).show();
					}
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * One instance per grid; type picks which array supplies the labels and which index marks the
	 * selected cell.
	 */
	class MyGridViewAdpater extends ContentAdapter {
		private int type;

		public MyGridViewAdpater(int type) {
			this.type = type;
		}

		@Override
		public int getCount() {
			if(this.type == YCT_POINT_TYPE){
				return mTypes.length;
			}
			if(this.type == YCT_AREA_TYPE){
				return mAreas.length;
			}
			// An unknown type shows an empty grid.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycles an old cell when the GridView offers one, so text and background are reset
			// on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						YCTSeachPointActivity.this).inflate(
						R.layout.cell_search_point_type, null);
			}
			TextView tv = (TextView) convertView
					.findViewById(R.id.search_point_type_text);
			if (this.type == YCT_POINT_TYPE) {
				tv.setText(mTypes[position]);
				// Highlights only the cell at the stored selection index; all other cells get a
				// transparent background.
				if (position == indexPoint) {
					tv.setBackgroundColor(Color.parseColor("#53c1ff"));
				} else {
					tv.setBackgroundColor(Color.parseColor("#00000000"));
				}
			}
			if (this.type == YCT_AREA_TYPE) {
				tv.setText(mAreas[position]);
				if (position == indexArea) {
					tv.setBackgroundColor(Color.parseColor("#53c1ff"));
				} else {
					tv.setBackgroundColor(Color.parseColor("#00000000"));
				}
			}
			return convertView;
		}
	}

	private class MyItemClickListener implements
			AdapterView.OnItemClickListener {
		private int type;

		public MyItemClickListener(int type) {
			this.type = type;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Ignores taps on the already selected cell, so params and the grid change only on a
			// real change.
			if (this.type == YCT_POINT_TYPE && indexPoint != position) {
				indexPoint = position;
				
				
				// 第一项对应nodeType 1，其余项从3开始依次对应
				if(position==0){
					params.put("nodeType", position + 1);
				}else{
					params.put("nodeType", position + 2);
				}
				
				
				// Redraws the grid so the highlight moves to the new cell.
				if (mTypesAdapter != null) {
					mTypesAdapter.notifyDataSetChanged();
				}
			}
			if (this.type == YCT_AREA_TYPE && indexArea != position) {
				indexArea = position;
				// Position 0 sends "ALL"; any other position sends that cell's label unchanged,
				// e.g. position 3 sends mAreas[3].
				if(position==0){
					params.put("area", "ALL");
				}else{
					params.put("area", mAreas[position]);
				}

				if (mAreasAdapter != null) {
					mAreasAdapter.notifyDataSetChanged();
				}
			}
		}

	}

}
