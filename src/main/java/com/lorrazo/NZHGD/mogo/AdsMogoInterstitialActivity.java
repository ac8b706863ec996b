/*
 * Shows a full-screen interstitial ad before the main screen. onCreate sets the manager's defaults
 * (app key, manual refresh, this activity) and registers adsmogoFullListener. After a 500 ms delay
 * it shows the ad if the manager holds one for mogoID; otherwise it goes straight to MainActivity.
 * Closing the ad, automatically or by hand, also opens MainActivity and finishes this activity.
 * The back key is disabled, and onDestroy removes the interstitial for this key.
 */
package com.lorrazo.NZHGD.mogo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;
import com.adsmogo.adapters.AdsMogoInterstitialCustomEventPlatformAdapter;
import com.adsmogo.interstitial.AdsMogoInterstitial;
import com.adsmogo.interstitial.AdsMogoInterstitialListener;
import com.adsmogo.interstitial.AdsMogoInterstitialManager;
import com.adsmogo.util.L;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.MainActivity;

public class AdsMogoInterstitialActivity extends Activity{
	AdsMogoInterstitial interstitial;
	
	// 芒果广告 app key
	private String mogoID = "YOUR_MOGO_APP_KEY";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 初始化参数
		AdsMogoInterstitialManager.setDefaultInitAppKey(mogoID);
		AdsMogoInterstitialManager.setDefaultInitManualRefresh(true);
		// These defaults are set before shareInstance is first used on the next line, so that the
		// instance for mogoID is created with them.
		AdsMogoInterstitialManager.setInitActivity(this);
		
		// 接收回调
		AdsMogoInterstitialManager.shareInstance().adsMogoInterstitialByAppKey(mogoID).setAdsMogoInterstitialListener(adsmogoFullListener);
		// The check runs once, 500 ms after onCreate; if no interstitial is held by then, the ad
		// is skipped for good.
		new Handler().postDelayed(new Runnable(){
            public void run() {
            	
            	//判断是否成功获取，否则直接进入主界面
            	if(AdsMogoInterstitialManager.shareInstance().containInterstitiaByAppKey(mogoID)){
            		AdsMogoInterstitialManager.shareInstance().adsMogoInterstitialByAppKey(mogoID).interstitialShow(true);//展示
				}
				else{
					Intent intent = new Intent(AdsMogoInterstitialActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
					// Called right after startActivity and finish, so the push animations replace
					// the default transition.
					AdsMogoInterstitialActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
                
           }}, 500);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AdsMogoInterstitialManager.shareInstance().removeInterstitialInstanceByAppKey(mogoID);
	}
	
	/**
	 * If an interstitial is still held, it is pointed back at this activity and the listener is
	 * registered again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(AdsMogoInterstitialManager.shareInstance().containInterstitiaByAppKey(mogoID)){
			AdsMogoInterstitialManager.shareInstance().adsMogoInterstitialByAppKey(mogoID).changeCurrentActivity(this);
			AdsMogoInterstitialManager.shareInstance().adsMogoInterstitialByAppKey(mogoID).setAdsMogoInterstitialListener(adsmogoFullListener);
		}
	}

	//全屏广告//
	AdsMogoInterstitialListener adsmogoFullListener = new AdsMogoInterstitialListener(){
		
		@Override
		public View onInterstitialGetView() {
			L.v("AdsMOGO SDK","=====onInterstitialGetView=====");
			// Returning null supplies no custom view from the app.
			return null;
		}
		
		@Override
		public void onInterstitialCloseAd(boolean isAutomaticClosing) {
			if(isAutomaticClosing){
				L.v("AdsMOGO SDK","=====自动关闭=====  ");
			}else{
				L.v("AdsMOGO SDK","=====手动关闭=====  ");
			}
			
			//关闭后进入主界面
			Intent intent = new Intent(AdsMogoInterstitialActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish(); // finish this activity so the user can't return to it
			AdsMogoInterstitialActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
		
		@Override
		public boolean onInterstitialClickCloseButton() {
			L.v("AdsMOGO SDK","=====关闭按钮回调=====  ");
			// The instance is closed only if the manager still returns one for the key; returning
			// true reports that the tap was handled here.
			if(AdsMogoInterstitialManager.shareInstance().adsMogoInterstitialByAppKey(mogoID)!=null){
				AdsMogoInterstitialManager.shareInstance().adsMogoInterstitialByAppKey(mogoID).closeAdsMogoInterstitial();
			}
			return true;
		}
		
		@Override
		public void onInterstitialClickAd(String adName) {
			L.v("AdsMOGO SDK","=====onInterstitialClickAd=====:" + adName );
		}
		
		@Override
		public Class<? extends AdsMogoInterstitialCustomEventPlatformAdapter> getCustomEvemtPlatformAdapterClass(
				AdsMogoCustomEventPlatformEnum enumIndex) {
			return null;
		}
		
		@Override
		public void onShowInterstitialScreen(String adName) {
			L.v("AdsMOGO SDK","======onShowInterstitialScreen=====" );
			
		}
		@Override
		public boolean onInterstitialStaleDated(String adName) {
			L.v("AdsMOGO SDK","=====onInterstitialStaleDated=====" );
			// Returns false for a stale-dated ad and takes no other action.
			return false;
		}
		
		@Override
		public void onInitFinish() {
			L.v("AdsMOGO SDK","=====onInitFinish=====" );
			
		}
		@Override
		public void onInterstitialRealClickAd(String adName) {
			L.v("AdsMOGO SDK","=====onInterstitialRealClickAd=====:" + adName );
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, so the user can leave only through the ad close or
		// the fallback in onCreate.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
