/*
 * Builds a weather widget from an inflated layout and fills it from the shared WeatherCN
 * singleton. initStyle must run first, because it creates mViewGroup, and WeatherTask and
 * requestFocusText look up their views inside it. WeatherTask loads the forecast for the city code
 * resource in the background and, on newer SDK levels, downloads the weather icon as a GIF and
 * decodes it into frames. Back on the UI thread it sets the temperature and status text, then
 * either animates the frames with PlayGifTask or hands the icon URL to ImageLoader. The status
 * text is set up as a repeating marquee, which needs focus to scroll.
 */
package com.lorrazo.NZHGD.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrazo.NZHGD.GZ.R;
import com.model.ImageLoaderConfigs;
import com.model.WeatherCN;
import com.model.WeatherType;
import com.util.CommonUtil;
import com.util.GifHelper;
import com.util.Utils;
import com.priledor.WheaterImgView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/* 天气预报小部件 */
public class WeatherView extends LinearLayout{
	/**
	 * Root of the inflated layout; stays null until initStyle matches a case.
	 */
	private View mViewGroup;
	private Context mContext;
	public WeatherView(Context context) {
		super(context);
		mContext = context;
	}
	
	public WeatherView(Context context,AttributeSet attrs){
		super(context,attrs);
		mContext = context;
	}
	
	/**
	 * Only WeatherType_HomeType inflates a layout; each such call inflates and adds a new copy as
	 * a child.
	 */
	public void initStyle(WeatherType weatherType){
		switch(weatherType){
		case WeatherType_HomeType:{
			mViewGroup = ViewGroup.inflate(mContext, R.layout.new_topbar_weatherview, null);
			mViewGroup.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
		}
			break ;
		default:
			break ;
		}
		addView(mViewGroup);
	}
	@SuppressLint("NewApi")
	public void setData(){
	}
	class WeatherTask extends AsyncTask<Object,Integer,Object>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Object doInBackground(Object... arg0) {
			// Loads data into the singleton before the checks below read getTodayObject and imgUrl
			// from it.
			WeatherCN.getInstance().startDataLoader(mContext.getResources().getString(R.string.weather_citycode),WeatherType.WeatherType_HomeType);
			// The GIF is fetched only when there is a today entry and the SDK version is above 17;
			// otherwise null is returned.
			if (WeatherCN.getInstance().getTodayObject()!=null && Build.VERSION.SDK != null && Utils.getAndroidSDKVersion() > 17) {
				try {
					InputStream fis = getHttpGifInputStream(WeatherCN.getInstance().imgUrl());
					// A failed connection gives a null stream; any exception while decoding is
					// printed and null is returned.
					return CommonUtil.getGif(fis);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try{
				if(WeatherCN.getInstance().getNowObject()!=null){
					((TextView)mViewGroup.findViewById(R.id.new_weather_num)).setText(WeatherCN.getInstance().getNowObject().optString("temp")
							+ "°");
				}
				if(WeatherCN.getInstance().getTodayObject()!=null){
					((TextView)mViewGroup.findViewById(R.id.new_weather_statu)).setText(WeatherCN.getInstance().getTodayObject().optString("weather"));
					
					// This is the same SDK test as in doInBackground, so animation is tried only
					// when a download was attempted.
					if (Build.VERSION.SDK != null && Utils.getAndroidSDKVersion() > 17) {
						try {
							// The GIF stream is opened and decoded in doInBackground; result
							// carries the frames.
							GifHelper.GifFrame[] frames = (GifHelper.GifFrame[]) result;
							// If result is null, frames.length in the PlayGifTask constructor
							// throws, and the catch below leaves the icon unchanged.
							PlayGifTask playGifTask = new PlayGifTask((WheaterImgView)mViewGroup.findViewById(R.id.new_weather_img), frames);
							// startTask posts the first frame on the image view's UI thread; each
							// run then reschedules itself with postDelayed.
							playGifTask.startTask();
							Thread gifThread = new Thread(playGifTask);
							gifThread.start();
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						// Older SDK levels load the icon as a static image through ImageLoader
						// with the default-background options.
						ImageLoader.getInstance().displayImage(WeatherCN.getInstance().imgUrl(), 
								(WheaterImgView)mViewGroup.findViewById(R.id.new_weather_img),ImageLoaderConfigs.displayImageOptionsDefaultBg);
					}
				}
				
				((TextView)mViewGroup.findViewById(R.id.new_weather_statu)).setSingleLine(true);
				((TextView)mViewGroup.findViewById(R.id.new_weather_statu)).setEllipsize(TextUtils.TruncateAt.MARQUEE);
				((TextView)mViewGroup.findViewById(R.id.new_weather_statu)).setMarqueeRepeatLimit(-1);
				((TextView)mViewGroup.findViewById(R.id.new_weather_statu)).setFocusable(true);
				((TextView)mViewGroup.findViewById(R.id.new_weather_statu)).setFocusableInTouchMode(true);
				((TextView)mViewGroup.findViewById(R.id.new_weather_statu)).requestFocus();
			
			}catch(Exception e){
				
			}
		}
	}
	
	public View getViewGroup() {
		return mViewGroup;
	}
	/**
	 * Focus lets the marquee on the status text start scrolling again.
	 */
	public void requestFocusText(){
		((TextView)mViewGroup.findViewById(R.id.new_weather_statu)).requestFocus();
	}
	/**
	 * Cycles through decoded GIF frames, showing each for its own delay and wrapping to the first
	 * after the last.
	 */
	private class PlayGifTask implements Runnable{
		ImageView imageView;
		GifHelper.GifFrame[] frames ;
		int frameCount ;
		int index = 0;
		public PlayGifTask(ImageView imgView, GifHelper.GifFrame[] frames) {
			this.imageView = imgView;
			this.frames = frames;
			frameCount = frames.length ;
		}
		@Override
		public void run() {
			try {
				
				// A recycled bitmap is not shown, but its delay is still waited out, so the loop
				// keeps its timing.
				if (!frames[index].image.isRecycled()) {
					Message message = Message.obtain(mHandler, 1, frames[index].image);
					message.sendToTarget();
				}
				// The delay comes from the frame just shown, then index advances; with 3 frames,
				// after frame 2 index becomes 3 and the next line wraps it to 0.
				imageView.postDelayed(this, frames[index++ ].delay);
				index %= frameCount;
			} catch (Exception e) {

			}

		}
		public void startTask(){
			try {
				imageView.post(this);
			} catch (Exception e) {
				
			}
		}

		/**
		 * Created while PlayGifTask is constructed in onPostExecute, so it is bound to the main
		 * looper and setImageBitmap runs on the UI thread whichever thread calls run.
		 */
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					try {
						imageView.setImageBitmap((Bitmap)msg.obj);
					} catch (Exception e) {
						
					}
					break ;
				}
			}
		};
	}
	/**
	 * Returns the response stream, or null if the URL is malformed or the connection fails;
	 * connecting may wait up to 6000 ms.
	 */
	public static InputStream getHttpGifInputStream(String url){		
		InputStream is=null;
		try {
			URL myFileURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
			conn.setConnectTimeout(6000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			is = conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}
}
