/*
 * Base screen for activities. onCreate inflates new_basetab_layout as mainLayout with header views
 * looked up by id, and setContentView(int) adds a subclass layout inside that frame instead of
 * replacing it. It registers a receiver for the login-status and avatar broadcasts, forwards the
 * action to the onReceive hook, and unregisters it in onDestroy. The task and database callbacks
 * are empty and a progress dialog is available under DIALOG_NORMAL, so subclasses override only
 * what they use.
 */
package com.lorrazo.NZHGD;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrazo.NZHGD.GZ.R;
import com.priledor.TabBarView;
import com.model.DBLoader;
import com.model.TaskListener;
import com.model.TaskType;

public class NewBaseActivity extends Activity implements TaskListener, DBLoader.DBTaskListener{

	protected TextView mTextViewBack;
	protected TextView mTextViewTitle;
	protected TextView mTextViewRight;
	protected TextView mTextViewDone;
	protected LinearLayout mainLayout;
	
	protected View mViewBackIcon;
	protected View mViewBottomLine;
	protected View mViewRight;
	protected View mViewSearch;
	
	protected int mScreenWidth;

	protected TabBarView mTabBarView;

	protected Intent mIntent = null;

	protected BroadcastReceiver mBroadcastReceiver;

	protected final int DIALOG_NORMAL = 1001;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Width in pixels of the default display, read once when the screen is created.
		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		mainLayout = (LinearLayout) ViewGroup.inflate(this, R.layout.new_basetab_layout, null);
		// This call passes a View, so it goes to Activity.setContentView, not to the int override
		// below.
		setContentView(mainLayout);

		mViewBackIcon = findViewById(R.id.basetab_back_iconview);
		mViewBottomLine = findViewById(R.id.basetab_bottomline_view);
		mTextViewBack = (TextView) mainLayout.findViewById(R.id.basetab_back_textview);
		mTextViewTitle = (TextView) findViewById(R.id.basetab_title_textview);
		mTextViewDone = (TextView) findViewById(R.id.basetab_right_doneview);
		mTabBarView = (TabBarView) findViewById(R.id.basetab_tabbar);
		mIntent = getIntent();
		if (mIntent != null) {
			// A subclass that later calls setText on mTextViewTitle replaces this title.
			mTextViewTitle.setText(mIntent.getStringExtra("title"));
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BROADCAST_LOGIN_STATUS_CHANGED");
		intentFilter.addAction("BROADCAST_AVATAR_CHANGED");
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only the action string is passed on; the broadcast's extras are not.
				NewBaseActivity.this.onReceive(intent.getAction());
			}
		};
		registerReceiver(mBroadcastReceiver, intentFilter);
	}



	/**
	 * Each call appends another child that fills mainLayout, so calling it twice stacks two
	 * layouts. It needs mainLayout, so it works only after onCreate here has run.
	 */
	public void setContentView(int layoutResId) {
		mainLayout.addView(ViewGroup.inflate(this, layoutResId, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void onBtnLeftClick(View v) {
		finish();
	}

	public void taskStarted(TaskType taskType) {
		
	}

	public void taskFinished(TaskType taskType, Object result) {
		
	}

	public void taskIsCanceled(TaskType taskType) {
		
	}
	
	protected void onReceive(String action) {
		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_NORMAL:
			// Because it is non-cancelable, the Back key cannot dismiss it, and subclasses close
			// it with removeDialog when their task ends.
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}

	public void dbTaskFinished(String taskName, Object result) {
		
	}

	public void dbTaskCanceled(String taskName) {
		
	}

	public void dbTaskError(String taskName, String errorStr) {
		
	}
}
