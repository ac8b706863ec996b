/*
 * Shows a shop home screen as a pull-to-refresh list. Its header holds an endlessly scrolling
 * advert gallery with page dots and a strip of hot items, and its rows show product categories
 * three to a row. A pull to refresh starts a chain of requests: adverts, then hot items, then
 * categories, then the cart list (only when logged in). taskFinished receives each result, stores
 * the array that the adapters read, and starts the next request. The refresh indicator is closed
 * when the chain ends or stops early.
 */
package com.lorrazo.NZHGD.basket;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.util.AutoGallery;
import com.util.DesUtils;
import com.util.PageGuide;
import com.util.Utils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.WebViewActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class BasketHomeActivity extends BaseActivity {
	private PullToRefreshListView mPulltoListview;
	private LinearLayout mHeaderView; // 列表头部视图
	
	private JSONArray mJSONArrayAdver; // 广告大图
	private JSONArray mJSONArrayHot; // 热点信息
	private JSONArray mJSONArrayClass; // 商品分类
	
	private AutoGallery mGallery;
	private PageGuide mPageGuide;
	private ListViewAdapter mListViewAdapter;
	/**
	 * Written by getCount and passed on to every ListViewCell in getView, so each cell knows the
	 * total row count.
	 */
	private int mPositionSum = 0; // 分类行数(每行三个)
	
	class ViewHolder {
		ImageView img;
		TextView name;
		TextView price;
	}
	
	// 数据适配器
	class ListViewAdapter extends ContentAdapter {

		@Override
		public int getCount() {
			// Rows are the category count divided by three, rounded up, with at least one row when
			// any exist; for example, 7 categories give 7/3 = 2 plus 1 for the remainder, so 3
			// rows. A null or empty array gives 0.
			mPositionSum = 0;
			if (mJSONArrayClass != null && mJSONArrayClass.length() != 0) {
				if (mJSONArrayClass.length() < 3) {
					mPositionSum = 1;
				} else {
					if (mJSONArrayClass.length() % 3 == 0) {
						mPositionSum = mJSONArrayClass.length()/3;
					} else {
						mPositionSum = mJSONArrayClass.length()/3 + 1;
					}
				}
				return mPositionSum;
			}
			return mPositionSum;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The cell view carries its ListViewCell as its tag, and the cast below relies on
				// that for both new and recycled views.
				convertView = new ListViewCell(BasketHomeActivity.this, 1017).getView();
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
				
			}
			ListViewCell listViewCell = (ListViewCell) convertView.getTag();
			// The whole category array is passed with the row position, so the cell picks out its
			// own three entries.
			listViewCell.setData(mJSONArrayClass, getWindowManager().getDefaultDisplay().getWidth(), position, mPositionSum);
			return convertView;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		XPStatLog.getInstance().initStatStartTime();
		setContentView(R.layout.basket_home_activity);

		mTextViewTitle.setText(getResources().getString(R.string.new_myorder_name1));
		mViewShoppingvart.setVisibility(View.VISIBLE);
		
		// Must run after setContentView, because it looks up the list in mainLayout and then
		// starts the first refresh.
		initPulltoListview();
	}

	/** 初始化头部视图 */
	private void initializeHeader() {
		mHeaderView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.basket_home_header, null);
		mGallery = (AutoGallery) mHeaderView
				.findViewById(R.id.basket_home_header_gallery); // 广告大图
		mPageGuide = (PageGuide) mHeaderView
				.findViewById(R.id.basket_home_header_pageguide); // 广告大图导航

		// 广告图显示
		mGallery.setAdapter(new ContentAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The gallery reports a huge count, so positions wrap onto the real adverts; with
				// 4 adverts, position 4000002 maps to 4000002 % 4 = 2.
				position = position >= mJSONArrayAdver.length() ? position % mJSONArrayAdver.length() : position;
				JSONObject obj = mJSONArrayAdver.optJSONObject(position);

				ViewHolder viewHolder = null;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(BasketHomeActivity.this).inflate(
							R.layout.city_channel_headercell, null);
					convertView.setLayoutParams(new Gallery.LayoutParams(
							Gallery.LayoutParams.FILL_PARENT, Utils.realHeight(
									BasketHomeActivity.this, 300)));
					viewHolder.img = (ImageView) convertView
							.findViewById(R.id.homepage_headercell_imageview);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				if (obj != null) {
					ImageLoader.getInstance().displayImage(obj.optString("pic"), viewHolder.img,
							ImageLoaderConfigs.displayImageOptionsNoBg);
				}

				return convertView;
			}

			@Override
			public int getCount() {
				// Integer.MAX_VALUE makes the gallery seem endless, and 0 hides it when there are
				// no adverts.
				return (mJSONArrayAdver == null || mJSONArrayAdver.length() == 0) ? 0 : Integer.MAX_VALUE;
			}
		});

		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Uses the same wrapping as getView, so the page dots follow the real advert
				// index.
				position = position >= mJSONArrayAdver.length() ? position % mJSONArrayAdver.length() : position;
				mPageGuide.setSelect(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				position = position >= mJSONArrayAdver.length() ? position % mJSONArrayAdver.length() : position;
				JSONObject obj = mJSONArrayAdver.optJSONObject(position);
				if (obj != null) {
					// urlType 1 opens the goods detail for goodId, and 2 opens a web page with
					// name as title. Any other value does nothing.
					switch (Integer.valueOf(obj.optInt("urlType"))) {
					case 1:
						Intent intentUrlDetail = new Intent(BasketHomeActivity.this, BasketGoodDetalisActivity.class);
						intentUrlDetail.putExtra("id", obj.optString("goodId"));
						startActivity(intentUrlDetail);
						break;
						
					case 2:
						Intent intent = new Intent(BasketHomeActivity.this, WebViewActivity.class);
						intent.putExtra("title", obj.optString("name"));
						intent.putExtra("url", obj.optString("url"));
						startActivity(intent);
						break;

					}
				}
			}
		});
	}

	/** 初始化下拉列表控件 */
	private void initPulltoListview() {
		initializeHeader();
		
		// The header must be built before it is added here, since addHeaderView takes mHeaderView.
		mPulltoListview = (PullToRefreshListView) mainLayout.findViewById(R.id.basket_home_xlistview);
		mPulltoListview.addHeaderView(mHeaderView);
		mPulltoListview
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Only the first request is started here; taskFinished chains the rest
						// from each result.
						DataLoader.getInstance().startTaskForResult(
								TaskType.BASKET_goodAdvertiseServlet, null,
								BasketHomeActivity.this);
					}
				});

		if (mListViewAdapter == null) {
			mListViewAdapter = new ListViewAdapter();
			mPulltoListview.setAdapter(mListViewAdapter);
		} else {
			mListViewAdapter.notifyDataSetChanged();
		}
		
		mPulltoListview.setRemoreable(false);
		// Starting the refresh in code triggers onRefresh, so the first load needs no user pull.
		mPulltoListview.startRefresh();
	}

	
	@Override
	public void taskFinished(TaskType aTaskType, Object aResult) {
		super.taskFinished(aTaskType, aResult);
		switch (aTaskType) {
		case BASKET_goodAdvertiseServlet: // 商品广告大图
			if (aResult != null) {
				// An advert error ends the refresh and breaks before the hot-item request, so the
				// rest of the chain is skipped.
				if (aResult instanceof Error) {
					mPulltoListview.complete();
					Toast.makeText(this, ((Error) aResult).getMessage(),
							Toast.LENGTH_SHORT).show();
					break;
				}
				mJSONArrayAdver = (JSONArray) aResult;
				if (mJSONArrayAdver != null && mJSONArrayAdver.length() > 0) {
					mPageGuide.setParams(mJSONArrayAdver.length(),
							Utils.dipToPixels(this, 11.0f), Utils
									.dipToPixels(this, 11.0f));
					mPageGuide.setSelect(0);
					// Starts at a multiple of the advert count, so the wrapped index is 0 and the
					// user can scroll in both directions; with 4 adverts, 4000000 % 4 = 0.
					mGallery.setSelection(mJSONArrayAdver.length() * 1000000);
					mGallery.setLength(mJSONArrayAdver.length());
					mGallery.setDuration(5000);
					mGallery.setAutoScroll();
				} else {
					// An empty advert list sets the gallery length to 0, which goes with the
					// adapter count of 0.
					mGallery.setLength(0);
				}
				
				if (mGallery.getAdapter() != null) {
					((ContentAdapter) mGallery.getAdapter()).notifyDataSetChanged();
				}
			}
			
			// Runs after a null result too, so only an Error stops the chain at this step.
			DataLoader.getInstance().startTaskForResult(TaskType.BASKET_goodHotServlet,null, this);
			break;
			
		case BASKET_goodHotServlet:
			if (aResult != null) {
				// A hot-item error only shows a message, and the chain still goes on to categories
				// below.
				if (aResult instanceof Error) {
					Toast.makeText(this, ((Error) aResult).getMessage(),
							Toast.LENGTH_SHORT).show();
					
				} else {
					mJSONArrayHot = (JSONArray) aResult;
					try {
						if (mJSONArrayHot != null && mJSONArrayHot.length() > 0) {
							// The hot bar is shown only when there are hot items and hidden
							// otherwise.
							findViewById(R.id.basket_home_header_hot_bar).setVisibility(View.VISIBLE);
							HorizontalHotList mHorizontalHotList = (HorizontalHotList) mHeaderView
									.findViewById(R.id.basket_home_header_hot_gallery);
							mHorizontalHotList.setData(this, mJSONArrayHot,
									getWindowManager().getDefaultDisplay()
											.getWidth());
						} else {
							// 没有热点信息的时候隐藏
							findViewById(R.id.basket_home_header_hot_bar).setVisibility(
									View.GONE);
						}
					} catch (Exception e) {
					}
				}
			}
			
			DataLoader.getInstance().startTaskForResult(TaskType.BASKET_goodTypeServlet, null, this);
			break;
		
		case BASKET_goodTypeServlet:
			if (aResult != null) {
				if (aResult instanceof Error) {
					// On a category error the refresh is closed here, yet the code below still
					// runs and may start the cart request.
					mPulltoListview.complete();
					Toast.makeText(this, ((Error) aResult).getMessage(),
							Toast.LENGTH_SHORT).show();
				} else {
					mJSONArrayClass = (JSONArray) aResult;
				}
			}
			// Runs even after an error, so row count and cells are worked out again from whatever
			// category array is already held.
			mListViewAdapter.notifyDataSetChanged();
			
			if (DataLoader.getInstance().isLogin()) {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					// The account phone number is DES-encrypted before it is sent as code,
					// together with the session token.
					params.put("code", DesUtils.encrypt(DataLoader.getInstance().getUserAccountTel(), "PLACEHOLDER_DES_KEY"));
					params.put("token", DataLoader.getInstance().getUsertoken());
					DataLoader.getInstance().startTaskForResult(TaskType.BASKET_shoppingCartListServlet, params, this);
				} catch (Exception e) {
					// If building the request throws, the refresh still ends, because no cart
					// result will arrive to close it.
					mPulltoListview.complete();
				}
			} else {
				mPulltoListview.complete();
			}
			break;
			
		case BASKET_shoppingCartListServlet:
			// The last step of the chain always ends the refresh, whatever the result.
			mPulltoListview.complete();
			if (aResult != null && aResult instanceof JSONObject) {
				// The badge is hidden first and shown only when goodlist is non-empty, with its
				// length as the count. A non-JSONObject result leaves the badge unchanged.
				mTextViewNum.setVisibility(View.GONE);
				JSONObject jsonObject = (JSONObject) aResult;
				if (jsonObject != null && jsonObject.has("goodlist")) {
					JSONArray jsonArray = jsonObject.optJSONArray("goodlist");
					if (jsonArray != null && jsonArray.length() != 0) {
						mTextViewNum.setVisibility(View.VISIBLE);
						mTextViewNum.setText(jsonArray.length()+"");
					}
				}
			}
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (mTextViewNum != null) {
			// Shows the badge from the shared BasketConfig count on every return to this screen,
			// so changes made elsewhere appear here.
			if (BasketConfig.basketScCount != 0) {
				mTextViewNum.setVisibility(View.VISIBLE);
				mTextViewNum.setText(BasketConfig.basketScCount + "");
			} else {
				mTextViewNum.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Logs the time measured from the start set by initStatStartTime in onCreate.
		XPStatLog.getInstance().statEventTime(this, "nativeCode_10005");
		if (mainLayout != null) {
			mainLayout.removeAllViews();
		}
	}
}
