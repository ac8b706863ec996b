package com.priledor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin page-loading bar over a WebView: a coloured strip as wide as the progress (0-100), with no
 * number. It hides itself when the page has finished loading and shows again on the next load.
 */
public class ColorProgressBar extends View {

	private int mProgress;
	private Paint mPaint = new Paint();

	public ColorProgressBar(Context context) {
		super(context);
		mPaint.setColor(0xFF3780CE);
	}

	public ColorProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xFF3780CE);
	}

	public void setProgress(int progress) {
		mProgress = progress;
		setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
	}
}
