/*
 * Shows details for one app, picked by the "appid" intent extra, in a pull-to-refresh list whose
 * content is a single header. Opening the screen starts a refresh. The refresh listener asks
 * DataLoader for TaskOrMethod_AppsInfo and names this activity as the listener. taskFinished then
 * ends the refresh and either shows an Error as a toast or fills the header from the returned
 * JSONObject. The header stays hidden until a result arrives, and the download button's label and
 * action depend on whether the "androiduuid" package is installed and on the "isandroid" flag.
 */
package com.lorrazo.NZHGD;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.lorrarix.CacheHandler;
import com.priledor.ContentAdapter;
import com.priledor.HorizontalAppList;
import com.priledor.HorizontalImgList;
import com.priledor.ListView.PullToRefreshListView;
import com.model.DataLoader;
import com.model.ImageLoaderConfigs;
import com.model.TaskListener;
import com.model.TaskType;
import com.model.XPStatLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.CollapsibleTextView;
import com.lorrazo.NZHGD.GZ.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class AppDetailsActivity extends BaseActivity implements TaskListener {

	private PullToRefreshListView mPulltoListview;
	private RelativeLayout mHeaderView;
	private HorizontalAppList mHList; //推荐应用
	private HorizontalImgList mHorizontalImgList;//图片列表
	private LinearLayout layout;
	/**
	 * Media entries from the latest result, handed to mHorizontalImgList.
	 */
	private JSONArray mJSArrayImg;
	/**
	 * Suggested apps from the latest result, handed to mHList.
	 */
	private JSONArray mSuggestionsJSONArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_details_layout);
		((NZHGDApplication) getApplication()).addActivityPCenter(this);

		initFindView();

		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_alerts_back);
		mTextViewBack.setTextColor(Color.WHITE);

		mTextViewTitle.setTextColor(Color.WHITE);
		mTextViewTitle.setText(mIntent.getStringExtra("appName"));
		mViewBottomLine.setVisibility(View.VISIBLE);
		
		// This fires the onRefresh listener set in initFindView, which sends the first data
		// request.
		mPulltoListview.startRefresh();
	}

	private void initFindView() {

		mPulltoListview = (PullToRefreshListView) findViewById(R.id.xlistview);

		// The header sits inside a plain LinearLayout so the whole header can be shown or hidden
		// by toggling this wrapper. The wrapper stays GONE until details arrive.
		layout = new LinearLayout(this);
		mHeaderView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.page_app_details, null);
		layout.addView(mHeaderView);
        layout.setVisibility(View.GONE);
		mPulltoListview.addHeaderView(layout);

		mHList = (HorizontalAppList) mHeaderView.findViewById(R.id.app_details_list);
		mHorizontalImgList = (HorizontalImgList)mHeaderView.findViewById(R.id.appchannel_details_hi);
		// The adapter adds no rows of its own; all of the page lives in the header.
		mPulltoListview.setAdapter(new ContentAdapter());

		// 设置下拉刷新
		mPulltoListview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {

				// 请求数据
				HashMap<String, Object> params = new HashMap<String, Object>();
				// Each refresh sends the same "appid" extra again, so pulling down reloads the
				// same app.
				params.put("id", getIntent().getStringExtra("appid"));
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_AppsInfo, params, AppDetailsActivity.this);
			}
		});

		// 是否会有更多
		mPulltoListview.setRemoreable(false);
	}

	@Override
	public void taskStarted(TaskType type) {


	}

	@Override
	public void taskIsCanceled(TaskType type) {


	}
	@Override
	public void taskFinished(TaskType type, Object result) {
		// BaseActivity handles a pending cart TaskOrMethod_UserInfo request first, then this
		// screen does its own handling.
		super.taskFinished(type, result);

		// The refresh indicator ends for every outcome, including errors and a null result.
		mPulltoListview.complete(); // 完成加载或刷新

		if (result != null) {
			// DataLoader reports a failed request by passing an Error object as the result.
			if (result instanceof Error) {
				Error error = (Error) result;
				Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
			} else {
				if (type == TaskType.TaskOrMethod_AppsInfo) { // app详情

					final JSONObject sDic = (JSONObject) result;
					if (sDic != null) {

						layout.setVisibility(View.VISIBLE);

						// 标题
						((TextView) mHeaderView.findViewById(R.id.textview_name)).setText(sDic.optString("appname"));
						mTextViewTitle.setText(sDic.optString("appname"));
						// 图片
						ImageLoader.getInstance().displayImage(sDic.optString("iconimg"), (ImageView) mHeaderView.findViewById(R.id.image_left),
								ImageLoaderConfigs.displayImageOptions);
						// company
						((TextView) mHeaderView.findViewById(R.id.textview_summy)).setText(sDic.optString("company"));
						// 版本
						((TextView) mHeaderView.findViewById(R.id.textview_size)).setText(String
								.format(getResources().getString(R.string.app_details_version_size), sDic.optString("androidversion"),
										sDic.optString("androidsize")));
						// 内容
						((CollapsibleTextView) mHeaderView.findViewById(R.id.textview_details)).setDesc(sDic.optString("description"), BufferType.NORMAL);
						
						//媒体列表
						if (sDic.has("medias")) {
							mJSArrayImg = sDic.optJSONArray("medias");
							
							// A "medias" key with no array or an empty array hides the image row
							// and its divider, the same as when the key is missing.
							if (mJSArrayImg == null || mJSArrayImg.length() == 0) {
								mHorizontalImgList.setVisibility(View.GONE);
								mHeaderView.findViewById(R.id.view_details_lines3).setVisibility(View.GONE);

							} else {
								mHorizontalImgList.setVisibility(View.VISIBLE);
								mHeaderView.findViewById(R.id.view_details_lines3).setVisibility(View.VISIBLE);
								//有数据
	
								mHorizontalImgList.setData(mJSArrayImg);
							}

						} else {
							mHorizontalImgList.setVisibility(View.GONE);
							mHeaderView.findViewById(R.id.view_details_lines3).setVisibility(View.GONE);

						}
						
						if (sDic.has("suggestions")) {
							mSuggestionsJSONArray = sDic.optJSONArray("suggestions");

							// 猜你喜欢
							if (mSuggestionsJSONArray == null || mSuggestionsJSONArray.length() == 0) {
								mHList.setVisibility(View.GONE);

							} else {
								mHList.setVisibility(View.VISIBLE);
								// 有数据
								mHList.setData(mSuggestionsJSONArray);
							}

						} else {
							mHList.setVisibility(View.GONE);
						}


						// If the package is installed, the button shows the open label in light
						// text on app_open_bg. Otherwise it shows the download label in blue text
						// on app_second_rightbg.
						if (CacheHandler.checkApkExist(this, sDic.optString("androiduuid"))) {// 检查应用程序是否存在
							((TextView) mHeaderView.findViewById(R.id.textview_download)).setText(getResources().getString(
									R.string.apps_info_download_text_open));
							((TextView) mHeaderView.findViewById(R.id.textview_download)).setTextColor(Color.argb(255, 240, 240, 240));
							mHeaderView.findViewById(R.id.textview_download).setBackgroundResource(R.drawable.app_open_bg);
						} else {
							((TextView) mHeaderView.findViewById(R.id.textview_download)).setText(getResources().getString(
									R.string.apps_info_download_text));
							((TextView) mHeaderView.findViewById(R.id.textview_download)).setTextColor(Color.argb(255, 42, 140, 247));
							mHeaderView.findViewById(R.id.textview_download).setBackgroundResource(R.drawable.app_second_rightbg);
						}

						mHeaderView.findViewById(R.id.textview_download).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// 启动应用程序
								if (sDic.optString("isandroid").equalsIgnoreCase("1")) {
									try {
										PackageManager packageManager = getPackageManager();
										Intent intent = new Intent();
										// For a package that isn't installed this returns null.
										// Starting a null intent throws, so control goes to the
										// catch below, which opens androidurl with ACTION_VIEW.
										intent = packageManager.getLaunchIntentForPackage(sDic.optString("androiduuid"));
										startActivity(intent);
										// The stat event is logged only after a launch that did
										// not throw.
										XPStatLog.getInstance().statEventModule(AppDetailsActivity.this, 3, sDic); // 埋点
									} catch (Exception e) {
										// 没有安装应用程序
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sDic.optString("androidurl")));
										startActivity(intent);
									}
								} else {
									Intent intent = new Intent(AppDetailsActivity.this, WebViewActivity.class);
									intent.putExtra("url", sDic.optString("androidurl"));
									intent.putExtra("title", sDic.optString("appname"));
									startActivity(intent);
								}
							}
						});

					}

				} 
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		((NZHGDApplication) getApplication()).removeActivityPCenter(this);

	}
}
