/*
 * Lists the goods of one category, named by the className and classId intent extras, in a
 * three-column image grid. onCreate shows a progress dialog and asks DataLoader for the category's
 * goods, with classId encrypted. taskFinished receives the JSONArray, stores it in mJSAArr,
 * switches the empty-state view and redraws the grid, whose adapter reads mJSAArr directly.
 * Tapping a good opens its detail screen by id. The activity registers with the application on
 * create and unregisters on destroy, where it also logs the time spent under a key built from
 * classId.
 */
package com.lorrazo.NZHGD.basket;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.ContentAdapter;
import com.model.DataLoader;
import com.model.ImageLoaderConfigs;
import com.model.TaskType;
import com.model.XPStatLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.util.DesUtils;
import com.util.Utils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.NZHGDApplication;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类商品列表
 */
@SuppressLint("InflateParams")
public class BasketClassActivity extends BaseActivity {

	private GridView mGridView;
	private ContentAdapter mGridAdapter;
	/** 请求到的数据 */
	private JSONArray mJSAArr;
	/** 屏幕宽度 */
	private int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the timer that onDestroy reports with statEventTime.
		XPStatLog.getInstance().initStatStartTime();
		NZHGDApplication app = (NZHGDApplication) getApplication();
		app.addActivity(this);
		// Screen width in pixels, used to size the grid cells.
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		setContentView(R.layout.basket_class_activity);
		mTextViewTitle.setText(getResources().getString(R.string.basket_class_title));// 标题
		((TextView) findViewById(R.id.basket_class_topview)).setText(String.format(
				getResources().getString(R.string.basket_class_top), getIntent().getStringExtra("className")));
		initializeGridView();

		try {
			showDialogCustom();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("goodtype", DesUtils.encrypt(getIntent().getStringExtra("classId"), "PLACEHOLDER_DES_KEY"));
			DataLoader.getInstance().startTaskForResult(TaskType.BASKET_goodServlet, params, BasketClassActivity.this);
		} catch (Exception e) {
			// If building the request fails no task runs, so the dialog has to be removed here;
			// taskFinished would never close it.
			this.removeDialogCustom();
		}
	}

	/**
	 * 初始化商品网格
	 */
	private void initializeGridView() {
		mGridView = (GridView) findViewById(R.id.basket_class_gridView);
		// Pauses image loading while the user drags the grid, but not during flings.
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false));
		mGridView.setAdapter(mGridAdapter = new ContentAdapter() {

					@Override
					public int getCount() {
						return mJSAArr != null && mJSAArr.length() > 0 ? mJSAArr.length() : 0;
					}

					@Override
					public View getView(int position, View convertView,
							ViewGroup viewgroup) {
						ViewHolder viewHolder;
						JSONObject job = mJSAArr.optJSONObject(position);
						if (convertView == null) {
							viewHolder = new ViewHolder();
							convertView = LayoutInflater
									.from(BasketClassActivity.this)
									.inflate(
											R.layout.basket_home_hot_cell,
											null);
							// Cell width is a third of the screen minus 40dp of spacing, and
							// height is a third of the screen plus 10dp. For example, a 1080px
							// screen at density 3 gives (1080 - 120) / 3 = 320px wide and 360 + 30
							// = 390px tall.
							AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
									(screenWidth - Utils.dipToPixels(BasketClassActivity.this, 40)) / 3,
									screenWidth / 3
											+ Utils.dipToPixels(BasketClassActivity.this, 10));
							convertView.setLayoutParams(lp);
							viewHolder.img = (ImageView) convertView
									.findViewById(R.id.basket_hont_img);
							viewHolder.name = (TextView) convertView
									.findViewById(R.id.basket_hont_name);
							viewHolder.price = (TextView) convertView
									.findViewById(R.id.basket_hont_price);
							viewHolder.price2 = (TextView) convertView
									.findViewById(R.id.basket_hont_price2);
							convertView.setTag(viewHolder);
						} else {
							viewHolder = (ViewHolder) convertView.getTag();
						}
						if (job != null) {
							viewHolder.name.setText(job.optString("name"));
							viewHolder.price.setText("￥" + job.optString("price"));
							// The market price is shown struck through only when present;
							// otherwise the text is cleared so a recycled cell does not keep an
							// old price.
							if (job.has("priceMarket")) {
								String st = "￥" + job.optString("priceMarket");
								SpannableString sp = new SpannableString(st);
								sp.setSpan(new StrikethroughSpan(), 0, st.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								viewHolder.price2.setText(sp);
							} else {
								viewHolder.price2.setText("");
							}

							// ImageLoader fetches the pic URL in the background, so getView
							// returns without waiting for the image.
							ImageLoader.getInstance().displayImage(
									job.optString("pic"),
									viewHolder.img,
									ImageLoaderConfigs.displayImageOptionsDefaultBg);
						}
						return convertView;
					}
				});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid positions map straight to mJSAArr indexes; a tap on an entry that is not an
				// object opens nothing.
				JSONObject job = mJSAArr.optJSONObject(position);
				if (job != null) {
					Intent in = new Intent(BasketClassActivity.this,
							BasketGoodDetalisActivity.class);
					in.putExtra("id", job.optString("id"));
					startActivity(in);
				}
			}
		});
	}

	@Override
	public void taskFinished(TaskType taskType, Object result) {
		super.taskFinished(taskType, result);
		// The dialog is removed for every task result, including errors and null.
		this.removeDialogCustom();
		if (result != null) {
			if (result instanceof Error) {
				Toast.makeText(BasketClassActivity.this,
						((Error) result).getMessage(), Toast.LENGTH_SHORT)
						.show();
			} else {
				if (taskType == TaskType.BASKET_goodServlet) {
					if (result instanceof JSONArray) {
						mJSAArr = (JSONArray) result;
						// An empty list shows the empty-state view; any goods hide it.
						if (mJSAArr != null && mJSAArr.length() > 0)
							findViewById(R.id.basket_class_topview_null).setVisibility(
									View.GONE);
						else
							findViewById(R.id.basket_class_topview_null).setVisibility(
									View.VISIBLE);
						mGridAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Logs the time since onCreate under a key made from the classId extra.
		XPStatLog.getInstance().statEventTime(this, "clz_goodsclass_" + getIntent().getStringExtra("classId"));
		NZHGDApplication app = (NZHGDApplication) getApplication();
		app.removeActivity(this);
	}

	class ViewHolder {

		ImageView img;
		TextView  name;
		TextView  price;
		TextView  price2;
	}

}
