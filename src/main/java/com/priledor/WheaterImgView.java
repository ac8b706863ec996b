package com.priledor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The weather icon of WeatherView; it shows either a loaded image or the frames of a GIF.
 */
public class WheaterImgView extends ImageView {

	public WheaterImgView(Context context) {
		super(context);
	}

	public WheaterImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
