/*
 * Prepares the app-wide Umeng social share service before a share panel opens, and logs each
 * completed share. initUmentShare stores the activity, intent and share type on the single shared
 * instance and trims and orders the platform list. It then calls initShareContent, which registers
 * SSO handlers, the WeChat and QZone handlers and the completion listener, and sets one content
 * object per platform. Info shares take their text, title and image from the JSON object or the
 * intent extras; person and group shares use fixed page links and string resources. The listener
 * reads whatever type and intent the latest initUmentShare call stored.
 */
package com.lorrarix;

import android.app.Activity;
import android.content.Intent;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.XPStatLog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsPlatform;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.util.HtmlToText;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.NZHGDApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UmengHander {
	
	/**
	 * Share types passed to initUmentShare. The type decides which platforms appear, where the
	 * shared text comes from and what the listener logs.
	 */
	public static final int UmengTypeInfo=1;
	public static final int UmengTypePerson=2;
    public static final int UmengTypeGroup=3;
    
    /**
     * Values for the shareUrltype argument, forwarded to Utils.getShareContentUrl to build the
     * link of an info share. The listener logs ShareUrlTypeContent as the data type whatever value
     * was passed.
     */
    public static final String ShareUrlTypeGzgxw="gzgxw";
	public static final String ShareUrlTypeContent="content";
    
    
	/**
	 * Activity, intent and type from the most recent initUmentShare call. The listener and
	 * unregisterListener read these, so each new call replaces what a share still pending from an
	 * earlier call will log.
	 */
	Activity mActivity;
	static UmengHander mUmengHander;
	Intent mIntent;
	int mType;
	boolean mIsFav=false;
	/**
	 * Lazily creates the one shared instance, so every caller shares the fields above.
	 */
	public static UmengHander getInstance() {
		if (mUmengHander == null){
			mUmengHander = new UmengHander();
		}
		return mUmengHander;
	}
	/**
	 * Must run before the share panel opens. The platform config belongs to the application and
	 * persists between calls, so each call resets it for the given type.
	 */
	public void initUmentShare(Activity activity, int type, JSONObject obj, Intent intent, String shareUrltype) {
		mActivity=activity;
		mIntent=intent;
		mType=type;
		
		((NZHGDApplication)(activity.getApplication())).setShareFavorite(obj);
		
		SocializeConfig config=((NZHGDApplication)(activity.getApplication())).umSocialServiceShare.getConfig();
		
		Map<String,SnsPlatform> list=config.getPlatformMap();
		
		// The favorite custom platform is keyed by its show word. It is dropped from the shared
		// map on every call, so it appears only when an info share adds it again below, and not in
		// a person or group panel opened after an earlier info share.
		if(list.containsKey(((NZHGDApplication)(activity.getApplication())).myCustomPlatformFavorite.mShowWord)){
			list.remove(((NZHGDApplication)(activity.getApplication())).myCustomPlatformFavorite.mShowWord);
		}
        
		// QQ, email, SMS and Tencent Weibo are kept off the panel for every type.
		config.removePlatform(com.umeng.socialize.bean.SHARE_MEDIA.QQ,
				com.umeng.socialize.bean.SHARE_MEDIA.EMAIL,
				com.umeng.socialize.bean.SHARE_MEDIA.SMS,
				com.umeng.socialize.bean.SHARE_MEDIA.TENCENT);
        
        
        // Info shares list WeChat, Moments, QZone, Sina and then the favorite entry; person and
        // group shares list the same four without it. Any other type value leaves the order from
        // the previous call.
        switch(type){
        case UmengHander.UmengTypeInfo:
        	config.addCustomPlatform(((NZHGDApplication)(activity.getApplication())).myCustomPlatformFavorite);
        	
        	config.setPlatformOrder(SHARE_MEDIA.WEIXIN.toString(),SHARE_MEDIA.WEIXIN_CIRCLE.toString(),SHARE_MEDIA.QZONE.toString(),SHARE_MEDIA.SINA.toString(),
        			((NZHGDApplication)(activity.getApplication())).myCustomPlatformFavorite.mShowWord);
        	
        	break;
        case UmengHander.UmengTypePerson:
        case UmengHander.UmengTypeGroup:
        	config.setPlatformOrder(SHARE_MEDIA.WEIXIN.toString(),SHARE_MEDIA.WEIXIN_CIRCLE.toString(),
        			SHARE_MEDIA.QZONE.toString(),SHARE_MEDIA.SINA.toString());
        	break;
        }
        
        // 设置分享内容
        initShareContent(activity, type, obj, intent,shareUrltype);
        
	}

	/**
	 * An info share with a null obj breaks out at once and sets up nothing. An info share with an
	 * object, and every other type, falls through into the default branch.
	 */
	private void initShareContent(Activity activity, int type, JSONObject obj, Intent intent, String shareUrlType) {
		switch (type) {
		case UmengHander.UmengTypeInfo:
			if (obj == null) {
				break;
			}

		default:

			SocializeConfig config = ((NZHGDApplication) activity.getApplication()).umSocialServiceShare.getConfig();
			
			// 添加新浪SSO授权
			config.setSsoHandler(new SinaSsoHandler());
			
			// 添加腾讯微博SSO授权
			config.setSsoHandler(new TencentWBSsoHandler());
			
			// 添加新浪sso授权回调代码
			config.setSinaCallbackUrl("http://sns.whalecloud.com/sina2/callback");

			((NZHGDApplication) activity.getApplication()).umSocialServiceShare.registerListener(mSnsPostListener);
			
			// 微信Bean
			UMWXHandler wxHandler = new UMWXHandler(activity,
					activity.getResources().getString(R.string.weixin_app_id),
					activity.getResources().getString(R.string.weixin_app_secret));
			wxHandler.addToSocialSDK();

			// 增加微信朋友圈Bean
			UMWXHandler wxCircleHandler = new UMWXHandler(activity,
					activity.getResources().getString(R.string.weixin_app_id),
					activity.getResources().getString(R.string.weixin_app_secret));

			// Both handlers use the same app id and secret; setToCircle makes this second one post
			// to Moments instead of a chat.
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();

			// 增加QQ空间分享
			QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, activity.getResources().getString(
					R.string.qq_app_id), activity.getResources().getString(R.string.qq_app_secret));
			qZoneSsoHandler.addToSocialSDK();

			switch (type) {
			case UmengHander.UmengTypeInfo:
				// The text comes from content, then servicename, then title in obj. It falls back
				// to the intent's content extra when obj has none of them or is null, and the
				// result is passed through HtmlToText.
				String content;
				String wxContent = "";

				if (obj != null) {
					if (obj.has("content")) {
						content = HtmlToText.html2Text(obj.optString("content"));
					}
					else if (obj.has("servicename")) {
						content = HtmlToText.html2Text(obj.optString("servicename"));
					} else if (obj.has("title")) {
						content = HtmlToText.html2Text(obj.optString("title"));
					} else {
						content = HtmlToText.html2Text(intent.getStringExtra("content"));
					}
				} else {
					content = HtmlToText.html2Text(intent.getStringExtra("content"));
				}
				
				if (content != null && content.length() > 0) {
					// Strips all spaces, tabs, line breaks and "&nbsp;" rather than collapsing
					// them, so words run together in the shared text.
					content = content.replaceAll("&nbsp;", "").replaceAll("\r", "").replaceAll("\n", "").replaceAll("\t",
							"").replaceAll(" ", "");
					// wxContent copies the stripped text before truncation, so the two differ only
					// in length. A 300-character text becomes 145 characters for QZone and 200 for
					// WeChat and Moments, while a 100-character text stays whole for both.
					wxContent = content;
					if (content.length() > 145) {
						content = content.substring(0, 145);
					}
					if (wxContent.length() > 200) {
						wxContent = wxContent.substring(0, 200);
					}
				}
					
				{
					// The title prefers servicename, then title in obj, and falls back to the
					// intent's title extra.
					String title;
					if (obj != null) {
						if (obj.has("servicename")) {
							title = obj.optString("servicename");
							
						} else if (obj.has("title")) {
							title = obj.optString("title");
						} else {
							title = intent.getStringExtra("title");
						}
					} else {
						title = intent.getStringExtra("title");
					}
					
					// If no text was found or stripping left nothing, the title serves as the
					// body.
					if(Utils.isTextEmpty(content)){
						content = title;
					}
					
					if(Utils.isTextEmpty(wxContent)){
						wxContent = title;
					}
					
					String photoUrl;
					if (obj != null&&obj.has("photourl")) {
						photoUrl = obj.optString("photourl");
					} else {
						photoUrl = intent.getStringExtra("photourl");
					}
					
					//防止为空
					UMImage umImage;
					// Without a photo URL the bundled share icon is used. mActivity is the same
					// activity as the parameter here, because initUmentShare sets it before
					// calling this method.
					if(Utils.isTextEmpty(photoUrl)){
						umImage=new UMImage(mActivity, R.drawable.icon_shareapp);
					}
					else{
						umImage=new UMImage(activity, photoUrl);
					}
					
					WeiXinShareContent weixinContent = new WeiXinShareContent();
					// The link is built from the intent's id extra even when obj is present, and
					// the same link goes to WeChat, Moments and QZone.
					weixinContent.setTargetUrl(Utils.getShareContentUrl(activity, intent.getStringExtra("id"),shareUrlType));
					weixinContent.setShareImage(umImage);
					weixinContent.setTitle(title);
					
					 weixinContent.setShareContent(wxContent);
					 
					((NZHGDApplication) activity.getApplication()).umSocialServiceShare.setShareMedia(weixinContent);

					CircleShareContent circleMedia = new CircleShareContent();
					circleMedia.setTargetUrl(Utils.getShareContentUrl(activity, intent.getStringExtra("id"),shareUrlType));
					circleMedia.setShareImage(umImage);
					circleMedia.setTitle(title);

					 circleMedia.setShareContent(wxContent);
					
					((NZHGDApplication) activity.getApplication()).umSocialServiceShare.setShareMedia(circleMedia);

					QZoneShareContent qzone = new QZoneShareContent();
					qzone.setTargetUrl(Utils.getShareContentUrl(activity, intent.getStringExtra("id"),shareUrlType));
					qzone.setShareImage(umImage);
					
					qzone.setTitle(title);

					qzone.setShareContent(content);

					((NZHGDApplication) activity.getApplication()).umSocialServiceShare.setShareMedia(qzone);

					SinaShareContent sina = new SinaShareContent();
					sina.setShareImage(umImage);

					// Sina gets no separate target URL. The title is followed directly by the link
					// in the post text, with no separator.
					sina.setShareContent(title+Utils.getShareContentUrl(activity, intent.getStringExtra("id"),shareUrlType));

					((NZHGDApplication) activity.getApplication()).umSocialServiceShare.setShareMedia(sina);
					// Ends the info case. The braces above keep its locals out of scope for the
					// person case, which declares variables with the same names.
					break;
				}
			// Person shares ignore obj and intent and point every platform at one fixed page, with
			// title and text from string resources. QZone alone uses the app icon rather than the
			// share icon.
			case UmengHander.UmengTypePerson:

				// 微信
				WeiXinShareContent weixinContent = new WeiXinShareContent();
				weixinContent.setTargetUrl("http://share.example/nzhgd2/service/updatepage1/index.html");
				weixinContent.setTitle(mActivity.getResources().getString(R.string.shareapp_title));
				weixinContent.setShareContent(mActivity.getResources().getString(R.string.shareapp_wxfriend));
				weixinContent.setShareImage(new UMImage(mActivity, R.drawable.icon_shareapp));
				((NZHGDApplication) mActivity.getApplicationContext()).umSocialServiceShare
						.setShareMedia(weixinContent);

				// 朋友圈
				CircleShareContent circleMedia = new CircleShareContent();
				circleMedia.setTargetUrl("http://share.example/nzhgd2/service/updatepage1/index.html");
				circleMedia.setTitle(mActivity.getResources().getString(R.string.shareapp_title));
				circleMedia.setShareContent(mActivity.getResources().getString(R.string.shareapp_wxcircle));
				circleMedia.setShareImage(new UMImage(mActivity, R.drawable.icon_shareapp));
				((NZHGDApplication) mActivity.getApplicationContext()).umSocialServiceShare.setShareMedia(circleMedia);

				// QQ空间
				QZoneShareContent qzone = new QZoneShareContent();
				qzone.setTargetUrl("http://share.example/nzhgd2/service/updatepage1/index.html");
				qzone.setShareImage(new UMImage(mActivity, R.drawable.nzhgd_icon));
				qzone.setTitle(mActivity.getResources().getString(R.string.shareapp_title));
				qzone.setShareContent(mActivity.getResources().getString(R.string.shareapp_qzone));
				((NZHGDApplication) mActivity.getApplicationContext()).umSocialServiceShare.setShareMedia(qzone);

				// 新浪微博
				SinaShareContent sina = new SinaShareContent();
				sina.setShareImage(new UMImage(mActivity, R.drawable.icon_shareapp));

				sina.setShareContent(mActivity.getResources().getString(R.string.shareapp_sina)
						+ "http://share.example/nzhgd2/service/updatepage1/index.html");

				((NZHGDApplication) mActivity.getApplicationContext()).umSocialServiceShare.setShareMedia(sina);

				break;
			// Group shares use servicename from obj as the title, or as the Sina text prefix, when
			// it is non-empty. optString yields an empty string for a missing key, so an absent
			// name also takes the resource fallback.
			case UmengHander.UmengTypeGroup:
				WeiXinShareContent weixinContent2 = new WeiXinShareContent();
				weixinContent2.setTargetUrl("http://share.example/nzhgd2/mobile/gzt/index.do?uncheckshare=true");

				if (obj != null && !(Utils.isTextEmpty(obj.optString("servicename")))) {
					weixinContent2.setTitle(obj.optString("servicename"));
				} else {
					weixinContent2.setTitle(mActivity.getResources().getString(R.string.shareapp_title));
				}

				weixinContent2.setShareContent(mActivity.getResources().getString(R.string.shareapp_wxfriend));
				weixinContent2.setShareImage(new UMImage(mActivity, R.drawable.icon_shareapp));
				((NZHGDApplication) mActivity.getApplicationContext()).umSocialServiceShare
						.setShareMedia(weixinContent2);

				// 朋友圈
				CircleShareContent circleMedia2 = new CircleShareContent();
				circleMedia2.setTargetUrl("http://share.example/nzhgd2/mobile/gzt/index.do?uncheckshare=true");

				if (obj != null && !(Utils.isTextEmpty(obj.optString("servicename")))) {
					circleMedia2.setTitle(obj.optString("servicename"));
				} else {
					circleMedia2.setTitle(mActivity.getResources().getString(R.string.shareapp_title));
				}
				circleMedia2.setShareContent(mActivity.getResources().getString(R.string.shareapp_wxcircle));
				circleMedia2.setShareImage(new UMImage(mActivity, R.drawable.icon_shareapp));
				((NZHGDApplication) mActivity.getApplicationContext()).umSocialServiceShare.setShareMedia(circleMedia2);

				// QQ空间
				QZoneShareContent qzone2 = new QZoneShareContent();
				qzone2.setTargetUrl("http://share.example/nzhgd2/mobile/gzt/index.do?uncheckshare=true");
				qzone2.setShareImage(new UMImage(mActivity, R.drawable.nzhgd_icon));
				if (obj != null && !(Utils.isTextEmpty(obj.optString("servicename")))) {
					qzone2.setTitle(obj.optString("servicename"));
				} else {
					qzone2.setTitle(mActivity.getResources().getString(R.string.shareapp_title));
				}

				qzone2.setShareContent(mActivity.getResources().getString(R.string.shareapp_qzone));

				((NZHGDApplication) mActivity.getApplicationContext()).umSocialServiceShare.setShareMedia(qzone2);

				// 新浪微博
				SinaShareContent sina2 = new SinaShareContent();
				sina2.setShareImage(new UMImage(mActivity, R.drawable.icon_shareapp));
				if (obj != null && !(Utils.isTextEmpty(obj.optString("servicename")))) {
					sina2.setShareContent(obj.optString("servicename") + "http://share.example/nzhgd2/mobile/gzt/index.do?uncheckshare=true");
				} else {
					sina2.setShareContent(mActivity.getResources().getString(R.string.shareapp_sina)
							+ "http://share.example/nzhgd2/mobile/gzt/index.do?uncheckshare=true");
				}
				((NZHGDApplication) mActivity.getApplicationContext()).umSocialServiceShare.setShareMedia(sina2);
				break;

			default:

				break;
			}
			break;
		}
	}
	
	
	/**
	 * Reads mActivity, so initUmentShare must have run on this instance first.
	 */
	public void unregisterListener(){
		if (((NZHGDApplication) mActivity.getApplication()).umSocialServiceShare != null && mSnsPostListener!=null){
			((NZHGDApplication) mActivity.getApplication()).umSocialServiceShare
					.unregisterListener(mSnsPostListener);
		}
	}
	
	 // 分享完成后记录分享日志和统计事件
	 private SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {

			}
			
			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
				String eventResult = "";
				switch (platform) {
				case SMS:
					eventResult = "sms";
					break;
				case EMAIL:
					eventResult = "email";
					break;
				case SINA:
				case TENCENT:
					eventResult = "weibo";
					break;
				case WEIXIN:
				case WEIXIN_CIRCLE:
					eventResult = "weixin";
					break;
				default:
					break;
				}
				// The type and intent read here come from the last initUmentShare call, which is
				// not necessarily the call behind the share that just finished.
				switch(mType){
				case UmengHander.UmengTypeInfo:
					HashMap<String,Object> param=new HashMap<String,Object>();
					param.put("datatype", ShareUrlTypeContent);
					param.put("dataid", mIntent.getStringExtra("id"));
					param.put("share", eventResult);
					// Sends the share log with the intent's id and the platform word mapped above.
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ClientSharelog, param, null);
					
					// Statistics record the platform's enum name rather than the mapped word. Any
					// exception while building or sending the event is caught and dropped, so it
					// cannot interrupt the share.
					try{
						JSONObject jobj=new JSONObject();
						jobj.put("store", platform.toString());
						jobj.put("id", mIntent.getStringExtra("id"));
						
						XPStatLog.getInstance().statEventModuleContent(mActivity, "infomation_sharing", jobj);
					}catch(Exception e){
						
					}
					break;
				case UmengHander.UmengTypePerson:
					try {
						XPStatLog.getInstance()
								.statEventModuleContent(
										mActivity,
										"other_userpage_appsharing",
										new JSONObject().put("store",
												platform.toString()));
					} catch (Exception e) {

					}
					break;
				// Group shares log nothing.
				case UmengHander.UmengTypeGroup:
					
					break;
				}
		    }
		};
}
