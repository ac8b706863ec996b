/*
 * Shows a pull-to-refresh list made of three parts: a header gallery of focus images with a page
 * indicator, rows that each hold a grid of services, and a footer with an add-services action. A
 * refresh starts the ServicesNewindex task, and taskFinished parses its "services" object into
 * mFocusimgList and mMyList before notifying both adapters. mIsDone switches delete mode:
 * onTrashClick and onDoneClick flip it and rebind the rows, so grid cells show their delete
 * controls. A delete click runs FavoritesRemove, and when that finishes the index is reloaded. A
 * login-change broadcast or the Configs.isAddServices flag makes onResume start a new refresh.
 */
package com.lorrazo.NZHGD;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.ContentAdapter;
import com.priledor.StaticGridView;
import com.model.Configs;
import com.model.DataLoader;
import com.model.ImageLoaderConfigs;
import com.model.TaskType;
import com.model.UserMsgControl;
import com.model.XPStatLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.AutoGallery;
import com.util.PageGuide;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentNewChannelConvenienceServicesSecond extends ListViewPullFragment
{
	/**
	 * Kept so that taskFinished can notify the gallery once new focus images arrive.
	 */
	ContentAdapter mHeaderAdapter;
	
	AutoGallery mGallery;
	PageGuide mPageGuide;
	ViewGroup mHeaderView;
	ViewGroup mFooterView;
	
	/**
	 * Supplied from outside through setRightViewGroup and used only on logout, to put the trash
	 * and done controls back to their default state.
	 */
	FrameLayout mRightViewGroup;
	
	/**
	 * True while delete mode is on (set by onTrashClick). While true, grid cells show their delete
	 * group, clicks on gallery and grid items are ignored, and setFooterView forces the footer to
	 * INVISIBLE.
	 */
	boolean mIsDone = false;
	/**
	 * Set on the add-services path so that the UserInfo completion opens the add-services screen.
	 */
	boolean mIsServiceAdd = false;
	
	/**
	 * Set by the login-change broadcast and consumed on the next onResume.
	 */
	boolean isNeedRefresh = false;
	
	/**
	 * Each of these arrays is replaced only when the response has the matching key, so a response
	 * without it keeps the previous list.
	 */
	JSONObject mDataObj;
	JSONArray mFocusimgList;//焦点图
	JSONArray mMyList;//我的

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The whole list comes from a single index request, so paging is turned off and a load
		// starts at once.
		mListView.setRemoreable(false);
		mListView.startRefresh();
	}
	
	public void setRightViewGroup(FrameLayout view)
	{
		mRightViewGroup = view;
	}
	
	/**
	 * Enters delete mode. Rebinding the rows creates fresh grid adapters that read the new
	 * mIsDone.
	 */
	public void onTrashClick()
	{
		mIsDone = true;
		setFooterView(View.INVISIBLE);
		if(mListAdapter != null)
		{
			mListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Leaves delete mode and asks for the footer again; setFooterView honours that because mIsDone
	 * is now false.
	 */
	public void onDoneClick()
	{
		mIsDone = false;
		setFooterView(View.VISIBLE);
		if(mListAdapter != null)
		{
			mListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void getHeaderView() {
		mHeaderView = (ViewGroup) ViewGroup.inflate(mActivity, R.layout.new_channel_service_header, null);
		mGallery = (AutoGallery) mHeaderView.findViewById(R.id.channel_header_gallery);
		mPageGuide = (PageGuide) mHeaderView.findViewById(R.id.channel_header_pageguide);
		mGallery.setAdapter(mHeaderAdapter = new ContentAdapter() {
			
			@Override
			public int getCount() {
				// Returns zero before the first load, so the gallery stays empty until data
				// arrives.
				return mFocusimgList != null && mFocusimgList.length() > 0 ? mFocusimgList
						.length() : 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = ViewGroup.inflate(mActivity, R.layout.service_channel_headercell, null);
					// Cell height comes from Utils.realHeight applied to 300; width fills the
					// gallery.
					convertView.setLayoutParams(new Gallery.LayoutParams(
							Gallery.LayoutParams.FILL_PARENT, Utils.realHeight(mActivity, 300)));
				}
				JSONObject obj = mFocusimgList.optJSONObject(position);
				if(obj != null){
					ImageLoader.getInstance().displayImage(obj.optString("photourl"), 
							(ImageView) convertView.findViewById(R.id.service_headercell_imageview),
							ImageLoaderConfigs.displayImageOptionsNoBg);
				}
				return convertView;
			}
		});
		
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Keeps the page indicator in step with the selected image.
				if (mPageGuide != null) {
					mPageGuide.setSelect(position);
				}
				if (mFocusimgList == null || mFocusimgList.length() == 0) {
					return;
				}else{
					JSONObject obj  = mFocusimgList.optJSONObject(position);
					// The title appears only when showtitle equals "1", ignoring case. An item
					// without the key leaves the title however the previous item set it.
					if(obj!=null&& obj.has("showtitle")){
						
						if(obj.optString("showtitle").equalsIgnoreCase("1")){
							mHeaderView.findViewById(R.id.channel_header_title).setVisibility(View.VISIBLE);
							((TextView)mHeaderView.findViewById(R.id.channel_header_title)).setText(obj.optString("title"));
							mHeaderView.findViewById(R.id.channel_header_bufferview).setVisibility(View.VISIBLE);
						}else{
							mHeaderView.findViewById(R.id.channel_header_title).setVisibility(View.GONE);
							mHeaderView.findViewById(R.id.channel_header_bufferview).setVisibility(View.GONE);
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// Ignored in delete mode; the gallery position indexes straight into the focus
				// array.
				if(!mIsDone&&mFocusimgList != null && mFocusimgList.length()!= 0 ){
					JSONObject obj = mFocusimgList.optJSONObject(arg2);
					DataLoader.getInstance().cityReletype(mActivity, obj);
					XPStatLog.getInstance().statEventVisit(mActivity, 101, obj);
				}
				
			}
		});
		// Passing false makes the header row itself unselectable in the list.
		mListView.addHeaderView(mHeaderView, null, false);
	}

	
	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter()
		{
			@Override
			public int getCount() {
				return mMyList != null && mMyList.length() > 0 ? mMyList.length() : 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each row is one entry of mMyList. Its servicedata array is captured as final so
				// that the grid adapter and click listener built below both see this row's
				// services.
				final JSONArray list = mMyList.optJSONObject(position).optJSONArray("servicedata");

				if (convertView == null) {
					convertView = ViewGroup.inflate(mActivity, R.layout.listcell_newchannel_convenienceservices, null);
				}
				StaticGridView gridview = (StaticGridView) convertView.findViewById(R.id.gridview_newchannel_convenienceservices);
				// A new grid adapter is made on every bind, so cell visibility always reflects the
				// current mIsDone.
				gridview.setAdapter(new ContentAdapter(){
					@Override
					public int getCount() {
						return list != null && list.length() > 0 ? list.length() : 0;
					}

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						if (convertView == null) {
							convertView = ViewGroup.inflate(mActivity, R.layout.listcell_newchannel_convenienceservices_grid, null);
							convertView.setLayoutParams(new AbsListView.LayoutParams(
									AbsListView.LayoutParams.FILL_PARENT, Utils.dipToPixels(mActivity, 45)));
						}
						JSONObject obj = list.optJSONObject(position);
						if(obj != null)
						{
							((TextView)convertView.findViewById(R.id.textview_name)).setText(obj.optString("servicename"));
							ImageLoader.getInstance().displayImage(obj.optString("iconimg"), 
									(ImageView)convertView.findViewById(R.id.imageview), 
									ImageLoaderConfigs.displayImageOptionsDefaultBg);
						}
						
						
						// Delete mode shows the delete group and hides the right-hand view; normal
						// mode does the opposite.
						convertView.findViewById(R.id.group_delete).setVisibility(mIsDone ? View.VISIBLE : View.GONE);
						
						convertView.findViewById(R.id.view_right).setVisibility(mIsDone ? View.GONE : View.VISIBLE);
						
						// The listener is bound to this cell's object; a null object turns the
						// click into a no-op in OnDeleteClick.
						convertView.findViewById(R.id.group_delete).setOnClickListener(
								new OnDeleteClick(obj));
						// The last cell hides its bottom divider. For example, with 4 services,
						// position 3 hides lineb and positions 0–2 show it.
						if (position == list.length() - 1) {
							convertView.findViewById(R.id.lineb).setVisibility(View.GONE);
						} else {
							convertView.findViewById(R.id.lineb).setVisibility(View.VISIBLE);
						}
						
						return convertView;
					
					};
				});
				
				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Grid clicks are ignored while delete mode is on.
						if (!mIsDone&&list != null && list.length() != 0) {
							JSONObject obj = list.optJSONObject(arg2);
							DataLoader.getInstance().serviceType(mActivity, obj);
						}
					}
				});
				return convertView;
			}
			
		};
	}
	
	/**
	 * Sets every direct child as well as the header itself, so GONE collapses the header's
	 * contents too.
	 */
	private void setHeaderView(int visibility)
	{
		if(mHeaderView != null)
		{
			for(int i=0;i<mHeaderView.getChildCount();i++)
			{
				View view = mHeaderView.getChildAt(i);
				{
					view.setVisibility(visibility);
				}
			}
			mHeaderView.setVisibility(visibility);
		}
	}
	
	/**
	 * Delete mode overrides the requested value. For example, a task finishing with VISIBLE while
	 * mIsDone is true still leaves the footer INVISIBLE.
	 */
	private void setFooterView(int visibility)
	{
		if(mFooterView != null)
		{
			if(mIsDone)
				visibility = View.INVISIBLE;
			
			for(int i=0;i<mFooterView.getChildCount();i++)
			{
				View view = mFooterView.getChildAt(i);
				{
					view.setVisibility(visibility);
				}
			}
			
			mFooterView.setVisibility(visibility);
		}
	}
	@Override
	public void getFooterView() {
		mFooterView = (ViewGroup) ViewGroup.inflate(mActivity, R.layout.listcell_newchannel_convenienceservices_footer, null);
		// The footer starts GONE and is shown only once a task finishes.
		setFooterView(View.GONE);
		mFooterView.findViewById(R.id.textview_addservices).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						if(!mIsDone)
						{
							// Without a token the login screen slides in. With a token, a
							// successful reloadUserInfo shows the dialog and runs the UserInfo
							// task, and the add screen opens when that task finishes. Otherwise
							// the add screen opens directly.
							if(!UserMsgControl.getInstance().hasToken(mActivity)){
								Intent intent = new Intent(mActivity, LoginActivity.class);
								mActivity.startActivity(intent);
								mActivity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
							}else{
								
								boolean success = UserMsgControl.getInstance().reloadUserInfo(mActivity);
								if(success)
								{
									mIsServiceAdd = true;
									showDialogCustom();
									DataLoader.getInstance().startTaskForResult(
											TaskType.TaskOrMethod_UserInfo,
											null, 
											FragmentNewChannelConvenienceServicesSecond.this);
								}
								else {
									Intent intent = new Intent(mActivity, NewChannelServiceAddActivity.class);
									mActivity.startActivity(intent);
								}
							}
						}

					}
				});
		mListView.addFooterView(mFooterView, null, false);
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void OnRefreshListener() {
		
		// Each pull-to-refresh requests the full index again.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ServicesNewindex,
				DataLoader.getInstance().getServicesNewindexParams(),
				FragmentNewChannelConvenienceServicesSecond.this);
	}

	@Override
	public void OnRemoreListener() {
		
	} 
	
	@Override
	protected void onReceive(String brodecast) {
		super.onReceive(brodecast);
		// On logout, delete mode is dropped and the trash control is restored. Whether logging in
		// or out, a refresh waits for the next onResume.
		if(brodecast.equalsIgnoreCase("BROADCAST_LOGIN_STATUS_CHANGED"))
		{
			if(!DataLoader.getInstance().isLogin()){
				mIsDone = false;
				if(mRightViewGroup != null )
				{
					mRightViewGroup.findViewById(R.id.view_delete).setVisibility(View.VISIBLE);
					mRightViewGroup.findViewById(R.id.textview_done).setVisibility(View.GONE);
				}
			}
			isNeedRefresh = true;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The flag is consumed once, so returning from the add screen triggers exactly one reload
		// for it.
		if(Configs.isAddServices){
			Configs.isAddServices = false;
			if(mListView != null){
				if(!mListView.isStackFromBottom()){
					mListView.setStackFromBottom(true);
				}
				mListView.setStackFromBottom(false);
				mListView.startRefresh();
			}
		}else{
			// Without a pending add, the rows are only rebound so that they pick up the current
			// mIsDone.
			if(mListAdapter != null){
				mListAdapter.notifyDataSetChanged();
			}
		}
		// When both flags are set, one resume calls startRefresh twice.
		if(isNeedRefresh){
			isNeedRefresh = false;
			if(mListView != null){
				if(!mListView.isStackFromBottom()){
					mListView.setStackFromBottom(true);
				}
				mListView.setStackFromBottom(false);
				mListView.startRefresh();
			}
		}
	}
	
	@Override
	public void taskFinished(TaskType type, Object result) {
		super.taskFinished(type, result);
		
		if(mListView != null )
		{
			// The pull state is ended for every result, successful or not.
			mListView.complete();
		}
		
		// A null result or an Error shows the footer and drops the dialog. An Error also toasts
		// its message. The previous lists are kept.
		if(result == null)
		{
			setFooterView(View.VISIBLE);
			removeDialogCustom();
		}
		else if(result instanceof Error)
		{
			setFooterView(View.VISIBLE);
			removeDialogCustom();
			Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
		}
		else{
			switch (type) {
			// Broadcasts a login status change after the user info reloads, then opens the add
			// screen if the add-services path started this task.
			case TaskOrMethod_UserInfo:
				removeDialogCustom();
				Intent intents = new Intent();
				intents.setAction("BROADCAST_LOGIN_STATUS_CHANGED");
				mActivity.sendBroadcast(intents); 
				
				if(mIsServiceAdd){
					Intent intent = new Intent(mActivity, NewChannelServiceAddActivity.class);
					mActivity.startActivity(intent);
				}
				break;
			// After a removal the index is reloaded; the dialog stays up until that load finishes.
			case TaskOrMethod_FavoritesRemove:
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ServicesNewindex, 
						DataLoader.getInstance().getServicesNewindexParams(),
						FragmentNewChannelConvenienceServicesSecond.this);
				break;
			case TaskOrMethod_ServicesNewindex:
				removeDialogCustom();
				if(result instanceof JSONObject && ((JSONObject) result).has("services"))
				{
					mDataObj = ((JSONObject) result).optJSONObject("services");
					if(mDataObj != null && mDataObj.has("focusimg"))
					{
						//焦点图
						mFocusimgList = mDataObj.optJSONArray("focusimg");
						if(mFocusimgList != null && mFocusimgList.length() > 0)
						{
							// The indicator is sized to the image count using two 11dp
							// measurements, and the first dot is selected.
							mPageGuide.setParams(mFocusimgList.length(), Utils.dipToPixels(mActivity, 11), Utils.dipToPixels(mActivity, 11));
							mPageGuide.setSelect(0);
						}
					}
					
					if(mDataObj != null && mDataObj.has("mylist"))
					{
						//我的服务
						mMyList = mDataObj.optJSONArray("mylist");
					}
				}
				// With no focus images the header collapses completely; otherwise it is shown and
				// rebound.
				if(mFocusimgList == null || mFocusimgList.length()== 0){
					setHeaderView(View.GONE);
				}else{
					if(mHeaderAdapter != null )
					{
						setHeaderView(View.VISIBLE);
						mHeaderAdapter.notifyDataSetChanged();
					}
				}
				if(mListAdapter != null )
				{
					mListAdapter.notifyDataSetChanged();
				}
				setFooterView(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Click handler bound to one grid cell's service object; it asks the server to remove that
	 * service from the user's list.
	 */
	class OnDeleteClick implements View.OnClickListener {

		JSONObject obj;
		
		public OnDeleteClick(JSONObject obj)
		{
			this.obj = obj;
		}
		@Override
		public void onClick(View v) {
			if(obj != null){
				showDialogCustom();
				HashMap<String, Object> params = new HashMap<String, Object>();
				// The request carries a fixed datatype and city, with the service's "id" as
				// dataid.
				params.put("datatype", "service");
				params.put("dataid", obj.optString("id"));
				params.put("city", "gzt");
				DataLoader.getInstance().startTaskForResult(
						TaskType.TaskOrMethod_FavoritesRemove,
						params,
						FragmentNewChannelConvenienceServicesSecond.this);

			}
		}
	}
}
