package com.priledor.PicViewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image of one page of the basket PhotoViewer gallery.
 */
public class TouchImageView extends ImageView {

	public TouchImageView(Context context) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
