/*
 * Shows one product's detail screen. onCreate sends the encrypted "id" extra to the goods-detail
 * task. taskFinished stores the returned JSON in mObj, feeds the picture gallery and page guide,
 * then calls setDataMsg to build the price cells, related list, tab bar and two web views. Every
 * request goes through DataLoader.startTaskForResult with this activity as listener, so all
 * results come back to taskFinished, which branches on TaskType. The cart icon, add-to-cart and
 * favourites buttons need a token; when reloadUserInfo returns true, a user-info task runs first
 * and a flag records which action to resume once it returns.
 */
package com.lorrazo.NZHGD.basket;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.ContentAdapter;
import com.priledor.CustomWebView;
import com.priledor.TabBarView;
import com.priledor.TabBarView.OnItemSelectedListeners;
import com.priledor.TabBarView.TabBarAdapter;
import com.model.DataLoader;
import com.model.ImageLoaderConfigs;
import com.model.TaskType;
import com.model.UserMsgControl;
import com.model.XPStatLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.DesUtils;
import com.util.OtherGallery;
import com.util.PageGuide;
import com.util.Utils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.LoginActivity;
import com.lorrazo.NZHGD.NZHGDApplication;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled","InflateParams" })
public class BasketGoodDetalisActivity extends BaseActivity
{
	// Detail JSON from the goods-detail task. It is null until that task returns a JSONObject, and
	// setDataMsg and both bottom buttons act only when it holds an "id" key.
	private JSONObject mObj;
	// Picture URLs taken from mObj's "picUrl" array. The gallery adapter reports zero items while
	// this is null or empty.
	private JSONArray mJSAPicArr;
	private OtherGallery mGallery;
	private PageGuide mPageGuide;
	// The first view shows "goodintro" and the second "afterSale". Both are assigned only in
	// initializeWebView, reached through setDataMsg, so they stay null if no detail with an id
	// ever arrives.
	private CustomWebView mCustomWebView1,mCustomWebView2;
	private TabBarView mTabBarView;
	private HorizontalHotList mHorizontalHotList;
	// Pixel width of the default display, read once in onCreate. It sizes gallery cells and is
	// handed to the related-goods list.
	private int screenWidth;
	// Tab labels, indexed by positions 0 and 1 in the tab adapter, so the array resource needs at
	// least two entries.
	private String[] mTabNames;
	private ContentAdapter mGalleryAdapter;
	private  String mimeType = "text/html";
	private  String encoding = "UTF-8";
	// Pending-action flags. Each is set just before a user-info refresh is requested, then read
	// and cleared in the TaskOrMethod_UserInfo branch of taskFinished to open the cart, add to
	// cart or add to favourites.
	private boolean isViewRight = false,isLeftBtn = false,isRightBtn = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Starts the visit timer that statEventTime reports in onDestroy.
		XPStatLog.getInstance().initStatStartTime();
		((NZHGDApplication) getApplication()).addActivity(this);
		this.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		this.mTabNames = getResources().getStringArray(R.array.basket_details_arr);
		this.setContentView(R.layout.basket_gooddetalis_activity);
		this.mTextViewTitle.setText(getResources().getString(R.string.basket_gooddetails_title));
		mViewShoppingvart.setVisibility(View.VISIBLE);
		mViewShoppingvart.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Without a token the login screen opens for result with request code 10022. With
				// a token, reloadUserInfo decides whether user info must be fetched before the
				// cart opens.
				if(UserMsgControl.getInstance().hasToken(BasketGoodDetalisActivity.this))
				{
					if(UserMsgControl.getInstance().reloadUserInfo(BasketGoodDetalisActivity.this))
					{
						// Opening the cart is deferred until the user-info task returns to
						// taskFinished; isViewRight marks that this click started it.
						isViewRight = true;
						showDialogCustom();
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserInfo, null, BasketGoodDetalisActivity.this);
					}else
					{
						// When the launching intent carries isSC true, the activity just finishes
						// instead of starting ShoppingCartActivity.
						if(getIntent().getBooleanExtra("isSC", false))
						{
							finish();
						}else
						{
							Intent intent = new Intent(BasketGoodDetalisActivity.this,ShoppingCartActivity.class);
							startActivity(intent);
						}
					}
				}else
				{
					Intent intent = new Intent(BasketGoodDetalisActivity.this,LoginActivity.class);
					startActivityForResult(intent, 10022);
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
			}
			
		});
		// The gallery adapter must exist before any result arrives, because the goods-detail
		// branch of taskFinished calls notifyDataSetChanged on it.
		this.initializeHeader();
		this.initializeBottom();
		try
		{
			// The dialog stays up until the detail task and, for a logged-in user, the follow-up
			// cart-list task both finish. If encryption or starting the task throws, it is
			// dismissed here and the detail layout is never made visible.
			this.showDialogCustom();
			HashMap<String, Object> params = new HashMap<String,Object>();
			// The intent's "id" extra is DES-encrypted before sending; any exception from encrypt
			// lands in the catch below.
			params.put("id",DesUtils.encrypt(getIntent().getStringExtra("id"), "PLACEHOLDER_DES_KEY"));
			DataLoader.getInstance().startTaskForResult(TaskType.BASKET_goodDetailsServlet, params, BasketGoodDetalisActivity.this);
		}catch(Exception e)
		{
			this.removeDialogCustom();
		}
	}
	
	
	private void initializeHeader()
	{
		mGallery = (OtherGallery)findViewById(R.id.basket_gooddetails_header_gallery);
		mPageGuide = (PageGuide)findViewById(R.id.basket_gooddetails_header_pageguide);
		mGallery.setAdapter(mGalleryAdapter = new ContentAdapter()
		{
			
			@Override
			public int getCount() 
			{
				// Returns zero until taskFinished sets mJSAPicArr and calls notifyDataSetChanged,
				// so the gallery starts out empty.
				return mJSAPicArr!=null&&mJSAPicArr.length()>0?mJSAPicArr.length():0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				ViewHolder viewHolder;
				// Each cell is inflated once and then reused through its ViewHolder tag. It is
				// sized to the screen width minus 80 dp by Utils.realHeight(350), and its preview
				// view is hidden.
				if (convertView == null)
				{
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(BasketGoodDetalisActivity.this).inflate(R.layout.city_channel_headercell, null);
					convertView.setLayoutParams(new Gallery.LayoutParams(screenWidth
							- Utils.dipToPixels(BasketGoodDetalisActivity.this, 80), Utils.realHeight(BasketGoodDetalisActivity.this, 350)));
					viewHolder.img = (ImageView) convertView.findViewById(R.id.homepage_headercell_imageview);
					viewHolder.preView = convertView.findViewById(R.id.homepage_headercell_preview);
					viewHolder.preView.setVisibility(View.GONE);
					convertView.setTag(viewHolder);
				} else
				{
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				try
				{
					// Universal Image Loader fetches the URL at this position. Exceptions and
					// Errors, such as running out of memory while decoding, are caught so a failed
					// image cannot escape getView.
					ImageLoader.getInstance().displayImage(mJSAPicArr.optString(position),
							viewHolder.img,
							ImageLoaderConfigs.displayImageOptionsNoBg);
				} catch (Exception e)
				{
					
				} catch (Error e)
				{
					
				}
				return convertView;
			}
		});

		mGallery.setOnItemSelectedListener(new OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// Keeps the page-guide dot in step with the gallery item currently selected.
				mPageGuide.setSelect(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{

			}
		});

		mGallery.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				
			}
		});
	}
	
	// Builds a two-tab bar that switches between the web views. It is called after
	// initializeWebView because selectItem(0) at the end fires the listener, which uses both
	// views.
	private void initializeTabBarView()
	{
		this.mTabBarView = (TabBarView)findViewById(R.id.basket_gooddetails_tabbar);
		mTabBarView.setAdapter(new TabBarAdapter()
		{
			@Override
			public View getSeletedView(int position)
			{
				TextView lb = new TextView(BasketGoodDetalisActivity.this);
				lb.setTextColor(Color.argb(255, 254, 255, 251));
				switch(position)
				{
				case 0:
					lb.setBackgroundResource(R.drawable.basket_item_leftbg);
					break;
				case 1:
					lb.setBackgroundResource(R.drawable.basket_item_rightbg);
					break;
				default:
					break;
				}
				lb.setGravity(Gravity.CENTER);
				lb.setTextSize(15);
				lb.setText(mTabNames[position]);
				return lb;
			}
			
			@Override
			public View getNOSeletedView(int position) 
			{
				TextView lb = new TextView(BasketGoodDetalisActivity.this);
				lb.setTextColor(Color.argb(255, 105, 152, 214));
				if(position == 1)
				{
					lb.setBackgroundResource(R.drawable.item_center_null);
				}else
				{
					lb.setBackgroundColor(Color.TRANSPARENT);
				}
				lb.setGravity(Gravity.CENTER);
				lb.setTextSize(15);
				lb.setText(mTabNames[position]);
				return lb;
			}
			
			@Override
			public int getCount()
			{
				// Fixed at two, matching the two web views and the mTabNames indices read above.
				return 2;
			}
		});
		
		mTabBarView.setOnItemSelectedListener(new OnItemSelectedListeners()
		{
			@Override
			public void onItemSelected(int position)
			{
				// Exactly one web view is visible: position 0 shows the intro, any other position
				// the after-sale text.
				if(position == 0)
				{
					mCustomWebView1.setVisibility(View.VISIBLE);
					mCustomWebView2.setVisibility(View.GONE);
				}else
				{
					mCustomWebView2.setVisibility(View.VISIBLE);
					mCustomWebView1.setVisibility(View.GONE);
				}
			}
		});
		// Shows the intro view and hides the after-sale view before any user interaction.
		mTabBarView.selectItem(0);
	}
	
	
	
	private void initializeBottom()
	{
		// Adds one unit of the current item to the cart. The click does nothing until a detail
		// JSON with an id has arrived.
		findViewById(R.id.basket_gooddetails_leftbtn).setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				if(mObj!=null&&mObj.has("id"))
				{
					if(UserMsgControl.getInstance().hasToken(BasketGoodDetalisActivity.this))
					{
						// When user info must be reloaded, the add is deferred. isLeftBtn is set,
						// and taskFinished repeats this same request once the user-info task
						// returns.
						if(UserMsgControl.getInstance().reloadUserInfo(BasketGoodDetalisActivity.this))
						{
							isLeftBtn = true;
							showDialogCustom();
							DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserInfo, null, BasketGoodDetalisActivity.this);
						}else
						{
							try
							{
								showDialogCustom();
								HashMap<String,Object> params = new HashMap<String,Object>();
								// The phone number and item id are DES-encrypted, the token is
								// sent unencrypted, and goodnum is always 1.
								params.put("code", DesUtils.encrypt(DataLoader.getInstance().getUserAccountTel(), "PLACEHOLDER_DES_KEY"));
								params.put("token", DataLoader.getInstance().getUsertoken());
								params.put("goodid",DesUtils.encrypt(mObj.optString("id"), "PLACEHOLDER_DES_KEY"));
								params.put("goodnum", 1);
								DataLoader.getInstance().startTaskForResult(TaskType.BASKET_addShoppingCartServlet, params, BasketGoodDetalisActivity.this);
							}catch(Exception e)
							{
								removeDialogCustom();
							}
						}
					}else
					{
						Intent intent = new Intent(BasketGoodDetalisActivity.this,LoginActivity.class);
						startActivityForResult(intent, 10022);
						overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
					}
				}
			}
		});
		
		
		// Adds the current item to favourites with datatype "tparty". Unlike the cart button, the
		// token check comes before the id check, and a missing network connection only shows a
		// toast.
		findViewById(R.id.basket_gooddetails_rightbtn).setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				if(UserMsgControl.getInstance().hasToken(BasketGoodDetalisActivity.this))
				{
					if(UserMsgControl.getInstance().reloadUserInfo(BasketGoodDetalisActivity.this))
					{
						isRightBtn = true;
						showDialogCustom();
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserInfo, null, BasketGoodDetalisActivity.this);
					}else if(Utils.isInternetAvaiable(BasketGoodDetalisActivity.this))
					{
						// If the detail has not loaded yet, the click is silently ignored and no
						// dialog appears.
						if(mObj!=null&&mObj.has("id"))
						{
							showDialogCustom();
							HashMap<String,Object> params = new HashMap<String,Object>();
							params.put("datatype", "tparty");
							params.put("dataid", mObj.optString("id"));
							params.put("title", mObj.optString("name"));
							DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesAdd,params,BasketGoodDetalisActivity.this);
						}
					}else
					{
						Toast.makeText(BasketGoodDetalisActivity.this, getResources().getString(R.string.internet_avaiable_false), Toast.LENGTH_SHORT).show();
					}
				}else
				{
					Intent intent = new Intent(BasketGoodDetalisActivity.this,LoginActivity.class);
					startActivityForResult(intent, 10022);
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
			}
		});
	}
	
	// Gives both detail web views zoom controls, JavaScript and overview mode. Only the second
	// view also gets DOM storage and file access.
	private void initializeWebView()
	{
		mCustomWebView1 = (CustomWebView)findViewById(R.id.basket_gooddetails_webview);
		mCustomWebView2 = (CustomWebView)findViewById(R.id.basket_gooddetails_webview2);
		WebSettings webSetting = mCustomWebView1.getSettings();
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);  
		webSetting.setUseWideViewPort(false);
		webSetting.setJavaScriptEnabled(true); 
		webSetting.setLoadWithOverviewMode(true);
		
		WebSettings webSettings = mCustomWebView2.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);  
		webSettings.setUseWideViewPort(false);
		webSettings.setJavaScriptEnabled(true); 
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setLoadWithOverviewMode(true);
	}
	
	
	
	/**
	 * Invokes a no-argument WebView method by name on both web views via reflection,
	 * ignoring any failure.
	 * 
	 * @param name
	 *            The method name
	 */
	private void callHiddenWebViewMethod(String name)
	{
		if(mCustomWebView1 != null)
		{
			try {
				// getMethod finds only public methods, inherited ones included. A missing method
				// or a failed invocation falls into the empty catch, so nothing happens on such
				// platforms.
				Method method = WebView.class.getMethod(name);
				method.invoke(mCustomWebView1);
			} catch (Exception e)
			{
			}
		}
		if(mCustomWebView2 != null)
		{
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(mCustomWebView2);
			} catch (Exception e)
			{
			}
		}
	}
	
	// Fills the product section from mObj. It runs after every non-Error goods-detail result, a
	// null one included, and does nothing unless mObj has an id.
	private void setDataMsg()
	{
		if(mObj!=null&&mObj.has("id"))
		{
			((TextView)findViewById(R.id.basket_gooddetails_name)).setText(mObj.optString("name"));
			MsgCell cell1 = (MsgCell)findViewById(R.id.basket_gooddetails_msgcell1);
			MsgCell cell2 = (MsgCell)findViewById(R.id.basket_gooddetails_msgcell2);
			// The current-price cell (hint1) and the market-price cell (hint2) each prefix their
			// value with "￥". The final boolean is true only for the market-price cell.
			cell1.setData(this, Color.argb(255, 120, 120, 120), Color.argb(255, 237, 70, 15), getResources().getString(R.string.basket_gooddetails_hint1),"￥"+mObj.optString("price"), false);
			cell2.setData(this, Color.argb(255, 120, 120, 120), Color.argb(255, 116, 116, 116), getResources().getString(R.string.basket_gooddetails_hint2), "￥"+mObj.optString("priceMarket"), true);
			// The web views must exist before the tab bar, whose initial selectItem(0) toggles
			// their visibility.
			this.initializeWebView();
			this.initializeTabBarView();
			this.mHorizontalHotList = (HorizontalHotList)this.findViewById(R.id.basket_gooddetails_tj_list);
			// The related-goods list gets data only when the detail JSON has a "relateGoods" key.
			if(mObj.has("relateGoods"))
			{
				JSONArray arr = mObj.optJSONArray("relateGoods");
				this.mHorizontalHotList.setData(this, arr, this.screenWidth);
			}
			
			if(mObj!=null)
			{
				// Template with two format slots: %d takes the font size 16 and %s takes the HTML
				// returned by replaceHtml.
				String webInfo = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html charset=utf-8\" /></div><span style=\"font-size:%d px;\">%s<br/></span></div></body></html>";
				if(mObj.has("goodintro"))
				{
					String data = mObj.optString("goodintro");
					// A null base URL plus the mimeType and encoding fields make the formatted
					// string load directly as UTF-8 text/html.
					mCustomWebView1.loadDataWithBaseURL(null, String.format(webInfo,new Object[]{16,this.replaceHtml(data)}), mimeType, encoding, null);
				}
				if(mObj.has("afterSale"))
				{
					String data = mObj.optString("afterSale");
					mCustomWebView2.loadDataWithBaseURL(null, String.format(webInfo,new Object[]{16,this.replaceHtml(data)}), mimeType, encoding, null);
				}
			}
		}
	}
	
	
	// Turns escaped server HTML into markup sized to the screen. It unescapes entities, strips
	// width, height and style attributes from image tags, then stamps one fixed width on every
	// image.
	private String replaceHtml(String data)
	{
		int width = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		// Converts display pixels to dp by dividing by density, then subtracts
		// Utils.dipToPixels(this, 20). For example, 1080 px at density 3.0 gives 360 before the
		// subtraction.
		width = (int) (width/getResources().getDisplayMetrics().density)-Utils.dipToPixels(this, 20);
		// Escaped angle brackets are decoded first so that escaped tags become real tags the img
		// patterns below can match.
		data = data.replaceAll("&lt;","<").replaceAll("&gt;",">");
		data = data.replaceAll("&#xd;","").replaceAll("&#xD;","");
		data = data.replaceAll("&nbsp;"," ").replaceAll("&quot;","\"");
		// Each pattern lazily scans from <img to the first matching attribute and keeps only the
		// part before it. For example, <img width="600" src="a.jpg"> becomes <img src="a.jpg">.
		data = data.replaceAll("(<img[^>]*?)(\\s+width\\s*=\\s*\\S+)", "$1");
		data = data.replaceAll("(<img[^>]*?)(\\s+height\\s*=\\s*\\S+)", "$1");
		data = data.replaceAll("(<img[^>]*?)(\\s+style\\s*=\\s*\\S+)", "$1");
		// Every <img then gets the computed width inserted. With a width of 340, the tag above
		// becomes <img width="340" src="a.jpg">.
		data = data.replaceAll("<img", "<img width=\""+width+"\"");
		// These patterns are case-sensitive, so upper-case IMG tags get the same three strips and
		// are rewritten as lower-case img with the width.
		data = data.replaceAll("(<IMG[^>]*?)(\\s+width\\s*=\\s*\\S+)", "$1");
		data = data.replaceAll("(<IMG[^>]*?)(\\s+height\\s*=\\s*\\S+)", "$1");
		data = data.replaceAll("(<IMG[^>]*?)(\\s+style\\s*=\\s*\\S+)", "$1");
		data = data.replaceAll("<IMG", "<img width=\""+width+"\"");
		return data;
	}
	
	// Single callback for every DataLoader task started here. Each branch dismisses the progress
	// dialog shown for its request.
	@Override
	public void taskFinished(TaskType type, Object result)
	{
		super.taskFinished(type, result);
		if(type == TaskType.BASKET_goodDetailsServlet)
		{
			if(result!=null)
			{
				// An Error result shows a toast and finishes the activity one second later. The
				// return skips the gallery refresh, setDataMsg and the cart-list request.
				if(result instanceof Error)
				{
					this.removeDialogCustom();
					Toast.makeText(this, getResources().getString(R.string.service_connect_error), Toast.LENGTH_SHORT).show();
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							finish();
						}
					}, 1000);
					return;
				}else if(result instanceof JSONObject)
				{
					mObj = (JSONObject)result;
					XPStatLog.getInstance().statEventVisit(this, 103, mObj);
					if(mObj.has("picUrl"))
					{
						mJSAPicArr  = mObj.optJSONArray("picUrl");
						if(mJSAPicArr!=null&&mJSAPicArr.length()>0)
						{
							// The page guide gets one dot per picture, with two 11 dp size values.
							mPageGuide.setParams(mJSAPicArr.length(), Utils.dipToPixels(this, 11), Utils.dipToPixels(this, 11));
							mPageGuide.setSelect(0);
						}
					}
					// The detail layout becomes visible only once a JSONObject has arrived.
					this.findViewById(R.id.basket_gooddetails_layout).setVisibility(View.VISIBLE);
				}
			}
			// Also reached for a null or non-JSON result; mObj then keeps its previous value.
			this.mGalleryAdapter.notifyDataSetChanged();
			this.setDataMsg();
			// For a logged-in user, unless isSC is true, a cart-list request fills the badge. The
			// dialog stays up until that task's branch dismisses it.
			if(DataLoader.getInstance().isLogin()&&!this.getIntent().getBooleanExtra("isSC", false))
			{
				try
				{
					HashMap<String,Object> params = new HashMap<String,Object>();
					params.put("code", DesUtils.encrypt(DataLoader.getInstance().getUserAccountTel(), "PLACEHOLDER_DES_KEY"));
					params.put("token", DataLoader.getInstance().getUsertoken());
					DataLoader.getInstance().startTaskForResult(TaskType.BASKET_shoppingCartListServlet, params, BasketGoodDetalisActivity.this);
				}catch(Exception e)
				{
					removeDialogCustom();
				}
			}else
			{
				this.removeDialogCustom();
			}
		}else if(type == TaskType.BASKET_shoppingCartListServlet)
		{
			this.removeDialogCustom();
			if(result!=null&&!(result instanceof Error))
			{
				if(result instanceof JSONObject)
				{
					// The badge is hidden first and shown again with the goodlist length only when
					// that array is non-empty; three entries show "3".
					this.mTextViewNum.setVisibility(View.GONE);
					JSONObject obj = (JSONObject)result;
					if(obj!=null&&obj.has("goodlist"))
					{
						JSONArray arr = obj.optJSONArray("goodlist");
						if(arr!=null&&arr.length()!=0)
						{
							this.mTextViewNum.setVisibility(View.VISIBLE);
							this.mTextViewNum.setText(arr.length()+"");
						}
					}
				}
			}
		}else if(type == TaskType.BASKET_addShoppingCartServlet)
		{
			this.removeDialogCustom();
			if(result!=null)
			{
				if(result instanceof Error)
				{
					Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
				}else if(result instanceof JSONObject)
				{
					JSONObject obj = (JSONObject)result;
					if(obj!=null)
					{
						Toast.makeText(this, getResources().getString(R.string.basket_sc_add), Toast.LENGTH_SHORT).show();
						this.mTextViewNum.setVisibility(View.VISIBLE);
						if(!this.getIntent().getBooleanExtra("isSC", false))
						{
							// Without isSC, the badge shows the shared BasketConfig.basketScCount
							// plus one, and the counter is incremented. With isSC, the badge
							// becomes visible but its text is left unchanged.
							this.mTextViewNum.setText((BasketConfig.basketScCount+1)+"");
							BasketConfig.basketScCount++;
						}
					}
				}
			}
		}else if(type == TaskType.TaskOrMethod_FavoritesAdd)
		{
			this.removeDialogCustom();
			// Any non-Error result, null included, is reported as a successful add.
			if(result!=null&&result instanceof Error)
			{
				Toast.makeText(this,  getResources().getString(R.string.my_enshrine_add_fail), Toast.LENGTH_SHORT).show();
			}else
			{
				Toast.makeText(this,  getResources().getString(R.string.my_enshrine_add_success), Toast.LENGTH_SHORT).show();
			}
		}else if(type == TaskType.TaskOrMethod_UserInfo)
		{
			this.removeDialogCustom();
			// A failed user-info refresh sends the user to login with request code 10022; the
			// pending flag is not cleared in this branch.
			if(result instanceof Error)
			{
				Intent intent = new Intent(BasketGoodDetalisActivity.this,LoginActivity.class);
				startActivityForResult(intent, 10022);
				overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			}else if(this.isViewRight)
			{
				this.isViewRight = false;
				if(this.getIntent().getBooleanExtra("isSC", false))
				{
					finish();
				}else
				{
					Intent intent = new Intent(this,ShoppingCartActivity.class);
					startActivity(intent);
				}
			}else if(this.isLeftBtn)
			{
				try
				{
					this.isLeftBtn = false;
					showDialogCustom();
					HashMap<String,Object> params = new HashMap<String,Object>();
					params.put("code", DesUtils.encrypt(DataLoader.getInstance().getUserAccountTel(), "PLACEHOLDER_DES_KEY"));
					params.put("token", DataLoader.getInstance().getUsertoken());
					// mObj is non-null here because isLeftBtn is set only after the left button's
					// id check has passed.
					params.put("goodid",DesUtils.encrypt(mObj.optString("id"), "PLACEHOLDER_DES_KEY"));
					params.put("goodnum", 1);
					DataLoader.getInstance().startTaskForResult(TaskType.BASKET_addShoppingCartServlet, params, BasketGoodDetalisActivity.this);
				}catch(Exception e)
				{
					removeDialogCustom();
				}
			}else if(this.isRightBtn)
			{
				this.isRightBtn = false;
				// Network and id are checked here because the right button skips both checks
				// before a user-info refresh.
				if(!Utils.isInternetAvaiable(this))
				{
					Toast.makeText(BasketGoodDetalisActivity.this, getResources().getString(R.string.internet_avaiable_false), Toast.LENGTH_SHORT).show();
					return;
				}
				if(mObj!=null&&mObj.has("id"))
				{
					showDialogCustom();
					HashMap<String,Object> params = new HashMap<String,Object>();
					params.put("datatype", "tparty");
					params.put("dataid", mObj.optString("id"));
					params.put("title", mObj.optString("name"));
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesAdd,params,BasketGoodDetalisActivity.this);
				}
			}
		}
	}
	
	// Child views of one gallery cell, kept as the cell's tag so a recycled cell needs no
	// findViewById.
	class ViewHolder
	{
		ImageView img;
		View preView;
		TextView name;
		TextView price;
	}
	
	// Hides each web view, removes it from mainLayout, clears its children and destroys it. It
	// then logs the visit time keyed by the item id and unregisters from the application's
	// activity list, mirroring onCreate.
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		if (mCustomWebView1 != null) 
		{
			mCustomWebView1.setVisibility(View.GONE);
			if(mainLayout!=null)
			{
				mainLayout.removeView(mCustomWebView1);
			}
			mCustomWebView1.removeAllViews();
			// destroy() is called only after the view has been taken out of the layout, because
			// WebView expects removal from the view hierarchy first.
			mCustomWebView1.destroy();
		}
		if (mCustomWebView2 != null) 
		{
			mCustomWebView2.setVisibility(View.GONE);
			if(mainLayout!=null)
			{
				mainLayout.removeView(mCustomWebView2);
			}
			mCustomWebView2.removeAllViews();
			mCustomWebView2.destroy();
		}
		XPStatLog.getInstance().statEventTime(this, "clz_goodsdetails_"+this.getIntent().getStringExtra("id"));
		((NZHGDApplication) getApplication()).removeActivity(this);
	}
	
	 @Override
	protected void onResume () 
	 {
		super.onResume();
		// The badge follows the shared BasketConfig.basketScCount, so a count changed on another
		// screen shows here on return; zero hides it.
		if(mTextViewNum!=null)
		{
			if(BasketConfig.basketScCount!=0)
			{
				this.mTextViewNum.setVisibility(View.VISIBLE);
				this.mTextViewNum.setText(BasketConfig.basketScCount+"");
			}else
			{
				this.mTextViewNum.setVisibility(View.GONE);
			}
		}
		if (mCustomWebView1 != null)
		{
			// WebView.onResume became public API at level 11. Below that it is reached by name
			// through callHiddenWebViewMethod, which covers both views.
			if(Utils.getAndroidSDKVersion() < 11)
			{
				callHiddenWebViewMethod("onResume");
			}else
			{
				mCustomWebView1.onResume();
			}
		}
		if (mCustomWebView2 != null)
		{
			if(Utils.getAndroidSDKVersion() < 11)
			{
				callHiddenWebViewMethod("onResume");
			}else
			{
				mCustomWebView2.onResume();
			}
		}
	 }
	 
	 // Pauses both web views to match onResume. Below level 11 it also calls pauseTimers, which
	 // affects all WebViews in the process.
	 @Override
	protected void onPause() 
	 {
		super.onPause();
		if(mCustomWebView1!=null)
		{
			if(Utils.getAndroidSDKVersion() < 11)
			{
				mCustomWebView1.pauseTimers();
				
				// When finishing below level 11, the page is replaced with about:blank and the
				// content view with an empty FrameLayout before the reflective onPause runs.
				if (this.isFinishing()) 
				{
					mCustomWebView1.loadUrl("about:blank");
					setContentView(new FrameLayout(this));
				}
				callHiddenWebViewMethod("onPause");
			}else
			{
				mCustomWebView1.onPause();
			}
		}
		if(mCustomWebView2!=null)
		{
			if(Utils.getAndroidSDKVersion() < 11)
			{
				mCustomWebView2.pauseTimers();
				
				if (this.isFinishing()) 
				{
					mCustomWebView2.loadUrl("about:blank");
					setContentView(new FrameLayout(this));
				}
				callHiddenWebViewMethod("onPause");
			}else
			{
				mCustomWebView2.onPause();
			}
		}
	 }
}
