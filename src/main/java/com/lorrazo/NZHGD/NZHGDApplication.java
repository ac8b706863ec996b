package com.lorrazo.NZHGD;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorrarix.CacheHandler;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.xpstat.XPStat;
import com.model.Configs;
import com.model.DataLoader;
import com.model.ImageLoaderConfigs;
import com.model.MarryHelper;
import com.model.SharedPreferenceItem;
import com.model.Task;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The application: sets up the data layer, image loader and statistics, keeps the open
 * activities (the booking/marriage/mall flows and the personal-centre screens) so a flow can
 * be closed at once, and holds the shared Umeng share service with its "favorite" entry.
 */
public class NZHGDApplication extends Application {

	/** 从个人中心进入登录 */
	public boolean mIsMycenterToLogin = false;

	public UMSocialService umSocialServiceShare;
	/** 分享面板里的“收藏” */
	public CustomPlatform myCustomPlatformFavorite;

	private final ArrayList<Activity> mActivityList = new ArrayList<Activity>();
	private final ArrayList<Activity> mActivityPCenterList = new ArrayList<Activity>();
	private HashMap<String, String> mCityMap;
	private JSONObject mShareFavoriteObj;
	private View.OnClickListener mOnFavoriteClick;

	@Override
	public void onCreate() {
		super.onCreate();
		Task.setApplicationContext(this);
		DataLoader.getInstance().setApplicationContext(this);
		MarryHelper.setApplicationContext(this);
		ImageLoaderConfigs.initImageLoader(this);
		ImageLoaderConfigs.initDisplayImageOptions();
		Configs.screen_width = getResources().getDisplayMetrics().widthPixels;

		XPStat.setSignKey("YOUR_STAT_SIGN_KEY");
		XPStat.setSignPass("YOUR_STAT_SIGN_PASS");

		// A pushed message is kept for DataLoader.pushApplication, which MainActivity runs as it comes up.
		PushAgent.getInstance(this).setMessageHandler(new UmengMessageHandler() {
			@Override
			public void dealWithCustomMessage(Context context, UMessage msg) {
				try {
					SharedPreferenceItem.savePushMsg(context, msg.getRaw().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(context, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivity(intent);
			}
		});

		umSocialServiceShare = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		myCustomPlatformFavorite = new CustomPlatform(getString(R.string.zx_collection));
		myCustomPlatformFavorite.mClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An item already in the favorites ("myfav" other than "0") is not added again.
				if (mShareFavoriteObj != null && mShareFavoriteObj.has("myfav")
						&& !mShareFavoriteObj.optString("myfav").equalsIgnoreCase("0")) {
					return;
				}
				if (mOnFavoriteClick != null) {
					mOnFavoriteClick.onClick(v);
				}
			}
		};
	}

	/** 当前分享的内容，“收藏”按它判断是否已收藏 */
	public void setShareFavorite(JSONObject obj) {
		mShareFavoriteObj = obj;
	}

	public void setOnFavoriteClick(View.OnClickListener listener) {
		mOnFavoriteClick = listener;
	}

	/** 城市名 -> 城市编码(assets/citycode.json) */
	public HashMap<String, String> getCityMap() {
		if (mCityMap == null) {
			mCityMap = CacheHandler.getAssetCity(this);
		}
		return mCityMap;
	}

	public void addActivity(Activity activity) {
		mActivityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		mActivityList.remove(activity);
	}

	public void finishActivityList() {
		for (Activity activity : new ArrayList<Activity>(mActivityList)) {
			activity.finish();
		}
		mActivityList.clear();
	}

	public void addActivityPCenter(Activity activity) {
		mActivityPCenterList.add(activity);
	}

	public void removeActivityPCenter(Activity activity) {
		mActivityPCenterList.remove(activity);
	}

	public void finishActivityPCenterList() {
		for (Activity activity : new ArrayList<Activity>(mActivityPCenterList)) {
			activity.finish();
		}
		mActivityPCenterList.clear();
	}

	public boolean isActivityExits(Class<?> cls) {
		for (Activity activity : mActivityList) {
			if (activity.getClass() == cls) {
				return true;
			}
		}
		for (Activity activity : mActivityPCenterList) {
			if (activity.getClass() == cls) {
				return true;
			}
		}
		return false;
	}

	/** 关闭所有页面并退出程序 */
	public void exit() {
		finishActivityList();
		finishActivityPCenterList();
		System.exit(0);
	}
}
