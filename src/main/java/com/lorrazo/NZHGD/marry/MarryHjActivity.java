/*
 * Lets the user pick a province, city and area for each of two parties from a cached JSON tree,
 * then passes the chosen codes and names to MarryWdListActivity. Each node in the tree has a
 * "name", a "code" and a "childs" array of the next level down. The popup callbacks on the six
 * boxes update per-party state: a code (mHjMan/mHjWoman), a concatenated display name, and the
 * city and area node arrays and name lists that the next box's popup reads. The area level is
 * shown only when the current code starts with "4401", and onNextClick uses that prefix together
 * with DataLoader.isForeign to either forward the selection or show an alert.
 */
package com.lorrazo.NZHGD.marry;

import android.app.AlertDialog;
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

public class MarryHjActivity extends BaseActivity {
	/**
	 * The first three boxes hold the man's province, city and area; the last three, declared next,
	 * hold the bride's.
	 */
	private MarryBoxView 	mBoxViewManProvince;
	private MarryBoxView 	mBoxViewManCity;
	private MarryBoxView 	mBoxViewManArea;
	private MarryBoxView 	mBoxViewBrideProvince;
	private MarryBoxView 	mBoxViewBrideCity;
	private MarryBoxView 	mBoxViewBrideArea;
	/**
	 * Top-level province nodes parsed from the cache's "data" string; this stays null if there is
	 * no cache or parsing fails.
	 */
	private JSONArray 		mHjArr;
	private JSONArray 		mCityJar;
	private JSONArray 		mAreaJar;
	/**
	 * Names of the non-null province nodes in array order; both province popups show this list and
	 * index mHjArr with the picked position.
	 */
	private ArrayList<String> mProvinceArr;
	private ArrayList<String> mCityArr;
	private ArrayList<String> mAreaArr;
	/**
	 * At startup this is the province node whose name equals default_province_name; both parties
	 * are initialised from it.
	 */
	private JSONObject		mProvinceObj;
	private JSONObject		mCityObj;
	private JSONObject		mAreaObj;
	
	/**
	 * Bride-side counterparts of the city and area arrays, name lists and selected nodes, kept
	 * separate so that each party's choices don't overwrite the other's.
	 */
	private JSONArray 		mCityJarWoman;
	private JSONArray 		mAreaJarWoman;
	private ArrayList<String> mCityArrWoman;
	private ArrayList<String> mAreaArrWoman;
	private JSONObject		mProvinceObjWoman;
	private JSONObject		mCityObjWoman;
	private JSONObject		mAreaObjWoman;
	
	/**
	 * Codes sent as "nhj" and "whj"; each selection replaces the code with that of the deepest
	 * node chosen so far.
	 */
	private String			mHjMan="440103";
	private String			mHjWoman="440103";
	/**
	 * Display names sent as "nhjName" and "whjName", built by joining the selected node names, for
	 * example province, then province+city, then province+city+area.
	 */
	private String			mHjManName;
	private String			mHjWomanName;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the stat timer; onDestroy reports the elapsed time under "marry_type_" plus
		// yytype.
		XPStatLog.getInstance().initStatStartTime();
		((NZHGDApplication)getApplication()).addActivity(this);
		setContentView(R.layout.marry_tip1_activity);
		
		// The title text is given the same RGB value as the layout background.
		mainLayout.setBackgroundColor(Color.argb(255, 247, 247, 247));
		this.mTextViewTitle.setTextColor(Color.argb(255, 247, 247, 247));
		
		// Default names are used until the user picks something, while the codes start as
		// "440103".
		this.mHjManName	= getResources().getString(R.string.default_qu_name);
		this.mHjWomanName	= getResources().getString(R.string.default_qu_name2);
		
		// If the cache is missing or its "data" field won't parse, mProvinceArr stays null, and
		// the province popups then receive a null list.
		JSONObject hj=CacheHandler.getHJObj(this);
		if(hj!=null)
			try {
				mHjArr=new JSONArray(hj.optString("data"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		// Builds the province name list and locates the default province node in a single pass; if
		// several nodes match, the last one wins.
		if(mHjArr!=null && mHjArr.length()>0){
			mProvinceArr=new ArrayList<String>();
			for(int i=0;i<mHjArr.length();i++){
				JSONObject objs=mHjArr.optJSONObject(i);
				if(objs!=null){
					mProvinceArr.add(objs.optString("name"));
					if(objs.optString("name").equalsIgnoreCase(getResources().getString(R.string.default_province_name))){
						mProvinceObj=objs;
					}
				}
			}
		}
		// Must run after the province lookup above, because initmMarryBox reads mProvinceObj to
		// prefill the city and area lists.
		initmMarryBox();
	}
	
	/**
	 * Binds the six boxes, prefills both parties from the default province and city, and attaches
	 * a popup listener to each box.
	 */
	private void initmMarryBox(){
		mBoxViewManProvince=(MarryBoxView)findViewById(R.id.marry_box1);
		mBoxViewManCity=(MarryBoxView)findViewById(R.id.marry_box2);
		mBoxViewManArea=(MarryBoxView)findViewById(R.id.marry_box3);
		
		mBoxViewBrideProvince=(MarryBoxView)findViewById(R.id.marry_box4);
		mBoxViewBrideCity=(MarryBoxView)findViewById(R.id.marry_box5);
		mBoxViewBrideArea=(MarryBoxView)findViewById(R.id.marry_box6);
		
		mBoxViewManProvince.setText(this.getResources().getString(R.string.default_province_name));
		mBoxViewManCity.setText(this.getResources().getString(R.string.default_marry_city));
		mBoxViewManArea.setText(this.getResources().getString(R.string.default_qu_name));
		
		// Both parties start from the same province and city nodes; the city and area name lists
		// are filled only when the default names are found in the tree.
		if(mProvinceObj!=null){
			getCity(mProvinceObj,this.getResources().getString(R.string.default_province_name));
			getCityWoman(mProvinceObj,this.getResources().getString(R.string.default_province_name));
			mCityJar=mProvinceObj.optJSONArray("childs");
			mCityJarWoman=mProvinceObj.optJSONArray("childs");
			if(mCityJar!=null && mCityJar.length()>0){
				for(int j=0;j<mCityJar.length();j++){
					JSONObject obj=mCityJar.optJSONObject(j);
					if(obj!=null){
						if(obj.optString("name").equalsIgnoreCase(this.getResources().getString(R.string.default_marry_city))){
							mCityObj=obj;
							mCityObjWoman=obj;
							mAreaJar=mCityObj.optJSONArray("childs");
							mAreaJarWoman=mCityObjWoman.optJSONArray("childs");
							getArea(mCityObj,this.getResources().getString(R.string.default_marry_city));
							getAreaWoman(mCityObj,this.getResources().getString(R.string.default_marry_city));
							// Stops at the first city whose name matches, so later duplicates are
							// ignored.
							break;
						}
					}
				}
			}
		}
		
		mBoxViewBrideProvince.setText(this.getResources().getString(R.string.default_province_name));
		mBoxViewBrideCity.setText(this.getResources().getString(R.string.default_marry_city));
		mBoxViewBrideArea.setText(this.getResources().getString(R.string.default_qu_name));
		
		// Picking a province resets the city to that province's first child and, for a "4401"
		// code, the area to that city's first child.
		mBoxViewManProvince.setOnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MarryListPopup mp=new MarryListPopup();
				mp.showPoupView(MarryHjActivity.this, v, mProvinceArr, 50, 14.0f);
				mp.setMarryListener(new MarryListPopup.MarryPopListener() {
					@Override
					public void click(int Index) {
						// The popup index is used directly as a position in mHjArr.
						mProvinceObj=mHjArr.optJSONObject(Index);
						mCityJar=mProvinceObj.optJSONArray("childs");
						getCity(mProvinceObj,mProvinceArr.get(Index));
						mBoxViewManProvince.setText(mProvinceArr.get(Index));
						mHjManName=mProvinceArr.get(Index);
						mHjMan=mProvinceObj.optString("code");
						// For a foreign code the city and area boxes are hidden, and mHjMan keeps
						// the province code.
						if(DataLoader.getInstance().isForeign(mHjMan)){
							findViewById(R.id.box2).setVisibility(View.GONE);
							findViewById(R.id.box3).setVisibility(View.GONE);
						}else{
							findViewById(R.id.box2).setVisibility(View.VISIBLE);
							findViewById(R.id.box3).setVisibility(View.VISIBLE);
							JSONObject objCity=null;
							// Trace: mHjMan holds the province code, becomes the first city's code
							// here, and becomes the first area's code below; mHjManName grows at
							// each of these steps.
							if(mCityJar!=null && mCityJar.length()>0){
								objCity=mCityJar.optJSONObject(0);
								if(objCity!=null){
									mBoxViewManCity.setText(objCity.optString("name"));
									mHjManName=mProvinceArr.get(Index)+objCity.optString("name");
									mHjMan=objCity.optString("code");
									
								}
							}
							// The prefix is tested on the first city's code, or on the province
							// code if the province has no usable city.
							if(mHjMan.startsWith("4401")){
								boolean b=true;
								findViewById(R.id.box3).setVisibility(View.VISIBLE);
								if(objCity!=null){
									mAreaJar=objCity.optJSONArray("childs");
									if(mAreaJar!=null && mAreaJar.length()>0){
										JSONObject objArea=mAreaJar.optJSONObject(0);
										if(objArea!=null){
											mBoxViewManArea.setText(objArea.optString("name"));
											mHjManName=mProvinceArr.get(Index)+mBoxViewManCity.getText()+objArea.optString("name");
											mHjMan=objArea.optString("code");
											b=false;
											
										}
									}
								}
								// b is still true when the city has no area child, so the area box
								// is hidden again.
								if(b){
									findViewById(R.id.box3).setVisibility(View.GONE);
								}
							}else{
								findViewById(R.id.box3).setVisibility(View.GONE);
							}
						}
					}
				});
			}
		});
		
		// The city popup lists mCityArr, which the last successful getCity call built.
		mBoxViewManCity.setOnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mBoxViewManProvince.getText()!=null){
					MarryListPopup mp=new MarryListPopup();
					mp.showPoupView(MarryHjActivity.this, v, mCityArr, 50, 14.0f);
					mp.setMarryListener(new MarryListPopup.MarryPopListener() {
						@Override
						public void click(int Index) {
							// A missing city array or an index with no object leaves all state
							// unchanged.
							mCityObj=mCityJar==null?null:mCityJar.optJSONObject(Index);
							if(mCityObj==null) return;
							mHjMan=mCityObj.optString("code");
							mHjManName=mBoxViewManProvince.getText()+mCityArr.get(Index);
							mAreaJar=mCityObj.optJSONArray("childs");
							mBoxViewManCity.setText(mCityArr.get(Index));
							// Only a city whose code starts with "4401" shows the area box; for
							// any other city, mHjMan stays the city code.
							if(!mHjMan.startsWith("4401")){
								findViewById(R.id.box3).setVisibility(View.GONE);
							}else{
								// The name passed in is the city's own, so getArea rebuilds
								// mAreaArr whenever the city has area children.
								getArea(mCityObj,mCityArr.get(Index));
								if(mAreaJar!=null && mAreaJar.length()>0){
									boolean b=true;
									findViewById(R.id.box3).setVisibility(View.VISIBLE);
									mAreaObj=mAreaJar.optJSONObject(0);
									if(mAreaObj!=null){
										mBoxViewManArea.setText(mAreaObj.optString("name"));
										mHjManName=mBoxViewManProvince.getText()+mBoxViewManCity.getText()+mAreaObj.optString("name");
										mHjMan=mAreaObj.optString("code");
										b=false;
									}
									if(b){
										findViewById(R.id.box3).setVisibility(View.GONE);
									}
								}
							}
						}
					});
				}
			}
		});
		
		// The area popup opens only while the man's province text equals the default province
		// name, ignoring case.
		mBoxViewManArea.setOnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mBoxViewManCity.getText()!=null && mBoxViewManProvince.getText().equalsIgnoreCase(getResources().getString(R.string.default_province_name))){
					MarryListPopup mp=new MarryListPopup();
					mp.showPoupView(MarryHjActivity.this, v, mAreaArr, 50, 14.0f);
					mp.setMarryListener(new MarryListPopup.MarryPopListener() {
						@Override
						public void click(int Index) {
							// Indexes mAreaJar, which the last province or city selection set.
							mAreaObj=mAreaJar.optJSONObject(Index);
							mHjMan=mAreaObj.optString("code");
							mHjManName=mBoxViewManProvince.getText()+mBoxViewManCity.getText()+mAreaArr.get(Index);
							mBoxViewManArea.setText(mAreaArr.get(Index));
						}
					});
				}
			}
		});
		
		// Mirrors the man's province handler but updates the bride-side fields and box ids 5 and
		// 6.
		mBoxViewBrideProvince.setOnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MarryListPopup mp=new MarryListPopup();
				mp.showPoupView(MarryHjActivity.this, v, mProvinceArr, 50, 14.0f);
				mp.setMarryListener(new MarryListPopup.MarryPopListener() {
					@Override
					public void click(int Index) {
						mProvinceObjWoman=mHjArr.optJSONObject(Index);
						mCityJarWoman=mProvinceObjWoman.optJSONArray("childs");
						getCityWoman(mProvinceObjWoman,mProvinceArr.get(Index));
						mBoxViewBrideProvince.setText(mProvinceArr.get(Index));
						mHjWomanName=mProvinceArr.get(Index);
						mHjWoman=mProvinceObjWoman.optString("code");
						if(DataLoader.getInstance().isForeign(mHjWoman)){
							findViewById(R.id.box5).setVisibility(View.GONE);
							findViewById(R.id.box6).setVisibility(View.GONE);
						}else{
							findViewById(R.id.box5).setVisibility(View.VISIBLE);
							findViewById(R.id.box6).setVisibility(View.VISIBLE);
							JSONObject objCity=null;
							if(mCityJarWoman!=null && mCityJarWoman.length()>0){
								objCity=mCityJarWoman.optJSONObject(0);
								if(objCity!=null){
									mBoxViewBrideCity.setText(objCity.optString("name"));
									mHjWomanName=mProvinceArr.get(Index)+objCity.optString("name");
									mHjWoman=objCity.optString("code");
								}
							}
							if(mHjWoman.startsWith("4401")){
								boolean b=true;
								findViewById(R.id.box6).setVisibility(View.VISIBLE);
								if(objCity!=null){
									mAreaJarWoman=objCity.optJSONArray("childs");
									if(mAreaJarWoman!=null && mAreaJarWoman.length()>0){
										JSONObject objArea=mAreaJarWoman.optJSONObject(0);
										if(objArea!=null){
											mBoxViewBrideArea.setText(objArea.optString("name"));
											// The name is built from the box texts, which were set
											// above to the picked province and the first city.
											mHjWomanName=mBoxViewBrideProvince.getText()+mBoxViewBrideCity.getText()+objArea.optString("name");
											mHjWoman=objArea.optString("code");
											b=false;
										}
									}
								}
								if(b){
									findViewById(R.id.box6).setVisibility(View.GONE);
								}
							}else{
								findViewById(R.id.box6).setVisibility(View.GONE);
							}
						}
					}
				});
			}
		});
		// Mirrors the man's city handler using the bride-side arrays.
		mBoxViewBrideCity.setOnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mBoxViewBrideProvince.getText()!=null){
					MarryListPopup mp=new MarryListPopup();
					mp.showPoupView(MarryHjActivity.this, v, mCityArrWoman, 50, 14.0f);
					mp.setMarryListener(new MarryListPopup.MarryPopListener() {
						@Override
						public void click(int Index) {
							mCityObjWoman=mCityJarWoman==null?null:mCityJarWoman.optJSONObject(Index);
							if(mCityObjWoman==null) return;
							mHjWoman=mCityObjWoman.optString("code");
							mHjWomanName=mBoxViewBrideProvince.getText()+mCityArrWoman.get(Index);
							mAreaJarWoman=mCityObjWoman.optJSONArray("childs");
							mBoxViewBrideCity.setText(mCityArrWoman.get(Index));
							if(!mHjWoman.startsWith("4401")){
								findViewById(R.id.box6).setVisibility(View.GONE);
							}else{
								getAreaWoman(mCityObjWoman,mCityArrWoman.get(Index));
								if(mAreaJarWoman!=null && mAreaJarWoman.length()>0){
									boolean b=true;
									findViewById(R.id.box6).setVisibility(View.VISIBLE);
									mAreaObjWoman=mAreaJarWoman.optJSONObject(0);
									if(mAreaObjWoman!=null){
										mBoxViewBrideArea.setText(mAreaObjWoman.optString("name"));
										mHjWomanName=mBoxViewBrideProvince.getText()+mBoxViewBrideCity.getText()+mAreaObjWoman.optString("name");
										mHjWoman=mAreaObjWoman.optString("code");
										b=false;
									}
									if(b){
										findViewById(R.id.box6).setVisibility(View.GONE);
									}
								}
							}
						}
					});
				}
			}
		});
		// Mirrors the man's area handler; it likewise opens only under the default province.
		mBoxViewBrideArea.setOnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mBoxViewBrideCity.getText()!=null && mBoxViewBrideProvince.getText().equalsIgnoreCase(getResources().getString(R.string.default_province_name))){
					MarryListPopup mp=new MarryListPopup();
					mp.showPoupView(MarryHjActivity.this, v, mAreaArrWoman, 50, 14.0f);
					mp.setMarryListener(new MarryListPopup.MarryPopListener() {
						@Override
						public void click(int Index) {
							mAreaObjWoman=mAreaJarWoman.optJSONObject(Index);
							mHjWoman=mAreaObjWoman.optString("code");
							mHjWomanName=mBoxViewBrideProvince.getText()+mBoxViewBrideCity.getText()+mAreaArrWoman.get(Index);
							mBoxViewBrideArea.setText(mAreaArrWoman.get(Index));
						}
					});
				}
			}
		});
	}
	
	/**
	 * Rebuilds mCityArr only when obj's name equals the given name and obj has a non-empty
	 * "childs" array; otherwise the previous list is kept, and the city popup may show it.
	 */
	private void getCity(JSONObject obj,String province){
		if(obj!=null){
			if(obj.has("name") && obj.optString("name").equalsIgnoreCase(province)){
				JSONArray cityJar=obj.optJSONArray("childs");
				if(cityJar!=null && cityJar.length()!=0){
					mCityArr=new ArrayList<String>();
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
	 * Same as getCity, but fills mCityArrWoman.
	 */
	private void getCityWoman(JSONObject obj,String city){
		if(obj!=null){
			if(obj.has("name") && obj.optString("name").equalsIgnoreCase(city)){
				JSONArray cityJar=obj.optJSONArray("childs");
				if(cityJar!=null && cityJar.length()!=0){
					mCityArrWoman=new ArrayList<String>();
					for (int j = 0; j < cityJar.length(); j++) {
						JSONObject objss = cityJar.optJSONObject(j);
						if (objss != null) {
							mCityArrWoman.add(objss.optString("name"));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Rebuilds mAreaArr from obj's "childs" under the same name and non-empty conditions;
	 * otherwise the previous list is kept.
	 */
	private void getArea(JSONObject obj,String city){
		if(obj!=null){
			if(obj.has("name") && obj.optString("name").equalsIgnoreCase(city)){
				JSONArray areaJar=obj.optJSONArray("childs");
				if(areaJar!=null && areaJar.length()!=0){
					mAreaArr=new ArrayList<String>();
					for(int j=0;j<areaJar.length();j++){
						JSONObject objss=areaJar.optJSONObject(j);
						if(objss!=null){
							mAreaArr.add(objss.optString("name"));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Same as getArea, but fills mAreaArrWoman.
	 */
	private void getAreaWoman(JSONObject obj,String city){
		if(obj!=null){
			if(obj.has("name") && obj.optString("name").equalsIgnoreCase(city)){
				JSONArray areaJar=obj.optJSONArray("childs");
				if(areaJar!=null && areaJar.length()!=0){
					mAreaArrWoman=new ArrayList<String>();
					for(int j=0;j<areaJar.length();j++){
						JSONObject objss=areaJar.optJSONObject(j);
						if(objss!=null){
							mAreaArrWoman.add(objss.optString("name"));
						}
					}
				}
			}
		}
	}
	
	/**
	 * If neither code is foreign, the selection is forwarded only when at least one code starts
	 * with "4401"; if a code is foreign, an alert is shown unless the other code starts with
	 * "4401".
	 */
	public void onNextClick(View v){
		if(mHjMan!=null && mHjWoman!=null){
			if((!DataLoader.getInstance().isForeign(mHjMan)) && (!DataLoader.getInstance().isForeign(mHjWoman))){
				// Example: "440103" and "440201" forward with the caller's yytype, while two codes
				// without "4401" show marry_tip1_notify.
				if(mHjMan.startsWith("4401") || mHjWoman.startsWith("4401")){
					Intent intent=new Intent(MarryHjActivity.this,MarryWdListActivity.class);
					intent.putExtra("title",getIntent().getStringExtra("title"));
					intent.putExtra("yytype",getIntent().getStringExtra("yytype"));
					intent.putExtra("nhj",mHjMan);
					intent.putExtra("whj",mHjWoman);
					intent.putExtra("nhjName",mHjManName);
					intent.putExtra("whjName",mHjWomanName);
					startActivity(intent);
					try {
						// Logs both names joined by "_"; a failure here is only printed and does
						// not undo the navigation.
						XPStatLog.getInstance().statEventModuleContent(this, "marry_hj", new JSONObject().put("hj", mHjManName+"_"+mHjWomanName));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					new AlertDialog.Builder(MarryHjActivity.this).setIcon(R.drawable.alert_dialog_icon).setTitle(getResources().getString(R.string.gps_title))
					.setMessage(getResources().getString(R.string.marry_tip1_notify))
					.setPositiveButton(getResources().getString(R.string.yes), null).show();
				}
			}else if(DataLoader.getInstance().isForeign(mHjMan) && !mHjWoman.startsWith("4401")){
				new AlertDialog.Builder(MarryHjActivity.this).setIcon(R.drawable.alert_dialog_icon).setTitle(getResources().getString(R.string.gps_title))
				.setMessage(getResources().getString(R.string.marry_tip1_notify))
				.setPositiveButton(getResources().getString(R.string.yes), null).show();
			}else if(DataLoader.getInstance().isForeign(mHjWoman) && !mHjMan.startsWith("4401")){
				new AlertDialog.Builder(MarryHjActivity.this).setIcon(R.drawable.alert_dialog_icon).setTitle(getResources().getString(R.string.gps_title))
				.setMessage(getResources().getString(R.string.marry_tip1_notify))
				.setPositiveButton(getResources().getString(R.string.yes), null).show();
			}else{
				// Reached when a foreign code was not caught above, for example a foreign man code
				// with a bride code starting with "4401".
				String marryType;
				// A yytype of "1" maps to "5", and any other value maps to "6".
				if(getIntent().getStringExtra("yytype").equalsIgnoreCase("1")){
					marryType="5";
				}else{
					marryType="6";
				}
				Intent intent=new Intent(MarryHjActivity.this,MarryWdListActivity.class);
				intent.putExtra("title",getIntent().getStringExtra("title"));
				intent.putExtra("yytype",marryType);
				intent.putExtra("nhj",mHjMan);
				intent.putExtra("whj",mHjWoman);
				intent.putExtra("nhjName",mHjManName);
				intent.putExtra("whjName",mHjWomanName);
				startActivity(intent);
				try {
					XPStatLog.getInstance().statEventModuleContent(this, "marry_hj", new JSONObject().put("hj", mHjManName+"_"+mHjWomanName));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Exceptions from reporting are swallowed so that removeActivity still runs.
			XPStatLog.getInstance().statEventTime(this, "marry_type_"+getIntent().getStringExtra("yytype"));
		} catch (Exception e) {
		}
		((NZHGDApplication)getApplication()).removeActivity(this);
	}
}
