/*
 * Lets the user tick and untick the services of one class as favorites, then saves the difference
 * to the server when Done is pressed. The service list comes from a pull-to-refresh request keyed
 * by the "id" extra. Three shared maps hold the selection state: mNormalMap is what the server
 * reported as already favorited, mRightMap is what is ticked now, and mRemoveMap is the originally
 * favorited ids that were unticked. Done sends removals first and additions afterwards, chaining
 * the two requests through taskFinished. The activity closes only after the requests succeed, or
 * straight away when nothing changed.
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
import com.model.Configs;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewChannelServiceAddChildActivity extends BaseActivity {
	private JSONArray mChildJSArr;
	private ChildAdapter mChildAdapter;
	private PullToRefreshListView mPulltoListview;
	private OnAddChildListener mOnAddChildListener;
	
	/**
	 * Filled only by normalList from the "myfav" flag, so it is the server-side snapshot that
	 * isChangeMap compares against.
	 */
	private HashMap<String, String> mNormalMap = new HashMap<String, String>();
	/**
	 * Ids currently ticked. It starts as a copy of mNormalMap and is then edited by onAdd and
	 * onUnAdd.
	 */
	private HashMap<String, String> mRightMap = new HashMap<String, String>();
	/**
	 * Holds only ids that are also in mNormalMap, because onUnAdd adds an id here only when it was
	 * originally favorited. onAdd takes it back out.
	 */
	private HashMap<String, String> mRemoveMap = new HashMap<String, String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		((NZHGDApplication)getApplication()).addActivityPCenter(this);
		
		setContentView(R.layout.new_serviceclass_child_activity);
		
		mainLayout.setBackgroundColor(Color.argb(255, 247, 247, 247));
		
		mTextViewTitle.setTextColor(Color.argb(255, 247, 247, 247));
		
		mViewBackIcon.setBackgroundResource(R.drawable.btn_alerts_back);
		
		mTextViewDone.setVisibility(View.VISIBLE);
		
		mTextViewTitle.setText(getIntent().getStringExtra("classname"));
		
		mTextViewDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Utils.isInternetAvaiable(NewChannelServiceAddChildActivity.this)){
					// Removals take priority. The addition request, if one is needed, is sent from
					// taskFinished once the removal reply arrives.
					if(mRemoveMap != null && mRemoveMap.size() > 0){
						// Joins keys in HashMap order; for example, keys "7" and "9" become "7,9,"
						// and are trimmed at the last comma to "7,9".
						String idList = "";
						for(String key : mRemoveMap.keySet()){
							idList = idList + key + ",";
						}
						if(idList.contains(",")){
							idList = idList.substring(0, idList.lastIndexOf(","));
						}
						showDialogCustom();
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("datatype", "service");
						params.put("dataid", idList);
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesRemove, params, NewChannelServiceAddChildActivity.this);
					}else if(mRightMap != null && mRightMap.size() > 0){
						// Unticking alone does not count as a change here. Only a ticked id that
						// was not originally a favorite makes this true.
						if(isChangeMap()){
							//Change
							String idList = "";
							for(String key : mRightMap.keySet()){
								idList = idList + key + ",";
							}
							if(idList.contains(",")){
								idList = idList.substring(0, idList.lastIndexOf(","));
							}
							showDialogCustom();
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("datatype", "service");
							params.put("dataid", idList);
							// Sends every ticked id, old favorites included, not only the newly
							// ticked ones.
							DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesAdd, params, NewChannelServiceAddChildActivity.this);
						}else{
							finish();
						}
					}else{
						finish();
					}
				}else{
					Toast.makeText(NewChannelServiceAddChildActivity.this, getResources().getString(R.string.internet_avaiable_false), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// The listener must exist before the list is built and refreshed, because getView and the
		// item clicks pass mOnAddChildListener on as it stands.
		initializeListener();
		initListView();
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
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ServicesList, params, NewChannelServiceAddChildActivity.this);
			}
		});
		mPulltoListview.setRemoreable(false);
		if(mChildAdapter == null){
			mChildAdapter = new ChildAdapter();
			mPulltoListview.setAdapter(mChildAdapter);
		}else{
			mChildAdapter.notifyDataSetChanged();
		}
		mPulltoListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// The list position is one ahead of the array index, so a click at position 1
				// reads element 0. A click toggles the row: ticked rows go through onUnAdd, others
				// through onAdd.
				JSONObject obj = mChildJSArr.optJSONObject(arg2-1);
				if(mRightMap.containsKey(obj.optString("id"))){
					mOnAddChildListener.onUnAdd(obj.optString("id"), obj.optString("servicename"));
				}else{
					mOnAddChildListener.onAdd(obj.optString("id"), obj.optString("servicename"));
				}
			}
		});
	}
	
	private void initializeListener(){
		mOnAddChildListener = new OnAddChildListener() {
			@Override
			public void onUnAdd(String id,String name) {
				// Drops the tick, and records a removal only if the server had this id as a
				// favorite. Unticking an id that was newly ticked just forgets it.
				if(mRightMap.containsKey(id)){
					mRightMap.remove(id);
				}
				if(mNormalMap.containsKey(id)){
					mRemoveMap.put(id, name);
				}
				
				mChildAdapter.notifyDataSetChanged();
			}
			@Override
			public void onAdd(String id,String name) {
				// Re-ticking an original favorite cancels its pending removal.
				if(mRemoveMap.containsKey(id)){
					mRemoveMap.remove(id);
				}
				mRightMap.put(id, name);
				mChildAdapter.notifyDataSetChanged();
			}
		};
	}
	
	/**
	 * Rebuilds the baseline from the current array: each row whose "myfav" is "1" goes into both
	 * mNormalMap and mRightMap. Does nothing on a null or empty array.
	 */
	private void normalList(){
		if(mChildJSArr == null || mChildJSArr.length() == 0){
			return;
		}
		for(int i = 0 ; i < mChildJSArr.length(); i++){
			JSONObject obj = mChildJSArr.optJSONObject(i);
			if(obj != null){
				if(obj.optString("myfav").equalsIgnoreCase("1")){
					mNormalMap.put(obj.optString("id"), obj.optString("servicename"));
					mRightMap.put(obj.optString("id"), obj.optString("servicename"));
				}
			}
		}
	}
	
	/**
	 * Returns true only if some id in mRightMap is missing from mNormalMap. For example, with
	 * normal {1,2}: right {1} gives false and right {1,3} gives true. With an empty normal map,
	 * any tick gives true.
	 */
	private boolean isChangeMap(){
		if(mNormalMap != null && mNormalMap.size() > 0){
			if(mRightMap != null && mRightMap.size() > 0){
				Iterator<String> iterator = mRightMap.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					if (!mNormalMap.containsKey(key)) {
						return true;
					}
				}
			}else{
				return false;
			}
		}else{//normal = 0
			if(mRightMap != null && mRightMap.size() > 0){
				return true;
			}else{
				return false;
			}
		}
		return false;
	}
	@Override
	public void taskFinished(TaskType type, Object result) {
		super.taskFinished(type, result);
		if(type == TaskType.TaskOrMethod_ServicesList){
			mPulltoListview.complete();
			if(result != null){
				if(result instanceof Error){
					Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
				}
				if(result instanceof JSONObject){
					JSONObject obj = (JSONObject)result;
					if(obj != null){
						// A fresh list resets all selection state before normalList seeds it
						// again, so edits made before a refresh are discarded.
						mNormalMap.clear();
						mRightMap.clear();
						mRemoveMap.clear();
						mChildJSArr = obj.optJSONArray("services");
						mChildAdapter.notifyDataSetChanged();
					}
				}
			}
			// Runs after every list reply. After an error the old array and maps stay in place.
			normalList();
		}else if(type == TaskType.TaskOrMethod_FavoritesRemove){
			// On an error the dialog closes and the screen stays open. If nothing new was ticked
			// the screen closes, otherwise the additions are sent next.
			if(result instanceof Error){
				removeDialogCustom();
				Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
			}else if(!isChangeMap()){
				removeDialogCustom();
				// Raises the shared Configs flag before leaving, as the add-success path does.
				Configs.isAddServices = true;
				finish();
			}else{
				if(mRightMap != null && mRightMap.size() > 0){
					String idList = "";
					for(String key : mRightMap.keySet()){
						idList = idList + key + ",";
					}
					if(idList.contains(",")){
						idList = idList.substring(0, idList.lastIndexOf(","));
					}
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("datatype", "service");
					params.put("dataid", idList);
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesAdd, params, NewChannelServiceAddChildActivity.this);
				}else{
					removeDialogCustom();
					Configs.isAddServices = true;
					finish();
				}
			}
		}else if(type == TaskType.TaskOrMethod_FavoritesAdd){
			// The dialog closes whatever the outcome. The screen closes only on a JSONObject
			// reply, so a null or error result leaves it open.
			removeDialogCustom();
			if(result != null){
				if(result instanceof Error){
					Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
				}else if(result instanceof JSONObject){
					Configs.isAddServices = true;
					finish();
				}
			}
		}
	}
	
	/**
	 * Callback that the item click and each cell use to change the selection maps.
	 */
	public interface OnAddChildListener{
		public void onAdd(String id,String name);
		public void onUnAdd(String id,String name);
	}
	
	class ChildAdapter extends ContentAdapter{
		@Override
		public int getCount() {
			// Reports zero rows while no list has arrived.
			return ((mChildJSArr == null || mChildJSArr.length() == 0) ? 0 : mChildJSArr.length());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject obj = mChildJSArr.optJSONObject(position);
			if(convertView == null){
				// New rows are built from ListViewCell with layout code 1014 and sized 80dp high.
				// Reused rows keep their size.
				convertView = new ListViewCell(NewChannelServiceAddChildActivity.this, 1014).getView();
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(NewChannelServiceAddChildActivity.this, 80)));
			}
			// The row view's tag is expected to hold its ListViewCell.
			ListViewCell cell = (ListViewCell)convertView.getTag();
			// The cell receives the same mRightMap and listener that the click path changes.
			cell.setData(obj, "classChildAdd",mRightMap, mOnAddChildListener);
			return convertView;
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		((NZHGDApplication)getApplication()).removeActivityPCenter(this);
	}
}
