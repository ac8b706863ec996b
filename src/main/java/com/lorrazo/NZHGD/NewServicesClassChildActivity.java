/*
 * Shows the services of one class, given by the "id" extra, in a pull-to-refresh list titled with
 * the "classname" extra. Tapping a row passes its JSON entry to DataLoader.serviceType. Unlike the
 * add-child screen, this one keeps no selection state and only reads the "services" array.
 */
package com.lorrazo.NZHGD;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.priledor.ContentAdapter;
import com.priledor.ListView.PullToRefreshListView;
import com.priledor.ListViewCell;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewServicesClassChildActivity extends BaseActivity {
	private JSONArray mChildJSArr;
	private ChildAdapter mChildAdapter;
	private PullToRefreshListView mPulltoListview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		((NZHGDApplication)getApplication()).addActivityPCenter(this);
		
		setContentView(R.layout.new_serviceclass_child_activity);
		
		mainLayout.setBackgroundColor(Color.argb(255, 247, 247, 247));
		
		mTextViewTitle.setTextColor(Color.argb(255, 247, 247, 247));
		
		mTextViewTitle.setText(getIntent().getStringExtra("classname"));
		initListView();
		// Starting the refresh sends the first services request, so the list fills without a
		// manual pull.
		mPulltoListview.startRefresh();
	}
	
	private void initListView(){
		mPulltoListview = (PullToRefreshListView)findViewById(R.id.new_serviceclass_child_xlistview);
		mPulltoListview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("classid", getIntent().getStringExtra("id"));
				params.put("city", "gzt");
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ServicesList, params, NewServicesClassChildActivity.this);
			}
		});
		mPulltoListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// The list position is one ahead of the array index, so position 1 maps to element
				// 0.
				JSONObject obj = mChildJSArr.optJSONObject(arg2-1);
				DataLoader.getInstance().serviceType(NewServicesClassChildActivity.this, obj);
			}
		});
		mPulltoListview.setRemoreable(false);
		if(mChildAdapter == null){
			mChildAdapter = new ChildAdapter();
			mPulltoListview.setAdapter(mChildAdapter);
		}else{
			mChildAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void taskFinished(TaskType type, Object result) {
		super.taskFinished(type, result);
		// Ends the refresh animation for every finished task, not only the services list.
		mPulltoListview.complete();
		if(type == TaskType.TaskOrMethod_ServicesList){
			// Dismisses dialog id 1001 in case it is showing.
			removeDialog(1001);
			if(result != null){
				if(result instanceof Error){
					Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
				}
				if(result instanceof JSONObject){
					JSONObject obj = (JSONObject)result;
					if(obj != null){
						// Only a JSONObject reply replaces the array, so after an error the
						// previous rows stay.
						mChildJSArr = obj.optJSONArray("services");
						mChildAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	
	class ChildAdapter extends ContentAdapter{
		@Override
		public int getCount() {
			return ((mChildJSArr == null || mChildJSArr.length() == 0) ? 0 : mChildJSArr.length());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject obj = mChildJSArr.optJSONObject(position);
			if(convertView == null){
				// New rows are built from ListViewCell with layout code 1014 at 80dp high, as on
				// the add-child screen. Here they are filled in "classChild" mode, with no
				// selection map.
				convertView = new ListViewCell(NewServicesClassChildActivity.this, 1014).getView();
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(NewServicesClassChildActivity.this, 80)));
			}
			ListViewCell cell = (ListViewCell)convertView.getTag();
			cell.setData(obj, "classChild");
			return convertView;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		((NZHGDApplication)getApplication()).removeActivityPCenter(this);
	}
}
