/*
 * Shows a service-type screen whose list header holds a looping banner gallery with a page
 * indicator and a grid of service entries, both filled from one data task. Refreshing requests
 * services with the "servicetype_car" parameter, and taskFinished reads the "services" object,
 * storing its "focusimg" array as banners and its "servicedata" array as grid items. The two
 * adapters built in getHeaderView read those shared fields on each redraw, so the fields must be
 * set before their notifyDataSetChanged calls. Banner and grid clicks hand the tapped JSON object
 * to DataLoader.
 */
package com.lorrazo.NZHGD;

import android.graphics.Color;
import android.os.Bundle;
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
import com.priledor.StaticGridView;
import com.model.DataLoader;
import com.model.ImageLoaderConfigs;
import com.model.TaskType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.AutoGallery;
import com.util.PageGuide;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServicesTypeListActivity extends ListViewPullActivity {
	/**
	 * Header widgets, looked up once in getHeaderView; later code uses them without a null check.
	 */
	LinearLayout mHeaderView;
	AutoGallery mGallery;
	PageGuide mPageGuide;
	StaticGridView mGridView;

	/**
	 * The latest parsed "services" object and its two arrays. An array is replaced only when a
	 * response carries its key, so a reply without "focusimg" or "servicedata" leaves the earlier
	 * array in use.
	 */
	JSONObject mDataObj;
	JSONArray mBannerList;
	JSONArray mServiceDataList;

	/**
	 * Kept so taskFinished can redraw the grid after new service data arrives.
	 */
	ContentAdapter mGridAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mListView.setBackgroundColor(Color.parseColor("#f8f8f8"));
		// Only pull-to-refresh is used; loading more is switched off, which matches the empty
		// OnRemoreListener.
		mListView.setRemoreable(false);
		// Starts the first load right away rather than waiting for the user to pull.
		mListView.startRefresh();

	}

	@Override
	public void getHeaderView() {
		mHeaderView = (LinearLayout) View.inflate(this, R.layout.headerview_servicestype_list, null);
		// Added as a non-selectable header, so the banner and grid scroll with the list.
		mListView.addHeaderView(mHeaderView, null, false);
		mGallery = (AutoGallery) mHeaderView.findViewById(R.id.gallery);
		mPageGuide = (PageGuide) mHeaderView.findViewById(R.id.pageguide);
		mGridView = (StaticGridView) mHeaderView.findViewById(R.id.gridview);

		mGallery.setAdapter(new ContentAdapter() {

			// Practically endless count so the banner can scroll around in a loop
			@Override
			public int getCount() {
				return (mBannerList != null && mBannerList.length() > 0 ? Integer.MAX_VALUE : 0);
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				if (convertView == null) {
					convertView = View.inflate(ServicesTypeListActivity.this, R.layout.city_channel_headercell, null);
					Gallery.LayoutParams lp = new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Utils.realHeight(
							ServicesTypeListActivity.this, 350));
					convertView.setLayoutParams(lp);
				}

				// Wraps the huge virtual position onto a real banner: with 3 banners, position
				// 3000001 gives index 1. getCount returns 0 when the list is null or empty, which
				// keeps this modulo from running with no banners.
				int index = position;
				if (index >= mBannerList.length()) {
					index = position % mBannerList.length();
				}
				JSONObject obj = mBannerList.optJSONObject(index);
				if (obj != null) {
					ImageLoader imageLoader = ImageLoader.getInstance();
					imageLoader.displayImage(obj.optString("photourl"),
							(ImageView) convertView.findViewById(R.id.homepage_headercell_imageview),
							ImageLoaderConfigs.displayImageOptionsDefaultBg);
				}

				return convertView;
			}
		});

		// Keeps the page indicator and the optional caption in step with the selected banner.
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (mBannerList == null || mBannerList.length() == 0) {
					return;
				}

				int index = arg2;
				if (index >= mBannerList.length()) {
					index = arg2 % mBannerList.length();
				}
				if (mPageGuide != null) {
					mPageGuide.setSelect(index);
				}

				JSONObject obj = mBannerList.optJSONObject(index);
				// The caption and its buffer view appear only when the banner's "showtitle" is the
				// string "1", case ignored; any other value or a missing key hides both.
				if (obj != null && obj.has("showtitle") && obj.optString("showtitle").equalsIgnoreCase("1")) {
					mHeaderView.findViewById(R.id.view_bufferview).setVisibility(View.VISIBLE);
					mHeaderView.findViewById(R.id.textview_title).setVisibility(View.VISIBLE);
					((TextView) mHeaderView.findViewById(R.id.textview_title)).setText(obj.optString("title"));
				} else {
					mHeaderView.findViewById(R.id.view_bufferview).setVisibility(View.GONE);
					mHeaderView.findViewById(R.id.textview_title).setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (mBannerList == null || mBannerList.length() == 0) {
					return;
				}

				int index = arg2;
				if (index >= mBannerList.length()) {
					index = arg2 % mBannerList.length();
				}

				JSONObject obj = mBannerList.optJSONObject(index);
				if (obj != null) {
					// cityReletype receives the whole banner object, not its index.
					DataLoader.getInstance().cityReletype(ServicesTypeListActivity.this, obj);
				}

			}
		});

		mGridView.setAdapter(mGridAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				// A plain count, unlike the banner adapter, so the grid has exactly one cell per
				// service entry.
				return (mServiceDataList != null && mServiceDataList.length() > 0 ? mServiceDataList.length() : 0);
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				if (convertView == null) {
					convertView = View.inflate(ServicesTypeListActivity.this, R.layout.listcell_servicestype_list, null);
					// Each cell is one sixth of the screen width tall plus 10 dp; on a
					// 1080-pixel-wide screen that is 180 pixels plus the converted 10 dp.
					AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mScreenWidth
							/ 6 + Utils.dipToPixels(ServicesTypeListActivity.this, 10.0F));
					convertView.setLayoutParams(lp);
				}

				JSONObject obj = mServiceDataList.optJSONObject(position);
				if (obj != null) {
					((TextView) convertView.findViewById(R.id.textview_name)).setText(obj.optString("servicename"));

					ImageLoader imageLoader = ImageLoader.getInstance();
					imageLoader.displayImage(obj.optString("iconimg"),
							(ImageView) convertView.findViewById(R.id.imageview),
							ImageLoaderConfigs.displayImageOptionsDefaultBg);
				}

				// Hide the divider on the cells of the last row
				switch (mServiceDataList.length()) {
				// One or two entries hide every divider; three or four hide them from position 2
				// on.
				case 1:
				case 2:
					convertView.findViewById(R.id.line).setVisibility(View.GONE);
					break;
				case 3:
				case 4:
					if (position > 1) {
						convertView.findViewById(R.id.line).setVisibility(View.GONE);
					} else {
						convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
					}
					break;
				// From five entries on, the hidden tail depends on parity: 6 entries hide
				// positions 4 and 5, while 7 entries hide only position 6. Both branches set
				// visibility because a recycled cell may still carry GONE from an earlier
				// position.
				default:
					if (mServiceDataList.length() % 2 == 0) {
						if (position > mServiceDataList.length() - 3) {
							convertView.findViewById(R.id.line).setVisibility(View.GONE);
						} else {
							convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
						}
					} else {
						if (position > mServiceDataList.length() - 2) {
							convertView.findViewById(R.id.line).setVisibility(View.GONE);
						} else {
							convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
						}
					}
					break;
				}

				return convertView;
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (mServiceDataList == null || mServiceDataList.length() == 0) {
					return;
				}
				// arg2 indexes mServiceDataList directly; optJSONObject returns null for an
				// out-of-range index, so such a click does nothing.
				JSONObject obj = mServiceDataList.optJSONObject(arg2);
				if (obj != null) {
					DataLoader.getInstance().serviceType(ServicesTypeListActivity.this, obj);
				}
			}
		});

	}

	@Override
	public void getAdapter() {
		// The main list gets a plain ContentAdapter; the visible content is built in the header.
		mListAdapter = new ContentAdapter();
	}

	@Override
	public void OnItemClickListener(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	public void OnRefreshListener() {
		// Asks for the "servicetype_car" service data, passing this activity as the listener whose
		// taskFinished handles the result.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ServicesDetailservices,
				DataLoader.getInstance().getServicesDetailservicesParams("servicetype_car"), this);
	}

	@Override
	public void OnRemoreListener() {

	}

	@Override
	public void taskFinished(TaskType taskType, Object obj) {
		super.taskFinished(taskType, obj);

		// Completes the list before the null and error checks, so it runs on every outcome,
		// failures included.
		if (mListView != null) {
			mListView.complete();
		}

		if (obj == null) {
			return;
		}

		// An Error result is shown as a short toast and leaves the current data on screen.
		if (obj instanceof Error) {
			Toast.makeText(this, ((Error) obj).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}

		switch (taskType) {
		case TaskOrMethod_ServicesDetailservices:
			if (obj instanceof JSONObject && ((JSONObject) obj).has("services")) {
				mDataObj = ((JSONObject) obj).optJSONObject("services");

				if (mDataObj != null && mDataObj.has("focusimg")) {
					mBannerList = mDataObj.optJSONArray("focusimg");
				}

				// Shows the top group and sizes the page indicator to the banner count, passing 11
				// dp for both sizes, with the first dot selected.
				if (mBannerList != null && mBannerList.length() != 0) {
					findViewById(R.id.group_top).setVisibility(View.VISIBLE);
					mPageGuide.setParams(mBannerList.length(), Utils.dipToPixels(ServicesTypeListActivity.this, 11),
							Utils.dipToPixels(ServicesTypeListActivity.this, 11));
					mPageGuide.setSelect(0);
				} else {
					findViewById(R.id.group_top).setVisibility(View.GONE);
				}

				if (mBannerList != null && mBannerList.length() != 0) {
					mGallery.setLength(mBannerList.length());
					mGallery.setDuration(4000);
					mGallery.setAutoScroll();
					// Starts at a multiple of the banner count far into the Integer.MAX_VALUE
					// range: with 3 banners, selection 3000000 maps to index 0, so the first
					// banner shows and there is room to scroll backwards.
					mGallery.setSelection(mBannerList.length() * 1000000);
				} else {
					mGallery.setLength(0);
				}

				if (mDataObj != null && mDataObj.has("servicedata")) {
					mServiceDataList = mDataObj.optJSONArray("servicedata");
				}
				if (mServiceDataList != null && mServiceDataList.length() > 0) {
					findViewById(R.id.gridview).setVisibility(View.VISIBLE);
					findViewById(R.id.line).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.gridview).setVisibility(View.GONE);
					findViewById(R.id.line).setVisibility(View.GONE);
				}

				// Both adapters reread the shared fields only when notified, so these calls come
				// after every field above is set.
				if (mGallery != null && mGallery.getAdapter() != null) {
					((ContentAdapter) mGallery.getAdapter()).notifyDataSetChanged();
				}

				if (mGridAdapter != null) {
					mGridAdapter.notifyDataSetChanged();
				}

			}
			break;

		default:
			break;
		}
	}

}
