/*
 * Shows a pull-to-refresh list of service categories fetched through DataLoader. A refresh starts
 * in onCreate, and again on resume after a login-status broadcast. The loader's reply reaches
 * taskFinished, which stops the refresh indicator, shows errors as a toast and stores the "stype"
 * array that the adapter reads.
 */
package com.lorrazo.NZHGD;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.priledor.ContentAdapter;
import com.priledor.ListViewCell;
import com.model.DataLoader;
import com.model.TaskType;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

//便民服务--》分类列表
public class FragmentNewChannelConvenienceServicesFirst extends ListViewPullFragment{
	/**
	 * Stays null until the first successful reply, so getCount reports 0 and getView is never
	 * asked for a row.
	 */
	JSONArray mDataList;
	/**
	 * Set by the login broadcast and cleared in onResume, so one refresh runs the next time the
	 * fragment resumes.
	 */
	boolean  isNeedRefresh  = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView.setRemoreable(false);
		mListView.startRefresh();
	}

	@Override
	public void getHeaderView() {
		
	}

	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				return (mDataList==null  || mDataList.length()<=0) ? 0 : mDataList.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				JSONObject obj = mDataList.optJSONObject(position);
				if(convertView==null){
					convertView = new ListViewCell(mActivity, 1013).getView();
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
				}
				// Depends on the view made above carrying its ListViewCell as its tag; a reused
				// convertView is assumed to carry one too.
				final ListViewCell  cell = (ListViewCell)convertView.getTag();
				cell.setData(obj,mScreenWidth);
				return convertView;
			}
			
		};
		
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position,
			long id) {
		
		
	}

	@Override
	public void getFooterView() {
		
	}

	@Override
	public void OnRefreshListener() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("city", "gzt");
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ServicesAll, params, this);
		
	}

	@Override
	public void OnRemoreListener() {
		
	}
	
	@Override
	protected void onReceive(String brodecast) {
		super.onReceive(brodecast);
		if(brodecast.equalsIgnoreCase("BROADCAST_LOGIN_STATUS_CHANGED")){
			isNeedRefresh = true;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if (isNeedRefresh) {
			// Cleared before refreshing so a second resume without a new broadcast does not
			// reload.
			isNeedRefresh = false;
			// 先切换一次堆叠方向, 再重新刷新列表
			if (mListView != null) {
				if (!mListView.isStackFromBottom()) {
					mListView.setStackFromBottom(true);
				}
				// Whatever the previous state, the list always ends up stacked from the top.
				mListView.setStackFromBottom(false);
				mListView.startRefresh();
			}
		}
	}
	
	@Override
	public void taskFinished(TaskType taskType, Object obj) {
		super.taskFinished(taskType, obj);
		
		if (mListView != null) {
			// Runs before the reply is checked, so the indicator stops on errors and null replies
			// as well.
			mListView.complete();
		}
		
		if (obj != null) {
			if (obj instanceof Error) {
				Toast.makeText(mActivity, ((Error) obj).getMessage(), Toast.LENGTH_SHORT).show();
			}else {
				switch (taskType) {
				case TaskOrMethod_ServicesAll:
					// If "stype" is missing, the previous list is kept and only redrawn.
					if (obj instanceof JSONObject && ((JSONObject)obj).has("stype")) {
						mDataList = ((JSONObject)obj).optJSONArray("stype");
					}
					if (mListAdapter != null) {
						mListAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		}
	}

}
