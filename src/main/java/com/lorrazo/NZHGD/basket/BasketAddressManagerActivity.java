/*
 * Shows the user's saved delivery addresses in a pull-to-refresh list and lets them be picked,
 * edited or added. Opening the screen starts a refresh, whose listener sends the encrypted account
 * phone and the token to the address servlet through DataLoader. taskFinished then stores the
 * returned addresslist in mJSAArr and redraws the adapter, which reads that array directly. The
 * isCenter extra switches between two modes: from the personal centre a tap opens the edit screen,
 * otherwise a tap records the chosen id in BasketConfig.addressIdIndex and closes, and a long
 * press edits. onResume runs the refresh again when BasketConfig.isAddressChange was set
 * elsewhere.
 */
package com.lorrazo.NZHGD.basket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.priledor.ContentAdapter;
import com.priledor.ListView.PullToRefreshListView;
import com.priledor.ListViewCell;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.DesUtils;
import com.util.Utils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人中心——地址管理
 */
public class BasketAddressManagerActivity extends BaseActivity {

	/** 上拉下拉刷新控件 */
	private PullToRefreshListView mPulltoListview;
	/** listview适配器对象 */
	private ListViewAdapter       mListViewAdapter;
	/** 请求到数据 */
	private JSONArray             mJSAArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basket_address_manager_activity);
		mTextViewTitle.setText(getResources().getString(R.string.basket_order_top1));

		// The list must be set up before startRefresh, because the refresh listener is attached
		// here.
		initializeListView();

		// Fires the refresh listener from code, so addresses load without the user pulling.
		mPulltoListview.startRefresh();

	}

	/**
	 * 初始化listview
	 */
	private void initializeListView() {
		mPulltoListview = (PullToRefreshListView) findViewById(R.id.basket_address_manager_xlistview);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// In centre mode the notice layout is hidden and the list's bottom margin shrinks from
		// 95dp to 55dp; both margins are converted to pixels for the current screen.
		if (getIntent().getBooleanExtra("isCenter", false)) {
			findViewById(R.id.basket_address_manager_notifylayout).setVisibility(View.GONE);
			params.bottomMargin = Utils.dipToPixels(this, 55);
		} else {
			findViewById(R.id.basket_address_manager_notifylayout).setVisibility(View.VISIBLE);
			params.bottomMargin = Utils.dipToPixels(this, 95);
		}
		mPulltoListview.setLayoutParams(params);
		mPulltoListview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 刷新事件
				try {
					// Addresses are requested only when an account phone is present or user info
					// can be restored; otherwise the refresh state is ended at once.
					boolean isHasUserMsg = BasketConfig.isHasUserMsg(
							BasketAddressManagerActivity.this, DataLoader
									.getInstance().getUserAccountTel());
					if (isHasUserMsg) {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put(
								"code",
								DesUtils.encrypt(DataLoader.getInstance()
										.getUserAccountTel(), "PLACEHOLDER_DES_KEY"));
						params.put("token",
								DataLoader.getInstance().getUsertoken());
						// The result arrives later through taskFinished, which also ends the
						// refresh.
						DataLoader.getInstance().startTaskForResult(
								TaskType.BASKET_addressManagerServlet, params,
								BasketAddressManagerActivity.this);
					} else {
						mPulltoListview.complete();
					}
				} catch (Exception e) {
					// Any failure while building the request, including the encryption, just ends
					// the refresh and shows no message.
					mPulltoListview.complete();
				}
			}
		});

		// If the list is set up again, the existing adapter is kept and only asked to redraw.
		if (mListViewAdapter == null) {
			mListViewAdapter = new ListViewAdapter();
			mPulltoListview.setAdapter(mListViewAdapter);
		} else {
			mListViewAdapter.notifyDataSetChanged();
		}
		// Turns off loading more pages; each refresh replaces the whole list.
		mPulltoListview.setRemoreable(false);
		mPulltoListview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (!getIntent().getBooleanExtra("isCenter", false)) {
							// Selection mode closes the screen and records the tapped address id
							// in BasketConfig.addressIdIndex. The click position is one past the
							// array index, so position 1 maps to mJSAArr entry 0.
							finish();
							JSONObject job = mJSAArr.optJSONObject(position - 1);
							if (job != null) {
								BasketConfig.addressIdIndex = job.optString("id");
							}
						} else {
							JSONObject job = mJSAArr.optJSONObject(position - 1);
							Intent in = new Intent(
									BasketAddressManagerActivity.this,
									BasketAddressAddActivity.class);
							in.putExtra("isAddAddress", false);
							in.putExtra("data", job.toString());
							startActivity(in);
						}
					}
				});

		mPulltoListview
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// A long press edits only outside centre mode, where a plain tap selects
						// instead. It always consumes the event by returning true.
						if (!getIntent().getBooleanExtra("isCenter", false)) {
							JSONObject job = mJSAArr.optJSONObject(position - 1);
							Intent in = new Intent(
									BasketAddressManagerActivity.this,
									BasketAddressAddActivity.class);
							in.putExtra("isAddAddress", false);
							in.putExtra("data", job.toString());
							startActivity(in);
						}
						return true;
					}
				});
	}

	/**
	 * 添加新建点击事件
	 * 
	 * @param view
	 */
	public void onNewClick(View view) {
		// Opens the address form in add mode and passes no data extra, unlike the edit paths,
		// which send the selected entry as a JSON string.
		Intent in = new Intent(BasketAddressManagerActivity.this,
				BasketAddressAddActivity.class);
		in.putExtra("isAddAddress", true);
		in.putExtra("isManager", true);
		startActivity(in);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result) {
		super.taskFinished(taskType, result);
		if (taskType == TaskType.BASKET_addressManagerServlet) {
			// Ends the refresh for every result of this task, including errors and null.
			mPulltoListview.complete();
			if (result != null) {
				if (result instanceof Error) {
					Toast.makeText(this, ((Error) result).getMessage(),
							Toast.LENGTH_SHORT).show();
				} else {
					if (result instanceof JSONObject) {
						JSONObject job = (JSONObject) result;
						// When the response has no addresslist key the old list is kept, but the
						// adapter is still redrawn.
						if (job != null && job.has("addresslist")) {
							mJSAArr = job.optJSONArray("addresslist");
						}
						mListViewAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before refreshing, so each change set by another screen causes only
		// one reload.
		if (BasketConfig.isAddressChange) {
			BasketConfig.isAddressChange = false;
			if (mPulltoListview != null) {
				if (!mPulltoListview.isStackFromBottom()) {
					mPulltoListview.setStackFromBottom(true);
				}
				mPulltoListview.setStackFromBottom(false);
				mPulltoListview.startRefresh();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * listview适配器
	 * 
	 */
	class ListViewAdapter extends ContentAdapter {

		@Override
		public int getCount() {
			// Returns 0 until the first response arrives, so the list draws no rows before there
			// is data.
			return mJSAArr != null && mJSAArr.length() > 0 ? mJSAArr.length()
					: 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewgroup) {
			JSONObject job = mJSAArr.optJSONObject(position);
			if (convertView == null) {
				// New cells come from ListViewCell with layout type 1019. Binding below relies on
				// the cell's view carrying the ListViewCell as its tag.
				ListViewCell listViewCell = new ListViewCell(
						BasketAddressManagerActivity.this,
						1019);
				convertView = listViewCell.getView();
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			ListViewCell cellTag = (ListViewCell) convertView.getTag();
			cellTag.setData(job);
			return convertView;
		}

	}
}
