package com.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A Gallery of full pages (banners, photos, HorizontalGridView pages): a fling moves one page,
 * not as far as its speed would carry a plain Gallery.
 */
public class OtherGallery extends Gallery {

	public OtherGallery(Context context) {
		super(context);
	}

	public OtherGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
