/*
 * Shows a weather summary for the device's location. getData starts a one-shot Baidu location
 * request, and the listener stops the client after its first callback. Unless startup mode is set,
 * the listener then asks DataLoader for weather, by district, by city, or by a default city name
 * when the fix fails. taskFinished fills in the image, temperature and place name. initStyle must
 * run before a result arrives, because taskFinished reads views from mViewGroup.
 */
package com.priledor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.model.DataLoader;
import com.model.ImageLoaderConfigs;
import com.model.TaskListener;
import com.model.TaskType;
import com.model.WeatherType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.WebViewActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 天气预报View
 *
 */
public class WeatherView extends LinearLayout implements TaskListener {

	private Context mContext;

	/**
	 * Null until initStyle inflates the home layout.
	 */
	private View mViewGroup;
	/**
	 * Latest weather result; the click handler reads its "url" field.
	 */
	JSONObject mResultObj;

	/**
	 * A new client is created on each getData call.
	 */
	private LocationClient mLocationClient = null;
	private String mCity;
	private String mDistrict;
	/**
	 * When true, a location callback only stops the client and sends no weather request.
	 */
	boolean mIsStartUp = false;

	public WeatherView(Context context) {
		super(context);
		mContext = context;
	}

	public WeatherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void setIsStartup(boolean isStartup) {
		mIsStartUp = isStartup;
	}

	/**
	 * Only the home type inflates a layout and attaches a click handler.
	 */
	public void initStyle(WeatherType weatherType) {

		switch (weatherType) {
		case WeatherType_HomeType:
			mViewGroup = ViewGroup.inflate(mContext, R.layout.weatherview, null);
			mViewGroup.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicks before a result arrives, or on a result without "url", do nothing.
					if (mResultObj != null && mResultObj.has("url")) {
						Intent intent = new Intent(mContext, WebViewActivity.class);
						intent.putExtra("url", mResultObj.optString("url"));
						intent.putExtra("title", mContext.getResources().getString(R.string.weather_title));
						intent.putExtra("isnew", "1");
						mContext.startActivity(intent);
					}
				}
			});
			break;
		}

		addView(mViewGroup);

	}

	public void requestFocusText() {
	}

	public View getViewGroup() {
		return mViewGroup;
	}

	@SuppressLint("NewApi")
	public void getData(Context context) {
		setLocationOption(context);
	}

	private void setLocationOption(Context context) {
		// Uses the application context so the client does not hold on to the caller's context.
		mLocationClient = new LocationClient(context.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 是否打开GPS
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setProdName("ZHGD"); // 设置产品线名称
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mLocationClient.setLocOption(option);
		// The listener is registered before start so the first fix is not missed.
		mLocationClient.registerLocationListener(mBDLocationListener);
		mLocationClient.start();
	}

	private BDLocationListener mBDLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {

			boolean isLoactionSuccess = true;
			// The int cast truncates, so any latitude or longitude between -1 and 1 counts as a
			// failed fix, as do location types other than GPS, network, offline and 68.
			if (location == null || (int) location.getLatitude() == 0 || (int) location.getLongitude() == 0
					|| (location.getLocType() != BDLocation.TypeGpsLocation
							&& location.getLocType() != BDLocation.TypeNetWorkLocation
							&& location.getLocType() != BDLocation.TypeOffLineLocation
							&& location.getLocType() != 68)) {
				isLoactionSuccess = false;
			}

			// Stopping after the first callback gives one fix per getData call.
			if (mLocationClient.isStarted()) {
				mLocationClient.stop();
			}

			if (!mIsStartUp) {
				if (isLoactionSuccess
						&& location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
					mCity = location.getCity();
					mDistrict = location.getDistrict();
					String district = mDistrict;

					HashMap<String, Object> params = new HashMap<String, Object>();

					// 没有区县信息时按城市查询
					if (Utils.isTextEmpty(mDistrict)) {
						district = mCity;
					}

					params.put("district", district);

					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_TQCX, params,
							WeatherView.this);

				} else {
					// A failed fix still loads weather, for the default city name from resources.
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("district", mContext.getResources().getString(R.string.default_city_name));
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_TQCX, params,
							WeatherView.this);
				}
			}
		}
	};

	@Override
	public void taskStarted(TaskType taskType) {

	}

	@Override
	public void taskIsCanceled(TaskType taskType) {

	}

	@Override
	public void taskFinished(TaskType taskType, Object obj) {
		// Null and Error results are ignored, so the views keep their last values.
		if (obj != null && !(obj instanceof Error)) {
			switch (taskType) {
			case TaskOrMethod_TQCX:
				if (obj instanceof JSONObject) {
					mResultObj = (JSONObject) obj;

					// "sk_i" holds the icon image URL, loaded into the weather image view.
					ImageLoader.getInstance().displayImage(mResultObj.optString("sk_i"),
							(WheaterImgView) mViewGroup.findViewById(R.id.weather_img),
							ImageLoaderConfigs.displayImageOptionsDefaultBg);

					TextView wheaterTempView = (TextView) mViewGroup.findViewById(R.id.weather_temp);
					// For example, an "sk_t" of "25" is shown as "25 °C ".
					wheaterTempView.setText(mResultObj.optString("sk_t") + " \u00B0C ");

					((TextView) mViewGroup.findViewById(R.id.weather_district)).setText(mResultObj.optString("n"));
				}
				break;

			default:
				break;
			}
		}
	}
}
