/*
 * Shows the user's favorites in one pull-to-refresh list with two tabs: tab 0 requests "tparty"
 * items and tab 1 "content" items, both through DataLoader with this activity as the callback.
 * Replies arrive in taskFinished, which stores each tab's array in mJS1 or mJS2 and resets that
 * tab's per-row delete flags in mDeleteMap1 or mDeleteMap2. A single adapter is pointed at
 * whichever array and flag map belong to the selected tab. A horizontal swipe on a row shows its
 * delete button; its remove request is followed by a fresh list request. Tab 1 is fetched only the
 * first time it is selected.
 */
package com.lorrazo.NZHGD;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.ContentAdapter;
import com.priledor.ListView.PullToRefreshListView;
import com.priledor.TabBarView;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.basket.BasketGoodDetalisActivity;
import com.lorrazo.NZHGD.committee.CommitteeDetailsActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "UseSparseArrays", "ClickableViewAccessibility",
		"InflateParams" })
public class MyFavoritesAcitivity extends BaseActivity {

	private TabBarView mTabBarViewEns;
	private String[] mTabNames;
	private PullToRefreshListView mPulltoListview;
	private MessageAdapter1 mMessageAdapter1;
	private int mCurrentType = 0;// 0代表同城会；1代表新闻路演考察的记录；
	private boolean isLoad2 = false;
	// Array index of the row whose delete button the last swipe opened on tab 0, or -1 when none
	// is open; mCurrentPosition2 does the same for tab 1.
	private int mCurrentPosition1 = -1;
	private int mCurrentPosition2 = -1;
	// Keyed by array index, not list position; the adapter reads each flag, so each shown index
	// needs an entry, which taskFinished writes as false after every load.
	private HashMap<Integer, Boolean> mDeleteMap1 = new HashMap<Integer, Boolean>();
	private HashMap<Integer, Boolean> mDeleteMap2 = new HashMap<Integer, Boolean>();
	private JSONArray mJS1, mJS2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		((NZHGDApplication) getApplication()).addActivityPCenter(this);

		// Read before the tab bar is built because its adapter reads these names, and getCount
		// there returns 2, so at least two names are needed.
		mTabNames = getResources().getStringArray(R.array.new_enshrine_tab_name);

		setContentView(R.layout.new_enshrine_activity);

		// titlebar
		mainLayout.setBackgroundColor(Color.argb(0xff, 0xe6, 0xe6, 0xe6));
		mViewBackIcon.setBackgroundResource(R.drawable.btn_alerts_back);
		mTextViewTitle.setText(getResources().getString(R.string.menu_2));

		// The tab bar goes first: its selectItem(0) runs while the adapter is still null, so the
		// listener does nothing, and the initial fetch comes from startRefresh below with
		// mCurrentType still 0.
		initTabBar();

		initListView();

		mPulltoListview.startRefresh();
	}

	private void initTabBar() {
		mTabBarViewEns = (TabBarView) findViewById(R.id.new_enshrine_tabbar);
		mTabBarViewEns.setAdapter(new TabBarView.TabBarAdapter() {

			@Override
			public View getSeletedView(int postion) {
				TextView textView = new TextView(MyFavoritesAcitivity.this);
				textView.setTextColor(Color.argb(0xff, 0xfe, 0xff, 0xfb));
				switch (postion) {
				case 0:
					textView.setBackgroundResource(R.drawable.itemcheck_left_bg);
					break;
				case 1:
					textView.setBackgroundResource(R.drawable.itemcheck_right_bg);
					break;
				default:
					break;
				}
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(15);
				textView.setText(mTabNames[postion]);

				return textView;
			}

			@Override
			public View getNOSeletedView(int postion) {
				TextView textView = new TextView(MyFavoritesAcitivity.this);
				textView.setTextColor(Color.argb(0xff, 0xfe, 0xff, 0xfb));
				textView.setBackgroundColor(Color.TRANSPARENT);
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(15);
				textView.setText(mTabNames[postion]);
				return textView;
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		mTabBarViewEns.setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners() {

			@Override
			public void onItemSelected(int paramInt) {
				// Set before any refresh starts, because onRefresh and taskFinished both read
				// mCurrentType to pick the datatype and the target array.
				mCurrentType = paramInt;
				if (mMessageAdapter1 != null) {
					if (paramInt == 0) {
						mMessageAdapter1.setJSArray(mJS1);
						mMessageAdapter1.setDeleteMap(mDeleteMap1);
						mMessageAdapter1.notifyDataSetChanged();
					} else if (paramInt == 1) {
						// The first visit to tab 1 shows an empty list and starts a pull refresh,
						// which requests "content"; later visits reuse mJS2 without a request.
						if (!isLoad2) {
							isLoad2 = true;
							mMessageAdapter1.setJSArray(null);
							mMessageAdapter1.setDeleteMap(mDeleteMap2);
							mMessageAdapter1.notifyDataSetChanged();
							mPulltoListview.startRefresh();
						} else {
							mMessageAdapter1.setJSArray(mJS2);
							mMessageAdapter1.setDeleteMap(mDeleteMap2);
							mMessageAdapter1.notifyDataSetChanged();
						}
					}

				}
			}
		});
		mTabBarViewEns.selectItem(0);
	}

	private void initListView() {
		mPulltoListview = (PullToRefreshListView) findViewById(R.id.new_enshrine_xlistview);
		mPulltoListview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (mCurrentType == 0) {// 同城会
					HashMap<String, Object> _params = new HashMap<String, Object>();
					_params.put("datatype", "tparty");
					DataLoader.getInstance().startTaskForResult(
							TaskType.TaskOrMethod_FavoritesList, _params,
							MyFavoritesAcitivity.this);
				} else if (mCurrentType == 1) {
					HashMap<String, Object> _params = new HashMap<String, Object>();
					_params.put("datatype", "content");
					DataLoader.getInstance().startTaskForResult(
							TaskType.TaskOrMethod_FavoritesList, _params,
							MyFavoritesAcitivity.this);
				}
			}
		});
		mPulltoListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				JSONObject _jsonObject;
				switch (mCurrentType) {
				case 0:// 同城会
					// List positions run one ahead of array indexes here, so a tap at position 1
					// reads element 0; optJSONObject gives null out of range, and the screen then
					// opens with no "id" extra.
					_jsonObject = mJS1.optJSONObject(arg2 - 1);
					Intent intent = new Intent(MyFavoritesAcitivity.this,
							BasketGoodDetalisActivity.class);
					if (_jsonObject != null)
						intent.putExtra("id", _jsonObject.optString("releid"));
					startActivity(intent);
					break;
				case 1:
					_jsonObject = mJS2.optJSONObject(arg2 - 1);
					if (_jsonObject == null)
						break;
					Intent intent2 = null;
					// Items whose "datatype" matches "gzgxw" in any letter case open the committee
					// screen; all other items open the information screen.
					if (_jsonObject.has("datatype")
							&& _jsonObject.optString("datatype")
									.equalsIgnoreCase("gzgxw")) {// 工作桂馨苑详情
						intent2 = new Intent(MyFavoritesAcitivity.this,
								CommitteeDetailsActivity.class);
					} else {
						intent2 = new Intent(MyFavoritesAcitivity.this,
								InformationContentActivity.class);
					}
					intent2.putExtra("id", _jsonObject.optString("id"));
					intent2.putExtra("title", _jsonObject.optString("title"));
					intent2.putExtra("content", _jsonObject.optString("content"));
					startActivity(intent2);
					break;
				default:
					break;
				}
			}
		});
		if (mMessageAdapter1 == null) {
			mMessageAdapter1 = new MessageAdapter1();
			mPulltoListview.setAdapter(mMessageAdapter1);
		} else {
			mMessageAdapter1.notifyDataSetChanged();
		}
		mPulltoListview.setRemoreable(false);
		// horizontal swipe on a row toggles its delete button
		mPulltoListview.setOnTouchListener(new View.OnTouchListener() {
			// Hold the X and Y of the last ACTION_DOWN; finishX keeps the Y value despite its
			// name.
			float startX = 0, finishX = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					float x = event.getX();
					float y = event.getY();
					// A swipe counts only if vertical travel since the press is under 90 px, so
					// ordinary scrolling is ignored.
					if (Math.abs(y - finishX) < 90) {
						int oldpos = ((ListView) v).pointToPosition(
								(int) startX, (int) finishX) - 1;
						int pos = ((ListView) v).pointToPosition((int) x,
								(int) y) - 1;
						// && binds tighter than ||, so a rightward move over 80 px always counts,
						// while a leftward move over 80 px counts only when press and release hit
						// the same row.
						if (x - startX > 80
								|| x - startX < -80
								&& oldpos == pos) {
							if (mCurrentType == 0) {
								// A second swipe on the open row closes it. Otherwise the pressed
								// row opens and all other rows close. For example, swiping the row
								// at list position 3 sets flag 2 true and mCurrentPosition1 to 2;
								// a second swipe there clears flag 2 and resets the position to
								// -1.
								if (mCurrentPosition1 == pos) {
									mDeleteMap1.put(mCurrentPosition1, false);
									mCurrentPosition1 = -1;
								} else {
									mCurrentPosition1 = pos;
									for (int i = 0; mJS1 != null && i < mJS1.length(); i++) {
										if (i == oldpos) {
											mDeleteMap1.put(i, true);
										} else {
											mDeleteMap1.put(i, false);
										}
									}
								}
								mMessageAdapter1.setJSArray(mJS1);
								mMessageAdapter1.setDeleteMap(mDeleteMap1);
							} else {
								if (mCurrentPosition2 == pos) {
									mDeleteMap2.put(mCurrentPosition2, false);
									mCurrentPosition2 = -1;
								} else {
									mCurrentPosition2 = pos;
									for (int i = 0; mJS2 != null && i < mJS2.length(); i++) {
										if (i == oldpos) {
											mDeleteMap2.put(i, true);
										} else {
											mDeleteMap2.put(i, false);
										}
									}
								}
								mMessageAdapter1.setJSArray(mJS2);
								mMessageAdapter1.setDeleteMap(mDeleteMap2);
							}
							mMessageAdapter1.notifyDataSetChanged();
						}
					}
					break;

				case MotionEvent.ACTION_DOWN:
					startX = event.getX();
					finishX = event.getY();
					break;

				default:
					break;
				}
				// Returning false lets the list still handle the same touches for scrolling,
				// pulling and item clicks.
				return false;
			}
		});
	}

	@Override
	public void taskFinished(TaskType paramTaskType, Object paramObject) {
		super.taskFinished(paramTaskType, paramObject);
		if (mPulltoListview != null)
			mPulltoListview.complete();
		switch (paramTaskType) {
		case TaskOrMethod_FavoritesList:
			// The reply names the datatype it lists, so it lands in the tab that asked for it even
			// when another tab is selected by the time it arrives; an error goes to the current
			// tab. That tab's data is cleared first, so an error or empty response leaves it empty
			// rather than stale.
			int _type = mCurrentType;
			if (paramObject instanceof JSONObject) {
				JSONArray _groups = ((JSONObject) paramObject).optJSONArray("favorites");
				if (_groups != null && _groups.length() != 0)
					_type = _groups.optJSONObject(0).optString("datatype").equalsIgnoreCase("tparty") ? 0 : 1;
			}
			if (_type == 0) {
				mJS1 = null;
			} else if (_type == 1) {
				mJS2 = null;
			}

			// This also dismisses the dialog that the delete button shows, since a remove reply is
			// always followed by a list request that lands here.
			removeDialogCustom();
			if (paramObject != null) {
				if (paramObject instanceof Error) {
					Toast.makeText(this, ((Error) paramObject).getMessage(),
							Toast.LENGTH_SHORT).show();
				} else if (paramObject instanceof JSONObject) {
					JSONObject _jsObj = (JSONObject) paramObject;
					JSONArray _jsArray = _jsObj.optJSONArray("favorites");
					if (_jsArray != null && _jsArray.length() != 0) {
						if (_type == 0) {
							mJS1 = _jsArray.optJSONObject(0)
									.optJSONArray("datas");
						} else if (_type == 1) {
							mJS2 = _jsArray.optJSONObject(0)
									.optJSONArray("datas");
						}
					}
				}
			}
			// Only the tab that received data gets its flags reset, so every loaded index has a
			// false entry before the adapter reads it.
			if (_type == 0) {
				if (mJS1 != null && mJS1.length() != 0) {
					for (int i = 0; i < mJS1.length(); i++) {
						mDeleteMap1.put(i, false);
					}
				}
			} else {
				if (mJS2 != null && mJS2.length() != 0) {
					for (int i = 0; i < mJS2.length(); i++) {
						mDeleteMap2.put(i, false);
					}
				}
			}
			// The adapter follows the selected tab, not the one that was loaded. A reply for the
			// other tab is only stored until that tab is selected.
			if (mCurrentType == 0) {
				mMessageAdapter1.setJSArray(mJS1);
				mMessageAdapter1.setDeleteMap(mDeleteMap1);
			} else {
				mMessageAdapter1.setJSArray(mJS2);
				mMessageAdapter1.setDeleteMap(mDeleteMap2);
			}
			mMessageAdapter1.notifyDataSetChanged();
			break;
		// The remove reply itself is not inspected; the selected tab's list is simply fetched
		// again, which redraws it without the deleted item.
		case TaskOrMethod_FavoritesRemove:
			if (mCurrentType == 0) {
				HashMap<String, Object> _params = new HashMap<String, Object>();
				_params.put("datatype", "tparty");
				DataLoader.getInstance().startTaskForResult(
						TaskType.TaskOrMethod_FavoritesList, _params,
						MyFavoritesAcitivity.this);
			} else if (mCurrentType == 1) {
				HashMap<String, Object> _params = new HashMap<String, Object>();
				_params.put("datatype", "content");
				DataLoader.getInstance().startTaskForResult(
						TaskType.TaskOrMethod_FavoritesList, _params,
						MyFavoritesAcitivity.this);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((NZHGDApplication) getApplication())
				.removeActivityPCenter(MyFavoritesAcitivity.this);
	}

	class MessageAdapter1 extends ContentAdapter {

		public void setJSArray(JSONArray pArray) {
			jsArray = pArray;
		}

		public void setDeleteMap(HashMap<Integer, Boolean> map) {
			this.map = map;
		}

		JSONArray jsArray;
		HashMap<Integer, Boolean> map;

		@Override
		public int getCount() {
			// Null and empty arrays both give zero rows, so getView runs only while jsArray is
			// set.
			if (jsArray != null && jsArray.length() != 0)
				return jsArray.length();
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final JSONObject jsObj = jsArray.optJSONObject(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyFavoritesAcitivity.this)
						.inflate(R.layout.new_enshrine_listcell, null);
				AbsListView.LayoutParams _lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(
								MyFavoritesAcitivity.this, 60));
				convertView.setLayoutParams(_lp);
				holder.text = (TextView) convertView
						.findViewById(R.id.textview_name);
				holder.deleteView = (TextView) convertView
						.findViewById(R.id.textview_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (jsObj != null) {
				holder.text.setText(jsObj.optString("title"));
				// Unboxes the flag for this index, which depends on taskFinished having written an
				// entry for every row.
				if (map.get(position)) {
					holder.deleteView.setVisibility(View.VISIBLE);
					// The listener captures this row's jsObj, and it reads mCurrentType at click
					// time. Tab 0 sends "releid" and tab 1 sends "id" as dataid, the same keys the
					// item-click handler passes as "id".
					holder.deleteView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showDialogCustom();
							HashMap<String, Object> _params = new HashMap<String, Object>();
							if (mCurrentType == 0) {
								_params.put("datatype", "tparty");
								_params.put("dataid",
										jsObj.optString("releid"));
							} else {
								_params.put("datatype", "content");
								_params.put("dataid", jsObj.optString("id"));
							}
							DataLoader.getInstance().startTaskForResult(
									TaskType.TaskOrMethod_FavoritesRemove,
									_params, MyFavoritesAcitivity.this);
						}
					});
				} else {
					holder.deleteView.setVisibility(View.GONE);
				}

			}

			return convertView;
		}
	}

	class ViewHolder {
		TextView text;
		TextView deleteView;
	}
}
