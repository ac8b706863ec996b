/*
 * View that plays a GIF file with the platform Movie decoder, scaled to fit and centred. loadGif
 * decodes the file and zeroes startTime. The next onDraw then computes scale and offset, and each
 * draw shows the frame for the elapsed time and invalidates to keep animating.
 */
package com.lorrazo.ads.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.lorrazo.log.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class XGifView extends View {

	private Movie movie = null;
	private long startTime;
	private float scale = 0.0f;
	private PointF offset = null;

	public XGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A null name clears the movie and returns true; a missing file returns false and keeps the
	 * current movie.
	 */
	public boolean loadGif(String fileName) {
		if (fileName == null) {
			this.movie = null;
			return true;
		}
		boolean result = true;
		if (new File(fileName).exists()) {
			BufferedInputStream bis = null;
			try {
				bis = new BufferedInputStream(new FileInputStream(fileName),
						1024 * 16);
				bis.mark(1024 * 16);
				this.movie = Movie.decodeStream(bis);
				startTime = 0; // restart
			} catch (Exception e) {
				result = false;
				Logger.getInstance().error("Load gif error: ", e);
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
					}
				}
			}
		} else {
			result = false;
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (this.movie == null) {
			super.onDraw(canvas);
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (startTime == 0) {
			startTime = now;
			int viewWidth = getWidth();
			int viewHeight = getHeight();
			int gifWidth = movie.width();
			int gifHeight = movie.height();
			// Fit uses the smaller factor, and offsets are divided by scale because the canvas is
			// scaled before drawing. Example: a 200x100 view and a 100x100 GIF give scale 1,
			// offset x 50 and y 0.
			float scaleX = viewWidth * 1.0f / gifWidth;
			float scaleY = viewHeight * 1.0f / gifHeight;
			if (scaleX > scaleY) {
				this.scale = scaleY;
			} else {
				this.scale = scaleX;
			}
			this.offset = new PointF();
			this.offset.x = (viewWidth - gifWidth * scale) / 2.0f / scale;
			this.offset.y = (viewHeight - gifHeight * scale) / 2.0f / scale;
		}
		int during = this.movie.duration();
		// A zero duration is treated as 1000 ms so the modulo below never divides by zero.
		if (during == 0) {
			during = 1000;
			Logger.getInstance().info("Gif duraction zero.");
		}
		if (during > 1) {
			// Elapsed time wraps to loop, e.g. 2500 ms into a 1000 ms GIF shows the 500 ms frame.
			int relTime = (int) ((now - startTime) % during);
			this.movie.setTime(relTime);
			canvas.scale(scale, scale);
			this.movie.draw(canvas, offset.x, offset.y);
			invalidate();
		}
		super.onDraw(canvas);
	}

}
