package com.priledor.photoview;

import android.view.View;

/**
 * Holds the tap callback of PhotoView.
 */
public class PhotoViewAttacher {

	public interface OnViewTapListener {
		/** x and y are the tap position in the view. */
		void onViewTap(View view, float x, float y);
	}
}
