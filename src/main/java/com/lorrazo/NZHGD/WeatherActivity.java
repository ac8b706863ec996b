/*
 * Shows a weather screen: a list whose header holds the current temperature, today's condition, a
 * default city name and a background image, followed by forecast rows. onCreate shows a progress
 * dialog, builds the header and list, then starts a background task that asks the WeatherCN
 * singleton to load data for the city code held in resources. When the task finishes,
 * onPostExecute on the main thread closes the dialog, fills the header and refreshes the adapter,
 * which reads the same singleton. An accelerometer listener is registered in onResume and
 * unregistered in onStop; its callbacks do nothing.
 */
package com.lorrazo.NZHGD;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priledor.WeatherListItemLayout;
import com.model.ImageLoaderConfigs;
import com.model.WeatherCN;
import com.model.WeatherType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("InflateParams")
public class WeatherActivity extends BaseActivity {

	private ListView mListView;
	private ListAdapter mListAdapter;
	private RelativeLayout mHeaderView;
	/**
	 * Pattern for getTodayUpdateTime: year.month.day followed by 24-hour hours and minutes.
	 */
	private String DATA_FLAG_FORMAT = "yyyy.MM.dd HH:mm";
	private ImageView mBgView;
	private float mBgOffsetMax = 0;
	private float mBgOffsetStep = 0;
	private float mBgOffsetX = 0;
	private float mBgOffsetY = 0;
	private float mBgScale = 0;
	private TextView mTopTemp1;
	private TextView mTopTemp2;
	private TextView mTopTemp3;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_layout);
		// mainLayout, mTextViewBack and mTextViewTitle are not declared here, so they come from
		// BaseActivity.
		mainLayout.setBackgroundColor(Color.argb(255, 237, 237, 237));
		mainLayout.findViewById(R.id.baeselayout_back_iconview)
				.setBackgroundResource(R.drawable.btn_alerts_back);
		mTextViewBack.setTextColor(Color.WHITE);
		mTextViewTitle.setTextColor(Color.WHITE);
		mTextViewTitle.setText(getResources().getString(
				R.string.weather_title));
		// The dialog stays up until onPostExecute calls removeDialogCustom.
		showDialogCustom();
		// Must run before the task starts, because onPostExecute uses mListAdapter and the header
		// text views that this call creates.
		initListView();

		WeatherAsyncTask mWeatherAsyncTask = new WeatherAsyncTask();

		// From API 11, plain execute runs tasks one after another on a single thread, so the
		// thread-pool executor lets this load run alongside other tasks.
		if (Utils.getAndroidSDKVersion() >= 11) {
			mWeatherAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mWeatherAsyncTask.execute();
		}

	}

	private void initListHeader() {
		mHeaderView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.weather_header_layout, null);
		// The header is a direct list child, so it needs ListView.LayoutParams; its height is
		// fixed at 250 dp converted to pixels.
		mHeaderView.setLayoutParams(new ListView.LayoutParams(
				ListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(
						WeatherActivity.this, 250)));
		mBgView = (ImageView) mHeaderView.findViewById(R.id.weather_bg_view);
		mBgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mTopTemp1 = (TextView) mHeaderView.findViewById(R.id.weather_temp1);
		mTopTemp2 = (TextView) mHeaderView.findViewById(R.id.weather_temp2);
		mTopTemp3 = (TextView) mHeaderView.findViewById(R.id.weather_temp3);
	}

	private void initListView() {
		initListHeader();

		mListView = (ListView) findViewById(R.id.weather_listview);
		// Passing false makes the header not selectable. On older Android releases headers must be
		// added before setAdapter, which is why this call comes first.
		mListView.addHeaderView(mHeaderView, null, false);
		mListAdapter = new ListAdapter();
		mListView.setAdapter(mListAdapter);
	}

	/**
	 * The temperature and weather are set only when the singleton holds that object, so after a
	 * failed load they keep their layout defaults, while the city name is always set. For example,
	 * a temp of "23" shows as "23°".
	 */
	private void initHeaderData() {

		if (WeatherCN.getInstance().getNowObject() != null) {
			mTopTemp2.setText(WeatherCN.getInstance().getNowObject()
					.optString("temp")
					+ "°");
		}

		if (WeatherCN.getInstance().getTodayObject() != null) {
			mTopTemp3.setText(WeatherCN.getInstance().getTodayObject()
					.optString("weather"));
		}

		mTopTemp1.setText(getResources().getString(
				R.string.default_city_name));

		// The image URL comes from the "img" intent extra. Every loading callback is empty, so
		// success or failure changes nothing else on screen.
		ImageLoader.getInstance().displayImage(
				getIntent().getStringExtra("img"), mBgView,
				ImageLoaderConfigs.displayImageOptions,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	/**
	 * Builds a new formatter on each call and formats the current time; Locale.US keeps the digits
	 * ASCII.
	 */
	public String getTodayUpdateTime() {
		SimpleDateFormat df = new SimpleDateFormat(DATA_FLAG_FORMAT,
				Locale.US);
		Date curDate = new Date();
		String str = df.format(curDate);
		return str;
	}

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Five rows whenever the week object exists, however many days it holds; zero before
			// loading, so only the header shows until onPostExecute refreshes the list.
			if (WeatherCN.getInstance().getWeekObject() != null) {
				return 5;
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycles convertView; the cast holds because this adapter creates only
			// WeatherListItemLayout rows, and the header is not passed back through getView.
			WeatherListItemLayout mWeatherListItemLayout = null;
			if (convertView == null) {
				mWeatherListItemLayout = new WeatherListItemLayout(
						WeatherActivity.this);
			} else {
				mWeatherListItemLayout = (WeatherListItemLayout) convertView;
			}

			// Each row gets its position and the whole week object, and the row layout picks its
			// own day from them.
			mWeatherListItemLayout.setData(position, WeatherCN.getInstance()
					.getWeekObject());

			return mWeatherListItemLayout;
		}

	}

	class WeatherAsyncTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {

			// Runs off the main thread and blocks until the loader returns, so onPostExecute only
			// reads data after this finishes.
			WeatherCN.getInstance().startDataLoader(
					getResources().getString(R.string.weather_citycode),
					WeatherType.WeatherType_MainType);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			removeDialogCustom();
			initHeaderData();
			mListAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	SensorEventListener mSensorEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registered at game rate on each resume; onStop removes it, and unregisterListener with
		// no sensor removes it from all sensors.
		SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (sm != null) {
			Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

			sm.registerListener(mSensorEventListener, sensor,
					SensorManager.SENSOR_DELAY_GAME);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (sm != null) {
			sm.unregisterListener(mSensorEventListener);
		}

	}
}
