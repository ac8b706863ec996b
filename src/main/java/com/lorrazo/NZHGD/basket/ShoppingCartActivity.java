/*
 * Shows the user's shopping cart as a pull-to-refresh list fetched from the server, and lets the
 * user select rows, change quantities, delete goods and go on to place an order. A refresh sends a
 * list request. taskFinished stores the returned goodlist in mJSAArr, resets selection and swipe
 * state, and switches between the list and the empty layout. The adapter hands each row's
 * ListViewCell the shared listener and the live selection list mIDArrry, and the cell calls back
 * through OnDeleteListener. Quantity edits change the mJSAArr rows in place and are recorded in
 * mUpDateMap, which changeNum sends as one batch on back, top-left or pay. A successful delete
 * always triggers a list reload.
 */
package com.lorrazo.NZHGD.basket;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.ContentAdapter;
import com.priledor.ListView.PullToRefreshListView;
import com.priledor.ListViewCell;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.DesUtils;
import com.util.Utils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.NZHGDApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 */
@SuppressLint("ClickableViewAccessibility")
public class ShoppingCartActivity extends BaseActivity
{
	
	private PullToRefreshListView mPulltoListview;
	/**
	 * Rows of the last loaded goodlist, each read by goodid, goodnum, price, goodname and
	 * goodcode; adapter index i shows row i.
	 */
	private JSONArray mJSAArr;
	private ListViewAdapter mListViewAdapter;
	private OnDeleteListener mOnDeleteListener;
	/**
	 * Rebuilt by every changeNum call from the current contents of mUpDateMap.
	 */
	private JSONArray mJSAArrChange;
	/**
	 * goodid of the row most recently swiped open; the sentinel "id" means no row is open, and
	 * each cell receives it to decide its look.
	 */
	private String mCurrentId="id";
	/**
	 * Selected goodids in the order they were chosen; contains checks before adding keep them
	 * unique, and its size drives the pay count and totals.
	 */
	private ArrayList<String> mIDArrry=new ArrayList<>();
	/**
	 * True only after every row is selected, either by select-all or by onSelete reaching the row
	 * count.
	 */
	private boolean isAllTag=false;//全选标记
	/**
	 * Order lines for BasketOrderMsgActivity, rebuilt from scratch on each pay tap.
	 */
	private JSONArray mTempArr=new JSONArray();
	
	//记录数量变化
	private HashMap<String, String> mUpDateMap=new HashMap<>();
	/**
	 * setOnDeleteListener runs before initializeListView so mOnDeleteListener is set before the
	 * adapter builds any row. startRefresh comes last because it needs the refresh listener
	 * installed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		((NZHGDApplication)this.getApplication()).addActivity(this);
		this.setContentView(R.layout.basket_shoppingcart_activity);
		mTextViewTitle.setText(this.getResources().getString(R.string.basket_sc_title));
		findViewById(R.id.basket_shoppingvart_myorder).setVisibility(View.VISIBLE);
		findViewById(R.id.basket_shoppingvart_myorder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ShoppingCartActivity.this,BasketMyOrderActivity.class);
				intent.putExtra("isSC", true);
				ShoppingCartActivity.this.startActivity(intent);
			}
		});
		setOnDeleteListener();
		initializeListView();
		mPulltoListview.startRefresh();
	}
	
	private void initializeListView()
	{
		mPulltoListview=(PullToRefreshListView) this.findViewById(R.id.basket_sc_xlistview);
		mPulltoListview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// The list is requested only when BasketConfig reports stored user info for the
				// account phone; otherwise the spinner is just stopped and the current rows stay.
				boolean isHas=BasketConfig.isHasUserMsg(ShoppingCartActivity.this, DataLoader.getInstance().getUserAccountTel());
				if(isHas)
				{
					try {
						HashMap<String,Object> params=new HashMap<>();
						// The account phone is DES-encrypted as "code"; the delete and reload
						// requests build the same two parameters.
						params.put("code", DesUtils.encrypt(DataLoader.getInstance().getUserAccountTel(),"PLACEHOLDER_DES_KEY"));
						params.put("token", DataLoader.getInstance().getUsertoken());
						
						DataLoader.getInstance().startTaskForResult(TaskType.BASKET_shoppingCartListServlet,params,ShoppingCartActivity.this);
					} catch (Exception e) {
						// Any failure while building the request still ends the refresh, so the
						// spinner does not stay up.
						mPulltoListview.complete();
					}
				}
				else
				{
					mPulltoListview.complete();
				}
			}
		});
		// The adapter is created once; later calls only notify it.
		if(mListViewAdapter==null)
		{
			mListViewAdapter = new ListViewAdapter();
			mPulltoListview.setAdapter(mListViewAdapter);
		}else{
			mListViewAdapter.notifyDataSetChanged();
		}
		// Load-more is turned off because the whole cart comes back in one response.
		mPulltoListview.setRemoreable(false);
		
		// Detects a horizontal swipe over a row to open or close it. The listener holds its start
		// point between the down and up events.
		mPulltoListview.setOnTouchListener(new View.OnTouchListener() {
			float startX=0,finishX=0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isIntercept=false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:{
					startX=event.getX();
					// finishX holds the Y coordinate at touch-down and is compared with the Y at
					// touch-up.
					finishX=event.getY();
					break;
				}
				case MotionEvent.ACTION_UP:{
					float newX=event.getX();
					float newY=event.getY();
					float detalY=Math.abs(newY-finishX);
					// A vertical drift of 90 px or more counts as a scroll, so no swipe is
					// handled.
					if(detalY>=90){
						break;
					}
					// Subtracts one like onItemClick does, so list position 3 maps to mJSAArr
					// index 2.
					int position=((ListView)v).pointToPosition((int)newX, (int)newY)-1;
					// More than 120 px sideways in either direction is a swipe; down at x=300 and
					// up at x=150 gives -150, which counts.
					if(newX-startX>120 || newX-startX<-120){
						if(mJSAArr==null)
						{
							// Consuming the event when there is no data keeps the list from acting
							// on it.
							isIntercept=true;
							break;
						}
						JSONObject obj=mJSAArr.optJSONObject(position);
						
						if(obj!=null)
						{
							String id=obj.optString("goodid");
							// Swiping the open row again resets to "id" and closes it; swiping a
							// different row moves the open state to that row.
							mCurrentId=mCurrentId.equalsIgnoreCase(id)?"id":id;
							mListViewAdapter.notifyDataSetChanged();
						}
					}
					break;
				}
				}
				// Returning false lets the ListView still handle clicks and scrolling.
				return isIntercept;
			}
		});
		
		mPulltoListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// optJSONObject returns null for an out-of-range index, for example a header tap
				// that gives -1, and the method then returns.
				JSONObject obj=mJSAArr.optJSONObject(position-1);
				if(obj==null)
				{
					return;
				}
				Intent intent=new Intent(ShoppingCartActivity.this,BasketGoodDetalisActivity.class);
				intent.putExtra("id", obj.optString("goodid"));
				intent.putExtra("isSC", true);
				ShoppingCartActivity.this.startActivity(intent);
			}
		});
		
		findViewById(R.id.basket_sc_bottom_alldel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation before deleting everything selected; cancel does nothing.
				new AlertDialog.Builder(ShoppingCartActivity.this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(ShoppingCartActivity.this.getResources().getString(R.string.notify_text))
				.setMessage(ShoppingCartActivity.this.getResources().getString(R.string.basket_sc_selected_delete))
				.setPositiveButton(ShoppingCartActivity.this.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	ShoppingCartActivity.this.onDeleteAll();
                    }
                })
				.setNegativeButton(ShoppingCartActivity.this.getResources().getString(R.string.cancels),null)
				.show();
			}
		});
		
		findViewById(R.id.basket_sc_nulllayout_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((NZHGDApplication)ShoppingCartActivity.this.getApplication()).finishActivityList();
				ShoppingCartActivity.this.finish();
			}
		});
		
		findViewById(R.id.basket_sc_bottom_payview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Utils.isInternetAvaiable(ShoppingCartActivity.this))
				{
					Toast.makeText(ShoppingCartActivity.this, ShoppingCartActivity.this.getResources().getString(R.string.internet_avaiable_false), Toast.LENGTH_SHORT).show();
					return;
				}
				// The pay view is disabled while the order is built and enabled again at the end
				// on every path past the network check.
				findViewById(R.id.basket_sc_bottom_payview).setEnabled(false);
				mTempArr=null;
				mTempArr=new JSONArray();
				// Walks the selection in the order it was made and matches each id against every
				// row, ignoring case.
				if(mIDArrry!=null && mIDArrry.size()>0 && mJSAArr!=null && mJSAArr.length()>0)
				{
					for (String id : mIDArrry)
					{
						for(int i=0;i<mJSAArr.length();i++)
						{
							JSONObject obj=mJSAArr.optJSONObject(i);
							if(obj!=null && obj.optString("goodid").equalsIgnoreCase(id))
							{
								try {
									JSONObject temp=new JSONObject();
									temp.put("orderNumber", obj.optString("goodnum"));
									temp.put("goodName", obj.optString("goodname"));
									temp.put("goodid", obj.optString("goodid"));
									temp.put("goodCode", obj.optString("goodcode"));
									// Line total is price times quantity; price 12.5 and goodnum 3
									// give 37.5.
									temp.put("money", obj.optDouble("price")*obj.optDouble("goodnum"));
									temp.put("goodPrice", obj.optDouble("price"));
									mTempArr.put(temp);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				if(mTempArr==null || mTempArr.length()<=0)
				{
					Toast.makeText(ShoppingCartActivity.this, ShoppingCartActivity.this.getResources().getString(R.string.basket_sc_selected_null), Toast.LENGTH_SHORT).show();
				}
				else
				{
					Intent intent=new Intent(ShoppingCartActivity.this,BasketOrderMsgActivity.class);
					intent.putExtra("saleList", mTempArr.toString());
					// The order total is read from the on-screen total text, so it reflects the
					// last setCountPay.
					intent.putExtra("orderMoney", ((TextView)findViewById(R.id.basket_gooddetails_rightbtn)).getText().toString());
					ShoppingCartActivity.this.startActivity(intent);
					// Pending quantity edits are sent when heading to the order screen.
					changeNum();
				}
				findViewById(R.id.basket_sc_bottom_payview).setEnabled(true);
			}
		});
	}
	
	private void setOnDeleteListener()
	{
		// The cells call this single instance, keyed by goodid.
		mOnDeleteListener = new OnDeleteListener()
		{
			@Override
			public void onUnSelete(String id)
			{
				// Deselecting removes the id, hides delete-all once nothing is left and always
				// clears the select-all state.
				if(mIDArrry.contains(id))
				{
					mIDArrry.remove(id);
				}
				if(mIDArrry.size()==0){
					findViewById(R.id.basket_sc_bottom_alldel).setVisibility(View.GONE);
				}else{
					findViewById(R.id.basket_sc_bottom_alldel).setVisibility(View.VISIBLE);
				}
				isAllTag=false;
				findViewById(R.id.basket_sc_bottom_view).setBackgroundResource(R.drawable.btn_choose3);
				setCountPay();
				mListViewAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onSelete(String id)
			{
				if(!mIDArrry.contains(id))
				{
					mIDArrry.add(id);
				}
				// Reads mJSAArr's length, so it runs only after a list has been loaded.
				if(mIDArrry.size()==mJSAArr.length()){
					 isAllTag=true;
					 findViewById(R.id.basket_sc_bottom_view).setBackgroundResource(R.drawable.btn_choose3_press);
				}
				
				findViewById(R.id.basket_sc_bottom_alldel).setVisibility(View.VISIBLE);
				setCountPay();
				mListViewAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onDelete(String id)
			{
				// The progress dialog stays up through the reload that taskFinished starts after a
				// successful delete.
				try {
					showDialogCustom();
					HashMap<String,Object> params=new HashMap<>();
					params.put("code", DesUtils.encrypt(DataLoader.getInstance().getUserAccountTel(),"PLACEHOLDER_DES_KEY"));
					params.put("token", DataLoader.getInstance().getUsertoken());
					// A single goodid goes in "goodids"; onDeleteAll sends a comma-joined list in
					// the same field.
					params.put("goodids", DesUtils.encrypt(id,"PLACEHOLDER_DES_KEY"));
				
					DataLoader.getInstance().startTaskForResult(TaskType.BASKET_shoppingCartDeleteServlet,params,ShoppingCartActivity.this);
				} catch (Exception e) {
					removeDialogCustom();
				}
			}
			
			@Override
			public void onPlus(String id)
			{
				// Adds one to the matching row's goodnum, records it and refreshes the totals.
				if(mJSAArr==null || mJSAArr.length()==0)
				{
					return;
				}
				for(int i=0;i<mJSAArr.length();i++)
				{
					JSONObject obj=mJSAArr.optJSONObject(i);
					if(obj!=null && obj.has("goodid") && obj.optString("goodid").equalsIgnoreCase(id))
					{
						try {
							// goodnum is read as a string and written back as an int; if parsing
							// fails the count stays the same but is still recorded below.
							obj.put("goodnum",Integer.parseInt(obj.optString("goodnum"))+1);
						} catch (Exception e) {
							e.printStackTrace();
						}
						//改变底部总价
						if(mIDArrry!=null&& mIDArrry.size()>0&&mIDArrry.contains(id))
						{
							// Adds up the unit price of each selected row. setCountPay below then
							// writes the price-times-quantity total into the same TextView.
							double prices=0;
							for (String id1 : mIDArrry)
							{
								for(int j=0;j<mJSAArr.length();j++)
								{
									JSONObject obj1=mJSAArr.optJSONObject(j);
									if(obj1!=null && obj1.has("goodid") && obj1.optString("goodid").equalsIgnoreCase(id1))
									{
										prices+=Double.parseDouble(obj1.optString("price"));
									}
								}
							}
							((TextView)findViewById(R.id.basket_gooddetails_rightbtn)).setText(String.format("%.2f", prices));
						}
						// Keeps the latest quantity per goodid as a string; later edits overwrite
						// it, so only the final value is sent.
						mUpDateMap.put(id, obj.optString("goodnum"));
						break;
					}
				}
				setCountPay();
				mListViewAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onMinus(String id)
			{
				if(mJSAArr==null || mJSAArr.length()==0)
				{
					return;
				}
				for(int i=0;i<mJSAArr.length();i++)
				{
					JSONObject obj=mJSAArr.optJSONObject(i);
					if(obj!=null && obj.has("goodid") && obj.optString("goodid").equalsIgnoreCase(id))
					{
						// A quantity of "1" is the floor: the method returns before recording the
						// change or refreshing the view.
						if(obj.optString("goodnum").equalsIgnoreCase("1"))
							return;
						else
						{
							try {
								obj.put("goodnum",Integer.parseInt(obj.optString("goodnum"))-1);
							} catch (Exception e) {
								e.printStackTrace();
							}
							//改变底部总价
							if(mIDArrry!=null&& mIDArrry.size()>0&&mIDArrry.contains(id))
							{
								double prices=0;
								for (String id1 : mIDArrry)
								{
									for(int j=0;j<mJSAArr.length();j++)
									{
										JSONObject obj1=mJSAArr.optJSONObject(j);
										if(obj1!=null && obj1.has("goodid") && obj1.optString("goodid").equalsIgnoreCase(id1))
										{
											prices+=Double.parseDouble(obj1.optString("price"));
										}
									}
								}
								((TextView)findViewById(R.id.basket_gooddetails_rightbtn)).setText(String.format("%.2f", prices));
							}
							mUpDateMap.put(id, obj.optString("goodnum"));
							break;
						}
					}
				}
				setCountPay();
				mListViewAdapter.notifyDataSetChanged();
			}
		};
	}
	
	/**
	 * Sends one delete request for all selected goods; with no selection nothing happens.
	 */
	private void onDeleteAll()
	{
		if(mIDArrry!=null && mIDArrry.size()>0)
		{
			String idList="";
			for (String id : mIDArrry)
				idList+=id+",";
			// Removes the trailing comma: ["a","b"] builds "a,b," and sends "a,b".
			if(idList.contains(","))
			{
				idList=idList.substring(0,idList.lastIndexOf(","));
			}
			try {
				showDialogCustom();
				HashMap<String,Object> params=new HashMap<>();
				params.put("code", DesUtils.encrypt(DataLoader.getInstance().getUserAccountTel(),"PLACEHOLDER_DES_KEY"));
				params.put("token", DataLoader.getInstance().getUsertoken());
				params.put("goodids", DesUtils.encrypt(idList,"PLACEHOLDER_DES_KEY"));
			
				DataLoader.getInstance().startTaskForResult(TaskType.BASKET_shoppingCartDeleteServlet,params,ShoppingCartActivity.this);
			} catch (Exception e) {
				removeDialogCustom();
			}
		}
	}
	
	/**
	 * Toggles select-all. Turning it off clears the whole selection; turning it on adds each row's
	 * goodid that is not already selected.
	 */
	public void onAllListener(View v)
	{
		if(isAllTag)
		{
			isAllTag=false;
			mIDArrry.clear();
			findViewById(R.id.basket_sc_bottom_alldel).setVisibility(View.GONE);
			findViewById(R.id.basket_sc_bottom_view).setBackgroundResource(R.drawable.btn_choose3);
		}else
		{
			isAllTag=true;
			findViewById(R.id.basket_sc_bottom_alldel).setVisibility(View.VISIBLE);
			findViewById(R.id.basket_sc_bottom_view).setBackgroundResource(R.drawable.btn_choose3_press);
			if(mJSAArr!=null && mJSAArr.length()!=0)
			{
				for(int i=0;i<mJSAArr.length();i++)
				{
					JSONObject obj=mJSAArr.optJSONObject(i);
					if(obj!=null && obj.has("goodid") && !mIDArrry.contains(obj.optString("goodid")))
					{
						mIDArrry.add(obj.optString("goodid"));
					}

				}
			}
		}
		setCountPay();
		mListViewAdapter.notifyDataSetChanged();
	}
	/**
	 * Shows the selected count on the pay label and hides the total when it is zero.
	 */
	private void setCountPay()
	{
		int sum=0;
		if(mIDArrry!=null && mIDArrry.size()!=0)
		{
			sum=mIDArrry.size();
		}
		if(sum==0)
		{
			((TextView)findViewById(R.id.basket_sc_bottom_payview)).setText(this.getResources().getString(R.string.basket_sc_topay)+"(0"+")");
			findViewById(R.id.basket_sc_bottom_allpricelayout).setVisibility(View.GONE);
		}else{
			findViewById(R.id.basket_sc_bottom_allpricelayout).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.basket_sc_bottom_payview)).setText(this.getResources().getString(R.string.basket_sc_topay)+"("+sum+")");
			//计算总实价
			if(mIDArrry!=null&& mIDArrry.size()>0)
			{
				double prices=0;
				for (String id : mIDArrry)
				{
					for(int i=0;i<mJSAArr.length();i++)
					{
						JSONObject obj=mJSAArr.optJSONObject(i);
						if(obj!=null && obj.has("goodid") && obj.optString("goodid").equalsIgnoreCase(id))
						{
							// Sums price times quantity over the selected rows; rows at 10.00×2
							// and 5.5×1 show "25.50".
							prices+=obj.optDouble("price")*obj.optDouble("goodnum");
						}
					}
				}
				((TextView)findViewById(R.id.basket_gooddetails_rightbtn)).setText(String.format("%.2f", prices));
			}
		}
	}

	/**
	 * Row callbacks, each given the goodid of the row that fired it.
	 */
	public static interface OnDeleteListener
	{
		/**
		 * 删除
		 * @param id
		 */
		public void onDelete(String id);
		/**
		 * 选择
		 */
		public void onSelete(String id);
		/**
		 * 反选
		 * @param id
		 */
		public void onUnSelete(String id);
		/**
		 * 加1
		 * @param id
		 */
		public void onPlus(String id);
		/**
		 * 减1
		 * @param id
		 */
		public void onMinus(String id);

	}
	
	class ListViewAdapter extends ContentAdapter
	{
		@Override
		public int getCount()
		{
			// An absent or empty list shows no rows.
			return (mJSAArr!=null&&mJSAArr.length()>0)?mJSAArr.length():0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			JSONObject obj=mJSAArr.optJSONObject(position);
			if (convertView == null)
			{
				// A new row is built by ListViewCell and given a fixed 120 dp height; the getTag
				// below expects the cell to store itself as the view's tag.
				ListViewCell cell = new ListViewCell(ShoppingCartActivity.this,1018);
				convertView = cell.getView();
				AbsListView.LayoutParams lp=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(ShoppingCartActivity.this, 120));
				convertView.setLayoutParams(lp);
			}

			ListViewCell cell = (ListViewCell) convertView.getTag();
			// Passes the open-row id, the listener and the live selection list, so every redraw
			// shows the current state.
			cell.setData(obj,mCurrentId,mOnDeleteListener,mIDArrry);

			return convertView;
		}
	}
	
	/**
	 * The top-left button also sends pending quantity changes.
	 */
	@Override
	public void onBtnLeftClick(View v)
	{
		super.onBtnLeftClick(v);
		changeNum();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		boolean flag = false;
		// Back on key-down sends quantity changes, finishes and consumes the event; all other keys
		// go to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) 
		{
			changeNum();
			this.finish();
			flag = true;
		}
		else
		{
			flag = super.dispatchKeyEvent(event);
		}
		
		return flag;
	}
	
	/**
	 * Sends {code, token, goods:[{goodid, goodnum}]} as a string under "json"; here the phone is
	 * not encrypted, and any exception is swallowed. The map is not cleared here, only when a list
	 * result arrives, so repeated calls resend the same edits.
	 */
	private void changeNum(){
		if(mUpDateMap!=null){
			int size=mUpDateMap.size();
			try {
				if(size>0)
				{
					mJSAArrChange=new JSONArray();
					for(String id : mUpDateMap.keySet())
					{
						JSONObject obj=new JSONObject();
						obj.put("goodid", id);
						obj.put("goodnum", mUpDateMap.get(id));
						mJSAArrChange.put(obj);
					}
					JSONObject obj=new JSONObject();
					obj.put("code", DataLoader.getInstance().getUserAccountTel());
					obj.put("token", DataLoader.getInstance().getUsertoken());
					obj.putOpt("goods", mJSAArrChange);
					HashMap<String, Object> params=new HashMap<>();
					params.put("json", obj.toString());
					DataLoader.getInstance().startTaskForResult(
							TaskType.BASKET_shoppingCartUpdateServlet, params, ShoppingCartActivity.this);
				}
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public void taskFinished(TaskType type, Object obj)
	{
		super.taskFinished(type, obj);
		
		// A list result always stops the spinner and dialog; an Error shows a toast and keeps the
		// old rows.
		if(type==TaskType.BASKET_shoppingCartListServlet)
		{
			mPulltoListview.complete();
			removeDialogCustom();
			if (obj!=null)
			{
				if(obj instanceof Error)
				{
					Toast.makeText(this, ((Error)obj).getMessage(), Toast.LENGTH_SHORT).show();
				}else if(obj instanceof JSONObject)
				{
					// A fresh list resets the swipe state, the selection, select-all and the
					// totals before the rows are replaced.
					mCurrentId="id";
					mIDArrry.clear();
					isAllTag=false;
					setCountPay();
					findViewById(R.id.basket_sc_bottom_alldel).setVisibility(View.GONE);
					findViewById(R.id.basket_sc_bottom_view).setBackgroundResource(R.drawable.btn_choose3);
					JSONObject json=(JSONObject)obj;
					if(json!=null && json.has("goodlist"))
					{
						mJSAArr=json.optJSONArray("goodlist");
						if(mJSAArr==null || mJSAArr.length()==0)
						{
							mPulltoListview.setVisibility(View.GONE);
							findViewById(R.id.basket_sc_bottomlayout).setVisibility(View.GONE);
							findViewById(R.id.basket_sc_nulllayout).setVisibility(View.VISIBLE);
						}else
						{
							findViewById(R.id.basket_sc_nulllayout).setVisibility(View.GONE);
							findViewById(R.id.basket_sc_bottomlayout).setVisibility(View.VISIBLE);
						}
					}else
					{
						mPulltoListview.setVisibility(View.GONE);
						findViewById(R.id.basket_sc_bottomlayout).setVisibility(View.GONE);
						findViewById(R.id.basket_sc_nulllayout).setVisibility(View.VISIBLE);
					}
					// Pending quantity edits are dropped once the server's list replaces the local
					// rows.
					mUpDateMap.clear();
				}
			}else
			{
				// A null result is treated as an empty cart.
				mPulltoListview.setVisibility(View.GONE);
				findViewById(R.id.basket_sc_bottomlayout).setVisibility(View.GONE);
				findViewById(R.id.basket_sc_nulllayout).setVisibility(View.VISIBLE);
				mUpDateMap.clear();
			}
			mListViewAdapter.notifyDataSetChanged();
		}
		else if(type==TaskType.BASKET_shoppingCartDeleteServlet)
		{
			// A successful delete reloads the list with the dialog still showing; the list branch
			// removes it, and an Error removes it here.
			if (obj!=null)
			{
				if(obj instanceof Error)
				{
					removeDialogCustom();
					Toast.makeText(this, ((Error)obj).getMessage(), Toast.LENGTH_SHORT).show();
				}else if(obj instanceof JSONObject)
				{
					try 
					{
						HashMap<String,Object> params=new HashMap<>();
						params.put("code", DesUtils.encrypt(DataLoader.getInstance().getUserAccountTel(),"PLACEHOLDER_DES_KEY"));
						params.put("token", DataLoader.getInstance().getUsertoken());
						
						DataLoader.getInstance().startTaskForResult(TaskType.BASKET_shoppingCartListServlet,params,ShoppingCartActivity.this);
					} catch (Exception e) 
					{
						removeDialogCustom();
					}
				}
			}
		}
	}

	class ViewHolder
	{
		ImageView img;
		TextView name;
		TextView price;
	}

	/**
	 * Unregisters from the application's activity list, matching the addActivity in onCreate.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		((NZHGDApplication)this.getApplication()).removeActivity(this);
	}
}
