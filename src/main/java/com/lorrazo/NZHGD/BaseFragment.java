/*
 * Base for fragments. It keeps the host activity from onAttach to onDetach, forwards login and
 * avatar broadcasts to an onReceive hook, offers a progress dialog, and reports pause and resume
 * to XPStat. Subclasses build mainLayout or mPullToRefreshView themselves. onCreateView returns
 * whichever one is set, first taking it out of any earlier parent, so the same view can be reused
 * when the fragment's view is created again. The task callbacks are empty hooks.
 */
package com.lorrazo.NZHGD;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.priledor.PullToRefreshView;
import com.model.TaskListener;
import com.model.TaskType;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.xpstat.XPStat;

public class BaseFragment extends Fragment implements TaskListener {

	protected ViewGroup mainLayout; // 布局位置
	protected Activity mActivity;

	protected PullToRefreshView mPullToRefreshView;

	protected int mScreenWidth;

	protected ProgressDialog mProgressDialog;
	protected boolean mLockOnResume = false;

	protected BroadcastReceiver mBroadcastReceiver; // 广播

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mActivity is already set here because onAttach runs before onCreate.
		mScreenWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();

		// 广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BROADCAST_LOGIN_STATUS_CHANGED");
		intentFilter.addAction("BROADCAST_AVATAR_CHANGED");
		mBroadcastReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent accectintent) {
				BaseFragment.this.onReceive(accectintent.getAction());
			}
		};
		// The receiver is registered on the host activity and unregistered there in onDestroy.
		this.getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
	}

	// 广播消息
	protected void onReceive(String broadcast) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup group = null;
		// mainLayout wins over mPullToRefreshView. If neither is set, the fragment has no view.
		if (mainLayout != null) {
			group = (ViewGroup) mainLayout.getParent();
			if (group != null) {
				// A view can have only one parent, so the old container is emptied before the
				// cached view is returned again.
				group.removeAllViews();
			}

			mainLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			return mainLayout;
		} else if (mPullToRefreshView != null) {
			group = (ViewGroup) mPullToRefreshView.getParent();
			if (group != null) {
				group.removeAllViews();
			}

			mPullToRefreshView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			return mPullToRefreshView;
		}

		return null;
	}

	/****************************** ProgressDialog ******************************/
	// 通用加载
	public void showDialogCustom() {
		removeDialogCustom();

		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mActivity);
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
			mProgressDialog.setContentView(R.layout.loading_custom);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeDialogCustom() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				// dismiss() doesn't fire the OnCancelListener. Unlike in the activity version,
				// removing or replacing the dialog here never calls onCancelMethod; only a user
				// cancel does.
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 取消事件处理
	public void onCancelMethod() {

	}

	/****************************** taskFinished ******************************/
	@Override
	public void taskStarted(TaskType type) {

	}

	@Override
	public void taskFinished(TaskType type, Object result) {

	}

	@Override
	public void taskIsCanceled(TaskType type) {

	}

	/****************************** life ******************************/
	@Override
	public void onPause() {
		super.onPause();

		XPStat.onPause(mActivity);
	}

	@Override
	public void onResume() {
		super.onResume();

		XPStat.onResume(mActivity);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mBroadcastReceiver != null) {
			this.getActivity().unregisterReceiver(mBroadcastReceiver);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored for the screen width, the dialog and the XPStat calls; cleared in onDetach.
		mActivity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}

}
