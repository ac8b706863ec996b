/*
 * Gives every activity a shared frame. It inflates base_layout as the window content and looks up
 * the title bar, tab bar and cart views that subclasses then adjust. A subclass calls
 * setContentView with a layout id after super.onCreate, and the override appends that layout
 * inside mainLayout. The class also forwards login and avatar broadcasts to an onReceive hook and
 * offers a reusable progress dialog. It opens the cart only when the network is up and the user is
 * logged in, and reports resume and pause to XPStat and DataLoader.
 */
package com.lorrazo.NZHGD;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.TabBarView;
import com.model.DBLoader.DBTaskListener;
import com.model.DataLoader;
import com.model.TaskListener;
import com.model.TaskType;
import com.model.UserMsgControl;
import com.umeng.socialize.sso.UMSsoHandler;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.basket.ShoppingCartActivity;
import com.lorrazo.xpstat.XPStat;

public class BaseActivity extends FragmentActivity implements TaskListener, DBTaskListener {

	/**
	 * Default display width in pixels, read once in onCreate.
	 */
	protected int mScreenWidth;

	// 获取界面传递Intent参数
	protected Intent mIntent = null;

	protected LinearLayout mainLayout;

	protected View mViewBackIcon;
	protected View mViewBottomLine;
	protected View mViewRight;
	protected View mViewSearch;
	protected View mViewShoppingvart;
	protected TabBarView mTabBarView;

	protected TextView mTextViewBack;
	protected TextView mTextViewTitle;
	protected TextView mTextViewRight;
	protected TextView mTextViewTraffic;
	protected TextView mTextViewNum;
	protected TextView mTextViewDone;

	protected ProgressDialog mProgressDialog;

	protected BroadcastReceiver mBroadcastReceiver; // 广播

	/**
	 * Dialog id passed to showDialog and removeDialog while the cart's user info request runs.
	 */
	protected final int DIALOG_NORMAL = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获取屏幕宽度
		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();

		// 基类父布局
		mainLayout = (LinearLayout) ViewGroup.inflate(this, R.layout.base_layout, null);
		// This View overload is FragmentActivity's own, not the int override below, so the frame
		// becomes the window content.
		setContentView(mainLayout);

		// view
		mViewBackIcon = findViewById(R.id.baeselayout_back_iconview);

		mViewBottomLine = findViewById(R.id.baeselayout_bottomline_view);
		mTextViewBack = (TextView) mainLayout.findViewById(R.id.baeselayout_back_textview);

		mTextViewTitle = (TextView) findViewById(R.id.baeselayout_title_textview);
		mTextViewRight = (TextView) findViewById(R.id.baeselayout_right_textview);
		mTextViewTraffic = (TextView) findViewById(R.id.baeselayout_title_trafficview);
		// 数量 购物车
		mTextViewNum = (TextView) findViewById(R.id.basket_shoppingvart_text);

		// 完成
		mTextViewDone = (TextView) findViewById(R.id.basetab_right_doneview);

		mViewRight = findViewById(R.id.baeselayout_right_view);
		mViewSearch = findViewById(R.id.baeselayout_right_searchview);
		mViewShoppingvart = findViewById(R.id.basket_shoppingvart_view);

		mTabBarView = (TabBarView) findViewById(R.id.basetab_tabbar); // tab

		// 打开该页面的参数 和 标题栏
		mIntent = getIntent();
		// The title defaults to the "title" extra, and subclasses may overwrite it afterwards.
		if (mIntent != null) {
			mTextViewTitle.setText(mIntent.getStringExtra("title"));
		}

		// 广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BROADCAST_LOGIN_STATUS_CHANGED");
		intentFilter.addAction("BROADCAST_AVATAR_CHANGED");
		mBroadcastReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent accectintent) {
				// Only the action string is passed on; subclasses override onReceive(String) to
				// react.
				BaseActivity.this.onReceive(accectintent.getAction());
			}
		};
		// Paired with unregisterReceiver in onDestroy.
		this.registerReceiver(mBroadcastReceiver, intentFilter);
		
		//购物车
		mViewShoppingvart.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// 用户点击进入购物车界面
				if (Utils.isInternetAvaiable(BaseActivity.this)) {
					//逻辑：已登录则进入购物车（必要时先更新用户数据），否则跳转登录
					if(UserMsgControl.getInstance().hasToken(BaseActivity.this)){
						//已经登录，是否更新用户数据
						if(UserMsgControl.getInstance().reloadUserInfo(BaseActivity.this)){
							// When reloadUserInfo asks for fresh user data, the cart opens only
							// after TaskOrMethod_UserInfo finishes. The flag tells taskFinished
							// that this request came from the cart button.
							isShoppingvartUse = true;
							showDialog(DIALOG_NORMAL);
							DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserInfo, null, BaseActivity.this);
						}else{
							// 进入购物车
							Intent intentTemp = new Intent(BaseActivity.this, ShoppingCartActivity.class);
							startActivity(intentTemp);
						}
					}else{
						// 跳转到登陆页面
						Intent intents = new Intent(BaseActivity.this, LoginActivity.class);
						// Both login launches in this class use request code 10022.
						startActivityForResult(intents, 10022);
						overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out); // 由底部加载进来
					}
				} else {
					Toast.makeText(BaseActivity.this, getResources().getString(R.string.internet_avaiable_false), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	public void setTitleText(int titleId) {
		if (mTextViewTitle != null) {
			mTextViewTitle.setText(getResources().getString(titleId));
		}
	}

	public void setTitleText(String titleId) {
		if (mTextViewTitle != null) {
			mTextViewTitle.setText(titleId);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// Each layout id passed here is added to mainLayout as a full-size child instead of
		// replacing the window content. Calling it before super.onCreate would find mainLayout
		// null.
		mainLayout.addView(ViewGroup.inflate(this, layoutResID, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	// 默认的返回键事件
	public void onBtnLeftClick(View v) {
		finish();
	}

	@Override
	public void taskStarted(TaskType type) {

	}

	/**
	 * Set only by the cart button and cleared by the first matching result, so other UserInfo
	 * results that reach this listener don't open the cart.
	 */
	private boolean isShoppingvartUse =  false; // 购物车特权，购物车是否允许向服务器请求user数据
	@Override
	public void taskFinished(TaskType type, Object result) {
		if(isShoppingvartUse && type == TaskType.TaskOrMethod_UserInfo){
			isShoppingvartUse = false;
			removeDialog(DIALOG_NORMAL);
			// An Error means the user data could not be refreshed, so the user is sent to log in
			// again. Any other result opens the cart.
			if(result instanceof Error){
				// 跳转到登陆页面
				Intent intents = new Intent(BaseActivity.this, LoginActivity.class);
				startActivityForResult(intents, 10022);
				overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out); // 由底部加载进来
			}else{
				// 进入购物车
				Intent intentTemp = new Intent(BaseActivity.this, ShoppingCartActivity.class);
				startActivity(intentTemp);
			}
		}
	}

	@Override
	public void taskIsCanceled(TaskType type) {

	}

	// 广播消息
	protected void onReceive(String broadcast) {

	}

	/****************************** ProgressDialog ******************************/
	// 通用加载
	public void showDialogCustom() {
		// Any dialog already showing is cleared first. Because removeDialogCustom uses cancel(),
		// this also runs onCancelMethod for the dialog being replaced.
		removeDialogCustom();

		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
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

		try {
			mProgressDialog.show();
			// The custom layout is set after show() so it replaces the default progress view.
			// Exceptions here are only logged.
			mProgressDialog.setContentView(R.layout.loading_custom);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * canCancle takes effect only when the dialog is first built. Later calls reuse the existing
	 * dialog with its earlier cancelable setting.
	 */
	public void showDialogCustom(boolean canCancle) {
		removeDialogCustom();

		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(canCancle);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					onCancelMethod();
				}
			});
		}

		try {
			mProgressDialog.show();
			mProgressDialog.setContentView(R.layout.loading_custom);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeDialogCustom() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				// cancel() fires the OnCancelListener, unlike dismiss(), so onCancelMethod runs
				// each time a showing dialog is removed.
				mProgressDialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 取消事件处理
	public void onCancelMethod() {

	}

	/****************************** life ******************************/
	@Override
	protected void onResume() {
		super.onResume();

		// Paired with XPStat.onPause in onPause.
		XPStat.onResume(this);

		// This activity is handed to DataLoader on every resume, not only the first.
		DataLoader.getInstance().pushApplication(this);

	}

	@Override
	protected void onPause() {
		super.onPause();

		XPStat.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mBroadcastReceiver != null) {
			// The receiver is registered once in onCreate and released here.
			this.unregisterReceiver(mBroadcastReceiver);
		}
	}

	@Override
	public void dbTaskFinished(String name, Object result) {

	}

	@Override
	public void dbTaskCanceled(String urlName) {

	}

	@Override
	public void dbTaskError(String urlName, String error) {

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
				
		// 友盟 第三方分享
		UMSsoHandler ssoHandler = ((NZHGDApplication)getApplication()).umSocialServiceShare.getConfig().getSsoHandler(
				requestCode);
		// Results from third-party sign-in are passed to the Umeng SSO handler when one is
		// registered for this request code.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
