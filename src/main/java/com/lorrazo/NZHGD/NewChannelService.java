/*
 * Shows a pull-to-refresh list whose header holds an auto-scrolling gallery of focus images with a
 * page indicator, a grid of the user's services ending in an add cell, and an optional banner ad.
 * A refresh sends a ServicesIndex task, and taskFinished fills the two JSON arrays that both
 * header adapters read, then appends a flag object that the grid shows as its add cell. Edit mode
 * is the shared isDelete flag: OnDeleteServices turns it on or off, and the grid adapter shows
 * delete buttons while it is set. Editing and adding may first reload user info behind a progress
 * dialog, which taskFinished dismisses before it finishes the pending action recorded in view or
 * isServiceAdd.
 */
package com.lorrazo.NZHGD;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrarix.ClientConfigHandler;
import com.priledor.ContentAdapter;
import com.priledor.ListView.PullToRefreshListView;
import com.priledor.StaticGridView;
import com.model.Configs;
import com.model.DataLoader;
import com.model.ImageLoaderConfigs;
import com.model.TaskListener;
import com.model.TaskType;
import com.model.UserMsgControl;
import com.model.XPStatLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.AutoGallery;
import com.util.PageGuide;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.ads.XAd;
import com.lorrazo.ads.XAdBanner;
import com.lorrazo.ads.XAdError;
import com.lorrazo.ads.XAdListener;
import com.lorrazo.ads.XAdSize;
import com.lorrazo.ads.XAdTarget;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class NewChannelService extends BaseFragment implements TaskListener, XAdListener{

	
	private PullToRefreshListView mPullListview;
	/**
	 * mJSArrayFocus feeds the gallery and mJSArrayList feeds the grid. Both are replaced from a
	 * successful ServicesIndex result, and the adapters read them directly on every bind.
	 */
	private JSONArray mJSArrayFocus,mJSArrayList;
	private BaseAdapter mGalleryAdapter;
	private ContentAdapter mGridAdapter;
	private LinearLayout mHeaderLayout;
	private TextView mHeaderTitle;
	private AutoGallery mGallery;
	private PageGuide mPageGuide;
	private StaticGridView mStaticGridView;
	private int screenWidth;
	/**
	 * isDelete is the grid's edit mode. isDialog makes a ServicesIndex result dismiss the progress
	 * dialog. isServiceAdd marks a user-info reload that was started from the add cell.
	 * isNeedRefresh is set by a login broadcast and used up in onResume.
	 */
	private boolean isDelete=false,isDialog=false,isServiceAdd=false,isNeedRefresh=false;
	private ProgressDialog mDeleteDialog;
	/**
	 * The edit button whose click started a pending user-info reload; taskFinished swaps its icon
	 * when the reload returns.
	 */
	private View view;
	private OnDeleteServices mOnDeleteServices;
	private XAdBanner mXADBanner;
	private LinearLayout mAdLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Grid cells are squares a quarter of this width wide, so a 1080 px screen gives 270 x 270
		// cells.
		screenWidth=getActivity().getWindowManager().getDefaultDisplay().getWidth();
		mainLayout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
				R.layout.new_channel_service, null);
		// Creates mOnDeleteServices before the header grid and the root click listener, both of
		// which call it.
		initOnDeleteServices();
		initPullListview();
		// Tapping the root layout outside the grid leaves edit mode.
		mainLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mOnDeleteServices.unDelete();	
			}
		});
	}
	//设置编辑
		public void setEditView(final View v) {
			// Without a token this opens login. When reloadUserInfo returns true, the toggle waits
			// for the UserInfo result. Otherwise it toggles at once, showing ico_edit_ok on
			// entering edit mode and ico_edit on leaving it.
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (UserMsgControl.getInstance().hasToken(getActivity())) {
						if (UserMsgControl.getInstance().reloadUserInfo(getActivity())) {
							// Stored so that taskFinished can update this button's icon once user
							// info arrives.
							NewChannelService.this.view = v;
							showRemoveDialog(0);
							DataLoader.getInstance().startTaskForResult(
									TaskType.TaskOrMethod_UserInfo, null,NewChannelService.this);
						} else {
							if (isDelete) {
								v.setBackgroundResource(R.drawable.ico_edit);
								mOnDeleteServices.unDelete();
							} else {
								v.setBackgroundResource(R.drawable.ico_edit_ok);
								mOnDeleteServices.onLongClick();
							}
						}
					}else{
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.push_bottom_in,R.anim.push_bottom_out);
					}
				}
			});
		}
		
		public void initOnDeleteServices() {
			// unDelete and onLongClick redraw the grid only when the state actually changes, and
			// edit mode is entered only while DataLoader reports a login.
			mOnDeleteServices=new OnDeleteServices() {
				
				
				@Override
				public void unDelete() {
					if (isDelete) {
						isDelete = false;
						mGridAdapter.notifyDataSetChanged();
					}
					
				}
				
				@Override
				public void onLongClick() {
					if (DataLoader.getInstance().isLogin()&&!isDelete) {
						isDelete = true;
						mGridAdapter.notifyDataSetChanged();
					}					
				}
				
				@Override
				public void onDelete(final String dataId) {
						// isDialog keeps the progress dialog open across the removal and the
						// reload that follows, until the ServicesIndex result dismisses it.
						isDialog=true;
						showRemoveDialog(0);
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("datatype", "service");
						params.put("dataid",dataId);
						params.put("city", "gzt");
						DataLoader.getInstance().startTaskForResult(
								TaskType.TaskOrMethod_FavoritesRemove,params, NewChannelService.this);
					}
			};
		}
		/**
		 * Builds the header view that initPullListview adds to the list, so it must run before
		 * that call.
		 */
		private void initHeader() {
			mHeaderLayout=(LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.new_channel_service_header, null);
			mHeaderTitle=(TextView) mHeaderLayout.findViewById(R.id.channel_header_title);
			mGallery = (AutoGallery) mHeaderLayout
					.findViewById(R.id.channel_header_gallery);
			mPageGuide = (PageGuide) mHeaderLayout
					.findViewById(R.id.channel_header_pageguide);
			mGallery.setAdapter(mGalleryAdapter = new BaseAdapter() {

				@Override
				public View getView(int position, View convertView, ViewGroup arg2) {
					// 因为position会变,所以这里获取就好了
					final JSONObject jsObj = mJSArrayFocus.optJSONObject(position);
					ViewHolder viewHolder;
					if (convertView == null) {
						viewHolder = new ViewHolder();
						convertView = LayoutInflater.from(getActivity()).inflate(
								R.layout.service_channel_headercell, null);
						// Each gallery cell is full width and Utils.realHeight(210) tall.
						convertView.setLayoutParams(new Gallery.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, Utils.realHeight(
								getActivity(), 210)));
						viewHolder.img = (ImageView) convertView
								.findViewById(R.id.service_headercell_imageview);
						viewHolder.preView = convertView
								.findViewById(R.id.service_headercell_preview);
						viewHolder.preView.setVisibility(View.GONE);
						convertView.setTag(viewHolder);
					} else {
						viewHolder = (ViewHolder) convertView.getTag();
					}
					// optJSONObject returns null for a missing or non-object entry, so such a cell
					// keeps whatever image it last showed.
					if (jsObj != null) {					
						ImageLoader.getInstance().displayImage(
								jsObj.optString("photourl"), viewHolder.img,
								ImageLoaderConfigs.displayImageOptionsNoBg);
					}
					return convertView;
				}

				@Override
				public long getItemId(int arg0) {
					return 0;
				}

				@Override
				public Object getItem(int arg0) {
					return null;
				}

				@Override
				public int getCount() {
					// Zero until the first result arrives, so the gallery starts empty.
					return mJSArrayFocus == null ? 0 : mJSArrayFocus.length();
				}
			});
			mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Keeps the indicator and title in step with the gallery. A showtitle of "1"
					// shows the title and buffer view, and any other value hides them. Items
					// without the key leave the previous state in place.
					mPageGuide.setSelect(position);
					JSONObject object=mJSArrayFocus.optJSONObject(position);
					if (object!=null&&object.has("showtitle")) {
						if (object.optString("showtitle").equalsIgnoreCase("1")) {
							mHeaderTitle.setVisibility(View.VISIBLE);
							mHeaderTitle.setText(object.optString("title"));
							mHeaderLayout.findViewById(R.id.channel_header_bufferview).setVisibility(View.VISIBLE);
						}else {
							mHeaderTitle.setVisibility(View.GONE);
							mHeaderLayout.findViewById(R.id.channel_header_bufferview).setVisibility(View.GONE);
						}
					}
					
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}

			});
			mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					JSONObject object = mJSArrayFocus
							.optJSONObject(position);
					// The clicked focus item goes to DataLoader.cityReletype and is logged as
					// visit event 101.
					DataLoader.getInstance().cityReletype(getActivity(), object);
					XPStatLog.getInstance().statEventVisit(mActivity,101, object);
				}
			});
			mStaticGridView = (StaticGridView) mHeaderLayout.findViewById(R.id.service_channel_header_gridView);
			mStaticGridView.setAdapter(mGridAdapter = new ContentAdapter() {

				@Override
				public int getCount() {
					// Counts the trailing flag object too, so two services give a count of 3.
					return mJSArrayList != null&&mJSArrayList.length()>0 ?mJSArrayList.length():0 ;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					final JSONObject obj = mJSArrayList.optJSONObject(position);
					ViewHodlerGrid viewHolder;
					if (convertView == null) {
						viewHolder = new ViewHodlerGrid();
						convertView = LayoutInflater.from(getActivity()).inflate(R.layout.new_item_service_grid, null);
						convertView.setLayoutParams(new AbsListView.LayoutParams(screenWidth/4,screenWidth/4));
						viewHolder.img = (ImageView) convertView.findViewById(R.id.item_servicegrid_imageview);
						viewHolder.text = (TextView) convertView.findViewById(R.id.item_servicegrid_text);
						viewHolder.delete=convertView.findViewById(R.id.item_servicegrid_deleteview);
						viewHolder.preView=convertView.findViewById(R.id.item_servicegrid_preview);
						convertView.setTag(viewHolder);
					}else{
						viewHolder=(ViewHodlerGrid) convertView.getTag();
					}
					
					// The last position is always drawn as the add cell, whatever object sits
					// there. With two services plus the flag, position 2 is the add button and
					// positions 0 and 1 are services. Recycled views are reset here because the
					// cell may have shown a service before.
					if (position==mJSArrayList.length()-1) {
						viewHolder.delete.setVisibility(View.GONE);
						viewHolder.preView.setVisibility(View.GONE);
						viewHolder.img.setBackgroundResource(R.drawable.btn_add_bg);
						ImageLoader.getInstance().displayImage("", viewHolder.img,
								ImageLoaderConfigs.displayImageOptionsNoBg);
						viewHolder.text.setText(getActivity().getResources().getString(R.string.new_channelservice_add));	
					}else{
						// Clears the add-button background that a recycled view may still carry.
						viewHolder.img.setBackgroundResource(0);
						ImageLoader.getInstance().displayImage(obj.optString("iconimg"), viewHolder.img,
								ImageLoaderConfigs.displayImageOptionsNoBg);
						viewHolder.text.setText(obj.optString("servicename"));
						if (isDelete) {
							viewHolder.delete.setVisibility(View.VISIBLE);
							// The listener is set on every bind so it captures this position's obj
							// and deletes that item's id.
							viewHolder.delete.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									mOnDeleteServices.onDelete(obj.optString("id"));
								}
							});
						}else{
							viewHolder.delete.setVisibility(View.GONE);
						}
					}
					return convertView;
				}
			});
			mStaticGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					// Clicks do nothing in edit mode or before any data has loaded.
					if (!isDelete&&mJSArrayList!=null&&mJSArrayList.length()>0) {
						if (position==mJSArrayList.length()-1) {
							//是否登录
							if (UserMsgControl.getInstance().hasToken(getActivity())) {
								if (UserMsgControl.getInstance().reloadUserInfo(
										getActivity())) {
									// Tells taskFinished to open the add screen, rather than
									// toggle edit mode, once user info returns.
									isServiceAdd=true;
									showRemoveDialog(0);
									DataLoader.getInstance().startTaskForResult(
											TaskType.TaskOrMethod_UserInfo, null,NewChannelService.this);
								}else{	
										Intent intent=new Intent(getActivity(), NewChannelServiceAddActivity.class);
										getActivity().startActivity(intent);		
								}
							}else{
								Intent intent = new Intent(getActivity(),
										LoginActivity.class);
								getActivity().startActivity(intent);
								getActivity().overridePendingTransition(
										R.anim.push_bottom_in,R.anim.push_bottom_out);
							}
						}else{
							final JSONObject obj=mJSArrayList.optJSONObject(position);
							if (obj!=null) {
								// Any other cell is opened through DataLoader.serviceType with its
								// service object.
								DataLoader.getInstance().serviceType(getActivity(), obj);
							}
						}
					}
				}

			});
		}
		private void initPullListview() {
			initHeader();
			mPullListview = (PullToRefreshListView) mainLayout
					.findViewById(R.id.service_channel_xlistview);
			mPullListview.addHeaderView(mHeaderLayout);
			// The gallery and grid live in the header view; the list body itself gets a fresh
			// ContentAdapter.
			mPullListview.setAdapter(new ContentAdapter());
			mPullListview.setRemoreable(false);
			mPullListview
					.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

						@Override
						public void onRefresh() {
							// Each pull sends ServicesIndex with city "gzt", and the answer
							// arrives in taskFinished.
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("city", "gzt");
							DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ServicesIndex, params, NewChannelService.this);								
						}
					});
			JSONObject obj= ClientConfigHandler.getInstance().getAdSObj(getActivity());
				 // The banner is built only when the client config carries service_ad, whose value
				 // is passed to XAdBanner. The close view then removes the banner and hides its
				 // layout.
				 if (obj!=null&&obj.has("service_ad")) {
					 mXADBanner=new XAdBanner(getActivity(), XAdSize.SIZE_FLEXIBLE, obj.optString("service_ad"));
					 XAdTarget xAdTarget=new XAdTarget();
					 mXADBanner.loadAd(xAdTarget);
					 mAdLayout=(LinearLayout) mainLayout.findViewById(R.id.service_ad_layout);
					 mAdLayout.addView(mXADBanner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					 mainLayout.findViewById(R.id.service_ad_closeview).setVisibility(View.VISIBLE);
					 mainLayout.findViewById(R.id.service_ad_closeview).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mainLayout.findViewById(R.id.service_ad_closeview).setVisibility(View.GONE);
							mAdLayout.removeAllViews();
							mAdLayout.setVisibility(View.GONE);
						}
					});
				}
				// Starts the first load after the refresh listener is attached, so this refresh
				// reaches it.
				mPullListview.startRefresh();
			}
		
		/**
		 * Builds {"flag":0}, which is appended after the services. The grid treats the last
		 * position as the add cell and never reads this object's fields.
		 */
		private JSONObject flagObj() {
			JSONObject lastObj =new JSONObject();
			try {
				lastObj.put("flag", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return lastObj;
		}
	@Override
	public void taskStarted(TaskType type) {

	}

	@Override
	public void taskFinished(TaskType type, Object result) {
		//完成刷新
		mPullListview.complete();		
		// The list's refresh state is completed for every task type, before the result is handled.
		switch (type) {
		case TaskOrMethod_UserInfo: {
			// Dismisses the dialog from the reload. An Error result sends the user to login
			// instead of running the pending action.
			showRemoveDialog(1);
			if (result instanceof Error) {
				Intent intent = new Intent(getActivity(),
						LoginActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.push_bottom_in,R.anim.push_bottom_out);
				return;
			}
			Intent intents=new Intent();
			intents.setAction("BROADCAST_LOGIN_STATUS_CHANGED");
			getActivity().sendBroadcast(intents);
			// The flag is cleared before the add screen opens, so a later edit toggle is not taken
			// for an add.
			if (isServiceAdd) {
				isServiceAdd=false;
				Intent intent=new Intent(getActivity(), NewChannelServiceAddActivity.class);
				getActivity().startActivity(intent);
			}else{
				if (isDelete) {
					// view is the button stored by setEditView, and its icon follows the new edit
					// state.
					view.setBackgroundResource(R.drawable.ico_edit);
					mOnDeleteServices.unDelete();
				}else{
					view.setBackgroundResource(R.drawable.ico_edit_ok);
					mOnDeleteServices.onLongClick();
				}
			}
		}
			break;
		case TaskOrMethod_FavoritesRemove:
			
				//删除完成，重新加载列表
				HashMap<String, Object> params = new HashMap<String, Object>();
				// After a removal the grid data is reloaded, and isDialog keeps the dialog up
				// until that result arrives.
				params.put("city", "gzt");
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ServicesIndex, params, NewChannelService.this);
				
			break;
		case TaskOrMethod_ServicesIndex:
			if (isDialog) {
				showRemoveDialog(1);
			}
			if (result!=null) {
				// An Error shows its message and breaks early, so no flag object is appended and
				// the grid is not redrawn.
				if (result instanceof Error) {
					Toast.makeText(getActivity(), ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
					break;
				}else if (result instanceof JSONObject) {
					JSONObject obj=(JSONObject)result;
					if (obj!=null) {
						obj=obj.optJSONObject("services");
						if (obj!=null) {
							mJSArrayFocus=obj.optJSONArray("focusimg");
							if (mJSArrayFocus!=null&&mJSArrayFocus.length()!=0) {								
								// The page indicator is sized for the number of focus images, and
								// the first image's showtitle decides the title, as in
								// onItemSelected.
								mPageGuide
								.setParams(mJSArrayFocus.length(), Utils
										.dipToPixels(getActivity(), 11f),
										Utils.dipToPixels(getActivity(),
												11f));
								mPageGuide.setSelect(0);
								JSONObject object=mJSArrayFocus.optJSONObject(0);
								if (object!=null&&object.has("showtitle")) {
									if (object.optString("showtitle").equalsIgnoreCase("1")) {
										mHeaderTitle.setVisibility(View.VISIBLE);
										mHeaderTitle.setText(object.optString("title"));
										mHeaderLayout.findViewById(R.id.channel_header_bufferview).setVisibility(View.VISIBLE);
									}else {
										mHeaderTitle.setVisibility(View.GONE);
										mHeaderLayout.findViewById(R.id.channel_header_bufferview).setVisibility(View.GONE);
									}
								}
								
							}
							mGalleryAdapter.notifyDataSetChanged();
							mGallery.setSelection(0);
							// Auto-scroll runs only with two or more images; otherwise
							// setLength(0) is called.
							if (mJSArrayFocus != null && mJSArrayFocus.length() > 1) {
								mGallery.setLength(mJSArrayFocus.length());
								mGallery.setDuration(4000);
								mGallery.setAutoScroll();
							} else {
								mGallery.setLength(0);
							}
							// mylist replaces the grid data and may be null here.
							mJSArrayList=obj.optJSONArray("mylist");						
						}
					}
				}
			}
			// A missing list becomes an empty array, so after the flag is appended the grid shows
			// only the add cell.
			if (mJSArrayList==null) {
				mJSArrayList=new JSONArray();
			}
			mJSArrayList.put(flagObj());
			mGridAdapter.notifyDataSetChanged();
			break;
		}	
	}

	@Override
	public void taskIsCanceled(TaskType type) {

	}
	/**
	 * 显示进行中
	 * 
	 * @param id
	 */
	private void showRemoveDialog(int id) {
		// Id 0 creates and shows a new dialog, replacing the stored reference, and id 1 dismisses
		// the most recent one. Other ids do nothing.
		switch (id) {
		case 0:
			mDeleteDialog = new ProgressDialog(getActivity());
			mDeleteDialog.setMessage("");
			mDeleteDialog.setIndeterminate(false);
			mDeleteDialog.setCancelable(true);
			mDeleteDialog.setCanceledOnTouchOutside(false);
			mDeleteDialog.show();
			break;
		case 1:
			if (mDeleteDialog!=null) {
				mDeleteDialog.dismiss();
			}
			break;
		default:
			break;
		}

	}
	@Override
	protected void onReceive(String brodecast) {
		// A logout drops edit mode, and any login change asks for a refresh on the next onResume.
		super.onReceive(brodecast);
		if (brodecast.equalsIgnoreCase("BROADCAST_LOGIN_STATUS_CHANGED")) {
			//判断是否登录
			if (!DataLoader.getInstance().isLogin()) {
				isDelete=false;						
			}
			isNeedRefresh=true;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// When Configs.isAddServices is set, the flag is cleared and the list refreshed. Otherwise
		// the grid is redrawn so any edit-mode change shows.
		if (Configs.isAddServices) {
			Configs.isAddServices=false;
			if (mPullListview!=null) {
				// Stack-from-bottom is set true and then false, leaving it false before the
				// refresh starts.
				if (!mPullListview.isStackFromBottom()) {
					mPullListview.setStackFromBottom(true);
				}
				mPullListview.setStackFromBottom(false);
				mPullListview.startRefresh();
			}
		}else{
			if (mGridAdapter!=null) {
				mGridAdapter.notifyDataSetChanged();
			}
		}
		// This runs independently of the isAddServices branch, so one resume can start two
		// refreshes.
		if (isNeedRefresh) {
			isNeedRefresh=false;
			if (mPullListview!=null) {
				if (!mPullListview.isStackFromBottom()) {
					mPullListview.setStackFromBottom(true);
				}
				mPullListview.setStackFromBottom(false);
				mPullListview.startRefresh();
			}
		}
	}
	/**
	 * Cached in each gallery cell's tag so that recycled views skip findViewById.
	 */
	class ViewHolder {
		ImageView img;
		View preView;
	}
	class ViewHodlerGrid{
		ImageView img;
		TextView text;
		View delete,preView;
	}
	/**
	 * Callbacks through which the grid and the edit button change edit mode and request deletions.
	 */
	public interface OnDeleteServices{
		//删除
		void onDelete(String dataId);
		void onLongClick();
		void unDelete();
	}
	@Override
	public void onAdDismiss(XAd xAd) {
	}

	@Override
	public void onAdFailed(XAd xAd, XAdError xAdError) {
		// Hides the ad area the same way the close view does, but only while it is still visible.
		if (mAdLayout!=null&&mAdLayout.getVisibility()==View.VISIBLE) {
			mainLayout.findViewById(R.id.service_ad_closeview).setVisibility(View.GONE);
			mAdLayout.removeAllViews();
			mAdLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAdLeaveApplication(XAd xAd) {
	}

	@Override
	public void onAdPresent(XAd xAd) {
	}

	@Override
	public void onAdReady(XAd xAd) {
	}
}
