/*
 * Lets the user pick a province, city and district from a cached hierarchical JSON list, plus an
 * entry from the info_gender array, then opens MarryWdListActivity with the chosen code and name.
 * onCreate parses the cached "data" array into province names and finds the default province.
 * initmMarryBox fills the boxes with defaults, and each box's click handler opens a MarryListPopup
 * whose selection updates that level and auto-selects the levels below it. getCity and getArea
 * rebuild the name lists the popups for boxes 2 and 3 show. mHjCode and mHjName follow the most
 * specific level picked, and onNextClick reads them.
 */
package com.lorrazo.NZHGD.marry;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.lorrarix.CacheHandler;
import com.model.DataLoader;
import com.model.XPStatLog;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.NZHGDApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarryReplacementActivity extends BaseActivity {

	private MarryBoxView mMarryBoxView1;
	private MarryBoxView mMarryBoxView2;
	private MarryBoxView mMarryBoxView3;
	private MarryBoxView mMarryBoxView4;
	private String[] mSexArr;

	/**
	 * Top-level array parsed from the cache's "data" string; each element carries "name", "code"
	 * and "childs", which hold the next level down in the same shape.
	 */
	private JSONArray mHjArr;

	private ArrayList<String> mAreaArr;
	private ArrayList<String> mCityArr;
	private ArrayList<String> mProvinceArr;
	private JSONArray mCityJar;
	private JSONObject mCityObj;
	private JSONObject mProvinceObj;
	private JSONArray mAreaJar;
	private JSONObject mAreaObj;
	/**
	 * Index chosen in box 4; 0 sends the code as "nhj", 1 sends it as "whj" in onNextClick.
	 */
	private int mCurrentType = 0;
	private String mHjName;
	/**
	 * Name and code of the most specific level selected so far, seeded with the default district
	 * name and a fixed default code.
	 */
	private String mHjCode = "440103";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XPStatLog.getInstance().initStatStartTime();
		((NZHGDApplication) getApplication()).addActivity(this);
		mSexArr = getResources().getStringArray(R.array.info_gender);
		mHjName = getResources().getString(R.string.default_qu_name);
		setContentView(R.layout.marry_replacement_activity);

		mainLayout.setBackgroundColor(Color.argb(255, 247, 247, 247));
		mTextViewTitle.setTextColor(Color.argb(255, 247, 247, 247));

		// If the cache has no object or its "data" fails to parse, mHjArr stays null, so
		// mProvinceArr and mProvinceObj stay null too.
		JSONObject obj=CacheHandler.getHJObj(this);
		if(obj!=null){
			try {
				mHjArr = new JSONArray(obj.optString("data"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		}
		if (mHjArr != null && mHjArr.length() > 0) {
			mProvinceArr = new ArrayList<String>();
			for (int i = 0; i < mHjArr.length(); i++) {
				JSONObject objs = mHjArr.optJSONObject(i);
				if (objs != null) {
					mProvinceArr.add(objs.optString("name"));
					// Matches the default province name case-insensitively; the loop does not
					// stop, so the last matching element wins.
					if (objs.optString("name").equalsIgnoreCase(
							getResources()
									.getString(R.string.default_province_name))) {
						mProvinceObj = objs;
					}
				}
			}
		}
		 // Must run after mProvinceObj is resolved, because it seeds the city and area lists from
		 // it.
		 initmMarryBox();
	}

	/**
	 * 初始化 box
	 */
	private void initmMarryBox() {
		mMarryBoxView1 = (MarryBoxView)findViewById(R.id.marry_box1);
		mMarryBoxView2 = (MarryBoxView)findViewById(R.id.marry_box2);
		mMarryBoxView3 = (MarryBoxView)findViewById(R.id.marry_box3);
		mMarryBoxView4 = (MarryBoxView)findViewById(R.id.marry_box4);
		mMarryBoxView1.setText(getResources().getString(
				R.string.default_province_name));
		mMarryBoxView2.setText(getResources()
				.getString(R.string.default_marry_city));
		mMarryBoxView3.setText(getResources().getString(R.string.default_qu_name));

		// Without a default province, mCityArr and mAreaArr stay null until the user picks a
		// province in box 1.
		if (mProvinceObj != null) {
			// Passing the province's own name satisfies getCity's name check, so mCityArr is built
			// for it.
			getCity(
					mProvinceObj,
					getResources().getString(
							R.string.default_province_name));
			mCityJar = mProvinceObj.optJSONArray("childs");
			if (mCityJar != null && mCityJar.length() > 0) {
				for (int i = 0; i < mCityJar.length(); i++) {
					JSONObject obj = mCityJar.optJSONObject(i);
					if (obj != null
							&& obj.optString("name")
									.equalsIgnoreCase(
											getResources().getString(
													R.string.default_marry_city))) {
						mCityObj = obj;
						mAreaJar = mCityObj.optJSONArray("childs");
						// Builds mAreaArr for the first city whose name matches the default city;
						// the break keeps later matches from replacing it.
						getArea(
								mCityObj,
								getResources().getString(
										R.string.default_marry_city));
						break;
					}
				}
			}
		}
		
		mMarryBoxView1.setOnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MarryListPopup popup = new MarryListPopup();
				popup.showPoupView(MarryReplacementActivity.this, v,
						mProvinceArr, 50, 14);
				popup.setMarryListener(new MarryListPopup.MarryPopListener() {

					@Override
					public void click(int position) {
						mProvinceObj = mHjArr.optJSONObject(position);
						mCityJar = mProvinceObj.optJSONArray("childs");
						getCity(mProvinceObj,
								mProvinceArr.get(position));
						mMarryBoxView1
								.setText(mProvinceArr.get(position));
						mHjName = mProvinceArr.get(position);
						mHjCode = mProvinceObj.optString("code");
						// For a code that DataLoader reports as foreign, the city and district
						// boxes are blanked and mHjCode stays the province code.
						if(DataLoader.getInstance().isForeign(mHjCode)){
							mMarryBoxView2.setText("");
							mMarryBoxView3.setText("");
						}else{
							findViewById(R.id.box2).setVisibility(View.VISIBLE);
							findViewById(R.id.box3).setVisibility(View.VISIBLE);
							JSONObject obj = null;
							// Auto-selects the first city and then its first district, so the code
							// ends at the deepest level present. For example, if the first city
							// has no "childs", the city's code is kept and box 3 is cleared.
							if (mCityJar != null && mCityJar.length() > 0) {
								
								obj = mCityJar.optJSONObject(0);
								if (obj != null) {
									mMarryBoxView2.setText(obj.optString("name"));
									mHjName = mProvinceArr.get(position) + obj.optString("name");
									mHjCode = obj.optString("code");
									getArea(obj, obj.optString("name"));
								}
								
							}
							boolean isNull = true;
							findViewById(R.id.box3).setVisibility(View.VISIBLE);
							if(obj!=null){
								mAreaJar = obj.optJSONArray("childs");
								if (mAreaJar != null && mAreaJar.length() > 0) {
									JSONObject objs = mAreaJar.optJSONObject(0);
									if (objs != null) {
										mMarryBoxView3.setText(objs.optString("name"));
										mHjName = mMarryBoxView1.getText()+mMarryBoxView2.getText()+ objs.optString("name");
										mHjCode = objs.optString("code");
										isNull = false;
									}
								}
							}
							if(isNull){
								mMarryBoxView3.setText("");
							}
						
						}
					}
				});
			}
		});

		mMarryBoxView2.setOnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Boxes 2 and 3 do nothing while box 1 has no text or the current code is foreign.
				if (mMarryBoxView1.getText() == null)
					return;
				if(DataLoader.getInstance().isForeign(mHjCode))return;
				MarryListPopup popup = new MarryListPopup();
				popup.showPoupView(MarryReplacementActivity.this, v,
						mCityArr, 50, 14);
				popup.setMarryListener(new MarryListPopup.MarryPopListener() {

					@Override
					public void click(int position) {
						// The popup position indexes mCityJar directly, so the list shown must be
						// in the same order as mCityJar.
						mCityObj = mCityJar == null ? null : mCityJar.optJSONObject(position);
						if (mCityObj == null) return;
						mHjCode = mCityObj.optString("code");
						mHjName = mCityArr.get(position);
						mAreaJar = mCityObj.optJSONArray("childs");
						getArea(mCityObj, mCityArr.get(position));
						mMarryBoxView2.setText(mCityArr.get(position));
						boolean isNull = true;
						// Picking a city also selects its first district. If it has none, box 3 is
						// cleared and the city's code and name stay selected.
						if (mAreaJar != null && mAreaJar.length() > 0) {
							findViewById(R.id.box3).setVisibility(View.VISIBLE);
							mAreaObj = mAreaJar.optJSONObject(0);
							if (mAreaObj != null) {
								mMarryBoxView3.setText(mAreaObj
										.optString("name"));
								mHjName = mMarryBoxView1.getText()+mMarryBoxView2.getText()+ mAreaObj.optString("name");
								mHjCode = mAreaObj.optString("code");
								isNull = false;
							} 
							if(isNull){
								mMarryBoxView3.setText("");
							}
						} else {
							mMarryBoxView3.setText("");
						}
					}
				});
			}
		});
		mMarryBoxView3.setOnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMarryBoxView2.getText() == null)
					return;
				if(DataLoader.getInstance().isForeign(mHjCode))return;
				MarryListPopup popup = new MarryListPopup();
				popup.showPoupView(MarryReplacementActivity.this, v,
						mAreaArr, 50, 14);
				popup.setMarryListener(new MarryListPopup.MarryPopListener() {

					@Override
					public void click(int position) {
						mAreaObj = mAreaJar == null ? null : mAreaJar.optJSONObject(position);
						if (mAreaObj == null) return;
						// The full name is built from the texts of boxes 1 and 2 plus the picked
						// district.
						mHjName = mMarryBoxView1.getText()+mMarryBoxView2.getText()+mAreaArr.get(position);
						mHjCode = mAreaObj.optString("code");
						mMarryBoxView3
								.setText(mAreaArr.get(position));
					}
				});
			}
		});

		mMarryBoxView4 = (MarryBoxView)findViewById(R.id.marry_box4);
		mMarryBoxView4.changeTextSize(14);
		// Starts on the first entry, which matches mCurrentType's initial 0.
		mMarryBoxView4.setText(mSexArr[0]);
		mMarryBoxView4.setOnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MarryListPopup popup = new MarryListPopup();
				popup.showPoupView(MarryReplacementActivity.this, v,
						mSexArr, 50, 14);
				popup.setMarryListener(new MarryListPopup.MarryPopListener() {

					@Override
					public void click(int position) {
						mMarryBoxView4.setText(mSexArr[position]);
						mCurrentType = position;
					}
				});
			}
		});
	}

	/**
	 * 查询City
	 */
	private void getCity(JSONObject obj, String province) {
		// Rebuilds mCityArr only when obj's "name" equals the given name and it has a non-empty
		// "childs"; otherwise mCityArr keeps its previous contents.
		if (obj != null) {
			if (obj.has("name")
					&& obj.optString("name").equalsIgnoreCase(province)) {
				JSONArray cityJar = obj.optJSONArray("childs");
				if (cityJar != null && cityJar.length() != 0) {
					mCityArr = new ArrayList<String>();
					for (int j = 0; j < cityJar.length(); j++) {
						JSONObject objss = cityJar.optJSONObject(j);
						if (objss != null) {
							mCityArr.add(objss.optString("name"));
						}
					}
				}
			}
		}
	}

	/**
	 * 查询区
	 */
	private void getArea(JSONObject obj, String city) {
		// Same rule as getCity, applied to mAreaArr and the city's "childs".
		if (obj != null) {
			if (obj.has("name")
					&& obj.optString("name").equalsIgnoreCase(city)) {
				JSONArray areaJar = obj.optJSONArray("childs");
				if (areaJar != null && areaJar.length() != 0) {
					mAreaArr = new ArrayList<String>();
					for (int j = 0; j < areaJar.length(); j++) {
						JSONObject objss = areaJar.optJSONObject(j);
						if (objss != null) {
							mAreaArr.add(objss.optString("name"));
						}

					}

				}
			}

		}
	}

	/**
	 * 下一步
	 */
	public void onNextClick(View v) {
		// Does nothing until some code is selected.
		if (mHjCode == null || mHjCode.length() == 0) {
			return;
		}
		String type = getIntent().getStringExtra("yytype");
		// For a foreign code, a "3" type becomes "7" and any other type becomes "8".
		if(DataLoader.getInstance().isForeign(mHjCode)){
			if( type.equalsIgnoreCase("3")){
				type = "7";
			}else{
				type = "8";
			}
		}
		Intent intent = new Intent(MarryReplacementActivity.this,
				MarryWdListActivity.class);
		intent.putExtra("title", getIntent().getStringExtra("title"));
		intent.putExtra("yytype", type);
		// Only one of each pair carries the selection. For example, with mCurrentType 1, "nhj" and
		// "nhjName" are empty and "whj" gets mHjCode.
		intent.putExtra("nhj", mCurrentType == 0 ? mHjCode : "");
		intent.putExtra("whj", mCurrentType == 1 ? mHjCode : "");
		intent.putExtra("nhjName", mCurrentType == 0 ? mHjName : "");
		intent.putExtra("whjName", mCurrentType == 1 ? mHjName : "");
		intent.putExtra("mCurrentType", mCurrentType);
		startActivity(intent);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any exception from the stat call is swallowed, so removeActivity still runs.
		try {
			XPStatLog.getInstance().statEventTime(this,
					"marry_type_" + getIntent().getStringExtra("yytype"));
		} catch (Exception e) {
		}
		((NZHGDApplication) getApplication()).removeActivity(this);
	}
}
