/*
 * Builds and fills one list row for many screens, with the screen picked by a page constant given
 * to the constructor. The constructor inflates that page's layout, sets up fixed child widgets,
 * and tags the root view with this object so the cell can be found again through getTag. setData
 * then reads a positional argument array whose layout depends on the page, and binds JSON fields,
 * images and click handlers into the row. The click listeners and nested adapters read the fields
 * mJSObj, mJSArr and mCurrentPosition when they run, so a later setData call changes what earlier
 * listeners act on. setData must follow the constructor, and its arguments must match the branch
 * for the constructor's id.
 */
package com.priledor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrarix.CacheHandler;
import com.priledor.HorizontalGridView.OnItemClickListeners;
import com.model.ActionControler;
import com.model.Configs;
import com.model.DataLoader;
import com.model.ImageLoaderConfigs;
import com.model.XPStatLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.PageGuide;
import com.util.Utils;
import com.lorrazo.NZHGD.AppDetailsActivity;
import com.lorrazo.NZHGD.ComDetailsActivty;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.GroupDetailsActivty;
import com.lorrazo.NZHGD.NewChannelServiceAddActivity;
import com.lorrazo.NZHGD.NewChannelServiceAddChildActivity;
import com.lorrazo.NZHGD.WebViewActivity;
import com.lorrazo.NZHGD.basket.BasketClassActivity;
import com.lorrazo.NZHGD.basket.BasketMyOrderActivity;
import com.lorrazo.NZHGD.basket.ShoppingCartActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lint suppressions cover inflating with a null parent, which the constructor does in every
 * case, and building views without a recycling holder, which the group grid adapter does.
 */
@SuppressLint({ "InflateParams", "ViewHolder" })
public class ListViewCell {
	// Page identifiers passed as the constructor id. Each one selects a layout in the constructor
	// and a branch in setData. The values only need to be distinct because they are compared in
	// switch statements; they run from 1000 to 1027 and no constant uses 1011.
	public final static int PAGE_MENU = 1000;// 菜单，首页。
	public final static int PAGE_APP_CENTER = 1001;// 应用中心 父
	public final static int PAGE_APP_CENTER_CHILD = 1002;// 应用中心 子
	public final static int PAGE_GROUP_CLASSIFY = 1003;// 网络协会列表 分组
	public final static int PAGE_GROUP_MSG = 1004;// 协会消息列表
	public final static int PAGE_APP_CENTER_2 = 1005;// 应用中心 父 新
	public final static int PAGE_MY_GROUP_UP = 1006;// 分组名、单位
	public final static int PAGE_MY_GROUP_DOWN = 1007;// 分组名、协会
	public final static int PAGE_COM_ACTIVITYS = 1008;// 已报名活动
	public final static int PAGE_GROUP_COMS = 1009;// 协会单位
	public final static int PAGE_COMMENT = 1010;// 评论
	public final static int PAGE_NEWAPP_CELL = 1012;// 新主页应用cell
	public final static int PAGE_NEWSERVERMORE_CELL1 = 1013;// 新主页更多服务cell1领养样式
	public final static int PAGE_NEWSERVERMORE_CELL2 = 1014;// 新主页更多服务cell2门户样式
	// This page and PAGE_BUSORDER_DETAILS_CELL share one layout. Their setData branches differ
	// only in how departTime is shown: this one passes it through Utils.strToDate, the details
	// page shows the raw string.
	public final static int PAGE_BUSORDER_CELL = 1015;// 车订单主页
	public final static int PAGE_BUSORDER_DETAILS_CELL = 1016;//车订单详情
	public final static int PAGE_BASKET= 1017;//爱心篮子
	public final static int PAGE_BASKET_SC= 1018;//购物车
	public final static int PAGE_BASKET_ADDRESSMANAGER= 1019;//收货地址
	public final static int PAGE_BASKET_MYORDER= 1020;//我的订单

	// The four vehicle pages each have their own layout. PAGE_VEHICLE_Onekey's setData shows one
	// of three sub-sections (np, ccs or violation) in a single row, chosen by the JSON field
	// vehicleType.
	public final static int PAGE_VEHICLE_Np = 1021;//车辆信息查询 未处理车辆
	public final static int PAGE_VEHICLE_Ccs = 1022;//车辆信息查询 超出车辆
	public final static int PAGE_VEHICLE_Violation = 1023;//车辆信息查询 未交通违章
	public final static int PAGE_VEHICLE_Onekey = 1024;//车辆信息查询 一键处理
	// Inflates a grid cell layout. setData binds only the text before the first '|' of a string
	// argument.
	public final static int PAGE_VEHICLE_HISTORY = 1025;//报专家号 科室
	public final static int PAGE_MSGCELL = 1026;//消息列表cell
	public final static int PAGE_LAWGUIDE_CHILD = 1027;//法规导航 导航模块
	
	// Fixed by the constructor and never reassigned. It drives both the layout choice and the
	// setData branch, so one cell cannot be reused for another page.
	private int mCurrentId;// 当前页面资源ID

	// Reused per page: the menu row's own index, the app center group position used for expand and
	// collapse, or the classify row's slot in mGalleryPages. It stays 0 until setData sets it.
	private int mCurrentPosition = 0;// 当前scrollview position
	// Array supplied by the caller for PAGE_GROUP_CLASSIFY, with one slot per row index. The grid
	// selection listener writes the current page into it, and setData reads it back, so a recycled
	// row returns to the page last shown for that row.
	private int[] mGalleryPages;// 当前viewpage position数组

	private Context mContext;
	// JSON for the bound row. Several branches overwrite it during binding: the comment branch
	// switches it to the first reply, and the group grid adapter switches it to each grid item.
	// Listeners therefore read whatever it holds when they are clicked.
	private JSONObject mJSObj;
	// Array backing the nested grids (groups or services) and the basket rows. The grid adapters
	// read it on each getView or getCount call, not when they were created.
	private JSONArray mJSArr;
	private View mViewGroup;
	// Shared ImageLoader singleton. Some branches call ImageLoader.getInstance() directly, which
	// reaches the same instance.
	private ImageLoader imageLoader = ImageLoader.getInstance();
	// Set only for the three group pages. On other pages it stays null, as does
	// mHorizontalGridView.
	private PageGuide mPageGuide;
	private HorizontalGridView mHorizontalGridView;
	
	// Ids of cart goods currently selected, passed by the cart page. The selection click handler
	// checks it at click time to choose between selecting and unselecting.
	private ArrayList<String> mArrayList;

	// Ids already added, keyed by the service's "id" field. It is checked both at bind time and at
	// click time to decide between onAdd and onUnAdd.
	private HashMap<String, String> mAddMap;
	// Only one of these two listeners is set for a given row: the child listener when the row's
	// type is "classChildAdd", the other listener for "add".
	private NewChannelServiceAddActivity.OnAddListener mOnAddListener;
	private NewChannelServiceAddChildActivity.OnAddChildListener mOnAddChildListener;

	// Inflates the layout for the page id. Only ids that have a case here may be passed: for any
	// other id mViewGroup stays null and the final setTag call throws NullPointerException.
	public ListViewCell(Context context, int id) {
		mContext = context;
		mCurrentId = id;
		// Some pages share a layout and then differ only in which child widgets are visible, as
		// the app center cases show.
		switch (mCurrentId) {
			case PAGE_BASKET_ADDRESSMANAGER:
				mViewGroup = ViewGroup.inflate(mContext, R.layout.basket_address_manager_cell, null);
				break;
			case PAGE_BASKET_MYORDER:
				mViewGroup = ViewGroup.inflate(mContext, R.layout.basket_myorder_cell, null);
				break;
			case PAGE_BASKET_SC:
				mViewGroup = ViewGroup.inflate(mContext, R.layout.basket_sc_cell, null);
				break;

			case PAGE_BASKET:
				mViewGroup = ViewGroup.inflate(mContext, R.layout.listview_cell_basketlist, null);
				break;
			case PAGE_BUSORDER_DETAILS_CELL:
			case PAGE_BUSORDER_CELL:
				mViewGroup = ViewGroup.inflate(mContext, R.layout.listcell_new_busorder, null);
				break;
			case PAGE_NEWSERVERMORE_CELL2:
				mViewGroup = ViewGroup.inflate(mContext, R.layout.listcell_new_servicechild2, null);
				break;
			case PAGE_NEWSERVERMORE_CELL1:
				mViewGroup = ViewGroup.inflate(mContext, R.layout.listcell_new_servicechild1, null);
				break;
			case PAGE_NEWAPP_CELL:
				mViewGroup = ViewGroup.inflate(mContext, R.layout.listcell_new_app, null);
				break;
			case PAGE_MENU:
				mViewGroup = ViewGroup.inflate(mContext, R.layout.listview_cell_menu, null);
				break;

			case PAGE_COMMENT:
				mViewGroup = ViewGroup.inflate(mContext, R.layout.listview_cell_comment, null);
				break;
			case PAGE_GROUP_COMS:
				mViewGroup = ViewGroup.inflate(mContext, R.layout.listview_cell_group_coms, null);
				break;
			case PAGE_COM_ACTIVITYS:
				mViewGroup = ViewGroup.inflate(mContext, R.layout.listview_cell_com_activitys, null);
				break;
			case PAGE_APP_CENTER:
			case PAGE_APP_CENTER_CHILD:
			case PAGE_APP_CENTER_2:
				mViewGroup = ViewGroup.inflate(mContext, R.layout.listview_cell_appcenter, null);
				// Child rows reveal the download button. Parent rows, both old and new style,
				// reveal view_right, which setData turns into the expand and collapse control.
				if (mCurrentId == PAGE_APP_CENTER_CHILD) {
					mViewGroup.findViewById(R.id.textview_download).setVisibility(View.VISIBLE);
				} else {
					mViewGroup.findViewById(R.id.view_right).setVisibility(View.VISIBLE);
				}
				break;
			case PAGE_GROUP_CLASSIFY:
			case PAGE_MY_GROUP_UP:
			case PAGE_MY_GROUP_DOWN:
				mViewGroup = ViewGroup.inflate(mContext, R.layout.listview_cell_mygroup, null);
				// The grid and the page guide are looked up once here and kept in fields, because
				// setData rebinds them on every call.
				mHorizontalGridView = ((HorizontalGridView) mViewGroup.findViewById(R.id.horizontalGridView));
				mPageGuide = ((PageGuide) mViewGroup.findViewById(R.id.pageguide));
				mPageGuide.setRes(R.drawable.page_guid_blue, R.drawable.page_guid_blue_trans);
				mHorizontalGridView.setMatrix(2, 4);
				mHorizontalGridView.setSpace(Utils.dipToPixels(mContext, 10), 0);
				// The listener stays attached across rebinds. It reads mCurrentPosition when it
				// fires, so it writes into the slot of the row currently bound, not the row that
				// existed when it was attached.
				mHorizontalGridView.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						// Only the classify page supplies a page array. The two my-group pages
						// leave mGalleryPages null, so for them only the guide dot moves.
						if (mGalleryPages != null) {
							// For example, swiping the grid in row 3 to page 2 stores 2 at index
							// 3.
							mGalleryPages[mCurrentPosition] = arg2;
						}
						mPageGuide.setSelect(arg2);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
				break;
			case PAGE_GROUP_MSG:
				mViewGroup = ViewGroup.inflate(mContext, R.layout.listview_cell_groupmsg, null);
				// Height is one third of Configs.screen_width plus 40dp. For example, if
				// screen_width is 1080 and 40dp converts to 120 px, the image block is 360 + 120 =
				// 480 px tall.
				RelativeLayout.LayoutParams lps = new android.widget.RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT, Configs.screen_width / 3
								+ Utils.dipToPixels(mContext, 40));
				// The rule places the image block under image_left, with 20dp side margins and a
				// 2dp top margin. Replacing the layout params drops any rules set in XML, so the
				// BELOW rule has to be added again here.
				lps.addRule(RelativeLayout.BELOW, R.id.image_left);
				lps.setMargins(Utils.dipToPixels(mContext, 20), Utils.dipToPixels(mContext, 2), Utils.dipToPixels(mContext, 20), 0);
				View fl = mViewGroup.findViewById(R.id.image_down_layout);
				fl.setLayoutParams(lps);
				break;
			case PAGE_MSGCELL:
				mViewGroup = ViewGroup.inflate(mContext, R.layout.message_cell, null);
				// Gives the root view explicit match-parent width and wrap-content height, because
				// inflating with a null parent leaves it with no layout params.
				LinearLayout.LayoutParams lps2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				mViewGroup.setLayoutParams(lps2);
				break;
			case PAGE_VEHICLE_Np:
				mViewGroup = ViewGroup.inflate(mContext, R.layout.vehicle_listcell_np, null);
				break;
			case PAGE_VEHICLE_Ccs:
				mViewGroup = ViewGroup.inflate(mContext, R.layout.vehicle_listcell_ccs, null);
				break;
			case PAGE_VEHICLE_Violation:
				mViewGroup = ViewGroup.inflate(mContext, R.layout.vehicle_listcell_violation, null);
				break;
			case PAGE_VEHICLE_Onekey:
				mViewGroup = ViewGroup.inflate(mContext, R.layout.vehicle_listcell_onekey, null);
				break;
			case PAGE_VEHICLE_HISTORY:
				mViewGroup = ViewGroup.inflate(mContext, R.layout.book_doctor_listgrid_cell, null);
				break;
			case PAGE_LAWGUIDE_CHILD:
				mViewGroup = ViewGroup.inflate(mContext, R.layout.listcell_lawguide, null);
				// Fixes the row at 45dp tall, using AbsListView params since the root is added
				// straight to a list.
				mViewGroup.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(mContext, 45)));
				break;
		}
		// Lets whoever holds the view get this cell back with getTag.
		mViewGroup.setTag(this);
	}

	// Returns the root inflated in the constructor. The same view object is returned on every
	// call, and setData only rebinds it.
	public View getView() {
		return mViewGroup;
	}

	/**
	 * 设置数据
	 */
	public void setData(final Object... object) {
		// The meaning of each object[] slot depends on mCurrentId, as given at each case. A
		// missing slot throws ArrayIndexOutOfBoundsException and a wrong type throws
		// ClassCastException. Branches that find a null JSON object mostly leave the previous
		// texts in place, so a recycled row can still show old content.
		switch (mCurrentId) {
			case PAGE_MSGCELL:
				// Slot 0 is the message JSON. createtime goes through Utils.friendly_time before
				// display.
				mJSObj = (JSONObject) object[0];
				if (mJSObj != null) {
					((TextView) mViewGroup.findViewById(R.id.messagecell_nametext)).setText(mJSObj.optString("title"));
					((TextView) mViewGroup.findViewById(R.id.messagecell_datetext)).setText(Utils.friendly_time(mContext, mJSObj.optString("createtime")));
					((TextView) mViewGroup.findViewById(R.id.messagecell_contenttext)).setText(mJSObj.optString("summary"));
				}
			   break;
			// Slots: 0 title String, 1 icon Drawable, 2 this row's index, 3 the selected index.
			// For example, with row 2 and selected 2, the row gets shape_item_press; with selected
			// 4 it gets btn_item.
			case PAGE_MENU:
				((TextView) mViewGroup.findViewById(R.id.textview_title)).setText((String) object[0]);
				mViewGroup.findViewById(R.id.view_icon).setBackgroundDrawable((Drawable) object[1]);
				mCurrentPosition = (Integer) object[2];
				int mPosition = (Integer) object[3];
				if (mCurrentPosition == mPosition) {
					mViewGroup.setBackgroundResource(R.drawable.shape_item_press);
				} else {
					mViewGroup.setBackgroundResource(R.drawable.btn_item);
				}
				break;

			// Slot 0 is the comment JSON. Only the first element of its "reply" array is shown.
			// After this branch runs, mJSObj points at that reply rather than at the comment.
			case PAGE_COMMENT:
				mJSObj = (JSONObject) object[0];
				if (mJSObj != null) {
					imageLoader.displayImage(mJSObj.optString("logoimg"),
							(ImageView) mViewGroup.findViewById(R.id.image_left),
							ImageLoaderConfigs.displayImageOptionsLoginViewBg);
					((TextView) mViewGroup.findViewById(R.id.textview_name)).setText(mJSObj.optString("nikename"));
					((TextView) mViewGroup.findViewById(R.id.textview_date)).setText(mJSObj.optString("createtime"));
					((TextView) mViewGroup.findViewById(R.id.textview_content)).setText(mJSObj.optString("content"));
					JSONArray arrTm = mJSObj.optJSONArray("reply");
					// The reply block is hidden when the array is missing or empty, and also when
					// its first element is not an object. A recycled row therefore never keeps a
					// reply from an earlier comment.
					if(arrTm==null || arrTm.length()==0){
						mViewGroup.findViewById(R.id.layour_reply).setVisibility(View.GONE);
					}else{
						mJSObj = arrTm.optJSONObject(0);
						if (mJSObj != null) {
							mViewGroup.findViewById(R.id.layour_reply).setVisibility(View.VISIBLE);
							((TextView) mViewGroup.findViewById(R.id.textview_reply_name)).setText(mJSObj.optString("nikename"));
							((TextView) mViewGroup.findViewById(R.id.textview_reply_date)).setText(mJSObj.optString("createtime"));
							((TextView) mViewGroup.findViewById(R.id.textview_reply_content)).setText(mJSObj.optString("content"));
						}else{
							mViewGroup.findViewById(R.id.layour_reply).setVisibility(View.GONE);
						}
							
					}
				}
				break;

			// Slots: 0 group JSON, 1 group position, 2 Boolean expanded, 3 the ExpandableListView,
			// 4 Boolean show-right-control. Slot 4 is read only for PAGE_APP_CENTER_2, so
			// old-style rows may pass four slots.
			case PAGE_APP_CENTER_2:
			case PAGE_APP_CENTER:
				mJSObj = (JSONObject) object[0];
				mCurrentPosition = (Integer) object[1];
				((TextView) mViewGroup.findViewById(R.id.textview_title)).setText(mJSObj.optString("classname"));
				// When expanded the icon shows btn_retract, otherwise btn_develop.
				if ((Boolean) object[2]) {
					mViewGroup.findViewById(R.id.view_expand).setBackgroundResource(R.drawable.btn_retract);
				} else {
					mViewGroup.findViewById(R.id.view_expand).setBackgroundResource(R.drawable.btn_develop);
				}
				// For the new style a false slot 4 hides the control. The old style always shows
				// it.
				if (mCurrentId == PAGE_APP_CENTER_2 && !((Boolean) object[4])) {
					mViewGroup.findViewById(R.id.view_right).setVisibility(View.GONE);
				} else {
					mViewGroup.findViewById(R.id.view_right).setVisibility(View.VISIBLE);
					mViewGroup.findViewById(R.id.view_right).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The expanded flag is the one captured when the row was bound, not
							// read from the list. The position comes from mCurrentPosition when
							// the click happens. A click while expanded collapses the group;
							// otherwise it expands it.
							if (!(Boolean) object[2]) {
								((ExpandableListView) object[3]).expandGroup(mCurrentPosition);
							} else {
								((ExpandableListView) object[3]).collapseGroup(mCurrentPosition);
							}
						}
					});
				}
				imageLoader.displayImage(mJSObj.optString("iconimg"),
						(ImageView) mViewGroup.findViewById(R.id.image_left), ImageLoaderConfigs.displayImageOptions);
				break;
			// Slots: 0 app JSON, 1 position. A click on the whole row opens the app details screen
			// with its name and id. The download button is wired separately below.
			case PAGE_APP_CENTER_CHILD:
				mJSObj = (JSONObject) object[0];
				((TextView) mViewGroup.findViewById(R.id.textview_content)).setText(mJSObj.optString("summary"));
				mCurrentPosition = (Integer) object[1];
				((TextView) mViewGroup.findViewById(R.id.textview_title)).setText(mJSObj.optString("appname"));
				mViewGroup.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The stat event is logged before the details screen opens, with the same
						// module code 3 that the download launch uses.
						XPStatLog.getInstance().statEventModule(mContext, 3, mJSObj);
						Intent intent = new Intent(mContext, AppDetailsActivity.class);
						intent.putExtra("title", mContext.getString(R.string.title_app_details));
						intent.putExtra("appName", mJSObj.optString("appname"));
						intent.putExtra("appid", mJSObj.optString("id"));
						mContext.startActivity(intent);
					}
				});
				mViewGroup.findViewById(R.id.textview_download).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// isandroid "1" means a native package launch is tried. Any other value,
						// including a missing field that gives the empty string, opens androidurl
						// in the in-app WebViewActivity.
						if (mJSObj.optString("isandroid").equalsIgnoreCase("1")) {
							try {
								PackageManager packageManager = mContext.getPackageManager();
								// getLaunchIntentForPackage returns null for a package it cannot
								// resolve. Passing that null to startActivity throws, which lands
								// in the catch below.
								Intent it = packageManager.getLaunchIntentForPackage(mJSObj.optString("androiduuid"));
								mContext.startActivity(it);
								// Placed after startActivity inside the try, so the event is
								// logged only when the launch did not throw.
								XPStatLog.getInstance().statEventModule(mContext, 3, mJSObj);
							} catch (Exception e) {
								// not installed: open the download address instead
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mJSObj.optString("androidurl")));
								mContext.startActivity(intent);
							}
						} else {
							Intent intent = new Intent(mContext, WebViewActivity.class);
							intent.putExtra("url", mJSObj.optString("androidurl"));
							mContext.startActivity(intent);
						}
					}
				});
				imageLoader.displayImage(mJSObj.optString("iconimg"),
						(ImageView) mViewGroup.findViewById(R.id.image_left), ImageLoaderConfigs.displayImageOptions);
				break;
			// Slots differ by page. For classify they are: 0 int[] page array, 1 row index, 2 JSON
			// with "classname" and "groups". For the my-group pages they are: 0 JSONArray of
			// items, 1 title String.
			case PAGE_GROUP_CLASSIFY:
			case PAGE_MY_GROUP_DOWN:
			case PAGE_MY_GROUP_UP:
				if (mCurrentId == PAGE_GROUP_CLASSIFY) {
					mGalleryPages = (int[]) object[0];
					mCurrentPosition = (Integer) object[1];
					mJSObj = (JSONObject) object[2];
					mJSArr = mJSObj.optJSONArray("groups");
					((TextView) mViewGroup.findViewById(R.id.textview_title)).setText(mJSObj.optString("classname"));
				} else {
					mJSArr = (JSONArray) object[0];
					((TextView) mViewGroup.findViewById(R.id.textview_title)).setText((String) object[1]);
				}
				// A missing or empty list hides the whole row. A later bind with data makes it
				// visible again.
				if ((mJSArr == null) || (mJSArr.length() == 0)) {
					mViewGroup.setVisibility(View.GONE);
				} else {
					mViewGroup.setVisibility(View.VISIBLE);
					// A new adapter is installed on every bind. Its getView inflates a fresh cell
					// each time without using convertView, and writes each item into the shared
					// mJSObj.
					mHorizontalGridView.setHorizontalGridViewAdapter(new BaseAdapter() {
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							View view = ViewGroup.inflate(mContext, R.layout.gridview_cell_group, null);
							ImageView imageView = (ImageView) view.findViewById(R.id.image);
							TextView textView = (TextView) view.findViewById(R.id.textview);
							imageView.setScaleType(ScaleType.FIT_XY);
							mJSObj = mJSArr.optJSONObject(position);
							if (mJSObj != null) {
								// PAGE_MY_GROUP_UP reads the unit fields. The classify and down
								// pages read the groups fields.
								if (mCurrentId == PAGE_MY_GROUP_UP) {
									imageLoader.displayImage(mJSObj.optString("unitlogo"), imageView,
											ImageLoaderConfigs.displayImageOptions);
									textView.setText(mJSObj.optString("unitname"));
								} else {
									imageLoader.displayImage(mJSObj.optString("groupslogo"), imageView,
											ImageLoaderConfigs.displayImageOptions);
									textView.setText(mJSObj.optString("groupsname"));
								}
							}
							return view;
						}

						@Override
						public long getItemId(int position) {
							// Item ids and items are not used by this grid: clicks work from the
							// position and read mJSArr directly.
							return 0;
						}

						@Override
						public Object getItem(int position) {
							return null;
						}

						@Override
						public int getCount() {
							// The count is read from mJSArr at call time, so a later bind that
							// replaces mJSArr also changes what this adapter reports.
							return mJSArr == null ? 0 : mJSArr.length();
						}
					});

					// PAGE_MY_GROUP_UP opens the company details screen; the other two open group
					// details. If the element at the position is not an object, the screen still
					// starts but without an "id" extra.
					mHorizontalGridView.setOnItemClickListener(new OnItemClickListeners() {
						@Override
						public void onItemClick(int position) {
							Intent intent;
							if (mCurrentId == PAGE_MY_GROUP_UP) {
								intent = new Intent(mContext, ComDetailsActivty.class);
							} else {
								intent = new Intent(mContext, GroupDetailsActivty.class);
							}
							mJSObj = mJSArr.optJSONObject(position);
							if (mJSObj != null) {
								intent.putExtra("id", mJSObj.optString("id"));
							}
							mContext.startActivity(intent);
						}
					});
					mPageGuide.setRes(R.drawable.page_guid_blue, R.drawable.page_guid_blue_trans);
					// The guide gets the grid's page count and an 8dp by 8dp dot size, so it has
					// to be set after the adapter is installed.
					mPageGuide.setParams(mHorizontalGridView.getPage(), Utils.dipToPixels(mContext, 8), Utils.dipToPixels(mContext, 8));
					// The classify page restores the page saved for this row index. For example,
					// slot 3 holding 2 reopens row 3 on page 2. The my-group pages restart at page
					// 0.
					if (mCurrentId == PAGE_GROUP_CLASSIFY) {
						mPageGuide.setSelect(mGalleryPages[mCurrentPosition]);
						mHorizontalGridView.setSelection(mGalleryPages[mCurrentPosition]);
					} else {
						mHorizontalGridView.setSelection(0);
					}
				}
				break;
			case PAGE_GROUP_MSG:
				// Slot 0 is the message JSON. The join count is formatted into the num_join string
				// with actnum.
				mJSObj = (JSONObject) object[0];
				if (mJSObj != null) {
					((TextView) mViewGroup.findViewById(R.id.textview_title)).setText(mJSObj.optString("title"));
					((TextView) mViewGroup.findViewById(R.id.textview_content)).setText(String.format(
							mContext.getString(R.string.num_join), mJSObj.optString("actnum")));
				}
				imageLoader.displayImage(mJSObj.optString("unitlogo"),
						(ImageView) mViewGroup.findViewById(R.id.image_left), ImageLoaderConfigs.displayImageOptions);
				imageLoader.displayImage(mJSObj.optString("photo"),
						(ImageView) mViewGroup.findViewById(R.id.image_down), ImageLoaderConfigs.displayImageOptions);
				break;
			// Slots: 0 activity JSON, 1 String[] of status labels indexed by the "status" field. A
			// missing status gives optInt 0 and so uses label 0. The count line reads as
			// auditreward/signupreward, for example "5/10".
			case PAGE_COM_ACTIVITYS:
				mJSObj = (JSONObject) object[0];
				String[] status = (String[]) object[1];
				if (mJSObj != null) {
					((TextView) mViewGroup.findViewById(R.id.textview_title)).setText(mJSObj.optString("title"));
					((TextView) mViewGroup.findViewById(R.id.textview_content)).setText(mJSObj.optString("content"));
					((TextView) mViewGroup.findViewById(R.id.textview_mark)).setText(status[mJSObj.optInt("status")]);
					((TextView) mViewGroup.findViewById(R.id.textview_num)).setText(mJSObj.optString("auditreward")
							+ "/" + mJSObj.optString("signupreward"));
				}
				break;
			// Slot 0 is the unit JSON, shown with its introduction, name and logo.
			case PAGE_GROUP_COMS:
				mJSObj = (JSONObject) object[0];
				((TextView) mViewGroup.findViewById(R.id.textview_content)).setText(mJSObj.optString("introduction"));
				((TextView) mViewGroup.findViewById(R.id.textview_title)).setText(mJSObj.optString("unitname"));
				imageLoader.displayImage(mJSObj.optString("unitlogo"),
						(ImageView) mViewGroup.findViewById(R.id.image_left), ImageLoaderConfigs.displayImageOptions);
				break;
			// Slot 0 is the app JSON. The button shows the open label if CacheHandler finds the
			// package named by androiduuid, and the download label otherwise; each state sets its
			// own text color and background.
			case PAGE_NEWAPP_CELL:// 新主页应用cell
				mJSObj = (JSONObject) object[0];
				if (mJSObj != null) {
					((TextView) mViewGroup.findViewById(R.id.listcell_new_app_name)).setText(mJSObj
							.optString("appname"));
					((TextView) mViewGroup.findViewById(R.id.listcell_new_app_content)).setText(mJSObj
							.optString("company"));
					imageLoader.displayImage(mJSObj.optString("iconimg"),
							(ImageView) mViewGroup.findViewById(R.id.listcell_new_app_img),
							ImageLoaderConfigs.displayImageOptionsDefaultBg);
					// Both states set the text, the color and the background, so a recycled row
					// never keeps the other state's look.
					if (CacheHandler.checkApkExist(mContext, mJSObj.optString("androiduuid"))) {
						((TextView) mViewGroup.findViewById(R.id.listcell_new_app_download)).setText(mContext
								.getResources().getString(R.string.apps_info_download_text_open));
						((TextView) mViewGroup.findViewById(R.id.listcell_new_app_download)).setTextColor(Color.argb(
								255, 240, 240, 240));
						mViewGroup.findViewById(R.id.listcell_new_app_download).setBackgroundResource(
								R.drawable.app_open_bg);
					} else {
						((TextView) mViewGroup.findViewById(R.id.listcell_new_app_download)).setText(mContext
								.getResources().getString(R.string.apps_info_download_text));
						((TextView) mViewGroup.findViewById(R.id.listcell_new_app_download)).setTextColor(Color.argb(
								255, 42, 140, 247));
						mViewGroup.findViewById(R.id.listcell_new_app_download).setBackgroundResource(
								R.drawable.app_second_rightbg);
					}
					mViewGroup.findViewById(R.id.listcell_new_app_download).setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Same launch-or-download logic as the app center child row.
									// The difference is that the web view path also passes the app
									// name as its title, and no stat event is logged.
									if (mJSObj.optString("isandroid").equalsIgnoreCase("1")) {
										try {
											PackageManager packageManager = mContext.getPackageManager();
											Intent it = new Intent();
											it = packageManager
													.getLaunchIntentForPackage(mJSObj.optString("androiduuid"));
											mContext.startActivity(it);
										} catch (Exception e) {
											Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mJSObj
													.optString("androidurl")));
											mContext.startActivity(intent);
										}
									} else {
										Intent intent = new Intent(mContext, WebViewActivity.class);
										intent.putExtra("url", mJSObj.optString("androidurl"));
										intent.putExtra("title", mJSObj.optString("appname"));
										mContext.startActivity(intent);
									}
								}
							});
				}

				break;
			// Slots: 0 JSON with "typename" and a "services" array, 1 Integer width in pixels. The
			// services appear in a four-column grid of square cells.
			case PAGE_NEWSERVERMORE_CELL1:
				mJSObj = (JSONObject) object[0];
				((TextView) mViewGroup.findViewById(R.id.listcell_new_moreser1_title)).setText(mJSObj
						.optString("typename"));
				mJSArr = mJSObj.optJSONArray("services");
				
				// A new adapter and click listener are set on every bind. Both read mJSArr when
				// they run.
				StaticGridView gridView = (StaticGridView) (mViewGroup.findViewById(R.id.listcell_new_moreser1_gridView));

				gridView.setAdapter(new ContentAdapter() {

							@Override
							public int getCount() {
								// A missing or empty services array gives an empty grid and no
								// calls to getView.
								if (mJSArr == null || mJSArr.length() <= 0) {
									return 0;
								} else {
									return mJSArr.length();
								}
							}

							@Override
							public View getView(int position, View convertView, ViewGroup parent) {
								JSONObject obj = mJSArr.optJSONObject(position);
								// Recycles cells through a ViewHodlerGrid kept in the view tag, so
								// findViewById runs only when a cell is first inflated.
								ViewHodlerGrid viewHolder = null;
								if (convertView == null) {
									viewHolder = new ViewHodlerGrid();
									convertView = LayoutInflater.from(mContext).inflate(
											R.layout.listcell_newchannel_city_grid, null);
									// Cell side is the row width minus 10dp, split four ways with
									// integer division. For example, width 1080 with 10dp as 30 px
									// gives 1050 / 4 = 262 px squares.
									int w = ((Integer) object[1] - Utils.dipToPixels(mContext, 10)) / 4;
									convertView.setLayoutParams(new AbsListView.LayoutParams(w, w));
									viewHolder.img = (ImageView) convertView.findViewById(R.id.item_servicegrid_imageview);
									viewHolder.text = (TextView) convertView.findViewById(R.id.item_servicegrid_text);
									convertView.setTag(viewHolder);
								} else {
									viewHolder = (ViewHodlerGrid) convertView.getTag();
								}
								// A non-object element keeps whatever text and icon the recycled
								// cell already had.
								if (obj != null) {
									viewHolder.text.setText(obj.optString("servicename"));
									ImageLoader.getInstance().displayImage(obj.optString("iconimg"), viewHolder.img,
											ImageLoaderConfigs.displayImageOptionsNoBg);
								}

								return convertView;
							}
						});

				gridView.setOnItemClickListener(new OnItemClickListener() {
					@Override
				    public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The service object, which can be null for a non-object element, is
						// handed to DataLoader.serviceType to decide what happens next.
						JSONObject obj = mJSArr.optJSONObject(position);
						DataLoader.getInstance().serviceType(mContext, obj);
					}
				});
				break;
			// Slots: 0 service JSON, 1 type String compared ignoring case. The types "add" and
			// "classChildAdd" also need slot 2 (a HashMap of added ids) and slot 3 (the matching
			// add listener).
			case PAGE_NEWSERVERMORE_CELL2:
				mJSObj = (JSONObject) object[0];
				String type = (String) object[1];
				if (mJSObj != null) {
					// "class" shows the class name and a service count formatted from snum.
					// "classChild" shows the service name and summary.
					if (type.equalsIgnoreCase("class")) {
						((TextView) mViewGroup.findViewById(R.id.listcell_new_servicechild2_nameview)).setText(mJSObj
								.optString("classname"));
						((TextView) mViewGroup.findViewById(R.id.listcell_new_servicechild2_size)).setText(String
								.format(mContext.getResources().getString(R.string.new_channelservice_sum),
										mJSObj.optString("snum")));
					} else if (type.equalsIgnoreCase("classChild")) {
						((TextView) mViewGroup.findViewById(R.id.listcell_new_servicechild2_nameview)).setText(mJSObj
								.optString("servicename"));
						((TextView) mViewGroup.findViewById(R.id.listcell_new_servicechild2_size)).setText(mJSObj
								.optString("summary"));
					} else if (type.equalsIgnoreCase("add") || type.equalsIgnoreCase("classChildAdd")) {
						// Add mode swaps the icon for a toggle button. Its background shows the
						// pressed state when the service id is already a key in mAddMap.
						mViewGroup.findViewById(R.id.listcell_new_servicechild2_ico).setVisibility(View.GONE);// 隐藏
						mViewGroup.findViewById(R.id.listcell_new_servicechild2_add).setVisibility(View.VISIBLE);
						mAddMap = (HashMap<String, String>) object[2];
						if(type.equalsIgnoreCase("classChildAdd")){
							mOnAddChildListener=(NewChannelServiceAddChildActivity.OnAddChildListener) object[3];
						}else{
							mOnAddListener=(NewChannelServiceAddActivity.OnAddListener) object[3];
						}
						// The id is captured as final so the click handler below tests the same
						// key that was used at bind time.
						final String id = mJSObj.optString("id");
						if (mAddMap.containsKey(id)) {
							mViewGroup.findViewById(R.id.listcell_new_servicechild2_add).setBackgroundResource(
									R.drawable.btn_choose2_press);
						} else {
							if(mAddMap.containsKey(id)){
								mViewGroup.findViewById(R.id.listcell_new_servicechild2_add).setBackgroundResource(
										R.drawable.btn_choose2_press);
							}else{
								mViewGroup.findViewById(R.id.listcell_new_servicechild2_add).setBackgroundResource(
										R.drawable.btn_choose2);
							}
						}
						((TextView) mViewGroup.findViewById(R.id.listcell_new_servicechild2_nameview)).setText(mJSObj
								.optString("servicename"));
						((TextView) mViewGroup.findViewById(R.id.listcell_new_servicechild2_size)).setText(mJSObj
								.optString("summary"));

						// A click only reports to the listener: onUnAdd when the id is already
						// added, onAdd otherwise. The button background changes only when the row
						// is bound again.
						mViewGroup.findViewById(R.id.listcell_new_servicechild2_add).setOnClickListener(
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										if (mAddMap.containsKey(id)) {
											if(type.equalsIgnoreCase("classChildAdd")){
												mOnAddChildListener.onUnAdd(id, mJSObj.optString("servicename"));
											}else{
												mOnAddListener.onUnAdd(id, mJSObj.optString("servicename"));
											}
											
										} else {
											if(type.equalsIgnoreCase("classChildAdd")){
												mOnAddChildListener.onAdd(id, mJSObj.optString("servicename"));;
											}else{
												mOnAddListener.onAdd(id, mJSObj.optString("servicename"));;
											}
										}
									}
								});

					}
					// The icon loads for every type, as long as slot 0 is not null.
					ImageLoader.getInstance().displayImage(mJSObj.optString("iconimg"),
							(ImageView) mViewGroup.findViewById(R.id.listcell_new_servicechild2_imageview),
							ImageLoaderConfigs.displayImageOptionsDefaultBg);
				}

				break;
			// Slot 0 is the order JSON. The amount gets a yen sign and a space, the route reads
			// "start - dest", and departTime is converted with Utils.strToDate.
			case PAGE_BUSORDER_CELL:
				mJSObj = (JSONObject) object[0];
				if (mJSObj != null) {
					((TextView) mViewGroup.findViewById(R.id.bus_item1_value1)).setText(mJSObj.optString("number"));
					((TextView) mViewGroup.findViewById(R.id.bus_item1_value2)).setText("\u00a5 " + mJSObj.optString("amount"));
					((TextView) mViewGroup.findViewById(R.id.bus_item1_value3)).setText(mJSObj.optString("startStation") + " - " + mJSObj.optString("destStation"));
					((TextView) mViewGroup.findViewById(R.id.bus_item1_value4)).setText(Utils.strToDate(mJSObj.optString("departTime")));
					((TextView) mViewGroup.findViewById(R.id.bus_item1_value5)).setText(mJSObj.optString("status"));
				}
				break;
			// Same fields and layout as the order list, but departTime is shown as received.
			case PAGE_BUSORDER_DETAILS_CELL:
				mJSObj = (JSONObject) object[0];
				if (mJSObj != null) {
					((TextView) mViewGroup.findViewById(R.id.bus_item1_value1)).setText(mJSObj.optString("number"));
					((TextView) mViewGroup.findViewById(R.id.bus_item1_value2)).setText("\u00a5 " + mJSObj.optString("amount"));
					((TextView) mViewGroup.findViewById(R.id.bus_item1_value3)).setText(mJSObj.optString("startStation") + " - " + mJSObj.optString("destStation"));
					((TextView) mViewGroup.findViewById(R.id.bus_item1_value4)).setText(mJSObj.optString("departTime"));
					((TextView) mViewGroup.findViewById(R.id.bus_item1_value5)).setText(mJSObj.optString("status"));
				}
				break;
			// Slots: 0 JSONArray of all items, 1 Integer row width w, 2 Integer row index, 3
			// Integer row count (held in the variable named width). Each row shows three items:
			// index*3 on the left, and index*3+1 and index*3+2 stacked on the right.
			case PAGE_BASKET:
				mJSArr = (JSONArray) object[0];
				int mCurrentPositions = (Integer)object[2];
				int width = (Integer)object[3];
				int w = (Integer)object[1];
				if (mJSArr != null) {
					// After 26dp of padding, the left frame is a square half the remaining width.
					// Each right frame is half as wide minus 1dp and a quarter as high minus
					// 2.5dp. For example, w = 1080 with 26dp as 78 px gives ww = 1002, so the left
					// square is 501 px.
					int ww = w - Utils.dipToPixels(mContext, 26);
					LinearLayout.LayoutParams lps1 = new LinearLayout.LayoutParams(ww/2,ww/2);
					LinearLayout.LayoutParams lps2 = new LinearLayout.LayoutParams(ww/2 - Utils.dipToPixels(mContext, 1),ww/4 - Utils.dipToPixels(mContext, 2.5f));
					LinearLayout.LayoutParams lps3 = new LinearLayout.LayoutParams(ww/2 - Utils.dipToPixels(mContext, 1),ww/4 - Utils.dipToPixels(mContext, 2.5f));
					lps1.setMargins(0, 0, Utils.dipToPixels(mContext, 5), 0);
					lps2.setMargins(0, 0, 0, Utils.dipToPixels(mContext, 2.5f));
					lps3.setMargins(0, Utils.dipToPixels(mContext, 2.5f), 0, 0);
					mViewGroup.findViewById(R.id.basket_list_frame1).setLayoutParams(lps1);
					mViewGroup.findViewById(R.id.basket_list_frame2).setLayoutParams(lps2);
					mViewGroup.findViewById(R.id.basket_list_frame3).setLayoutParams(lps3);

					JSONObject leftObj = null;// 左图
					JSONObject centerObj = null;// 中间图
					JSONObject rightObj = null;// 右图
					// For example, with 10 items, row 3 covers indices 9, 10 and 11. Only index 9
					// exists, so the left image loads and frames 2 and 3 become invisible.
					// INVISIBLE rather than GONE keeps their space in the layout.
					if(mCurrentPositions*3 < mJSArr.length()){
						leftObj = mJSArr.optJSONObject(mCurrentPositions*3);
						// Image load failures, including Errors, are swallowed, so one bad picture
						// leaves a blank slot instead of ending the bind.
						try{
							ImageLoader.getInstance().displayImage("",(ImageView) mViewGroup.findViewById(R.id.basket_list_img1), ImageLoaderConfigs.displayImageOptionsNoBg);
							ImageLoader.getInstance().displayImage(leftObj.optString("pic"),(ImageView) mViewGroup.findViewById(R.id.basket_list_img1), ImageLoaderConfigs.displayImageOptionsNoBg);
						}catch(Exception e){
							
						}catch(Error e){
							
						}
					
					}
					
					if(mCurrentPositions*3 + 1 < mJSArr.length()){
						mViewGroup.findViewById(R.id.basket_list_frame2).setVisibility(View.VISIBLE);
						centerObj = mJSArr.optJSONObject(mCurrentPositions*3 + 1);
						try{
							ImageLoader.getInstance().displayImage(centerObj.optString("pic"),(ImageView) mViewGroup.findViewById(R.id.basket_list_img2), ImageLoaderConfigs.displayImageOptionsNoBg);
						}catch(Exception e){
							
						}catch(Error e){
							
						}
					}else{
						mViewGroup.findViewById(R.id.basket_list_frame2).setVisibility(View.INVISIBLE);
					}
					
					if(mCurrentPositions*3 + 2 < mJSArr.length()){
						mViewGroup.findViewById(R.id.basket_list_frame3).setVisibility(View.VISIBLE);
						rightObj = mJSArr.optJSONObject(mCurrentPositions*3+2);
						try{
							ImageLoader.getInstance().displayImage(rightObj.optString("pic"),(ImageView) mViewGroup.findViewById(R.id.basket_list_img3), ImageLoaderConfigs.displayImageOptionsNoBg);
						}catch(Exception e){
							
						}catch(Error e){
							
						}
					}else{
						mViewGroup.findViewById(R.id.basket_list_frame3).setVisibility(View.INVISIBLE);
					}

				
					
					// Each listener keeps its own item. A slot with no item gets null, and its
					// click does nothing.
					mViewGroup.findViewById(R.id.topics_preview1).setOnClickListener(new OnBasketListener(mContext,leftObj));
					mViewGroup.findViewById(R.id.topics_preview2).setOnClickListener(new OnBasketListener(mContext,centerObj));
					mViewGroup.findViewById(R.id.topics_preview3).setOnClickListener(new OnBasketListener(mContext,rightObj));
					
					// The footer appears only on the last row, where the index equals count - 1.
					// For example, with 4 rows, row 3 shows it.
					if(mCurrentPositions == width -1){
						mViewGroup.findViewById(R.id.basket_home_footer).setVisibility(View.VISIBLE);
					}else{
						mViewGroup.findViewById(R.id.basket_home_footer).setVisibility(View.GONE);
					}
				}
				
				break;
			// Slots: 0 goods JSON, 1 String id of the row in delete mode, 2 OnDeleteListener, 3
			// ArrayList of selected ids. Fields missing from the JSON leave the recycled view's
			// old values in place.
			case PAGE_BASKET_SC:
				mJSObj = (JSONObject) object[0];
				if (mJSObj != null) {
					String backIds = (String)object[1];
					final ShoppingCartActivity.OnDeleteListener mOnDeleteListener = (ShoppingCartActivity.OnDeleteListener)object[2];
					mArrayList = (ArrayList<String>)object[3];
					// This local mCurrentId hides the int field of the same name for the rest of
					// the branch. Here it is the goods id string.
					final String mCurrentId = mJSObj.optString("goodid");
					// The count defaults to "1" when goodnum is absent, which disables the minus
					// button below.
					String mCountId = "1";
					if(mJSObj.has("goodname")){
						((TextView) mViewGroup.findViewById(R.id.basket_sccell_nameview)).setText(mJSObj.optString("goodname"));
					}
					// Shows the line total rather than the unit price. For example, price 12.5
					// times goodnum 3 shows "￥37.50".
					if(mJSObj.has("price")){
						((TextView) mViewGroup.findViewById(R.id.basket_sccell_priceview)).setText("￥"+String.format("%.2f", mJSObj.optDouble("price")*mJSObj.optDouble("goodnum")));
					}
					if(mJSObj.has("goodnum")){
						mCountId=mJSObj.optString("goodnum");
						((TextView) mViewGroup.findViewById(R.id.basket_sccell_count)).setText(mJSObj.optString("goodnum"));
					}
					if(mJSObj.has("goodpic")){
						try{
							ImageLoader.getInstance().displayImage(mJSObj.optString("goodpic"),(ImageView) mViewGroup.findViewById(R.id.basket_sccell_imageview), ImageLoaderConfigs.displayImageOptionsDefaultBg);
						}catch(Exception e){
							
						}catch(Error e){
							
						}
					
					}
					
					// The selected look depends on the caller's list at bind time. Clicks report
					// to the listener and do not change the look themselves.
					if(mArrayList != null && mArrayList.contains(mCurrentId)){
						mViewGroup.findViewById(R.id.basket_sccell_leftview).setBackgroundResource(R.drawable.btn_choose3_press);
					}else{
						mViewGroup.findViewById(R.id.basket_sccell_leftview).setBackgroundResource(R.drawable.btn_choose3);
					}
					
					// Normal mode is restored first. The row switches to delete mode only when
					// backIds is non-empty and equals this goods id ignoring case, so no more than
					// one id matches per bind.
					mViewGroup.findViewById(R.id.basket_sccell_leftlayout).setVisibility(View.VISIBLE);
					mViewGroup.findViewById(R.id.basket_sccell_delview).setVisibility(View.GONE);
					if(backIds!= null && !backIds.equalsIgnoreCase("") && backIds.equalsIgnoreCase(mCurrentId)){
						mViewGroup.findViewById(R.id.basket_sccell_leftlayout).setVisibility(View.GONE);
						mViewGroup.findViewById(R.id.basket_sccell_delview).setVisibility(View.VISIBLE);
					}
					
					mViewGroup.findViewById(R.id.basket_sccell_delview).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mOnDeleteListener.onDelete(mJSObj.optString("goodid"));
						}
					});
					
					mViewGroup.findViewById(R.id.basket_sccell_leftlayout).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Membership is checked again at click time against mArrayList: a
							// selected id reports onUnSelete, an unselected one onSelete.
							if(mArrayList!= null && mArrayList.contains(mJSObj.optString("goodid"))){
								mOnDeleteListener.onUnSelete(mJSObj.optString("goodid"));
							}else{
								mOnDeleteListener.onSelete(mJSObj.optString("goodid"));
							}
						}
					});
					// The minus button is disabled only when the count string is exactly "1", so a
					// quantity never goes below one through this button. The plus button is never
					// disabled here.
					if(mCountId.equalsIgnoreCase("1")){
						mViewGroup.findViewById(R.id.basket_sccell_minus).setEnabled(false);
					}else{
						mViewGroup.findViewById(R.id.basket_sccell_minus).setEnabled(true);
					}
					mViewGroup.findViewById(R.id.basket_sccell_minus).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mOnDeleteListener.onMinus(mJSObj.optString("goodid"));
						}
					});
					
					mViewGroup.findViewById(R.id.basket_sccell_plus).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mOnDeleteListener.onPlus(mJSObj.optString("goodid"));
						}
					});
				}
			
				break;
			// Slot 0 is the address JSON. The address reads as "address-street". When isdefault is
			// the string "true", the default label goes in front of it.
			case PAGE_BASKET_ADDRESSMANAGER:
				mJSObj = (JSONObject) object[0];
				if (mJSObj != null) {
					String defaultAddress = "";
					if(mJSObj.has("isdefault")){
						if(mJSObj.optString("isdefault").equalsIgnoreCase("true")){
							defaultAddress = mContext.getResources().getString(R.string.basket_address_default);
						}else{
							defaultAddress = "";
						}
					}
					if(mJSObj.has("name")){
						((TextView) mViewGroup.findViewById(R.id.basket_addressmanager_cell_name)).setText(mJSObj.optString("name"));
					}
					if(mJSObj.has("mobile")){
						((TextView) mViewGroup.findViewById(R.id.basket_addressmanager_cell_phone)).setText(mJSObj.optString("mobile"));
					}
					if(mJSObj.has("address")){
						String address = mJSObj.optString("address")+"-"+mJSObj.optString("street");
						// Only the prefixed text is styled. The span colors characters 0 to 3 of
						// the combined string.
						if(!defaultAddress.equalsIgnoreCase("")){
							address = defaultAddress+address;
							// highlight the leading default marker
							SpannableString spanName = new SpannableString(address);
							spanName.setSpan(new ForegroundColorSpan(Color.argb(255, 232, 73, 8)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							((TextView) mViewGroup.findViewById(R.id.basket_addressmanager_cell_address)).setText(spanName);
						}else{
							((TextView) mViewGroup.findViewById(R.id.basket_addressmanager_cell_address)).setText(address);
						}
					}
				}
				break;
			// Braces give this case its own scope for the final listener. Slots: 0 order JSON, 1
			// OnCancelListener.
			case PAGE_BASKET_MYORDER: {
				mJSObj = (JSONObject) object[0];
				final BasketMyOrderActivity.OnCancelListener mOnCancelListener = (BasketMyOrderActivity.OnCancelListener)object[1];
				if (mJSObj != null) {
					((TextView) mViewGroup.findViewById(R.id.basket_myorder_cell_data1)).setText(mJSObj.optString("code"));
					((TextView) mViewGroup.findViewById(R.id.basket_myorder_cell_data3)).setText("￥"+mJSObj.optString("money"));
					((TextView) mViewGroup.findViewById(R.id.basket_myorder_cell_data4)).setText(mJSObj.optString("createtime"));
					((TextView) mViewGroup.findViewById(R.id.basket_myorder_cell_data5)).setText(mJSObj.optString("paymentState"));
					((TextView) mViewGroup.findViewById(R.id.basket_myorder_cell_data6)).setText(mJSObj.optString("deliveryState"));
					// Goods names are joined with ", ", with no separator after the last element.
					// For example, names A, B and C give "A, B, C". Elements that are not objects
					// or have no goodname are skipped.
					String goodsName = "";
					if(mJSObj.has("goods")){
						JSONArray goods = mJSObj.optJSONArray("goods");
						if(goods != null && goods.length() > 0){
							for(int i=0;i<goods.length();i++){
								JSONObject obj = goods.optJSONObject(i);
								if(obj != null && obj.has("goodname")){
									if(i == goods.length()-1){
										goodsName = goodsName+obj.optString("goodname");
									}else{
										goodsName = goodsName+obj.optString("goodname")+", ";
									}
								}
							}
						}
					}
					((TextView) mViewGroup.findViewById(R.id.basket_myorder_cell_data2)).setText(goodsName);
					if(mJSObj.has("deliveryStr")){
						String deliveryStr = mJSObj.optString("deliveryStr");
						// deliveryStr "1" or "2" turns the state button into a refund button.
						if(deliveryStr != null && deliveryStr.length() > 0 && (deliveryStr.equalsIgnoreCase("1") || deliveryStr.equalsIgnoreCase("2"))){
							mViewGroup.findViewById(R.id.basket_myorder_cell_state6).setEnabled(true);
							((TextView) mViewGroup.findViewById(R.id.basket_myorder_cell_state6)).setText(mContext.getResources().getString(R.string.basket_myorder_hit8));
							mViewGroup.findViewById(R.id.basket_myorder_cell_state6).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									mOnCancelListener.onRefund(mJSObj.optString("id"));
								}
							});
							// This break leaves the whole switch, so the isCancel handling below
							// is skipped for refundable orders.
							break;
						}
					}
					// isCancel "true" shows a disabled button with the hit9 text. Any other value
					// shows the enabled cancel button. With neither key present, the button keeps
					// its state from the previous bind.
					if(mJSObj.has("isCancel")){
						String isCancel = mJSObj.optString("isCancel");
						if(isCancel != null && isCancel.equalsIgnoreCase("true")){
							mViewGroup.findViewById(R.id.basket_myorder_cell_state6).setEnabled(false);
							((TextView) mViewGroup.findViewById(R.id.basket_myorder_cell_state6)).setText(mContext.getResources().getString(R.string.basket_myorder_hit9));
						}else{
							mViewGroup.findViewById(R.id.basket_myorder_cell_state6).setEnabled(true);
							((TextView) mViewGroup.findViewById(R.id.basket_myorder_cell_state6)).setText(mContext.getResources().getString(R.string.basket_myorder_hit7));
							mViewGroup.findViewById(R.id.basket_myorder_cell_state6).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									mOnCancelListener.onCancel(mJSObj.optString("id"));
								}
							});
						}
					}
				}
				break;
			}
			// Slots: 0 record JSON, 1 row position. Only position 0 shows the owner header, filled
			// from carowner.
			case PAGE_VEHICLE_Np:
				mJSObj = (JSONObject) object[0];
				int newPossition = (Integer)object[1];
				if(newPossition == 0){
					mViewGroup.findViewById(R.id.vehicle_listcell_np_owner_layout).setVisibility(View.VISIBLE);
					((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_np_owner)).setText(String.format(mContext.getResources().getString(R.string.vehicle_result_hint2), mJSObj.optString("carowner")));
				}else{
					mViewGroup.findViewById(R.id.vehicle_listcell_np_owner_layout).setVisibility(View.GONE);
				}
				if (mJSObj != null) {
					((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_np_cell1_text)).setText(mJSObj.optString("ticketyear")+mContext.getResources().getString(R.string.vehicle_result_hint5));
					((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_np_cell5)).setText("￥"+mJSObj.optString("jdf"));
					((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_np_cell2_text)).setText("￥"+mJSObj.optString("price"));
					((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_np_cell3)).setText("￥"+mJSObj.optString("znj"));
					((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_np_cell4_text)).setText("￥"+mJSObj.optString("jkje"));

					String mHandleString = "";
					if(mJSObj.has("handlestatus")){
						// handlestatus codes 0 to 6 map to string resources, with 4 and 6 sharing
						// one text. Other codes, or a missing field, leave the status text empty.
						switch (Integer.valueOf(mJSObj.optInt("handlestatus"))) {
							case 0:
								mHandleString = mContext.getResources().getString(R.string.vehicle_result_handlestatus0);
								break;
							case 1:
								mHandleString = mContext.getResources().getString(R.string.vehicle_handlestatus_hint1);
								break;
							case 2:
								mHandleString = mContext.getResources().getString(R.string.vehicle_handlestatus_hint2);
								break;
							case 3:
								mHandleString = mContext.getResources().getString(R.string.vehicle_handlestatus_hint3);
								break;
							case 4:
							case 6:
								mHandleString = mContext.getResources().getString(R.string.vehicle_handlestatus_hint4);
								break;
							case 5:
								mHandleString = mContext.getResources().getString(R.string.vehicle_handlestatus_hint5);
								break;
							default:
								break;
						}
					}
					
					
					((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_np_cell6_text)).setText(mHandleString);
				}
				break;
			// Slots: 0 record JSON, 1 row position, 2 owner name String. Only position 0 shows the
			// header, and only if the name is non-empty.
			case PAGE_VEHICLE_Ccs:
				mJSObj = (JSONObject) object[0];
				int ccsPosition = (Integer)object[1];
				if(ccsPosition == 0){
					mViewGroup.findViewById(R.id.vehicle_listcell_ccs_owner_layout).setVisibility(View.VISIBLE);
					String str = (String) object[2];
					if(str != null && str.length() > 0){
						// mask all but the last character of the owner name
						String lastStr = "";
						// Every character except the last becomes '*'. For example, "abcd" shows
						// as "***d", and a one-character name is shown unchanged.
						for(int i=0;i<str.length()-1;i++){
							lastStr += "*";
						}
						lastStr = lastStr+str.substring(str.length()-1);
						((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_ccs_owner)).setText(String.format(mContext.getResources().getString(R.string.vehicle_result_hint2), lastStr));
					}
				}else{
					mViewGroup.findViewById(R.id.vehicle_listcell_ccs_owner_layout).setVisibility(View.GONE);
				}
				if (mJSObj != null) {
					((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_ccs_cell1_text)).setText(mJSObj.optString("year")+mContext.getResources().getString(R.string.vehicle_result_hint5));
					((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_ccs_cell5)).setText("￥"+mJSObj.optString("dbf"));
					((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_ccs_cell2_text)).setText("￥"+mJSObj.optString("price"));
					((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_ccs_cell3)).setText("￥"+mJSObj.optString("znj"));
					((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_ccs_cell4_text)).setText("￥"+mJSObj.optString("jkze"));

					String mHandleString = "";
					if(mJSObj.has("handlestatus")){
						// This page maps only codes 1, 2, 3 and 5. Any other code leaves the
						// status empty.
						switch (Integer.valueOf(mJSObj.optInt("handlestatus"))) {
							case 1:
								mHandleString = mContext.getResources().getString(R.string.vehicle_handlestatus_hint1);
								break;
							case 2:
								mHandleString = mContext.getResources().getString(R.string.vehicle_handlestatus_hint2);
								break;
							case 3:
								mHandleString = mContext.getResources().getString(R.string.vehicle_handlestatus_hint3);
								break;
							case 5:
								mHandleString = mContext.getResources().getString(R.string.vehicle_handlestatus_hint5);
								break;
							default:
								break;
						}
					}
					
					
					((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_ccs_cell6_text)).setText(mHandleString);
				}
				
				break;
			// Slots: 0 violation JSON, 1 row position, 2 HashMap of selected decision numbers, 3
			// Integer total. Position 0 shows a header with the total followed by the hint13 text.
			case PAGE_VEHICLE_Violation:
				mJSObj = (JSONObject) object[0];
				int posVio = (Integer)object[1];
				
				if(posVio == 0){
					mViewGroup.findViewById(R.id.vehicle_listcell_violation_topview).setVisibility(View.VISIBLE);
					((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_violation_topview_core)).setText(((Integer)(object[3])).intValue()+mContext.getResources().getString(R.string.vehicle_result_violation_hint13));
				}else{
					mViewGroup.findViewById(R.id.vehicle_listcell_violation_topview).setVisibility(View.GONE);
				}
				
				if (mJSObj != null) {
					HashMap<String, String> mIdMap = (HashMap<String, String>)  object[2];
					// The choose button looks pressed when the decision number is a key in the
					// map.
					if (mIdMap.containsKey(mJSObj.optString("decisionnumber"))){
						mViewGroup.findViewById(R.id.vehicle_listcell_violation_chooseview).setBackgroundResource(R.drawable.btn_choose2_press);
					}else{
						mViewGroup.findViewById(R.id.vehicle_listcell_violation_chooseview).setBackgroundResource(R.drawable.btn_choose2);
					}
					// istreat 0 selects the istreat0 text, and any other value, including a
					// missing field, selects istreat1.
					String mIsTreat = "";
					if(Integer.valueOf(mJSObj.optInt("istreat")).intValue()==0){
						mIsTreat = mContext.getResources().getString(R.string.vehicle_result_violation_istreat0);
					}else{
						mIsTreat = mContext.getResources().getString(R.string.vehicle_result_violation_istreat1);
					}
					
					((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_violation_cell5)).setText(mIsTreat);
					((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_violation_cell1_text)).setText(mJSObj.optString("violationtime"));
					((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_violation_cell2_text)).setText(mJSObj.optString("violationlocation"));
					((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_violation_cell3_text)).setText(mJSObj.optString("collectionorgan"));
					((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_violation_cell4_text)).setText(mJSObj.optString("violationpoints"));
					((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_violation_cell5_text)).setText(mJSObj.optString("decisionnumber"));
					((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_violation_cell6_text)).setText(mJSObj.optString("violationbehavior"));
					((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_violation_cell9_text)).setText(mJSObj.optString("fine"));
					((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_violation_cell10_text)).setText("￥"+mJSObj.optString("znj"));
					((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_violation_cell11_text)).setText("￥"+mJSObj.optString("dbf"));
					((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_violation_cell12_text)).setText("￥"+mJSObj.optString("jkze"));
					
					// The button is re-enabled before the payable check on every bind, so a
					// recycled row does not stay disabled. This has to come before the switch,
					// which may disable it again.
					mViewGroup.findViewById(R.id.vehicle_listcell_violation_chooseview).setEnabled(true);
					String mHandleStatus = "";
					String mPayAble = "";
					switch (mJSObj.optInt("payable")) {
					case 0:
						mPayAble = mContext.getResources().getString(R.string.vehicle_result_payable0);
						// payable 0 disables selection and replaces the pressed or normal
						// background set above. This only works because it runs after that
						// background was set.
						mViewGroup.findViewById(R.id.vehicle_listcell_violation_chooseview).setEnabled(false);
						mViewGroup.findViewById(R.id.vehicle_listcell_violation_chooseview).setBackgroundResource(R.drawable.btn_prohibit_none);
						break;
					case 1:
						mPayAble = mContext.getResources().getString(R.string.vehicle_result_payable2);
						break;
					case 2:
						mPayAble = mContext.getResources().getString(R.string.vehicle_result_payable1);
						break;
					case 3:
						mPayAble = mContext.getResources().getString(R.string.vehicle_result_payable4);
						break;
					default:
						break;
					}
					
					// Codes 0, 1, 2, 3, 5 and 6 have texts. Code 4 and unknown codes leave the
					// status empty.
					switch (mJSObj.optInt("handlestatus")) {
					case 0:
						mHandleStatus = mContext.getResources().getString(R.string.vehicle_result_handlestatus0);
						break;
					case 1:
						mHandleStatus = mContext.getResources().getString(R.string.vehicle_handlestatus_hint1);
						break;
					case 2:
						mHandleStatus = mContext.getResources().getString(R.string.vehicle_handlestatus_hint2);
						break;
					case 3:
						mHandleStatus = mContext.getResources().getString(R.string.vehicle_handlestatus_hint3);
						break;
					case 5:
						mHandleStatus = mContext.getResources().getString(R.string.vehicle_handlestatus_hint5);
						break;
					case 6:
						mHandleStatus = mContext.getResources().getString(R.string.vehicle_handlestatus_hint4);
						break;
					default:
						break;
					}
					
					((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_violation_cell8_text)).setText(mPayAble);
					((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_viostatus_text)).setText(mHandleStatus);
					
					mViewGroup.findViewById(R.id.vehicle_listcell_violation_chooseview).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Message code 1 carries the decision number and the JSON, and the
							// image tap below sends code 5 with the JSON and the row position.
							// Receivers are chosen by ActionControler by these codes.
							ActionControler.getInstance().sendMessage(1, mJSObj.optString("decisionnumber"), mJSObj);
						}
					});
					
					mViewGroup.findViewById(R.id.vehicle_img).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ActionControler.getInstance().sendMessage(5, mJSObj, posVio);
						}
					});
				}
				break;
				
			// Slots: 0 record JSON with vehicleType, 1 HashMap of selected decision numbers, 2
			// Integer total for the violation header, 3 Integer position sent on image tap.
			case PAGE_VEHICLE_Onekey:
				mJSObj = (JSONObject) object[0];
				
				// All three sections are hidden first so a recycled row shows only the one
				// matching this record. An unknown or missing vehicleType leaves the row empty.
				mViewGroup.findViewById(R.id.vehicle_listcell_onekey_np).setVisibility(View.GONE);
				mViewGroup.findViewById(R.id.vehicle_listcell_onekey_ccs).setVisibility(View.GONE);
				mViewGroup.findViewById(R.id.vehicle_listcell_onekey_violation).setVisibility(View.GONE);
				
				if(mJSObj != null && mJSObj.has("vehicleType")){
					String mVehicleType = mJSObj.optString("vehicleType");
					if(mVehicleType != null && mVehicleType.length()>0){
						if(mVehicleType.equalsIgnoreCase("violation")){
							mViewGroup.findViewById(R.id.vehicle_listcell_onekey_violation).setVisibility(View.VISIBLE);
							// Unlike PAGE_VEHICLE_Violation, the header comes from the record's
							// own topViewViolation flag rather than from row position 0.
							if(mJSObj.has("topViewViolation") && mJSObj.optBoolean("topViewViolation", false)){
								mViewGroup.findViewById(R.id.vehicle_listcell_violation_topview).setVisibility(View.VISIBLE);
								((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_violation_topview_core)).setText(((Integer)(object[2])).intValue()+mContext.getResources().getString(R.string.vehicle_result_violation_hint13));
							}else{
								mViewGroup.findViewById(R.id.vehicle_listcell_violation_topview).setVisibility(View.GONE);
							}
							
							HashMap<String, String> mIdMap = (HashMap<String, String>)  object[1];
							if (mIdMap.containsKey(mJSObj.optString("decisionnumber"))){
								mViewGroup.findViewById(R.id.vehicle_listcell_violation_chooseview).setBackgroundResource(R.drawable.btn_choose2_press);
							}else{
								mViewGroup.findViewById(R.id.vehicle_listcell_violation_chooseview).setBackgroundResource(R.drawable.btn_choose2);
							}
							String mIsTreat = "";
							if(Integer.valueOf(mJSObj.optInt("istreat")).intValue()==0){
								mIsTreat = mContext.getResources().getString(R.string.vehicle_result_violation_istreat0);
							}else{
								mIsTreat = mContext.getResources().getString(R.string.vehicle_result_violation_istreat1);
							}
							
							((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_violation_cell5)).setText(mIsTreat);
							((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_violation_cell1_text)).setText(mJSObj.optString("violationtime"));
							((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_violation_cell2_text)).setText(mJSObj.optString("violationlocation"));
							((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_violation_cell3_text)).setText(mJSObj.optString("collectionorgan"));
							((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_violation_cell4_text)).setText(mJSObj.optString("violationpoints"));
							((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_violation_cell5_text)).setText(mJSObj.optString("decisionnumber"));
							((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_violation_cell6_text)).setText(mJSObj.optString("violationbehavior"));
							((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_violation_cell9_text)).setText(mJSObj.optString("fine"));
							((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_violation_cell10_text)).setText("￥"+mJSObj.optString("znj"));
							((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_violation_cell11_text)).setText("￥"+mJSObj.optString("dbf"));
							((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_violation_cell12_text)).setText("￥"+mJSObj.optString("jkze"));
							
							// Re-enabled first for the same recycling reason as the violation
							// page. Here only handlestatus 1 looks at payable, while 2, 3 and 5
							// disable selection outright.
							mViewGroup.findViewById(R.id.vehicle_listcell_violation_chooseview).setEnabled(true);
							String mHandleStatus = "";
							String mPayAble = "";
							
							switch (mJSObj.optInt("handlestatus")) {
							case 1:
								mHandleStatus = mContext.getResources().getString(R.string.vehicle_handlestatus_hint1);
								
								// This mapping of payable codes to texts differs from the
								// violation page: here 1 maps to payable1, 2 to payable2, 3 to
								// payable3 and 4 to payable4.
								switch (mJSObj.optInt("payable")) {
								case 0:
									mPayAble = mContext.getResources().getString(R.string.vehicle_result_payable0);
									mViewGroup.findViewById(R.id.vehicle_listcell_violation_chooseview).setEnabled(false);
									mViewGroup.findViewById(R.id.vehicle_listcell_violation_chooseview).setBackgroundResource(R.drawable.btn_prohibit_none);
									break;
								case 1:
									mPayAble = mContext.getResources().getString(R.string.vehicle_result_payable1);
									break;
								case 2:
									mPayAble = mContext.getResources().getString(R.string.vehicle_result_payable2);
									break;
								case 3:
									mPayAble = mContext.getResources().getString(R.string.vehicle_result_payable3);
									break;
								case 4:
									mPayAble = mContext.getResources().getString(R.string.vehicle_result_payable4);
									break;
								default:
									break;
								}
								
								break;
							case 2:
								mHandleStatus = mContext.getResources().getString(R.string.vehicle_handlestatus_hint2);
								mViewGroup.findViewById(R.id.vehicle_listcell_violation_chooseview).setEnabled(false);
								mViewGroup.findViewById(R.id.vehicle_listcell_violation_chooseview).setBackgroundResource(R.drawable.btn_prohibit_none);
								break;
							case 3:
								mHandleStatus = mContext.getResources().getString(R.string.vehicle_handlestatus_hint3);
								mViewGroup.findViewById(R.id.vehicle_listcell_violation_chooseview).setEnabled(false);
								mViewGroup.findViewById(R.id.vehicle_listcell_violation_chooseview).setBackgroundResource(R.drawable.btn_prohibit_none);
								break;
							
							case 5:
								mHandleStatus = mContext.getResources().getString(R.string.vehicle_handlestatus_hint5);
								mViewGroup.findViewById(R.id.vehicle_listcell_violation_chooseview).setEnabled(false);
								mViewGroup.findViewById(R.id.vehicle_listcell_violation_chooseview).setBackgroundResource(R.drawable.btn_prohibit_none);
								break;
							default:
								break;
							}
							
							((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_violation_cell8_text)).setText(mPayAble);
							((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_viostatus_text)).setText(mHandleStatus);
							
							mViewGroup.findViewById(R.id.vehicle_listcell_violation_chooseview).setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Same payload as the violation page, but with message code 2,
									// so receivers can tell a selection made in this list apart.
									ActionControler.getInstance().sendMessage(2, mJSObj.optString("decisionnumber"), mJSObj);
								}
							});
							
							mViewGroup.findViewById(R.id.vehicle_img).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The position comes from slot 3 and is read when the click
									// happens.
									ActionControler.getInstance().sendMessage(5, mJSObj, (Integer)object[3]);
								}
							});
						}else{
							// The np section reads year, dbf and jkze. When topViewNp is true, its
							// header shows the fixed vehicle_title1 text instead of an owner name.
							if(mVehicleType.equalsIgnoreCase("np")){
								mViewGroup.findViewById(R.id.vehicle_listcell_onekey_np).setVisibility(View.VISIBLE);
								if(mJSObj.has("topViewNp") && mJSObj.optBoolean("topViewNp", false)){
									mViewGroup.findViewById(R.id.vehicle_listcell_np_owner_layout).setVisibility(View.VISIBLE);
									((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_np_owner)).setText(mContext.getResources().getString(R.string.vehicle_title1));
								}else{
									mViewGroup.findViewById(R.id.vehicle_listcell_np_owner_layout).setVisibility(View.GONE);
								}
									((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_np_cell1_text)).setText(mJSObj.optString("year")+mContext.getResources().getString(R.string.vehicle_result_hint5));
									((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_np_cell5)).setText("￥"+mJSObj.optString("dbf"));
									((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_np_cell2_text)).setText("￥"+mJSObj.optString("price"));
									((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_np_cell3)).setText("￥"+mJSObj.optString("znj"));
									((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_np_cell4_text)).setText("￥"+mJSObj.optString("jkze"));

									// Only codes 1, 2, 3 and 5 have texts here.
									String mHandleString = "";
									if(mJSObj.has("handlestatus")){
										switch (Integer.valueOf(mJSObj.optInt("handlestatus"))) {
											case 1:
												mHandleString = mContext.getResources().getString(R.string.vehicle_handlestatus_hint1);
												break;
											case 2:
												mHandleString = mContext.getResources().getString(R.string.vehicle_handlestatus_hint2);
												break;
											case 3:
												mHandleString = mContext.getResources().getString(R.string.vehicle_handlestatus_hint3);
												break;
											case 5:
												mHandleString = mContext.getResources().getString(R.string.vehicle_handlestatus_hint5);
												break;
											default:
												break;
										}
									}
									
									
									((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_np_cell6_text)).setText(mHandleString);
							
							}else if(mVehicleType.equalsIgnoreCase("ccs")){
								// The ccs section is laid out the same way as np, with the
								// vehicle_title2 header and the same status mapping.
								mViewGroup.findViewById(R.id.vehicle_listcell_onekey_ccs).setVisibility(View.VISIBLE);
								if(mJSObj.has("topViewCcs") && mJSObj.optBoolean("topViewCcs", false)){
									mViewGroup.findViewById(R.id.vehicle_listcell_ccs_owner_layout).setVisibility(View.VISIBLE);
									((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_ccs_owner)).setText(mContext.getResources().getString(R.string.vehicle_title2));
								}else{
									mViewGroup.findViewById(R.id.vehicle_listcell_ccs_owner_layout).setVisibility(View.GONE);
								}
								
								((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_ccs_cell1_text)).setText(mJSObj.optString("year")+mContext.getResources().getString(R.string.vehicle_result_hint5));
								((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_ccs_cell5)).setText("￥"+mJSObj.optString("dbf"));
								((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_ccs_cell2_text)).setText("￥"+mJSObj.optString("price"));
								((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_ccs_cell3)).setText("￥"+mJSObj.optString("znj"));
								((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_ccs_cell4_text)).setText("￥"+mJSObj.optString("jkze"));

								String mHandleString = "";
								if(mJSObj.has("handlestatus")){
									switch (mJSObj.optInt("handlestatus")) {
										case 1:
											mHandleString = mContext.getResources().getString(R.string.vehicle_handlestatus_hint1);
											break;
										case 2:
											mHandleString = mContext.getResources().getString(R.string.vehicle_handlestatus_hint2);
											break;
										case 3:
											mHandleString = mContext.getResources().getString(R.string.vehicle_handlestatus_hint3);
											break;
										case 5:
											mHandleString = mContext.getResources().getString(R.string.vehicle_handlestatus_hint5);
											break;
										default:
											break;
									}
								}
								
								
								((TextView) mViewGroup.findViewById(R.id.vehicle_listcell_ccs_cell6_text)).setText(mHandleString);
							}
						}
					}
				}
				
				break;
			// Slot 0 is a String. The split uses "\\|" because a bare '|' is regex alternation.
			// For example, "abc|def" shows "abc", "|def" shows an empty text, and "|" splits into
			// an empty array so nothing is set. Strings without '|' leave the cell unchanged.
			case PAGE_VEHICLE_HISTORY:
				String mHStr = (String) object[0];
				if(mHStr != null && mHStr.length()>0 && mHStr.contains("|")){
					String aa[] = mHStr.split("\\|");
					if(aa != null && aa.length>0){
						((TextView) mViewGroup.findViewById(R.id.book_doctor_gridcell_textview)).setText(aa[0]);
						((TextView) mViewGroup.findViewById(R.id.book_doctor_gridcell_textview)).setTextColor(Color.WHITE);
					}
				}
				
				break;
			// Slot 0 is the item JSON. The title gets 5dp of left padding, and the icon loads with
			// the default-background options.
			case PAGE_LAWGUIDE_CHILD:
				mJSObj = (JSONObject) object[0];
				if (mJSObj != null) {
					((TextView) mViewGroup.findViewById(R.id.lawguide_title)).setText(mJSObj.optString("title"));
					((TextView) mViewGroup.findViewById(R.id.lawguide_title)).setPadding(Utils.dipToPixels(mContext, 5), 0, 0, 0);
					ImageLoader.getInstance().displayImage(mJSObj.optString("icon"), (ImageView) mViewGroup.findViewById(R.id.lawguide_lefticon), ImageLoaderConfigs.displayImageOptionsDefaultBg);
				}
				break;	
				
		}
	}

	// Holder kept in each grid cell's tag by the services grid adapter, so a recycled cell reuses
	// its looked-up views.
	class ViewHodlerGrid {
		public TextView text;
		public ImageView img;
	}

	// Captures its item when created, unlike the other listeners that read mJSObj, so each of the
	// three basket slots opens its own class screen. A null item makes the click do nothing.
	class OnBasketListener implements OnClickListener{
		JSONObject objs;
		Context contexts;
		public OnBasketListener(Context context,JSONObject obj){
			objs = obj;
			contexts = context;
		}
		@Override
		public void onClick(View v) {
			// Passes the item's name and id as className and classId to the class screen.
			if(objs != null){
				Intent intent = new Intent(contexts, BasketClassActivity.class);
				intent.putExtra("className", objs.optString("name"));
				intent.putExtra("classId", objs.optString("id"));
				contexts.startActivity(intent);
			}
		}
		
	}

}
