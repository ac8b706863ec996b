/*
 * Builds a city channel screen: a pull-to-refresh list of topic cells under a header that holds an
 * auto-scrolling focus-image gallery with a page indicator, a shortcut grid, an optional ad banner
 * and telephone and vehicle views. Each refresh runs a chain of DataLoader tasks whose results
 * come back through taskFinished: client config (only when none is cached), then city public data
 * for the gallery and grid, then the first topic page, then User_Wofee. Pulling for more asks for
 * further topics after the last loaded id. The JSON arrays kept in fields are filled by task
 * results and read by the adapters on every getView.
 */
package com.lorrazo.NZHGD;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrarix.ClientConfigHandler;
import com.priledor.ContentAdapter;
import com.priledor.HomeListCell;
import com.priledor.HomeViewTelephone;
import com.priledor.HomeViewVehicle;
import com.priledor.ListView.PullToRefreshListView;
import com.priledor.StaticGridView;
import com.model.Configs;
import com.model.DataLoader;
import com.model.ImageLoaderConfigs;
import com.model.TaskType;
import com.model.XPStatLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.AutoGallery;
import com.util.PageGuide;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.ads.XAd;
import com.lorrazo.ads.XAdBanner;
import com.lorrazo.ads.XAdError;
import com.lorrazo.ads.XAdListener;
import com.lorrazo.ads.XAdSize;
import com.lorrazo.ads.XAdTarget;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that owns the header and list, receives DataLoader results in taskFinished and hears
 * about banner failures as the ad listener so it can collapse the ad area.
 */
@SuppressLint("InflateParams")
public class CityChannel extends BaseFragment implements XAdListener{

	private LinearLayout mHeaderLayout;
	private TextView mHeaderGalleryTitle;
	private AutoGallery mAutoGallery;
    private PageGuide mPageGuide;	
	private StaticGridView mGridView;
    private LinearLayout mAdLayout;  // 广告
	
	/**
	 * True while a CityTop request comes from the load-more listener, so its result is appended to
	 * mTopicArray instead of replacing it; onRefresh sets it back to false.
	 */
	private boolean isLoadMore = false;
	private ListViewAdapter mListViewAdapter;
	private PullToRefreshListView mPulltoListview;
	/**
	 * Id of the last topic loaded so far, sent as "previd" so the next page starts after it; null
	 * until the first topic page arrives.
	 */
	private String mTopPrevid;
	
	/**
	 * Shortcut entries for the grid, with the placeholder from allObj added when the server sends
	 * fewer than 8.
	 */
	private JSONArray mJSArraySc;
	/**
	 * Focus images for the gallery; null or empty makes the gallery adapter report zero items.
	 */
	private JSONArray mFocusArray;
	private BaseAdapter mGalleryAdapter;
	private ContentAdapter mGridAdapter;

    
    /**
     * Topics shown as list rows, replaced on refresh and extended on load more.
     */
    private JSONArray mTopicArray;
    private int screenWidth;

    private HomeViewTelephone mHomeViewTelephone;
    private HomeViewVehicle mHomeViewVehicle;

    /**
     * Set by the login-status broadcast and used once in onResume to restart the refresh chain.
     */
    private boolean isNeedRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// Width in pixels, used to size grid cells and passed to every topic cell.
    	screenWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();
    	mainLayout  = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.city_channel, null);
		// Builds the header and starts the first refresh, so data loading begins as soon as the
		// fragment is created.
		initPulltoListview();
	}
	
	/**
	 * Inflates the header, wires the gallery, grid, ad banner and vehicle entry, and looks up the
	 * telephone and vehicle views that later refreshes update.
	 */
	private void initHeader(){
        mHeaderLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.city_channel_header, null);

        // Keeps the header hidden until city data arrives; the CityPublic result shows it again.
        setHeaderView(View.GONE);

		mHeaderGalleryTitle = (TextView) mHeaderLayout.findViewById(R.id.channel_header_title);
		mGridView = (StaticGridView) mHeaderLayout.findViewById(R.id.city_channel_header_gridView);
		
		mAutoGallery = (AutoGallery) mHeaderLayout.findViewById(R.id.channel_header_gallery);
        mPageGuide = (PageGuide)mHeaderLayout.findViewById(R.id.channel_header_pageguide);
        // Gallery adapter that fakes an endless strip: it reports Integer.MAX_VALUE items and maps
        // each position back into mFocusArray with a modulo.
        mAutoGallery.setAdapter(mGalleryAdapter = new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
                if (mFocusArray == null || mFocusArray.length() == 0)
                    return convertView;
                // With 5 focus images, position 12 becomes 12 % 5 = 2, the third image.
                if (position >= mFocusArray.length()) {
                    position = position % mFocusArray.length();
                }
				JSONObject jsObj = mFocusArray.optJSONObject(position);
                ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(mActivity).inflate(R.layout.city_channel_headercell, null);
					viewHolder.img = (ImageView) convertView.findViewById(R.id.homepage_headercell_imageview);
					viewHolder.preView = convertView.findViewById(R.id.homepage_headercell_preview);
                    viewHolder.preView.setVisibility(View.GONE);
					convertView.setTag(viewHolder);
				} else {
					viewHolder=(ViewHolder) convertView.getTag();
				}
                // Sets the height on every call, reused views included, so each cell keeps the
                // same scaled height.
                convertView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.realHeight(mActivity, 300)));
                if (jsObj != null) {
                    ImageLoader.getInstance().displayImage(jsObj.optString("photourl"), viewHolder.img, ImageLoaderConfigs.displayImageOptionsNoBg);
                }
				return convertView;
			}
			
			@Override
			public long getItemId(int position) {
                // getItemId and getItem give the index within mFocusArray, so position 7 with 5
                // images gives 2; getItem returns that index, not the JSON object.
                if (mFocusArray == null || mFocusArray.length() <= 0 || position < mFocusArray.length())
                    return position;
                return position % mFocusArray.length();
			}
			
			@Override
			public Object getItem(int position) {
                if (mFocusArray == null || mFocusArray.length() <= 0 || position < mFocusArray.length())
                    return position;
                return position % mFocusArray.length();
				}
			
			@Override
			public int getCount() {
                // Zero when there is no data, so the gallery stays empty rather than repeating
                // nothing.
                return mFocusArray != null && mFocusArray.length() > 0 ? Integer.MAX_VALUE : 0;
			}
		});
        // On each scroll step, moves the page indicator and shows or hides the caption and its
        // buffer view from the item's "showtitle"; items without "showtitle" keep whatever state
        // the previous item left.
        mAutoGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
            if (mFocusArray == null || mFocusArray.length() == 0)
                return;
            if (position >= mFocusArray.length()) {
                position = position % mFocusArray.length();
            }
            mPageGuide.setSelect(position);
            JSONObject object = mFocusArray.optJSONObject(position);
            if (object != null && object.has("showtitle")) {
                if (object.optString("showtitle").equalsIgnoreCase("1")) {
                    mHeaderGalleryTitle.setVisibility(View.VISIBLE);
                    mHeaderGalleryTitle.setText(object.optString("title"));
                    mHeaderLayout.findViewById(R.id.channel_header_bufferview).setVisibility(View.VISIBLE);
                } else {
                    mHeaderGalleryTitle.setVisibility(View.GONE);
                    mHeaderLayout.findViewById(R.id.channel_header_bufferview).setVisibility(View.GONE);
			}
            }
			}
		});
        // A tap resolves the real item with the same modulo, then hands it to
        // DataLoader.cityReletype for navigation and logs a visit event with code 101.
        mAutoGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (mFocusArray == null || mFocusArray.length() == 0)
                    return;
                if (position >= mFocusArray.length()) {
                    position = position % mFocusArray.length();
				}
                JSONObject object = mFocusArray.optJSONObject(position);
                DataLoader.getInstance().cityReletype(mActivity, object);
                XPStatLog.getInstance().statEventVisit(mActivity, 101, object);
            }
		});

        // The banner is created only when the ad config has "home_ad"; this fragment listens for
        // its results, and its area is shown here and narrowed again after data loads or on
        // failure.
        JSONObject obj = ClientConfigHandler.getInstance().getAdSObj(mActivity);
        if (obj != null && obj.has("home_ad")) {
            XAdBanner mXADBanner = new XAdBanner(mActivity, XAdSize.SIZE_FLEXIBLE,obj.optString("home_ad"));
            mXADBanner.setAdListener(this);
            mXADBanner.loadAd(new XAdTarget());
            mAdLayout = (LinearLayout)mHeaderLayout.findViewById(R.id.home_ad_layout);
            mAdLayout.addView(mXADBanner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            mHeaderLayout.findViewById(R.id.home_ad_spaceview).setVisibility(View.VISIBLE);
            mAdLayout.setVisibility(View.VISIBLE);
        }

        // Shortcut grid with at most 8 cells; the last cell shown is always a "more" button rather
        // than a shortcut.
        mGridView.setAdapter(mGridAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				// Caps the count at 8: 3 entries give 3 cells, 12 entries give 8.
				return mJSArraySc != null && mJSArraySc.length() > 0 ? (mJSArraySc.length() > 8 ? 8 : mJSArraySc.length()) : 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(mActivity).inflate(R.layout.listcell_newchannel_city_grid, null);
					// Square cells a quarter of the screen width after a 10dp margin; at 1080 px
					// wide and 3 px per dp that is (1080 - 30) / 4 = 262 px.
					int itemW = (screenWidth-Utils.dipToPixels(mActivity, 10))/4;
					convertView.setLayoutParams(new AbsListView.LayoutParams(itemW, itemW));
					viewHolder.img = (ImageView) convertView.findViewById(R.id.item_servicegrid_imageview);
					viewHolder.text = (TextView) convertView.findViewById(R.id.item_servicegrid_text);
					viewHolder.preView = convertView.findViewById(R.id.item_servicegrid_preview);
					convertView.setTag(viewHolder);
				} else {
					viewHolder=(ViewHolder) convertView.getTag();
				}

                // The "more" cell is index 7 when there are over 8 entries, else the last index;
                // with 4 entries (3 shortcuts plus the allObj placeholder) it is index 3, so the
                // placeholder is drawn as the button.
                if (position == (mJSArraySc.length() > 8 ? 7 : (mJSArraySc.length() - 1))) {
					viewHolder.preView.setVisibility(View.GONE);
					viewHolder.img.setBackgroundResource(R.drawable.new_btn_more_bg);
					// Loads an empty URL into the image view so a recycled cell drops the shortcut
					// picture it showed before and the button background shows through.
					ImageLoader.getInstance().displayImage("", viewHolder.img, ImageLoaderConfigs.displayImageOptionsNoBg);
					viewHolder.text.setText(mActivity.getResources().getString(R.string.my_city_more_btn));
				} else {
					viewHolder.preView.setVisibility(View.VISIBLE);
                    JSONObject obj = mJSArraySc.optJSONObject(position);
					// Clears the "more" background a recycled cell may still carry.
					viewHolder.img.setBackgroundResource(0);
                    if (obj != null) {
                        viewHolder.text.setText(obj.optString("title"));
                        ImageLoader.getInstance().displayImage(obj.optString("photourl"), viewHolder.img, ImageLoaderConfigs.displayImageOptionsNoBg);
                    }
				}
				return convertView;
			}
		});
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Uses the same index rule as getView, so tapping the "more" cell switches
                // MainActivity to channel 1 and any other cell goes through
                // DataLoader.serviceType.
                if (position == (mJSArraySc.length() > 8 ? 7 : (mJSArraySc.length() - 1))) {
					((MainActivity) mActivity).selectedChannel(1);
                } else {
                    JSONObject obj = mJSArraySc.optJSONObject(position);
                    DataLoader.getInstance().serviceType(mActivity, obj);
				}
			}
		});
        mHeaderLayout.findViewById(R.id.group_vehicle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the service type list with the vehicle title and records a statistic event
				// for the tap.
				Intent it = new Intent(mActivity,ServicesTypeListActivity.class);
				it.putExtra("title", getResources().getString(R.string.vehicle_title));
                startActivity(it);
				
				XPStatLog.getInstance().statEventOther(mActivity, "other_homepage_vehicle");
			}
		});

        mHomeViewTelephone = (HomeViewTelephone) mHeaderLayout.findViewById(R.id.homeview_tele);
        mHomeViewVehicle = (HomeViewVehicle) mHeaderLayout.findViewById(R.id.homeview_traffic);
   	}

    /**
     * Applies one visibility to the header and each of its direct children, then always hides the
     * vehicle group and its three lines unless the client config key "vehicleisshow" is exactly
     * "1" in any case.
     */
    private void setHeaderView(int visibility) {
        if (mHeaderLayout != null) {
            for (int i = 0; i < mHeaderLayout.getChildCount(); i++) {
                View view = mHeaderLayout.getChildAt(i);
                view.setVisibility(visibility);
            }
            mHeaderLayout.setVisibility(visibility);

            String vehicleIsShow = ClientConfigHandler.getInstance().getClientConfigKey(mActivity,  "vehicleisshow");
            if (Utils.isTextEmpty(vehicleIsShow) || !vehicleIsShow.equalsIgnoreCase("1")) {
                mHeaderLayout.findViewById(R.id.group_vehicle).setVisibility(View.GONE);
                mHeaderLayout.findViewById(R.id.group_vehicle_lin1).setVisibility(View.GONE);
                mHeaderLayout.findViewById(R.id.group_vehicle_lin2).setVisibility(View.GONE);
                mHeaderLayout.findViewById(R.id.group_vehicle_lin3).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The header must be built before addHeaderView, and the adapter set after it, so the header
     * is part of the list before the first refresh starts.
     */
    private void initPulltoListview() {
		initHeader();
        mPulltoListview = (PullToRefreshListView) mainLayout.findViewById(R.id.city_channel_xlistview);
        mPulltoListview.addHeaderView(mHeaderLayout);
        // A pull refresh first updates the telephone and vehicle views, then starts the task
        // chain: straight to CityPublic when a client config is cached, otherwise ClientConfig
        // first, whose result then asks for CityPublic.
        mPulltoListview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (mHomeViewTelephone != null) {
					mHomeViewTelephone.setData();
				}
				if (mHomeViewVehicle != null) {
					mHomeViewVehicle.setData();
				}

                isLoadMore = false;
                if (ClientConfigHandler.getInstance().getClientConfigObj(mActivity) != null) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("city", "gzt");
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CityPublic, params, CityChannel.this);
                }else {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("city", "gzt");
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ClientConfig, params, CityChannel.this);
                }
			}
		});
        mPulltoListview.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {
			
			@Override
			public void onRemore() {
				loadMoreTopics();
			}
		});
		if (mListViewAdapter == null) {
			mListViewAdapter = new ListViewAdapter();
            mPulltoListview.setAdapter(mListViewAdapter);
		} else {
			mListViewAdapter.notifyDataSetChanged();
		}
		// Load more is enabled from the start; CityTop results later turn it off when a page
		// brings no topic array.
		mPulltoListview.setRemoreable(true);
		mPulltoListview.startRefresh();
	}
	
	/**
	 * Asks for 3 more topics after mTopPrevid; the flag makes taskFinished append the result.
	 */
	private void loadMoreTopics(){
		isLoadMore = true;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("city", "gzt");
        params.put("previd", mTopPrevid);
        params.put("size", "3");
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CityTop, params, this);
	}
	
	/**
	 * Placeholder shortcut whose classname comes from a string resource and whose id is empty; it
	 * only fills the slot the grid draws as the "more" button.
	 */
	private JSONObject allObj(){
		JSONObject obj = new JSONObject();
		try {
			obj.put("classname", mActivity.getResources().getString(R.string.message_1));
			obj.put("id", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	/**
	 * Holds the views of a gallery or grid cell so recycled cells skip findViewById; text is left
	 * unset for gallery cells.
	 */
	class ViewHolder {
		 //缩略图
		 ImageView img;
		 View preView;
		 TextView text;
		 }
	
	
	@Override
	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	/**
	 * Handles each step of the refresh chain and starts the next one, so one refresh runs
	 * ClientConfig (when needed), CityPublic, CityTop and User_Wofee in that order.
	 */
	@Override
	public void taskFinished(TaskType type, Object result) {
		switch (type) {
		case TaskOrMethod_ClientConfig: {
			if (result != null) {
                // A failed config load is only shown as a toast; the chain still moves on to
                // CityPublic.
                if (result instanceof Error) {
                    Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
                }
			}
          	// Reads the screen width again before the city data is drawn.
          	screenWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("city", "gzt");
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CityPublic, params, this);

		break;
		}
		case TaskOrMethod_CityPublic: {
            // Clears both arrays first so a failed or empty response leaves no data from the
            // previous refresh behind.
            mFocusArray = null;
            mJSArraySc = null;
			if (result != null) {
                if (result instanceof Error) {
                    Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
				}else {
					JSONObject obj = (JSONObject) result;

                    mFocusArray = obj.optJSONArray("focusimg");
                    mJSArraySc = obj.optJSONArray("shortcuts");
                    JSONArray arr = obj.optJSONArray("fastmodule");
                    // The "fastmodule" array is stored in DataLoader for use elsewhere; this
                    // fragment does not read it.
                    DataLoader.getInstance().setfastmoduleArr(arr);

                    // Sets up one indicator dot per image, each 9dp wide and high, and applies the
                    // first item's caption state, since the selection listener may not fire for
                    // item 0.
                    if (mFocusArray != null && mFocusArray.length() != 0) {
                        mPageGuide.setParams(mFocusArray.length(), Utils.dipToPixels(mActivity,9),Utils.dipToPixels(mActivity,9));
                        mPageGuide.setSelect(0);
                        JSONObject object = mFocusArray.optJSONObject(0);
                        if (object != null && object.has("showtitle")) {
                            if (object.optString("showtitle").equalsIgnoreCase("1")) {
                                mHeaderGalleryTitle.setVisibility(View.VISIBLE);
                                mHeaderGalleryTitle.setText(object.optString("title"));
                                mHeaderLayout.findViewById(R.id.channel_header_bufferview).setVisibility(View.VISIBLE);
                            } else {
                                mHeaderGalleryTitle.setVisibility(View.GONE);
                                mHeaderLayout.findViewById(R.id.channel_header_bufferview).setVisibility(View.GONE);
                            }
                        }

                    }

                    mGalleryAdapter.notifyDataSetChanged();
                    if (mFocusArray != null && mFocusArray.length() != 0) {
			            // The gallery gets the real item count and a 4000 ms auto-scroll interval
			            // before scrolling starts.
			            mAutoGallery.setLength(mFocusArray.length());
			            mAutoGallery.setDuration(4000);
                        mAutoGallery.setAutoScroll();
                        // Starts far inside the fake range so the user can swipe both ways; with 5
                        // images the start is 5,000,000, and 5,000,000 % 5 = 0 shows the first
                        // image.
                        mAutoGallery.setSelection(mFocusArray.length() * 1000000); // 支持左右无限滚动
                    } else {
                        mAutoGallery.setLength(0);
                    }

                    // setHeaderView makes every header child visible, ad views included. The ad
                    // area therefore has to be hidden again right after when no "home_ad" is
                    // configured or its banner failed (onAdFailed emptied the area).
                    setHeaderView(View.VISIBLE);
                    JSONObject objs = ClientConfigHandler.getInstance().getAdSObj(mActivity);
                    if (objs == null || !objs.has("home_ad") || mAdLayout == null || mAdLayout.getChildCount() == 0) {
                        mHeaderLayout.findViewById(R.id.home_ad_spaceview).setVisibility(View.GONE);
                        mHeaderLayout.findViewById(R.id.home_ad_layout).setVisibility(View.GONE);
                    }
                }
			}
            // Adds the placeholder: alone when there are no shortcuts, or at the end when there
            // are fewer than 8, so 5 shortcuts become 6 entries with the placeholder last; with 8
            // or more nothing is added and cell 7 becomes the button.
            if(mJSArraySc==null||mJSArraySc.length()==0){
            	JSONArray temp = new JSONArray();
            	temp.put(allObj());
				mJSArraySc = DataLoader.getInstance().joinJSONArray(temp, mJSArraySc);
            }else {
				if (mJSArraySc.length()<8) {
					JSONArray temp = new JSONArray();
					temp.put(allObj());
					mJSArraySc = DataLoader.getInstance().joinJSONArray(mJSArraySc, temp);
				}
			}
            mGridAdapter.notifyDataSetChanged();
            // Also runs after errors, so the gallery is emptied whenever no focus images came
            // back.
            if (mFocusArray == null || mFocusArray.length() == 0) {
                mAutoGallery.setLength(0);
                mGalleryAdapter.notifyDataSetChanged();
            }
            // Always asks for the first topic page, even after a CityPublic error; no "previd" is
            // sent, so it starts from the top.
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("city", "gzt");
            params.put("size", "3");
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CityTop, params, this);
		break;
		}
		case TaskOrMethod_CityTop:
			// Ends the refresh or load-more state of the list before looking at the result.
			mPulltoListview.complete();
			if (result != null) {
                if (result instanceof Error) {
                    Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
				}
                else {
					JSONObject obj = (JSONObject) result;
					// On load more, a missing topic array turns load more off; otherwise the new
					// topics are appended and the last one's id becomes the next previd.
					if (isLoadMore) {
                        JSONArray newArray = obj.optJSONArray("topics");
                        if (newArray != null) {
            				mPulltoListview.setRemoreable(true);
							mTopicArray = DataLoader.getInstance().joinJSONArray(
									mTopicArray, newArray);
                            if (mTopicArray != null && mTopicArray.length() != 0) {
                                mTopPrevid = mTopicArray.optJSONObject(mTopicArray.length() - 1).optString("id");
						}
						} else {
            				mPulltoListview.setRemoreable(false);
						}
					}else {
                        // On refresh the list is replaced; an empty result leaves the load-more
                        // state and the old previd as they were.
                        mTopicArray = obj.optJSONArray("topics");
                        if (mTopicArray != null && mTopicArray.length() != 0) {
        					mPulltoListview.setRemoreable(true);
                            mTopPrevid = mTopicArray.optJSONObject(mTopicArray.length() - 1).optString("id");
					}
					}
					mListViewAdapter.notifyDataSetChanged();
				}
			}
            // Runs after every CityTop result, success or error, as the last step of the chain.
            DataLoader.getInstance().startTaskForResult(TaskType.User_Wofee, null, this);
			break;
        case User_Wofee:
            // Re-allows the action guarded by this flag, which onResume clears before a
            // login-driven refresh, then redraws the telephone view and asks MainActivity to
            // refresh the weather.
            Configs.isCanClickWOfee = true;
            if (mHomeViewTelephone != null) {
                mHomeViewTelephone.setData();
            }
            ((MainActivity) mActivity).refreshWeather();
            break;
		default:
			break;
		}
	}

	/**
	 * One HomeListCell per topic, reused through convertView and filled from mTopicArray with the
	 * screen width.
	 */
	class ListViewAdapter extends ContentAdapter {
		
		@Override
		public int getCount() {
			return mTopicArray != null && mTopicArray.length() != 0 ? mTopicArray.length() : 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            JSONObject obj = mTopicArray.optJSONObject(position);
			HomeListCell cell;
			if (convertView==null) {
				cell = new HomeListCell(mActivity);
			}else {
				cell = (HomeListCell) convertView;
			}
			
			cell.setData(screenWidth, obj);
			return cell;
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();


        // Redraws the grid on each return to the screen, with no new request.
        if (mGridAdapter != null) {
            mGridAdapter.notifyDataSetChanged();
        }
 
    	// The vehicle view is reloaded only when logged in and a binding change was flagged; both
    	// binding flags are then cleared so it happens once.
    	if (DataLoader.getInstance().isLogin()) {
            if (Configs.isBindingChange) {
                Configs.isBindingChange = false;
                Configs.isBindingPersonChange = false;
                if (mHomeViewVehicle != null) {
                    mHomeViewVehicle.setData();
                }
            }
        }


        if (mHomeViewTelephone != null) {
            mHomeViewTelephone.setData();
        }

        // 登录状态变化时刷新
        if (isNeedRefresh) {
            isNeedRefresh = false;
            if (mPulltoListview != null) {
                Configs.isCanClickWOfee = false;
                mPulltoListview.setRemoreable(true);
                // Makes sure stackFromBottom is true so that the following
                // setStackFromBottom(false) always changes the value before the refresh starts.
                if (!mPulltoListview.isStackFromBottom()) {
                    mPulltoListview.setStackFromBottom(true);
                }
                mPulltoListview.setStackFromBottom(false);
                // Restarts the full task chain; isCanClickWOfee stays false until its User_Wofee
                // step finishes.
                mPulltoListview.startRefresh();
            }
        }
	}
	
	@Override
	protected void onReceive(String brodecast) {
		super.onReceive(brodecast);
       // Only the login-status broadcast is acted on here; the refresh itself waits until
       // onResume.
       if(brodecast.equalsIgnoreCase("BROADCAST_LOGIN_STATUS_CHANGED")) {
            isNeedRefresh = true;
        }
	}

    @Override
    public void onAdReady(XAd ad) {

    }

    @Override
    public void onAdFailed(XAd ad, XAdError error) {
        if (mAdLayout != null && mAdLayout.getVisibility() == View.VISIBLE) {
            mHeaderLayout.findViewById(R.id.home_ad_spaceview).setVisibility(View.GONE);
            mAdLayout.removeAllViews();
            mAdLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdPresent(XAd ad) {

    }

    @Override
    public void onAdLeaveApplication(XAd ad) {

    }

    @Override
    public void onAdDismiss(XAd ad) {

    }
}
