/*
 * Shows points of sale on a Baidu map together with the device's own position. onCreate reads the
 * intent's "data" extra into mDataArr. It is either a whole JSON array or, when "single" is true,
 * one object passed through DataLoader. initMapView then configures the map, starts location
 * updates and draws one marker per entry that has a geoPoint. Each marker carries its array index,
 * so the marker-click listener can look the entry back up and show a name and address popup.
 * mDataArr is shared by marker drawing, marker clicks and the location listener, and the MapView
 * and LocationClient follow the activity lifecycle.
 */
package com.lorrazo.NZHGD.yct;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.model.DataLoader;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class YCTMapActivity extends BaseActivity {
	private MapView        mMapView;
	private BaiduMap       mBaiduMap;
	private LocationClient mLocationClient = null;	
	private BDLocation     mBDLocation;	
	/**
	 * Entries are JSON objects read for name, add and geoPoint.latitude/longitude; marker extras
	 * hold indexes into this array, so its order must not change after setMarker has run.
	 */
	JSONArray			   mDataArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yct_map);
		
		TextView title = (TextView)findViewById(R.id.baeselayout_title_textview);
		title.setText(R.string.yct_point_of_sale_title);
		
		// Any parse failure is swallowed and leaves mDataArr as it was, null on a fresh creation,
		// which gives a map with no markers because setMarker returns early.
		try {
			// In single mode "data" holds one object's JSON text, as sent by the list screen's
			// item click; otherwise it holds a whole array, as sent by its map button.
			if (getIntent().getBooleanExtra("single", false)) {
				JSONObject obj = new JSONObject(getIntent().getStringExtra("data"));
				mDataArr = DataLoader.getInstance().insertStacktop(mDataArr, obj);
			}
			else {
				mDataArr = new JSONArray(getIntent().getStringExtra("data"));				
			}		
		} catch (Exception e) {}
		
		initMapView();
	}
	
	private void initMapView() { 
		mMapView = (MapView)findViewById(R.id.mapView);
		mBaiduMap = mMapView.getMap(); 
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setMapType(1);
		mBaiduMap.getUiSettings().setCompassEnabled(false);
		mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
		mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
		mBaiduMap.getUiSettings().setScrollGesturesEnabled(true);
		mBaiduMap.getUiSettings().setZoomGesturesEnabled(true);
		mMapView.removeViewAt(3);
		mMapView.removeViewAt(2);
		
		// Location updates start here and arrive asynchronously through mBDLocationListener, so
		// markers may be drawn before or after the first fix.
		setLocationOption();
		
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {			
			@Override
			public boolean onMarkerClick(Marker marker) {
				boolean result = false;
				mBaiduMap.hideInfoWindow();
				
				if (mDataArr == null || mDataArr.length() == 0) {
					return result;
				}	
				
				// The "index" extra was written by setMarker. optJSONObject returns null for an
				// index outside the array. A popup is shown only for entries with both name and
				// add, and true then marks the click as consumed.
				Bundle bundle = marker.getExtraInfo();
				if (bundle != null) {
					int index = bundle.getInt("index");
					JSONObject obj = mDataArr.optJSONObject(index);
					if (obj != null && obj.has("name") && obj.has("add")) {
						showMarkerClickPopView(marker, obj);
						result = true;
					}
				}
				return result;
			}
		});
		
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
			@Override
			public void onMapClick(LatLng point) {
				// Tapping empty map closes any open popup, while POI taps return false and are
				// left to the map's default handling.
				mBaiduMap.hideInfoWindow();
			}
		});
		
		setMarker();
	}
	
	/**
	 * Inflates the popup layout with the entry's name and address and turns it into a bitmap. It
	 * anchors the bitmap at the marker with no vertical offset, then animates the map centre to
	 * the marker before showing it.
	 */
	private void showMarkerClickPopView(Marker marker, JSONObject obj) {
		View mPopView = LayoutInflater.from(this).inflate(R.layout.yct_popupview, null);
		TextView tv = (TextView)mPopView.findViewById(R.id.textview_title);
		tv.setText(obj.optString("name"));
		tv = (TextView)mPopView.findViewById(R.id.textview_desc);
		tv.setText(obj.optString("add"));
		LatLng ll = marker.getPosition();
		// The marker position is projected to a screen point and back, so the window is anchored
		// where the marker sits on screen.
		Point p = mBaiduMap.getProjection().toScreenLocation(ll);
		LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
		InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(mPopView), llInfo, 0, 
				new InfoWindow.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick() {
			}
		});
		MapStatusUpdate m = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(m);
		mBaiduMap.showInfoWindow(mInfoWindow);		
	}
	
	private void setLocationOption() {
		mLocationClient = new LocationClient(getApplicationContext());		 
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);			// 打开GPS
		option.setAddrType("all");			// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");		// 返回的定位结果是百度经纬度
		option.setProdName("ZHGD");			// 设置产品线名称
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);    //设置定位模式
		mLocationClient.setLocOption(option);	
		mLocationClient.registerLocationListener(mBDLocationListener);
		mLocationClient.start();
	}
	
	private BDLocationListener mBDLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) { 
			// Fixes are dropped when the integer part of latitude or longitude is zero; for
			// example, latitude 0.7 truncates to 0 and is rejected, as is a 0,0 fix.
			if (location == null || (int)(location.getLatitude()) == 0 || (int)(location.getLongitude()) == 0) {
				return;
			}
			
			// 只接受这几种定位结果类型
			if (location.getLocType() != BDLocation.TypeGpsLocation && location.getLocType() != BDLocation.TypeNetWorkLocation
					&& location.getLocType() != BDLocation.TypeOffLineLocation && location.getLocType() != 68) {
				return;
			}
			
			try {				
				// Every accepted fix re-centres the map on the device position, or in single mode
				// on the point's geoPoint. The direction is always 100.
				mBDLocation = location;
				// Feeds the accuracy radius and coordinates to the my-location layer that
				// initMapView enabled.
				MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
						.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
				
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				
				// In single mode a second animation to entry 0's geoPoint follows the one to the
				// device, so the map ends on that point of sale.
				if (getIntent().getBooleanExtra("single", false)) {
					JSONObject obj = mDataArr.optJSONObject(0).optJSONObject("geoPoint");
					LatLng mdd = new LatLng(obj.optDouble("latitude"), obj.optDouble("longitude"));
					u = MapStatusUpdateFactory.newLatLng(mdd);
					mBaiduMap.animateMapStatus(u);
				}
			} catch (Exception e) {
				System.out.println("===99===" + e);
			} catch (Error e) {
			}
		}
	};
	
	private void setMarker() {		
		//清除所有图层
		mBaiduMap.clear();
		if (mDataArr == null || mDataArr.length() == 0) {
			return;
		}	
		
		// Entries that are not objects or that lack geoPoint get no marker but still use up their
		// index, so marker indexes keep matching positions in mDataArr. A missing latitude or
		// longitude becomes NaN through optDouble.
		for (int i = 0; i < mDataArr.length(); i++) {
			JSONObject obj = mDataArr.optJSONObject(i);
			if (obj == null) {
				continue;
			}				
			JSONObject geoPointObj = obj.optJSONObject("geoPoint");
			if (geoPointObj == null) {
				continue;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("index", i);
			LatLng ll = new LatLng(geoPointObj.optDouble("latitude"), geoPointObj.optDouble("longitude"));
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
			OverlayOptions option = new MarkerOptions().position(ll).icon(bitmap).zIndex(9).extraInfo(bundle);
			mBaiduMap.addOverlay(option);			
		}
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy(); 
		// The listener is detached before the client stops, and the MapView is released
		// afterwards. The Baidu SDK expects MapView's onDestroy, onPause and onResume to mirror
		// the activity's own.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mBDLocationListener);
			mLocationClient.stop();
		}
		if (mMapView != null) {
			mMapView.onDestroy();	
		}		
	}

	@Override
	protected void onPause() {
		super.onPause(); 
		if (mMapView != null) {
			mMapView.onPause();
		}		
	}

	@Override
	protected void onResume() {
		super.onResume(); 
		if (mMapView != null) {
			mMapView.onResume();
		}
	}
}
