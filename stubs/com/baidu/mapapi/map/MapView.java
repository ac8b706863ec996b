// Stand-in for the Baidu map SDK's MapView: a plain FrameLayout, no map renderer. Its children
// are the marker layer, the layer of the device position and info window, zoom buttons and a
// line giving the centre and zoom; BaiduMap's projection places the markers and windows.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class MapView extends FrameLayout {
	final FrameLayout mMarkerLayer;
	final FrameLayout mTopLayer;
	private final TextView mStatus;
	private final BaiduMap mMap;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMarkerLayer = new FrameLayout(context);
		mTopLayer = new FrameLayout(context);
		ZoomControls zoom = new ZoomControls(context);
		zoom.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.mZoom++;
				update();
			}
		});
		zoom.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.mZoom--;
				update();
			}
		});
		mStatus = new TextView(context);
		addView(mMarkerLayer);
		addView(mTopLayer);
		LayoutParams params = wrap();
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		addView(zoom, params);
		params = wrap();
		params.gravity = Gravity.BOTTOM | Gravity.LEFT;
		addView(mStatus, params);
		mMap = new BaiduMap(this);
	}

	static LayoutParams wrap() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		mMap.clear();
	}

	void update() {
		LatLng centre = mMap.getCentre();
		mStatus.setText(String.format(Locale.US, "%.5f, %.5f  z%d", centre.latitude, centre.longitude, mMap.mZoom));
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (Marker marker : mMap.mMarkers) {
			place(marker.mView, marker.getPosition(), 0, true);
		}
		if (mMap.mLocation != null) {
			place(mMap.mLocationView, new LatLng(mMap.mLocation.latitude, mMap.mLocation.longitude), 0, false);
		}
		if (mMap.mInfoView != null) {
			place(mMap.mInfoView, mMap.mInfoWindow.mPosition, mMap.mInfoWindow.mYOffset, true);
		}
	}

	// Puts the view's bottom centre (or its centre) on the position, yOffset pixels lower.
	private void place(View view, LatLng position, int yOffset, boolean bottom) {
		Point p = mMap.getProjection().toScreenLocation(position);
		int w = view.getMeasuredWidth(), h = view.getMeasuredHeight();
		int x = p.x - w / 2, y = p.y + yOffset - (bottom ? h : h / 2);
		view.layout(x, y, x + w, y + h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mMap.mMapListener != null) {
			mMap.mMapListener.onMapClick(mMap.getProjection().fromScreenLocation(new Point((int) event.getX(), (int) event.getY())));
		}
		return true;
	}
}
