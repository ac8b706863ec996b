/*
 * Base screen for the basket pages: it inflates a shared layout with a title, back icon and cart
 * button, then stacks each subclass's own layout beneath it. The cart button checks the network,
 * then login state, and either opens the login screen, opens the cart directly, or first refreshes
 * user info behind a progress dialog. That refresh runs through DataLoader, and its result returns
 * through the TaskListener callbacks here. Subclasses must call super.onCreate before setting
 * their own layout, because mainLayout is created there.
 */
package com.lorrazo.NZHGD.basket;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.LoginActivity;
import com.model.Configs;
import com.model.DataLoader;
import com.model.TaskListener;
import com.model.TaskType;
import com.model.UserMsgControl;
import com.util.Utils;

public class BasketBaseActivity extends Activity implements TaskListener {
	protected LinearLayout mainLayout;
	protected View mViewBackIcon, mViewRight;
	protected TextView mTextViewTitle, mTextViewBack;
	protected TextView mTextViewNum;

	protected Intent mIntent = null;
	protected final int DIALOG_NORMAL = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing this view to setContentView calls the View overload, not the int overload below,
		// so it becomes the real content root.
		mainLayout = (LinearLayout) ViewGroup.inflate(this,
				R.layout.basket_baselayout, null);
		setContentView(mainLayout);

		mViewBackIcon = findViewById(R.id.basket_back_iconview);
		mTextViewTitle = (TextView) findViewById(R.id.basket_title_textview);

		mTextViewNum = (TextView) findViewById(R.id.basket_shoppingvart_text);
		mViewRight = findViewById(R.id.basket_shoppingvart_view);
		mViewRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utils.isInternetAvaiable(BasketBaseActivity.this)) {
					Toast.makeText(
							BasketBaseActivity.this,
							BasketBaseActivity.this
									.getResources()
									.getString(R.string.internet_avaiable_false),
							Toast.LENGTH_SHORT).show();
				} else {
					// No token sends the user to login for result code 10022; with a token,
					// reloadUserInfo decides whether a fresh user-info fetch must happen before
					// the cart opens.
					if (UserMsgControl.getInstance().hasToken(
							BasketBaseActivity.this)) {

						if (UserMsgControl.getInstance().reloadUserInfo(
								BasketBaseActivity.this)) {
							// The dialog is not cancelable, so it stays up until taskFinished
							// removes it.
							BasketBaseActivity.this.showDialog(DIALOG_NORMAL);
							DataLoader
									.getInstance()
									.startTaskForResult(
											TaskType.TaskOrMethod_UserInfo,
											null, BasketBaseActivity.this);
						} else {
							Intent intent = new Intent(
									BasketBaseActivity.this,
									ShoppingCartActivity.class);
							startActivity(intent);
						}
					} else {
						Intent intent = new Intent(BasketBaseActivity.this,
								LoginActivity.class);
						startActivityForResult(intent, 10022);
						overridePendingTransition(R.anim.push_bottom_in,
								R.anim.push_bottom_out);
					}
				}

			}
		});
	}

	/**
	 * Layouts set by subclasses are appended inside mainLayout below the shared header rather than
	 * replacing it, filling the remaining width and height.
	 */
	@Override
	public void setContentView(int id) {
		mainLayout.addView(ViewGroup.inflate(this, id, null),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void onBtnLeftClick(View view) {
		finish();
	}

	@Override
	public void taskStarted(TaskType taskType) {

	}

	@Override
	public void taskFinished(TaskType taskType, Object params) {
		if (taskType == TaskType.TaskOrMethod_UserInfo) {
			// removeDialog also drops the cached dialog, so the next showDialog builds a fresh
			// one.
			removeDialog(DIALOG_NORMAL);
			if (params instanceof Error) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 10022);
				overridePendingTransition(R.anim.push_bottom_in,
						R.anim.push_bottom_out);
			} else {
				Intent intent = new Intent(this, ShoppingCartActivity.class);
				startActivity(intent);
			}
		}

	}

	@Override
	public void taskIsCanceled(TaskType taskType) {

	}

	protected void onReceive(String brodecast) {

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		switch (id) {
		case DIALOG_NORMAL:
			return progressDialog;

		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Configs.isAppRunning = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
