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

import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.basket.BasketGoodDetalisActivity;
import com.priledor.ContentAdapter;
import com.priledor.ListView.XListView;
import com.priledor.TabBarView;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.lorrazo.xpstat.XPStat;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "UseSparseArrays", "ClickableViewAccessibility", "InflateParams" })
public class NewEnshrineAcitivity extends NewBaseActivity {

	private String mTabNames[];
	private TabBarView mTabBarViewEns;

	private XListView mXListView;
	private MessageAdapter1 mMessageAdapter1;

	private int mCurrentType = 0;
	
	private boolean isLoad2 = false;

	private JSONArray mJS1;// 商品收藏
	private JSONArray mJS2;// 资讯收藏

	private int mCurrentPosition1 = -1;
	private int mCurrentPosition2 = -1;

	private HashMap<Integer, Boolean> mDeleteMap1 = new HashMap<Integer, Boolean>();
	private HashMap<Integer, Boolean> mDeleteMap2 = new HashMap<Integer, Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTabNames = this.getResources().getStringArray(R.array.new_enshrine_tab_name);

		setContentView(R.layout.new_enshrine_activity);

		mainLayout.setBackgroundColor(Color.argb(0xFF, 230, 230, 230));

		mViewBackIcon.setBackgroundResource(R.drawable.btn_alerts_back);
		mTextViewTitle.setText(NewEnshrineAcitivity.this.getResources().getString(R.string.menu_2));

		mTabBarView.setVisibility(View.GONE);

		initTabBar();

		initListView();

		mXListView.startRefresh();
	}

	private void initTabBar() {

		mTabBarViewEns = (TabBarView) findViewById(R.id.new_enshrine_tabbar);
		mTabBarViewEns.setAdapter(new TabBarView.TabBarAdapter() {

			@Override
			public View getSeletedView(int position) {
				TextView view = new TextView(NewEnshrineAcitivity.this);
				view.setTextColor(Color.argb(0xFF, 0xFE, 0xFF, 0xFB));
				switch (position) {
				case 0:
					view.setBackgroundResource(R.drawable.itemcheck_left_bg);
					break;
				case 1:
					view.setBackgroundResource(R.drawable.itemcheck_right_bg);
					break;
				default:
					break;
				}
				view.setGravity(Gravity.CENTER);
				view.setTextSize(15);
				view.setText(mTabNames[position]);
				return view;
			}

			@Override
			public View getNOSeletedView(int position) {
				TextView view = new TextView(NewEnshrineAcitivity.this);
				view.setTextColor(Color.argb(0xFF, 0xFE, 0xFF, 0xFB));
				view.setBackgroundColor(Color.TRANSPARENT);
				view.setGravity(Gravity.CENTER);
				view.setTextSize(15);
				view.setText(mTabNames[position]);
				return view;
			}

			@Override
			public int getCount() {
				return 2;
			}
		});

		mTabBarViewEns.setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners() {

			@Override
			public void onItemSelected(int position) {
				mCurrentType = position;

				if (mMessageAdapter1 != null) {
					if (position == 0) {
						mMessageAdapter1.setJSArray(mJS1);
						mMessageAdapter1.setDeleteMap(mDeleteMap1);
						mMessageAdapter1.notifyDataSetChanged();
					} else if (position == 1) {
						if (!isLoad2) {
							mMessageAdapter1.setJSArray(null);
							mMessageAdapter1.setDeleteMap(mDeleteMap2);
							mMessageAdapter1.notifyDataSetChanged();
							isLoad2 = true;
							mXListView.startRefresh();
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
		mXListView = (XListView) findViewById(R.id.new_enshrine_xlistview);
		mXListView.setVerticalScrollBarEnabled(false);
		mXListView.setCacheColorHint(0);
		mXListView.setBackgroundColor(0);

		mXListView.setXListViewListener(new XListView.IXListViewListener() {

			@SuppressLint("NewApi")
			@Override
			public void onRefresh() {

				if (mCurrentType == 0) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("datatype", "tparty");
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesList, params,
							NewEnshrineAcitivity.this);

				} else if (mCurrentType == 1) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("datatype", "content");
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesList, params,
							NewEnshrineAcitivity.this);
				}
			}

			@Override
			public void onLoadMore() {

			}
		});
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject obj;
				switch (mCurrentType) {
				case 0:
					obj = mJS1.optJSONObject(position - 1);
					Intent intent1 = new Intent(NewEnshrineAcitivity.this, BasketGoodDetalisActivity.class);
					if (obj != null) {
						intent1.putExtra("id", obj.optString("releid"));
					}
					startActivity(intent1);
					break;
				case 1:
					obj = mJS2.optJSONObject(position - 1);
					Intent intent = new Intent(NewEnshrineAcitivity.this, InformationContentActivity.class);
					intent.putExtra("id", obj.optString("id"));
					intent.putExtra("title", obj.optString("title"));
					intent.putExtra("content", obj.optString("content"));
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});

		if (mMessageAdapter1 == null) {
			mMessageAdapter1 = new MessageAdapter1();
			mXListView.setAdapter(mMessageAdapter1);
		} else {
			mMessageAdapter1.notifyDataSetChanged();
		}
		mXListView.setPullLoadEnable(false);
		mXListView.setOnTouchListener(new View.OnTouchListener() {
			float startX = 0, finishX = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = event.getX();
					finishX = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					float newX = event.getX();
					float newY = event.getY();
					if (Math.abs(newY - finishX) < 90) {
						int oldPosition = ((ListView) v).pointToPosition((int) startX, (int) finishX) - 1;
						int newPosition = ((ListView) v).pointToPosition((int) newX, (int) newY) - 1;
						if (newX - startX > 80 || (newX - startX < -80 && oldPosition == newPosition)) {
							if (mCurrentType == 0) {
								if (mCurrentPosition1 == newPosition) {
									mDeleteMap1.put(mCurrentPosition1, false);
									mCurrentPosition1 = -1;
								} else {
									mCurrentPosition1 = newPosition;
									for (int i = 0; i < mJS1.length(); i++) {
										if (i == oldPosition) {
											mDeleteMap1.put(i, true);
										} else {
											mDeleteMap1.put(i, false);
										}
									}
								}
								mMessageAdapter1.setJSArray(mJS1);
								mMessageAdapter1.setDeleteMap(mDeleteMap1);
							} else {
								if (mCurrentPosition2 == newPosition) {
									mDeleteMap2.put(mCurrentPosition2, false);
									mCurrentPosition2 = -1;
								} else {
									mCurrentPosition2 = newPosition;
									for (int i = 0; i < mJS2.length(); i++) {
										if (i == oldPosition) {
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
				default:
					break;
				}
				return false;
			}
		});
	}

	@Override
	public void taskFinished(TaskType type, Object result) {
		super.taskFinished(type, result);
		mXListView.stopRefresh();
		if (type == TaskType.TaskOrMethod_FavoritesList) {
			if (mCurrentType == 0)
				mJS1 = null;
			else if (mCurrentType == 1)
				mJS2 = null;
			removeDialog(1001);
			if (result != null) {
				if (result instanceof Error) {
					Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
				} else if (result instanceof JSONObject) {
					JSONObject obj = (JSONObject) result;
					JSONArray js = obj.optJSONArray("favorites");
					if (js != null && js.length() != 0) {
						if (mCurrentType == 0)
							mJS1 = js.optJSONObject(0).optJSONArray("datas");
						else if (mCurrentType == 1)
							mJS2 = js.optJSONObject(0).optJSONArray("datas");
					}
				}
			}
			if (mCurrentType == 0) {
				mMessageAdapter1.setJSArray(mJS1);
				if (mJS1 != null && mJS1.length() != 0) {
					for (int i = 0; i < mJS1.length(); i++) {
						mDeleteMap1.put(i, false);
					}
				}
				mMessageAdapter1.setDeleteMap(mDeleteMap1);
			} else {
				mMessageAdapter1.setJSArray(mJS2);
				if (mJS2 != null && mJS2.length() != 0) {
					for (int i = 0; i < mJS2.length(); i++) {
						mDeleteMap2.put(i, false);
					}
				}
				mMessageAdapter1.setDeleteMap(mDeleteMap2);
			}
			mMessageAdapter1.notifyDataSetChanged();
		} else if (type == TaskType.TaskOrMethod_FavoritesRemove) {
			if (mCurrentType == 0) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("datatype", "tparty");
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesList, params, NewEnshrineAcitivity.this);

			} else if (mCurrentType == 1) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("datatype", "content");
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesList, params, NewEnshrineAcitivity.this);
			}
		}
	}

	class MessageAdapter1 extends ContentAdapter {

		JSONArray jsArray;
		HashMap<Integer, Boolean> map;

		public void setJSArray(JSONArray js) {
			jsArray = js;
		}

		public void setDeleteMap(HashMap<Integer, Boolean> oMap) {
			map = oMap;
		}

		@Override
		public int getCount() {
			if (jsArray != null && jsArray.length() != 0)
				return jsArray.length();
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final JSONObject jsObj = jsArray.optJSONObject(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(NewEnshrineAcitivity.this).inflate(R.layout.new_enshrine_listcell,
						null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dipToPixels(
						NewEnshrineAcitivity.this, 60)));
				viewHolder.text = (TextView) convertView.findViewById(R.id.textview_name);
				viewHolder.deleteView = (TextView) convertView.findViewById(R.id.textview_delete);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (jsObj != null) {
				viewHolder.text.setText(jsObj.optString("title"));
				if (map.get(position)) {
					viewHolder.deleteView.setVisibility(View.VISIBLE);
					viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							NewEnshrineAcitivity.this.showDialog(1001);
							HashMap<String, Object> params = new HashMap<String, Object>();

							if (mCurrentType == 0) {
								params.put("datatype", "tparty");
								params.put("dataid", jsObj.optString("releid"));

							} else {
								params.put("datatype", "content");
								params.put("dataid", jsObj.optString("id"));
							}
							DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesRemove, params,
									NewEnshrineAcitivity.this);
						}
					});
				} else {
					viewHolder.deleteView.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

	class ViewHolder {
		TextView text;
		TextView deleteView;
	}

	@Override
	protected void onPause() {
		super.onPause();
		XPStat.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		XPStat.onResume(this);
	}

}
