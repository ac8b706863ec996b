/*
 * Shows a paged list of news items requested through DataLoader on a pull-to-refresh list screen.
 * A refresh or load-more request sends the page number and a page size of 20, and the reply
 * arrives in taskFinished. There the rows are replaced or appended, load-more is turned on or off,
 * and the adapter is refreshed. mPageNo and mIsReadMore carry state from each request to its
 * reply, so a failed load-more can undo its page step. Tapping a row passes that row's JSON object
 * to DataLoader.
 */
package com.lorrazo.NZHGD;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.ContentAdapter;
import com.model.DataLoader;
import com.model.ImageLoaderConfigs;
import com.model.TaskType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资讯列表
 */
public class InformationListActivity extends ListViewPullActivity {

	/**
	 * Current rows, null until the first reply arrives; getCount reports 0 while it is null or
	 * empty.
	 */
	JSONArray mDataList;
	/**
	 * Reset to 1 on refresh, raised by one on load-more, and lowered again if that load-more
	 * fails.
	 */
	int mPageNo = 1;
	final static int PageSize = 20;
	/**
	 * True only while a load-more request is pending, so the reply is appended instead of
	 * replacing the list.
	 */
	boolean mIsReadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		((NZHGDApplication)getApplication()).addActivity(this);//--管理已打开的Activity
		((NZHGDApplication) getApplication()).addActivityPCenter(this);// --添加个人中心内部Activity，在个人中心隐藏和跳转的时候使用

		//--设置标题
		setTitleText(R.string.infolist_title);
		
		//禁止加载更多。
		mListView.setRemoreable(false);
		//--开始刷新
		mListView.startRefresh();
	}

	/** 设置头部视图 */
	public void getHeaderView() {
	}

	/** 获取列表视图的适配器 */
	public void getAdapter() {
		mListAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				return mDataList != null && mDataList.length() > 0 ? mDataList
						.length() : 0;
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(InformationListActivity.this,
							R.layout.itemcell_infolist, null);
					convertView.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(
									InformationListActivity.this, 90)));

				}
				JSONObject obj = mDataList.optJSONObject(position);
				if (obj != null) {
					((TextView) convertView.findViewById(R.id.tv_title))
							.setText(obj.optString("title"));
					String date = obj.optString("createtime");
					// Keeps only the first 10 characters, so a 19-character timestamp shows its
					// first 10; empty or short values are shown unchanged.
					if (!Utils.isTextEmpty(date) && date.length() > 10) {
						date = date.substring(0, 10);
					}
					((TextView) convertView.findViewById(R.id.tv_date))
							.setText(date);
					ImageLoader.getInstance().displayImage(
							obj.optString("photourl"),
							(ImageView) convertView.findViewById(R.id.image),
							ImageLoaderConfigs.displayImageOptions);

				}
				return convertView;
			}
		};
	}

	/** 点击列表子项 */
	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view,
			int position, long id) {
		if (mDataList == null || mDataList.length() == 0) {
			return;
		}

		// Data index is one less than the clicked position; position 0 gives index -1, where
		// optJSONObject returns null and the tap is ignored.
		JSONObject obj = mDataList.optJSONObject(position - 1);
		if (obj != null) {
			DataLoader.getInstance().cityReletype(this, obj);
		}

	}

	/** 开始刷新 */
	public void OnRefreshListener() {
		mPageNo = 1;
		mIsReadMore = false;
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_Indexcontentlist,
				DataLoader.getInstance().getIndexcontentlistParams(mPageNo,
						PageSize), this);
	}

	/** 加载更多 */
	public void OnRemoreListener() {
		mPageNo++;
		mIsReadMore = true;
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_Indexcontentlist,
				DataLoader.getInstance().getIndexcontentlistParams(mPageNo,
						PageSize), this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((NZHGDApplication)getApplication()).removeActivity(this);//--管理已打开的Activity
		((NZHGDApplication) getApplication()).removeActivityPCenter(this);// --移除个人中心内部Activity
	}

	@Override
	public void taskFinished(TaskType task, Object data) {
		super.taskFinished(task, data);
		// The dialog and list spinner are stopped before the data is checked, so the screen
		// recovers even on errors.
		removeDialogCustom();
		// 停止刷新/加载
		if (mListView != null) 	mListView.complete();

		// Undoes the page increment from OnRemoreListener, so the next load-more asks for the same
		// page again.
		if ((data == null || data instanceof Error) && mIsReadMore
				&& task == TaskType.TaskOrMethod_Indexcontentlist) {
			mIsReadMore = false;
			mPageNo--;
		}
		if (data == null)
			return;

		if (data instanceof Error) {
			Toast.makeText(this, ((Error) data).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		}

		switch (task) {
		
		case TaskOrMethod_Indexcontentlist://--此处为资讯列表
			JSONArray temp = null;
			if (data instanceof JSONObject && ((JSONObject) data).has("data")) {
				temp = ((JSONObject) data).optJSONArray("data");
			}
			
            //--返回的条数满一页时，可添加加载更多
			if (temp != null && temp.length() > (PageSize - 1)) {
				mListView.setRemoreable(true);
			} else {
				mListView.setRemoreable(false);
			}

			if (mIsReadMore) {
				mIsReadMore = false;
				mDataList = DataLoader.getInstance().joinJSONArray(mDataList,
						temp);
			} else {
				// A refresh replaces the rows; a reply without "data" sets null and empties the
				// list.
				mDataList = temp;
			}
			if (mListAdapter != null)	mListAdapter.notifyDataSetChanged();
			break;
		}
	}

}
