/*
 * Hosts the app's four-tab home screen: a bottom TabBarView swaps one of four fragments into the
 * content container, and each tab selection resets the shared top bar (title, weather, search, QR,
 * popup and delete/done controls) and logs a stat event. The person tab and the services delete
 * button need a login token. Without one, LoginActivity opens. When UserMsgControl says user info
 * must be reloaded, a DataLoader UserInfo task runs behind a progress dialog, and taskFinished
 * completes the pending action. onActivityResult handles the QR scan result and the person-tab
 * login result, and passes any other request code to the share SDK's SSO handler.
 */
package com.lorrazo.NZHGD;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.QRCodeResultDialog;
import com.priledor.TabBarView;
import com.priledor.TopBarSearchPopup;
import com.priledor.WeatherView;
import com.priledor.qrcode.QrCodeActivity;
import com.model.ActionControler;
import com.model.DataLoader;
import com.model.SharedPreferenceItem;
import com.model.TaskListener;
import com.model.TaskType;
import com.model.UserMsgControl;
import com.model.WeatherType;
import com.model.XPStatLog;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.socialize.sso.UMSsoHandler;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.booking.DBControl;
import com.lorrazo.xpstat.XPStat;

import java.util.ArrayList;

import org.json.JSONArray;

@SuppressLint( { "Recycle", "HandlerLeak" })
public class MainActivity extends FragmentActivity implements TaskListener{

    protected View mSearchView;
    protected View mRightView;
    // Indexed by tab position: 0 city, 1 convenience services, 2 app, 3 person; the tab listener,
    // login paths and delete buttons address them by these indices.
    protected Fragment[] mFragment;
    protected TabBarView mTabBarView;
    protected String[] mTopNames;
    protected String[] mTabNames;
    protected String[] mGroupTabNames;
    // One icon drawable per tab position, read by the tab adapter; mTabResSelected holds the
    // highlighted set in the same order.
    protected TypedArray mTabRes;
    protected TypedArray mTabResSelected;

    protected FragmentManager mFragmentManager;
    protected Fragment mCurrentFragment;
    protected FragmentTransaction mFragmentTransaction;
    // Positions whose fragment has already been pushed onto the back stack; a position gets a
    // back-stack entry only on its first display.
    protected ArrayList<Integer> mIdList=new ArrayList<Integer>();
    protected TextView mTitleView;
    protected View mLeftView;
    protected View mPopupView;
    protected View mViewPerson;
    protected View mClickView;
    protected EditText mEditTextView;
    protected FrameLayout mCenterLayout;
    protected View mEditView;
    protected BaseAdapter mListViewAdapter;
    protected JSONArray mJSONArray;
    private WeatherView mWeatherView;
    // Last tab whose content was actually shown; the bar returns to it when login for the person
    // tab does not succeed.
    private int mCurrentTab = 0;
    // Set while the user/info reload that the trash button started is pending; taskFinished then
    // enters delete mode.
    private boolean mIsTrashReload = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_city);
        
        PushAgent.getInstance(MainActivity.this).enable();
        PushAgent.getInstance(MainActivity.this).onAppStart();

        // The push registration id is cached in shared preferences and fetched from the registrar
        // only when the cache is null or empty; any failure is just printed so startup goes on.
        try {
			String device_token = SharedPreferenceItem.getUmengRegistrar(this);
			if (device_token == null || device_token.length() == 0) {
				device_token = UmengRegistrar.getRegistrationId(this);
				SharedPreferenceItem.saveUmengRegistrar(this, device_token);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

        mWeatherView = (WeatherView) findViewById(R.id.weather_home);
        mWeatherView.initStyle(WeatherType.WeatherType_HomeType);
        // Loads weather in the home style; refreshWeather repeats this call later.
        mWeatherView.getData(this);
		mFragmentManager = getSupportFragmentManager();
        mTabRes = getResources().obtainTypedArray(R.array.tab_res);
        mTabResSelected = getResources().obtainTypedArray(R.array.tab_res_selected);
        mTopNames=getResources().getStringArray(R.array.new_fragmenttab);
        mTabNames=getResources().getStringArray(R.array.bottom_tab_name);
        mGroupTabNames=getResources().getStringArray(R.array.mygroup_tab_name);
        // Fragments are created once here and reused on every tab switch, so state held in their
        // fields survives switching.
        mFragment = new Fragment[4];
        mFragment[0] = new CityChannel();
        mFragment[1] = new NewChannelConvenienceServices();
        mFragment[2] = new NewChannelApp();
        mFragment[3] = new NewChannelPerson();
		
		mTitleView=(TextView) findViewById(R.id.channelnavbar_title_textview);
		mEditTextView=(EditText) findViewById(R.id.channelnavbar_edittext_view);
		mLeftView=findViewById(R.id.channelnavbar_list_iconview);
		mRightView=findViewById(R.id.channelnavbar_right_qrview);
		mSearchView = findViewById(R.id.channelnavbar_right_searchview);
		mLeftView.setVisibility(View.VISIBLE);
		mCenterLayout=(FrameLayout) findViewById(R.id.channelnavbar_center_layout);
		mEditView=findViewById(R.id.channelnavbar_right_editview);
		mPopupView = findViewById(R.id.channelnavbar_right_pupview);
		
		((NewChannelApp)mFragment[2]).setTitleText(mTitleView);
        mTabBarView = (TabBarView) findViewById(R.id.layout_tabbar);
        // Each bottom tab is inflated from the same layout; selected and unselected views differ
        // only in text colour and icon set, and position 3 also gets the unread badge.
        mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {

            @Override
			public View getSeletedView(int position) {
				View v=ViewGroup.inflate(MainActivity.this, R.layout.bottom_tab, null);
				TextView textView=(TextView) v.findViewById(R.id.textview_tab);
				textView.setTextColor(Color.argb(255, 70, 137, 205));
				v.findViewById(R.id.view_tab).setBackgroundDrawable(mTabResSelected.getDrawable(position));
				textView.setText(mTabNames[position]);
		        if (position==3) {
		        	initializeUnRead(v);
				}
				return v;
			}

			@Override
			public View getNOSeletedView(int position) {
				View v=ViewGroup.inflate(MainActivity.this, R.layout.bottom_tab, null);
				TextView textView=(TextView) v.findViewById(R.id.textview_tab);
				textView.setTextColor(Color.argb(255, 102, 102, 102));
				v.findViewById(R.id.view_tab).setBackgroundDrawable(mTabRes.getDrawable(position));
				textView.setText(mTabNames[position]);
		        if (position==3) {
		        	initializeUnRead(v);
				}
				return v;
			}

            @Override
            public int getCount() {
                return 4;
            }

        });
        // Runs for every selection, taps and selectItem calls alike. It first resets the bar to a
        // common state (QR shown; popup, weather, edit, search and the services sub-tabbar
        // hidden), then the matching branch turns on what its tab needs.
        mTabBarView.setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners() {

            @SuppressLint("InflateParams")
			@Override
            public void onItemSelected(int position) {
            	mTitleView.setVisibility(View.VISIBLE);
                mCurrentFragment = mFragment[position];
                mFragmentTransaction = mFragmentManager.beginTransaction();
                mRightView.setVisibility(View.VISIBLE);
                mPopupView.setVisibility(View.GONE);
                mWeatherView.setVisibility(View.GONE);
                mEditView.setVisibility(View.GONE);
                mSearchView.setVisibility(View.GONE);
                findViewById(R.id.tabbar_newchannel_convenienceservices).setVisibility(View.GONE);
                if (mFragment[position] instanceof CityChannel) {
					findViewById(R.id.group_newchannel_convenienceservices_right).setVisibility(View.GONE);
    				XPStatLog.getInstance().statEventOther(MainActivity.this, "other_homepage");
					mSearchView.setVisibility(View.VISIBLE);
					mWeatherView.setVisibility(View.VISIBLE);
					mTitleView.setText(mTopNames[position]);
					mWeatherView.requestFocusText();
				}else if (mFragment[position] instanceof NewChannelConvenienceServices) {
					// The services fragment is handed its sub-tabbar and right-side group on each
					// selection, then asked to set that group's state.
					findViewById(R.id.tabbar_newchannel_convenienceservices).setVisibility(View.VISIBLE);
					((NewChannelConvenienceServices)mFragment[1]).setTabbarView((TabBarView) findViewById(R.id.tabbar_newchannel_convenienceservices));
					((NewChannelConvenienceServices)mFragment[1]).setRightViewGroup((FrameLayout) findViewById(R.id.group_newchannel_convenienceservices_right));
					((NewChannelConvenienceServices)mFragment[1]).setRightViewGroupStatu();
    				XPStatLog.getInstance().statEventOther(MainActivity.this, "other_servicepage");
    				mRightView.setVisibility(View.GONE);
    				mTitleView.setText("");
				}else if (mFragment[position] instanceof NewChannelApp) {
					findViewById(R.id.group_newchannel_convenienceservices_right).setVisibility(View.GONE);
    				XPStatLog.getInstance().statEventOther(MainActivity.this, "other_apppage");
    				mRightView.setVisibility(View.GONE);
					mPopupView.setVisibility(View.VISIBLE);
					((NewChannelApp)mFragment[position]).setPupView(mPopupView);
					((NewChannelApp)mFragment[position]).setText(MainActivity.this);
				}else if (mFragment[position] instanceof  NewChannelPerson) {
					findViewById(R.id.group_newchannel_convenienceservices_right).setVisibility(View.GONE);
    				XPStatLog.getInstance().statEventOther(MainActivity.this, "other_userpage");
    				mRightView.setVisibility(View.GONE);
    				mTitleView.setText(mTopNames[position]);
					// Without a token the fragment is not swapped: login opens, and
					// onActivityResult with 10022 either shows the person tab or reselects
					// mCurrentTab.
					if (!UserMsgControl.getInstance().hasToken(MainActivity.this)) {
						Intent intent=new Intent(MainActivity.this, LoginActivity.class);
						intent.putExtra("tab", "person");
						startActivityForResult(intent, 10022);
						overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out); 
						return;
					}else {
						// A needed reload also defers the switch: taskFinished shows the person
						// tab when the UserInfo task ends, taking that path because mIsTrashReload
						// is false.
						if (UserMsgControl.getInstance().reloadUserInfo(MainActivity.this)) {
	                		showDialogCustom();
	                		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserInfo, null, MainActivity.this);
	                		return;
	                	}
					}
				}
                // Reached only when the tab can be shown now; the deferred person-tab paths set
                // mCurrentTab themselves.
                mCurrentTab = position;
                mFragmentTransaction.replace(R.id.layout_content_city, mFragment[position]);
                // Example: switching 0, 1, 0, 1 adds back-stack entries only on the first visits
                // to 0 and 1.
                if (!mIdList.contains(position)) {
                	mIdList.add(position);
                	mFragmentTransaction.addToBackStack(null);
                }
                mFragmentTransaction.commitAllowingStateLoss();
            }

        });
        
        // Selecting tab 0 runs the listener once, so the bar and content start in the city-tab
        // state.
        mTabBarView.selectItem(0);
        mLeftView.setVisibility(View.GONE);
		mSearchView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TopBarSearchPopup pup=new TopBarSearchPopup(MainActivity.this);
				pup.showPopup(v);
			}
		});
		
		// Opens the QR scanner; its result returns in onActivityResult under 10002.
		mRightView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(MainActivity.this, QrCodeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				MainActivity.this.startActivityForResult(intent,10002);
			}
		});
		findViewById(R.id.channelnavbar_micview).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MainActivity.this, ZDActivity.class);
            	startActivity(intent);
			}
		});
		
		findViewById(R.id.view_delete).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A logged-in user whose info needs reloading gets the reload first, which ends in
				// delete mode.
				if (UserMsgControl.getInstance().hasToken(MainActivity.this)) {
					if (UserMsgControl.getInstance().reloadUserInfo(MainActivity.this)) {
						mIsTrashReload = true;
		        		showDialogCustom();
		        		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserInfo, null, MainActivity.this);
		        	}else {
		        		// No reload needed: the trash button swaps for the done button and the
		        		// services fragment enters delete mode at once.
		        		findViewById(R.id.view_delete).setVisibility(View.GONE);
		        		findViewById(R.id.textview_done).setVisibility(View.VISIBLE);
		        		((NewChannelConvenienceServices)mFragment[1]).onTrashClick();
						
					}
				}else {
					// This login is started without a result code, so delete mode is not entered
					// when it returns.
					Intent intent=new Intent(MainActivity.this, LoginActivity.class);
					startActivity(intent);
    				overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out); 
				}
			}
		});
		
		// Done reverses the trash action: the buttons swap back and the services fragment leaves
		// delete mode.
		findViewById(R.id.textview_done).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				findViewById(R.id.view_delete).setVisibility(View.VISIBLE);
				findViewById(R.id.textview_done).setVisibility(View.GONE);
				((NewChannelConvenienceServices)mFragment[1]).onDoneClick();
			}
		});
		
		// Lets other code post messages to this screen through ActionControler; unknown codes are
		// ignored.
		ActionControler.getInstance().setHandlerListenner(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 4:
					// switch to the person tab
					selectPage(3);
					break;

				default:
					break;
				}
			}
		});
    }
    
    public void refreshWeather(){
    	// Does nothing before onCreate has found the weather view.
    	if(mWeatherView!=null){
    		mWeatherView.getData(this);
    	}
    }
    // Going through the tab bar runs the same listener, with its login checks, as a tap.
    public void selectPage(int position) {
		if (mTabBarView != null) {
			mTabBarView.selectItem(position);
		}
	}
    public void recoverMsg(){
		if (mTabBarView != null) {
			mTabBarView.setUnReadCount(this);
		}
    }
    // Badge count is the loader's client total, forced to 0 when not logged in. Zero hides the
    // badge; counts above 9 get 2dp side padding instead of 4dp, e.g. 12 gets 2dp and 7 gets 4dp.
    private void initializeUnRead(View v1){
    	int total=DataLoader.getInstance().getClientNumTotal();
    	if (!DataLoader.getInstance().isLogin()) {
			total=0;
		}
    	TextView textview=(TextView) v1.findViewById(R.id.view_read_icon);
    	if (total==0) {
    		textview.setVisibility(View.GONE);
		}else {
			textview.setVisibility(View.VISIBLE);
		}
    	if (total>9) {
    		textview.setPadding(Utils.dipToPixels(this, 2f), 0, Utils.dipToPixels(this, 2f), 0);
		}else {
			textview.setPadding(Utils.dipToPixels(this, 4f), 0, Utils.dipToPixels(this, 4f), 0);
		}
    	textview.setText(total+"");
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The scanned text in the "result" extra is checked in order, first match wins: SMS,
		// phone, web link, email address, contact card, Wi-Fi, else raw text. The first four open
		// a result dialog with types 0 to 3; the rest only show a toast.
		case 10002:
			if (resultCode == RESULT_OK) {
	            Bundle bundle = data.getExtras();
	            String msg = bundle.getString("result");
        		if (msg.startsWith("smsto:")) {
        			QRCodeResultDialog.showResultDialog(MainActivity.this, 0, msg);
				}else if (msg.startsWith("tel:")) {
					QRCodeResultDialog.showResultDialog(MainActivity.this, 1, msg);
				}else if (msg.startsWith("http://")||msg.startsWith("https://")) {
					QRCodeResultDialog.showResultDialog(MainActivity.this, 2, msg);
				}else if (msg.matches("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")) {
					QRCodeResultDialog.showResultDialog(MainActivity.this, 3, msg);
				}else if (msg.startsWith("MECARD:")) {
	                Toast.makeText(MainActivity.this, "名片: " + msg, Toast.LENGTH_SHORT).show();
				}else if (msg.startsWith("WIFI:")) {
					Toast.makeText(MainActivity.this, "wifi : " + msg, Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(MainActivity.this, " " + msg, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		// Login for the person tab: success shows the person fragment directly without rerunning
		// the tab listener; otherwise the bar reselects the last shown tab.
		case 10022:
			if (resultCode == RESULT_OK) {
				mCurrentFragment = mFragment[3];
	            mFragmentTransaction = mFragmentManager.beginTransaction();
	            mCurrentTab = 3;
	            mFragmentTransaction.replace(R.id.layout_content_city, mFragment[3]);
	            if (!mIdList.contains(3)) {
	            	mIdList.add(3);
	            	mFragmentTransaction.addToBackStack(null);
	            }
	            mFragmentTransaction.commitAllowingStateLoss();
			}else {
				mTabBarView.selectItem(mCurrentTab);
			}
			break;
		default:
            // Any other request code goes to the share SDK's single sign-on handler for that code,
            // when one exists.
            UMSsoHandler ssoHandler = ((NZHGDApplication) getApplication()).umSocialServiceShare.
    		getConfig().getSsoHandler(requestCode) ;  
            if(ssoHandler != null){  
               ssoHandler.authorizeCallBack(requestCode, resultCode, data);  
               
            }
			break;
		}
	}
	
	 @Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			boolean resultFlag = false;
			// Only the key-down of Back is consumed, so the confirm dialog appears once per press;
			// all other keys follow the normal path.
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
				showExitAlertDialog();
				resultFlag = true;
			}else{
				resultFlag = super.dispatchKeyEvent(event);
			}
			return resultFlag;
		}

		protected void showExitAlertDialog(){
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.canc)
					.setMessage(R.string.canc_or_not)
					.setNegativeButton(R.string.cancels, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					})
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Tears down stats, action handling, loader tasks and the database
							// before finishing and ending the process.
							XPStat.onAppEnd(MainActivity.this);
							ActionControler.getInstance().release();
							DataLoader.getInstance().closeAllTasks();
							DBControl.getInstance(MainActivity.this).closeDB();
							MainActivity.this.finish();
							System.exit(0);
						}
					})
					.show();

		}
		
		public void selectedChannel(int channelIndex) {
			selectPage(channelIndex);
		}
		/**
		 * 个人中心
		 */
		public void onMycenterClick(View v) {
			// Forwards the click to the person fragment, which handles it.
			if (mFragment[3] != null)
				((NewChannelPerson) mFragment[3]).onMycenterClick(v);
		}
		
		protected ProgressDialog mProgressDialog;
	    // Any showing dialog is cancelled first, then one ProgressDialog is reused across calls.
	    // The loading layout is set after show; exceptions while showing are printed only.
	    public void showDialogCustom(){
	    	removeDialogCustom();
	    	if(mProgressDialog == null){
	    		mProgressDialog = new ProgressDialog(MainActivity.this);
	    		mProgressDialog.setIndeterminate(false);
	    		mProgressDialog.setCanceledOnTouchOutside(false);
	    		mProgressDialog.setCancelable(true);
	    		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						onCancelMethod();
					}
				});
	    	}

	    	try{
	        	mProgressDialog.show();
	        	mProgressDialog.setContentView(R.layout.loading_custom);
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    }
	    
	    // Uses cancel, so the cancel listener, and with it onCancelMethod, also runs when the
	    // dialog is removed in code.
	    public void removeDialogCustom(){
	    	try{
		    	if(mProgressDialog != null && mProgressDialog.isShowing()){
		    		mProgressDialog.cancel();
		    	}
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    }
	    
	    public void onCancelMethod(){
	    	
	    }

		@Override
		public void taskStarted(TaskType t) {
			
		}

		@Override
		public void taskFinished(TaskType t, Object result) {
			// Only UserInfo results are handled. An Error opens login under 10022, like the person
			// tab. Otherwise a trash-started reload enters delete mode and a person-tab reload
			// shows the person fragment; both broadcast the login-status change.
			if (t == TaskType.TaskOrMethod_UserInfo) {
				removeDialogCustom();
				if (result instanceof Error) {
					Intent intent=new Intent(MainActivity.this, LoginActivity.class);
					intent.putExtra("tab", "person");
					startActivityForResult(intent, 10022);
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out); 
				}else if (mIsTrashReload) {
					findViewById(R.id.view_delete).setVisibility(View.GONE);
					findViewById(R.id.textview_done).setVisibility(View.VISIBLE);
					((NewChannelConvenienceServices)mFragment[1]).onTrashClick();
					sendBroadcast(new Intent("BROADCAST_LOGIN_STATUS_CHANGED"));
				}else {
					mCurrentFragment = mFragment[3];
		            mFragmentTransaction = mFragmentManager.beginTransaction();
		            mCurrentTab = 3;
		            mFragmentTransaction.replace(R.id.layout_content_city, mFragment[3]);
		            if (!mIdList.contains(3)) {
		            	mIdList.add(3);
		            	mFragmentTransaction.addToBackStack(null);
		            }
		            mFragmentTransaction.commitAllowingStateLoss();
		          
		    		Intent intent=new Intent();
		    		intent.setAction("BROADCAST_LOGIN_STATUS_CHANGED");
		    		sendBroadcast(intent);
				}
				// Cleared after every UserInfo result, errors included, so a later person-tab
				// reload is not taken for a trash one.
				mIsTrashReload = false;
			}
		}

		@Override
		public void taskIsCanceled(TaskType t) {
			
		}
		@Override
		public void onResume() {
			super.onResume();
			// Hands this activity to DataLoader on every resume.
			DataLoader.getInstance().pushApplication(MainActivity.this);
		}
}
