package com.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A banner gallery that moves to the next item by itself every setDuration milliseconds once
 * setAutoScroll is called, as long as setLength has given it a length above 0 (0 stops it). After
 * the adapter's last item it starts again at the first.
 */
public class AutoGallery extends OtherGallery {

	private int mLength;
	private int mDuration = 4000;

	private Runnable mScroll = new Runnable() {
		@Override
		public void run() {
			if (mLength > 0 && getCount() > 0) {
				int next = getSelectedItemPosition() + 1;
				setSelection(next < getCount() ? next : 0);
				postDelayed(this, mDuration);
			}
		}
	};

	public AutoGallery(Context context) {
		super(context);
	}

	public AutoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLength(int length) {
		mLength = length;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	public void setAutoScroll() {
		removeCallbacks(mScroll);
		postDelayed(mScroll, mDuration);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mLength > 0) {
			setAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mScroll);
		super.onDetachedFromWindow();
	}
}
