/*
 * Turns activity pause and resume calls into app sessions and reports each session's start and end
 * to Stat.
 */
package com.lorrazo.xpstat;

import android.content.Context;

public class AppEvent {
	/**
	 * In seconds; onResume compares it against milliseconds, so 30 means a gap over 30000 ms.
	 */
	private final static int 	HIDDEN_TIMEOUT 	= 30;
	private Stat				mStat;
	private long				mLanuchTime 	= 0;
	private int					mRuning			= 0;
	private long				mLastHidden		= 0;
	
	public AppEvent(Context aContext, Stat aStat) {
		mStat = aStat;
	}
	
	public void onAppBegin(Context context) {
		// A session hidden earlier is reported as ended at its last hidden time, e.g. launch 10000
		// and hidden 70000 give a 60 s app_end item.
		if (0 != mLastHidden && 0 != mLanuchTime) {
			mStat.onApp(context, mLanuchTime, mLastHidden);
		}
		else {
			mStat.onApp(context, 0, 0);
		}
		mRuning = 0;
		mLastHidden = 0;
		mLanuchTime = System.currentTimeMillis();
		mStat.startPost();
	}

	public void onAppEnd(Context context) {
		if (0 < mLanuchTime) {
			mStat.onApp(context, mLanuchTime, System.currentTimeMillis());
		}
		else {
			mStat.onApp(context, 0, 0);
		} 
		mLanuchTime = 0;
	}
	
	public void onPause(Context context) {
		mRuning--;
		if (mRuning < 1) {
			mLastHidden = System.currentTimeMillis();
		}
	}

	public void onResume(Context context) {
		mRuning++;
		if (1 == mRuning) {
			if (0 == mLanuchTime) {
				onAppBegin(context);
				// onAppBegin reset the count to 0, so this restores it to 1 for the resuming
				// activity.
				mRuning++;
			}
			else if (0 < mLastHidden) {
				// a new app session starts after being hidden longer than HIDDEN_TIMEOUT seconds
				long dur = System.currentTimeMillis() - mLastHidden;
				if (dur > 1000*HIDDEN_TIMEOUT) {
					onAppBegin(context);
					mRuning++;
				}
			}
		}
	}

}
