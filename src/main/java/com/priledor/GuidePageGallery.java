/*
 * Turns a horizontal swipe into a move of exactly one page in a Gallery, and lets callers trigger
 * the same move through slide. onTouchEvent sorts each finger move into left, right or none in
 * mDirection. onFling, which Gallery's gesture handling calls on a fast release, reads that field
 * and replays it as a D-pad key press. slide writes mDirection itself and calls onFling directly,
 * so both paths share that one field.
 */
package com.priledor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.util.Utils;

public class GuidePageGallery extends Gallery {

	private int mDirection;
	private final int DIRECTION_LEFT = 1000;
	private final int DIRECTION_RIGHT = 1001;
	private final int DIRECTION_NONE = 1002;

	private Context mContext;
	private int mLength = 0;

	private Handler mHandler;

	private float mLastX;
	private float mLastY;

	public GuidePageGallery(Context context) {
		super(context);
		mContext = context;
		setHorizontalFadingEdgeEnabled(false);
	}

	public GuidePageGallery(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
		setHorizontalFadingEdgeEnabled(false);
	}

	public void setLength(int length) {
		mLength = length;
	}

	private boolean isAutoScroll = false;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mLastY = ev.getY();
			isAutoScroll = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int moveWidth = Utils.dipToPixels(mContext, 70);
			// A move counts as horizontal only when its x distance beats its y distance by more
			// than 70 dp. If 70 dp is 140 px, moving from x=400 to x=200 with 10 px of vertical
			// drift gives 200 - 140 = 60 > 10, so the direction becomes right.
			if (Math.abs(mLastX - ev.getX()) - moveWidth > Math.abs(mLastY
					- ev.getY())) {
				// A growing x means the finger travels rightwards, which maps to DIRECTION_LEFT,
				// the previous item.
				if (mLastX - ev.getX() < 0) {
					mDirection = DIRECTION_LEFT;
				} else {
					if (mLastX - ev.getX() > Utils.dipToPixels(mContext, 70)) {
						mDirection = DIRECTION_RIGHT;
					} else {
						mDirection = DIRECTION_NONE;
					}
				}
			} else {
				mDirection = DIRECTION_NONE;
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		}

		return super.onTouchEvent(ev);
	}

	// Moves a single page in the swipe direction instead of a free fling
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			if (mDirection == DIRECTION_LEFT) {
				onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
			} else if (mDirection == DIRECTION_RIGHT) {
				onScroll(null, null, Utils.dipToPixels(mContext, 10), 0);
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
		} catch (Exception e) {

		}

		return false;
	}

	public void slide(int code) {
		AudioManager audiomanage = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		try {
			audiomanage.unloadSoundEffects();
		} catch (Exception | Error e) {

		}
		// mLength starts at 0, so setLength must be given a value above 1 before slide moves
		// anything. code must equal 1000 or 1001 for onFling to act on it.
		if (mLength > 1) {
			mDirection = code;
			onFling(null, null, 0, 0);
		}
		// The Handler binds to the calling thread's looper, so slide must run on a looper thread
		// such as the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				AudioManager audiomanage = (AudioManager) mContext
						.getSystemService(Context.AUDIO_SERVICE);
				try {
					audiomanage.unloadSoundEffects();
				} catch (Exception | Error e) {
				}
			}
		}, 100);
	}
}
