/*
 * Shows a fragment listing apps by category, fed by two chained loader tasks. A pull-to-refresh
 * starts the chain: the first refresh asks for the category list, and taskFinished then picks the
 * first category and asks for its apps. Changing the category in the title's drop-down popup, or a
 * login-status broadcast seen on resume, refreshes again with the current category id. Each
 * app-list result fills a focus-image gallery in the list header and the app rows; the popup,
 * title, gallery and list all read the same JSON array fields, so their adapters only need
 * notifyDataSetChanged after those fields are replaced.
 */
package com.lorrazo.NZHGD;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.ContentAdapter;
import com.priledor.ListView.PullToRefreshListView;
import com.priledor.ListViewCell;
import com.model.DataLoader;
import com.model.ImageLoaderConfigs;
import com.model.TaskType;
import com.model.XPStatLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.util.AutoGallery;
import com.util.PageGuide;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Views here are inflated with a null parent, and the layout params are set by hand afterwards, so
 * the lint warning for that is turned off.
 */
@SuppressLint("InflateParams")
public class NewChannelApp extends BaseFragment {
	/**
	 * Categories from the class task; index mCurrentTag in this array is the selected category.
	 */
	private JSONArray mJSArrayClass;
	/**
	 * Apps shown in the list, already filtered in taskFinished so no entry has isandroid "0".
	 */
	private JSONArray mJSArrayList;
	/**
	 * Focus images for the header gallery, replaced on every app-list result.
	 */
	private JSONArray mJSArrayFocus;
	private PullToRefreshListView mPulltoListview;
	private TextView mTitleText;
	private ContentAdapter mPopAdapter;
	private PopupWindow mPopWin;
	private View mPopView;
	private ListView mPopListView;
	private BaseAdapter mGalleryAdapter;
	private PageGuide mPageGuide;
	private AutoGallery mGallery;
	private RelativeLayout mHeaderLayout;
	/**
	 * Index into mJSArrayClass, not a category id; it drives the title text and the highlighted
	 * popup row.
	 */
	private int mCurrentTag = 0;
	private TextView mHeaderTitle;
	private ListAdapter mListAdapter;
	/**
	 * Id of the category to load; while it still holds this initial value, a refresh fetches the
	 * category list instead of the app list.
	 */
	private String mTag = "-10000";
	/**
	 * Set by the login-status broadcast and consumed once in onResume.
	 */
	private boolean isNeedRefresh=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainLayout = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.new_channel_app, null);
		initPulltoListview();
	}

	public void setTitleText(TextView titleText) {
		this.mTitleText = titleText;
	}

	/**
	 * 设置标题
	 * 
	 */
	public void setText(Context mContext) {
		// A title view set through setTitleText is required; without one nothing happens. The
		// default title is used when there are no categories, the selected entry is missing, or
		// its id is "-1".
		if (mTitleText != null) {
			if (mJSArrayClass == null || mJSArrayClass.length() == 0) {
				mTitleText.setText(mContext.getResources().getString(R.string.app_title_default));
			} else {
				JSONObject json = mJSArrayClass.optJSONObject(mCurrentTag);
				if (json == null) {
					mTitleText.setText(mContext.getResources().getString(R.string.app_title_default));
				} else {
					if (json.optString("id").equalsIgnoreCase("-1")) {
						mTitleText.setText(mContext.getResources().getString(R.string.app_title_default));
					} else {
						mTitleText.setText(json.optString("classname"));
					}
				}
			}
		}
	}

	/**
	 * 点击标题事件
	 * 
	 */
	public void setPupView(View clickView) {
		// The popup is built on the first click and reused afterwards; clicks before any
		// categories have loaded do nothing.
		clickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mJSArrayClass == null || mJSArrayClass.length() == 0) {
				} else {
					if (mPopView == null) {
						mPopView = ViewGroup.inflate(mActivity, R.layout.new_channelapp_pop, null);
						mPopListView = (ListView) mPopView.findViewById(R.id.new_channelapp_pop_listview);
						mPopAdapter = new ContentAdapter() {
							@Override
							public int getCount() {
								// Reads mJSArrayClass live, so the notifyDataSetChanged call in
								// taskFinished is enough to show new categories in the
								// already-built popup.
								return mJSArrayClass != null && mJSArrayClass.length() > 0 ? mJSArrayClass.length() : 0;
							}

							@Override
							public View getView(final int position, View convertView, ViewGroup parent) {
								final JSONObject json = mJSArrayClass.optJSONObject(position);
								ViewHolder holder;
								if (convertView == null) {
									holder = new ViewHolder();
									convertView = LayoutInflater.from(mActivity).inflate(R.layout.listcell_new_channelapp_popcell, null);
									convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dipToPixels(mActivity, 45)));
									holder.img = (ImageView) convertView.findViewById(R.id.listcell_new_channelapp_popimg);
									holder.name = (TextView) convertView.findViewById(R.id.listcell_new_channelapp_popname);
									holder.line = convertView.findViewById(R.id.listcell_new_channelapp_popline);
									convertView.setTag(holder);
								} else {
									holder = (ViewHolder) convertView.getTag();
								}
								// The divider is hidden on the last row only; with 3 categories,
								// row 2 has no line.
								if (position == mJSArrayClass.length() - 1) {
									holder.line.setVisibility(View.GONE);
								} else {
									holder.line.setVisibility(View.VISIBLE);
								}
								if (json != null) {
									holder.name.setText(json.optString("classname"));
									final ViewHolder handlerholder=holder;
									ImageLoader.getInstance().displayImage(json.optString("iconimg"), holder.img, ImageLoaderConfigs.displayImageOptionsNoBg, new ImageLoadingListener() {
										
										@Override
										public void onLoadingStarted(String arg0, View arg1) {
										}
										
										@Override
										public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
										}
										
										@Override
										public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
											// Only the selected row's icon gets the same amber
											// tint as its text, applied once the image has loaded.
											if (position==mCurrentTag) {
												Drawable drawable=handlerholder.img.getDrawable();
												drawable.setColorFilter(Color.argb(0xff, 0xff, 0xb8, 0x04), PorterDuff.Mode.MULTIPLY);
											}
										}
										
										@Override
										public void onLoadingCancelled(String arg0, View arg1) {
										}
									});
								}
								if (position != mCurrentTag) {
									holder.name.setTextColor(Color.argb(0xff, 230, 230, 230));
								} else {
									holder.name.setTextColor(Color.argb(0xff, 0xff, 0xb8, 0x04));
								}
								return convertView;
							}
						};
						mPopListView.setAdapter(mPopAdapter);
						mPopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
								final JSONObject json = mJSArrayClass.optJSONObject(position);
								// Picking the category that is already loaded is ignored, so the
								// popup stays open and no request is made.
								if (!mTag.equalsIgnoreCase(json.optString("id"))) {
									mCurrentTag = position;
									setText(mActivity);
									if (mPopWin != null && mPopWin.isShowing()) {
										mPopWin.dismiss();
									}
									// Row 0 logs no statistic; row 1 logs the fixed "all" event;
									// rows from 2 on log a module event carrying the category
									// JSON.
									if (mCurrentTag == 1) {// 当选择全部项时
										XPStatLog.getInstance().statEventOther(mActivity, "other_apppage_all");
									} else if (mCurrentTag > 1) {
										XPStatLog.getInstance().statEventModule(mActivity, 4, json);
									}
									// mTag must be updated before startRefresh, because the
									// refresh listener reads it to choose the request.
									mTag = json.optString("id");
									if (mPulltoListview != null) {
										// Whatever the current setting, this leaves
										// stack-from-bottom false; onResume runs the same sequence
										// before its refresh.
										if (!mPulltoListview.isStackFromBottom()) {
											mPulltoListview.setStackFromBottom(true);
										}
										mPulltoListview.setStackFromBottom(false);
										mPulltoListview.startRefresh();
									}
								}
							}
						});
						// The popup is 140dp wide, with its height set by the rows. Focusable and
						// outside-touchable, together with a background, let a tap outside the
						// popup dismiss it.
						mPopWin = new PopupWindow(mPopView, Utils.dipToPixels(mActivity, 140), ViewGroup.LayoutParams.WRAP_CONTENT);
						mPopWin.setFocusable(true);
						mPopWin.setOutsideTouchable(true);
						mPopWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_list));
					}
					// Shown under the clicked view, shifted 2dp to the right.
					mPopWin.showAsDropDown(v, Utils.dipToPixels(mActivity, 2), Utils.dipToPixels(mActivity, 0));
				}
			}
		});
	}

	private void initHeader() {
		mHeaderLayout = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.channel_headerview, null);
		mHeaderTitle = (TextView) mHeaderLayout.findViewById(R.id.channel_header_title);

		mGallery = (AutoGallery) mHeaderLayout.findViewById(R.id.channel_header_gallery);
		mPageGuide = (PageGuide) mHeaderLayout.findViewById(R.id.channel_header_pageguide);

		// Shares ViewHolder with the popup adapter but fills only img. Each cell's height comes
		// from Utils.realHeight for 300.
		mGalleryAdapter = new android.widget.BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final JSONObject jsObj = mJSArrayFocus.optJSONObject(position);
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(mActivity).inflate(R.layout.app_channel_headercell, null);
					convertView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.realHeight(mActivity, 300)));
					holder.img = (ImageView) convertView.findViewById(R.id.app_headercell_imageview);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				if (jsObj != null) {
					ImageLoader.getInstance().displayImage(jsObj.optString("photourl"), holder.img, ImageLoaderConfigs.displayImageOptionsNoBg);
				}

				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				// Zero cells while there is no focus data, so the gallery is empty until the first
				// app-list result arrives.
				return mJSArrayFocus != null && mJSArrayFocus.length() != 0 ? mJSArrayFocus.length() : 0;
			}
		};
		mGallery.setAdapter(mGalleryAdapter);
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				// Keeps the page-indicator dot in step with the gallery. The title and buffer view
				// show only when showtitle is "1" and hide for any other value; if the key is
				// absent they keep their last state.
				mPageGuide.setSelect(position);
				JSONObject mJson=mJSArrayFocus.optJSONObject(position);
				if (mJson != null&&mJson.has("showtitle")) {
					if (mJson.optString("showtitle").equalsIgnoreCase("1")) {
						mHeaderTitle.setVisibility(View.VISIBLE); 
						mHeaderTitle.setText(mJson.optString("title"));
						mHeaderLayout.findViewById(R.id.channel_header_bufferview).setVisibility(View.VISIBLE);
					}else {
						mHeaderTitle.setVisibility(View.GONE);
						mHeaderLayout.findViewById(R.id.channel_header_bufferview).setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				JSONObject obj = mJSArrayFocus.optJSONObject(position);
				// A tapped focus image is handed to the loader for handling, then logged as visit
				// event 101.
				DataLoader.getInstance().cityReletype(mActivity, obj);
				XPStatLog.getInstance().statEventVisit(mActivity, 101, obj);
			}
		});
	}

	private void initPulltoListview() {
		// Must run first, because addHeaderView below needs mHeaderLayout to exist.
		initHeader();
		mPulltoListview = (PullToRefreshListView) mainLayout.findViewById(R.id.channelnew_app_xlistview);
		mPulltoListview.addHeaderView(mHeaderLayout);
		mPulltoListview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The app-list request reuses mTag, so a pull refresh reloads the category
				// currently shown; only the initial value leads to a fresh category request.
				if (mTag.equalsIgnoreCase("-10000")) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("city", "gzt");
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_AppsClass, map, NewChannelApp.this);
				} else {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("id", mTag);
					map.put("city", "gzt");
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_AppsList, map, NewChannelApp.this);
				}
			}
		});
		mPulltoListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// 列表前有两个头部视图
				JSONObject json = mJSArrayList == null ? null : mJSArrayList.optJSONObject(position - 2);
				if (json == null) {
					return;
				}
				Intent intent = new Intent(mActivity, AppDetailsActivity.class);
				intent.putExtra("appName", json.optString("appname"));
				intent.putExtra("appid", json.optString("id"));
				startActivity(intent);
				// Logged as module event 3 after the details screen is started with the app's name
				// and id.
				XPStatLog.getInstance().statEventModule(mActivity, 3, json);
			}
		});
		if (mListAdapter == null) {
			mListAdapter = new ListAdapter();
			mPulltoListview.setAdapter(mListAdapter);
		} else {
			mListAdapter.notifyDataSetChanged();
		}
		mPulltoListview.setRemoreable(false);
		// Starts the first load as soon as the fragment is created.
		mPulltoListview.startRefresh();
	}

	/**
	 * Sets one visibility on the header and all its parts. taskFinished calls it with GONE when
	 * there are no focus images, and with VISIBLE when there are.
	 */
	private void initHeaderVisible(final int visible) {
		mHeaderLayout.setVisibility(visible);
		mGallery.setVisibility(visible);
		mPageGuide.setVisibility(visible);
		mHeaderTitle.setVisibility(visible);
		mHeaderLayout.findViewById(R.id.channel_header_bufferview).setVisibility(visible);
	}

	class ListAdapter extends ContentAdapter {
		@Override
		public int getCount() {
			return mJSArrayList != null && mJSArrayList.length() != 0 ? mJSArrayList.length() : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// getCount keeps the position within mJSArrayList, so this lookup only happens when
			// data exists.
			JSONObject jsObj = mJSArrayList.optJSONObject(position);
			if (convertView == null) {
				// A new cell is made only when there is no view to recycle. Recycled views rely on
				// the cell's root view carrying its ListViewCell as the tag, which the cast below
				// reads.
				ListViewCell item = new ListViewCell(mActivity, 1012);
				convertView = item.getView();
				convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dipToPixels(mActivity, 80)));
			}
			ListViewCell tag = (ListViewCell) convertView.getTag();
			tag.setData(jsObj);
			return convertView;
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		// The flag is cleared before refreshing, so one broadcast causes only one reload, with the
		// current mTag.
		if (isNeedRefresh) {
			isNeedRefresh=false;
			if (mPulltoListview!= null) {
				if (!mPulltoListview.isStackFromBottom()) {
					mPulltoListview.setStackFromBottom(true);
				}
				mPulltoListview.setStackFromBottom(false);
				mPulltoListview.startRefresh();
			}
		}
	}
	
	@Override
	protected void onReceive(String action) {
		super.onReceive(action);
		// Only the login-status action is handled here; the refresh waits until the fragment
		// resumes.
		if (action.equalsIgnoreCase("BROADCAST_LOGIN_STATUS_CHANGED")) {
			isNeedRefresh=true;
		}
	}

	@Override
	public void taskFinished(TaskType type, Object result) {
		super.taskFinished(type, result);
		// Both empty and Error results end the refresh spinner; an Error also shows its message in
		// a long toast.
		if (result == null) {
			mPulltoListview.complete();// 无结果
		} else if (result instanceof Error) {// 抛出异常
			mPulltoListview.complete();
			Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_LONG).show();
		} else {
			switch (type) {
			case TaskOrMethod_AppsClass:
				// Replaces the categories and refreshes the popup if it exists, then chains an
				// app-list request for the first category. The spinner stays running until that
				// request finishes, and mCurrentTag is left as it was.
				mJSArrayClass = ((JSONObject) result).optJSONArray("appclasses");
				if (mPopAdapter != null) {
					mPopAdapter.notifyDataSetChanged();
				}
				if (mJSArrayClass != null && mJSArrayClass.length() > 0) {
					mTag = mJSArrayClass.optJSONObject(0).optString("id");
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("id", mTag);
					map.put("city", "gzt");
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_AppsList, map, this);
				} else {
					// With no categories the chain stops here, and mTag keeps its initial value,
					// so the next refresh asks for the categories again.
					mPulltoListview.complete();// 如果分类数量是0，不拉取应用数据。关闭下拉刷新
				}
				break;
			case TaskOrMethod_AppsList:
				// The spinner closes before the result is parsed, so a malformed result still ends
				// the refresh.
				mPulltoListview.complete();
				JSONObject obj = (JSONObject) result;
				mJSArrayFocus = obj.optJSONArray("focusimg");
				if (mJSArrayFocus != null && mJSArrayFocus.length() > 0) {
					initHeaderVisible(View.VISIBLE);
					mGallery.setSelection(0);
					// Builds one 11dp indicator dot per focus image and sets the first image's
					// title the same way onItemSelected does.
					mPageGuide.setParams(mJSArrayFocus.length(), Utils.dipToPixels(mActivity, 11), Utils.dipToPixels(mActivity, 11));
					mPageGuide.setSelect(0);
					JSONObject mJson=mJSArrayFocus.optJSONObject(0);
					if (mJson != null&&mJson.has("showtitle")) {
						if (mJson.optString("showtitle").equalsIgnoreCase("1")) {
							mHeaderTitle.setVisibility(View.VISIBLE); 
							mHeaderTitle.setText(mJson.optString("title"));
							mHeaderLayout.findViewById(R.id.channel_header_bufferview).setVisibility(View.VISIBLE);
						}else {
							mHeaderTitle.setVisibility(View.GONE);
							mHeaderLayout.findViewById(R.id.channel_header_bufferview).setVisibility(View.GONE);
						}
					}
				} else {
					initHeaderVisible(View.GONE);
				}
				mGalleryAdapter.notifyDataSetChanged();
				mGallery.setSelection(0);
				if (mJSArrayFocus != null && mJSArrayFocus.length() > 0) {
					// Auto-scroll turns on only when there are images, every 4000 ms; a length of
					// 0 otherwise leaves the gallery idle.
					mGallery.setLength(mJSArrayFocus.length());
					mGallery.setDuration(4000);
					mGallery.setAutoScroll();
				} else {
					mGallery.setLength(0);
				}

				JSONArray temp = (JSONArray) obj.optJSONArray("apps");
				// Always a new array, so a result without apps clears the list instead of keeping
				// old rows.
				mJSArrayList = new JSONArray();
				if (temp != null && temp.length() != 0) {
					for (int i = 0; i < temp.length(); i++) {
						JSONObject objs = temp.optJSONObject(i);
						// Only isandroid "0" is left out. A missing key gives an empty string and
						// is kept: for values "1", "0" and a missing key, two apps remain.
						if (objs != null && !objs.optString("isandroid").equalsIgnoreCase("0")) {
							mJSArrayList.put(objs);
						}
					}
				}
				mListAdapter.notifyDataSetChanged();
				break;

			}
		}
	}

	/**
	 * Shared by the popup adapter, which fills all three fields, and by the gallery adapter, which
	 * fills img only.
	 */
	class ViewHolder {
		ImageView img;
		TextView name;
		View line;
	}

}
