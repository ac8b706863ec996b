package com.priledor.photoview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The full-screen image of PhotoViewer: it fits the image to the view and reports a single tap to
 * its OnViewTapListener.
 */
public class PhotoView extends ImageView {

	private PhotoViewAttacher.OnViewTapListener mOnViewTapListener;
	private GestureDetector mGestureDetector;

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mOnViewTapListener != null) {
					mOnViewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mOnViewTapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
}
