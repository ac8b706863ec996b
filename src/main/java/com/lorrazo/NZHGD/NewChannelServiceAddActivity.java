/*
 * Lets the user choose which services to keep as favorites, on a two-tab screen that shares one
 * pull-to-refresh list. Tab 0 loads the service list and shows a tick for each service. Tab 1
 * loads categories, and tapping a category opens NewChannelServiceAddChildActivity. Three maps
 * track the ticks: services favorited when loaded, services ticked now, and loaded favorites that
 * were unticked. When the user taps done, a remove request is sent first if needed, then an add
 * request if needed, and the screen closes once the last request succeeds.
 */
package com.lorrazo.NZHGD;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.ContentAdapter;
import com.priledor.ListView.PullToRefreshListView;
import com.priledor.ListViewCell;
import com.priledor.TabBarView;
import com.model.Configs;
import com.model.DataLoader;
import com.model.TaskType;
import com.model.XPStatLog;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewChannelServiceAddActivity extends BaseActivity {
	
	private PullToRefreshListView mPulltoListview;
	private ListAdapter mListAdapter;
	/**
	 * Starts at -1, so the first selectItem(0) counts as a change of tab and builds the first
	 * adapter.
	 */
	private int mCurrentType = -1;
	private SecondAdapter mSecondAdapter;
	private JSONArray mJSASecond;
	private JSONArray mJSAFirst;
	private String[] mTabbarName;
	private OnAddListener mOnAddListener;
	/**
	 * Ids (to service names) marked myfav "1" in the last service list load; rebuilt by normalList
	 * after each load.
	 */
	private HashMap<String, String> mNormalMap = new HashMap<String, String>();
	/**
	 * Ids ticked right now. It starts as a copy of mNormalMap and is passed to each row so the row
	 * can show its tick.
	 */
	private HashMap<String, String> mRightSelectedMap = new HashMap<String, String>();
	/**
	 * Only ids that were favorites at load time and have since been unticked; these are sent in
	 * the remove request.
	 */
	private HashMap<String, String> mRemoveMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		XPStatLog.getInstance().statEventOther(this, "other_servicepage_allservice");
		((NZHGDApplication) getApplication()).addActivityPCenter(this);
		
		setContentView(R.layout.new_channelservice_add_activity);

		mTabbarName = getResources().getStringArray(R.array.new_basetab);
		mTextViewTitle.setText(mTabbarName[0]);
		mViewBackIcon.setVisibility(View.GONE);
		mTextViewBack.setVisibility(View.VISIBLE);
		mTextViewDone.setVisibility(View.VISIBLE);
		mTextViewBack.setTextSize(17.0f);
		mTextViewBack.setTextColor(Color.argb(255, 194, 194, 194));
		mTextViewBack.setText(getResources().getString(R.string.cancels));
		
		// Done button: with no network it only shows a toast. Pending removals take priority; the
		// remove handler then sends any additions. With nothing changed, the screen just closes.
		mTextViewDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Utils.isInternetAvaiable(NewChannelServiceAddActivity.this)){
					Toast.makeText(NewChannelServiceAddActivity.this, getResources().getString(R.string.internet_avaiable_false),Toast.LENGTH_SHORT).show();
					return;
				}
				
				
				if(mRemoveMap != null && mRemoveMap.size() > 0){
					String dataid = "";
					// Builds a comma-joined id list, in HashMap order; for keys "3" and "7" this
					// gives "3,7," and the trailing comma is cut off to leave "3,7".
					for(String key : mRemoveMap.keySet()){
						dataid += key + ",";
					}
					if(dataid.contains(",")){
						dataid = dataid.substring(0,dataid.lastIndexOf(","));
					}
					
					showDialogCustom();
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("datatype", "service");
					params.put("dataid", dataid);
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesRemove, params, NewChannelServiceAddActivity.this);
					
				}else if(mRightSelectedMap != null && mRightSelectedMap.size() > 0){
					// Ticks that only match the loaded favorites need no request, so the screen
					// closes without a network call.
					if(isChangeMap()){
						String dataid = "";
						// The add request carries every ticked id, including ones that were
						// already favorites, not just the new ones.
						for(String key : mRightSelectedMap.keySet()){
							dataid += key + ",";
						}
						if(dataid.contains(",")){
							dataid = dataid.substring(0,dataid.lastIndexOf(","));
						}
						
						showDialogCustom();
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("datatype", "service");
						params.put("dataid", dataid);
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesAdd, params, NewChannelServiceAddActivity.this);
					}else{
						finish();
					}
				}else{
					finish();
				}
				
			}
		});
		
		// Order matters: the row adapters use mOnAddListener, and the tab listener uses
		// mPulltoListview, so both must exist before initializeTabbar selects tab 0.
		initializeListener();
		initializeListView();
		initializeTabbar();
	}
	
	private void initializeTabbar() {
		mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {

			@Override
			public View getSeletedView(int position) {

				TextView mTextView = new TextView(NewChannelServiceAddActivity.this);
				mTextView.setTextColor(Color.argb(255, 230, 230, 230));
				mTextView.setGravity(android.view.Gravity.CENTER);
				mTextView.setTextSize(14);
				// Tab 0 gets the left-rounded selected background and tab 1 the right one;
				// getCount fixes the bar at two tabs.
				if (position == 0) {
					mTextView.setBackgroundResource(R.drawable.new_tabcheck_left);
				} else {
					mTextView.setBackgroundResource(R.drawable.new_tabcheck_right);
				}
				mTextView.setText(mTabbarName[position]);
				return mTextView;
			}

			@Override
			public View getNOSeletedView(int position) {

				TextView mTextView = new TextView(NewChannelServiceAddActivity.this);
				mTextView.setTextColor(Color.argb(255, 230, 230, 230));
				mTextView.setGravity(android.view.Gravity.CENTER);
				mTextView.setTextSize(14);
				mTextView.setBackgroundColor(Color.TRANSPARENT);
				mTextView.setText(mTabbarName[position]);
				return mTextView;

			}

			@Override
			public int getCount() {
				return 2;
			}
		});

		mTabBarView.setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners() {

			@Override
			public void onItemSelected(int position) {
				// On the first visit to a tab, its adapter is created and a refresh starts. On
				// later visits the stored adapter and its data are reused, with no reload.
				if (position != mCurrentType) {
					mCurrentType = position;
					if(mCurrentType == 0){
						
						if(mListAdapter == null){
							mListAdapter = new ListAdapter();
							mPulltoListview.setAdapter(mListAdapter);
							mPulltoListview.startRefresh();
						}else{
							mPulltoListview.setAdapter(mListAdapter);
						}
						
					}else{
						if (mSecondAdapter == null) {
							mSecondAdapter = new SecondAdapter();
							mPulltoListview.setAdapter(mSecondAdapter);
							mPulltoListview.startRefresh();
						} else {
							mPulltoListview.setAdapter(mSecondAdapter);
						}
					}
					

				}
			}
		});
		// Fires onItemSelected for tab 0, which starts the first service list load.
		mTabBarView.selectItem(0);

	}
	
	private void initializeListView(){
		mPulltoListview = ((PullToRefreshListView)findViewById(R.id.new_channelservice_add_xlistview));

		mPulltoListview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The tab that is current when the refresh starts decides which request is sent.
				// Both requests pass the same city value.
				if(mCurrentType == 0){
					
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("city", "gzt");
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ServicesList, params, NewChannelServiceAddActivity.this);
					
				}else{
					
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("city", "gzt");
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ServicesClass, params, NewChannelServiceAddActivity.this);
				}
			}
		});
		mPulltoListview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				
				if(mCurrentType == 1){
					// The click position is shifted down by one before indexing, so position 1
					// reads array entry 0.
					JSONObject obj = mJSASecond.optJSONObject(arg2 - 1);
					Intent intent = new Intent(NewChannelServiceAddActivity.this,NewChannelServiceAddChildActivity.class);
					intent.putExtra("id", obj.optString("id"));
					intent.putExtra("classname", obj.optString("classname"));
					startActivity(intent);
					
					XPStatLog.getInstance().statEventModule(NewChannelServiceAddActivity.this, 2, obj);
				}else{
					JSONObject obj = mJSAFirst.optJSONObject(arg2 - 1);
					// Tapping a service row flips its tick through the same listener the row cell
					// receives.
					if(mRightSelectedMap.containsKey(obj.optString("id"))){
						mOnAddListener.onUnAdd(obj.optString("id"), obj.optString("servicename"));
					}else{
						mOnAddListener.onAdd(obj.optString("id"), obj.optString("servicename"));
					}
				}
			}
		});
		mPulltoListview.setRemoreable(false);
	}
	
	

	private void initializeListener() {

		// Keeps the three maps consistent. Unticking a loaded favorite queues it for removal,
		// while unticking an id added in this session just drops it. Re-ticking a queued id
		// cancels its removal. Both paths redraw the service list.
		mOnAddListener = new OnAddListener() {

			@Override
			public void onUnAdd(String id, String servicename) {

				if (mRightSelectedMap.containsKey(id)) {
					mRightSelectedMap.remove(id);
				}

				if (mNormalMap.containsKey(id)) {
					mRemoveMap.put(id, servicename);
				}

				mListAdapter.notifyDataSetChanged();

			} 

			@Override
			public void onAdd(String id, String servicename) {
				if(mRemoveMap.containsKey(id)){
					mRemoveMap.remove(id);
				}
				
				mRightSelectedMap.put(id, servicename);
				mListAdapter.notifyDataSetChanged();
			}
		};
	}

	public interface OnAddListener {
		public void onAdd(String id, String sectionName);

		public void onUnAdd(String id, String sectionName);
	}


	@Override
	public void taskFinished(TaskType taskType, Object object) {
		super.taskFinished(taskType, object);
		// Each handler ends the pull-to-refresh or busy dialog before it looks at the result; an
		// Error result shows its message as a toast.
		switch (taskType) {
		case TaskOrMethod_ServicesClass:

			mPulltoListview.complete();
			if (object != null) {

				if (object instanceof Error) {

					Toast.makeText(this, ((Error) object).getMessage(),Toast.LENGTH_SHORT).show();

				} else if (object instanceof JSONObject) {

					// Replaces the category array; a response without "sclass" leaves it null, and
					// the adapter then reports zero rows.
					mJSASecond = ((JSONObject) object).optJSONArray("sclass");
					mSecondAdapter.notifyDataSetChanged();

				}
			}

			break;

		case TaskOrMethod_ServicesList:

			mPulltoListview.complete();
			if (object != null) {

				if (object instanceof Error) {

					Toast.makeText(this, ((Error) object).getMessage(),Toast.LENGTH_SHORT).show();

				} 
				if (object instanceof JSONObject) {
					// A successful reload drops all pending ticks and removals before normalList
					// rebuilds the maps from the new myfav flags.
					mNormalMap.clear();;
					mRightSelectedMap.clear();;
					mRemoveMap.clear();;
					
					mJSAFirst = ((JSONObject) object).optJSONArray("services");
					mListAdapter.notifyDataSetChanged();

				}  
			}
			
			// normalList runs after both branches, so on an error it rebuilds from the array
			// already held.
			normalList();
			break;
			
		case TaskOrMethod_FavoritesAdd:
			removeDialogCustom();
			if (object != null) {

				if (object instanceof Error) {

					Toast.makeText(this, ((Error) object).getMessage(),Toast.LENGTH_SHORT).show();

				} else if (object instanceof JSONObject) {
					 
					 if(mRightSelectedMap != null && mRightSelectedMap.size() > 0){
						 // Logs one "services_add" event per ticked id; a failure to build the
						 // event object is ignored so it cannot stop the screen from closing.
						 for(String key : mRightSelectedMap.keySet()){
							 try {
								XPStatLog.getInstance().statEventModuleContent(NewChannelServiceAddActivity.this, "services_add", new JSONObject().put("id", key));
							} catch (Exception e) {
							}
						 }
					 }
					 
					// Raises a shared flag through Configs once favorites change, and it is raised
					// before the screen finishes.
					Configs.isAddServices = true;
					finish();

				}
			}
			break;
			
		case TaskOrMethod_FavoritesRemove:
			
			// Reached after the remove request. On error the dialog closes and the screen stays
			// open. If newly ticked ids remain, the add request follows and its handler closes
			// the dialog. Otherwise the screen closes here.
			if (object instanceof Error) {
				removeDialogCustom();
				Toast.makeText(this, ((Error) object).getMessage(),Toast.LENGTH_SHORT).show();
				break;
			}
			if(isChangeMap()){
				// 继续添加
				if(mRightSelectedMap != null && mRightSelectedMap.size() > 0){
					// Same comma join as the done button. The busy dialog stays up because the add
					// handler will close it.
					String dataid = "";
					for(String key : mRightSelectedMap.keySet()){
						dataid += key + ",";
					}
					if(dataid.contains(",")){
						dataid = dataid.substring(0,dataid.lastIndexOf(","));
					}
					
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("datatype", "service");
					params.put("dataid", dataid);
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesAdd, params, NewChannelServiceAddActivity.this);
				}
				
			}else{
				
				removeDialogCustom();
				Configs.isAddServices = true;
				finish();
			}
			
			
			break;
			
		default:
			break;
		}
	}

	/**
	 * Rows come from mJSASecond and are shown as "class" cells; the cell object is stored as the
	 * view's tag and reused when a view is recycled.
	 */
	class SecondAdapter extends ContentAdapter {

		@Override
		public int getCount() {
			// A null or empty array both give zero rows, so getView is never asked for an entry
			// that is not there.
			return (mJSASecond == null || mJSASecond.length() == 0) ? 0 : mJSASecond.length();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final JSONObject obj = mJSASecond.optJSONObject(position);
			if (convertView == null) {
				// A new cell is built only when no recycled view is given, using cell type 1014
				// and a fixed height of 80 dp.
				convertView = new ListViewCell(NewChannelServiceAddActivity.this, 1014).getView();
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,Utils.dipToPixels(NewChannelServiceAddActivity.this, 80)));
			}

			((ListViewCell) convertView.getTag()).setData(obj,"class");

			return convertView;
		}

	}

	class ListAdapter extends ContentAdapter {

		@Override
		public int getCount() {
			return (mJSAFirst == null || mJSAFirst.length() == 0) ? 0 : mJSAFirst.length();
		}

		@Override
		public View getView(int position, final View convertView, final ViewGroup parent) {
			
			// Each row is given the ticked-id map and the listener, so the cell can show and
			// toggle its own tick.
			final JSONObject obj = mJSAFirst.optJSONObject(position);

			View view = convertView;
			if (convertView == null) {
				view = new ListViewCell(NewChannelServiceAddActivity.this,1014).getView();
				view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,Utils.dipToPixels(NewChannelServiceAddActivity.this, 80)));
			}

			ListViewCell headerView = (ListViewCell)view.getTag();
			
			headerView.setData(obj, "add",mRightSelectedMap,mOnAddListener);
			
			
			return view;
		}

	}
	
	private void normalList(){
		if(mJSAFirst == null || mJSAFirst.length() == 0){
			
		}else{
			for(int i = 0; i < mJSAFirst.length();i++){
				JSONObject obj = mJSAFirst.optJSONObject(i);
				
				if(obj != null){
					// Only the exact string "1" (in any case) marks a loaded favorite. Entries
					// that are null or lack the flag are skipped.
					if(obj.optString("myfav").equalsIgnoreCase("1")){
						mNormalMap.put(obj.optString("id"), obj.optString("servicename"));
						mRightSelectedMap.put(obj.optString("id"), obj.optString("servicename"));
					}
				}
				
			}
		}
	}
	
	/**
	 * Returns true when some ticked id was not a favorite at load time. For example, loaded {a,b}
	 * and ticked {a,c} give true because of c, while ticked {a} gives false. With no loaded
	 * favorites, any tick gives true; with no ticks, the result is false.
	 */
	private boolean isChangeMap(){
		
		if(mNormalMap != null && mNormalMap.size() > 0 && mRightSelectedMap != null && mRightSelectedMap.size() > 0){
			
			for(String key : mRightSelectedMap.keySet()){

				if(!mNormalMap.containsKey(key)){
					return true;
				}
			}
			
			return false;

		}else{
			if(mRightSelectedMap != null && mRightSelectedMap.size() > 0){
				return true;
			}
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		((NZHGDApplication) getApplication()).removeActivityPCenter(this);
		
	}
	

}
