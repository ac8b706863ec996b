// Stand-in for the Baidu map SDK's BaiduMap: keeps the markers, info window, device position and
// centre the code sets and shows them in the MapView (no map tiles are drawn); passes marker and
// map clicks to the code's listeners.
package com.baidu.mapapi.map;

import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	final MapView mView;
	final List<Marker> mMarkers = new ArrayList<Marker>();
	final View mLocationView;
	private final UiSettings mUiSettings = new UiSettings();
	InfoWindow mInfoWindow;
	View mInfoView;
	MyLocationData mLocation;
	private boolean mLocationEnabled;
	LatLng mCentre;
	int mZoom = 14;
	private OnMarkerClickListener mMarkerListener;
	OnMapClickListener mMapListener;

	BaiduMap(MapView view) {
		mView = view;
		ImageView dot = new ImageView(view.getContext());
		dot.setImageResource(android.R.drawable.ic_menu_mylocation);
		dot.setVisibility(View.GONE);
		view.mTopLayer.addView(dot, MapView.wrap());
		mLocationView = dot;
	}

	/** The centre the code set; before that the first marker's position. */
	LatLng getCentre() {
		if (mCentre != null) {
			return mCentre;
		}
		return mMarkers.isEmpty() ? new LatLng(0, 0) : mMarkers.get(0).getPosition();
	}

	public void setMyLocationEnabled(boolean enabled) {
		mLocationEnabled = enabled;
		update();
	}

	public void setMyLocationData(MyLocationData data) {
		mLocation = data;
		update();
	}

	public void setMapType(int type) {
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapListener = listener;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		mCentre = update.mTarget;
		update();
	}

	public void addOverlay(OverlayOptions options) {
		final Marker marker = new Marker((MarkerOptions) options, picture(((MarkerOptions) options).mIcon));
		marker.mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMarkerListener != null) {
					mMarkerListener.onMarkerClick(marker);
				}
			}
		});
		mMarkers.add(marker);
		mView.mMarkerLayer.addView(marker.mView, MapView.wrap());
		update();
	}

	public void clear() {
		mMarkers.clear();
		mView.mMarkerLayer.removeAllViews();
		hideInfoWindow();
	}

	public void showInfoWindow(final InfoWindow window) {
		hideInfoWindow();
		mInfoWindow = window;
		mInfoView = picture(window.mPicture);
		mInfoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (window.mListener != null) {
					window.mListener.onInfoWindowClick();
				}
			}
		});
		mView.mTopLayer.addView(mInfoView, MapView.wrap());
		update();
	}

	public void hideInfoWindow() {
		if (mInfoView != null) {
			mView.mTopLayer.removeView(mInfoView);
		}
		mInfoWindow = null;
		mInfoView = null;
	}

	private View picture(BitmapDescriptor picture) {
		if (picture.mView != null) {
			return picture.mView;
		}
		ImageView image = new ImageView(mView.getContext());
		image.setImageResource(picture.mResId);
		return image;
	}

	void update() {
		mLocationView.setVisibility(mLocationEnabled && mLocation != null ? View.VISIBLE : View.GONE);
		mView.update();
	}
}
