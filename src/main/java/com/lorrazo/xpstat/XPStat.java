package com.lorrazo.xpstat;

import android.content.Context;

/**
 * XPStat is the statistical component. <br>
 * Statistical strategy:
 * <ul>
 * <li>{@link StatItem#EVENT_APP_START} of APP event</li>
 * <li>{@link StatItem#EVENT_APP_END} of APP event</li>
 * <li>{@link StatItem#EVENT_MODULE} of module usage</li>
 * <li>{@link StatItem#EVENT_LOGIN} of login.</li>
 * <li>{@link StatItem#EVENT_LOGOUT} of logout.</li>
 * <li>{@link StatItem#EVENT_VISIT} of visits.</li>
 * <li>Custom event, see {@link XPStat#statEvent(Context, String, String, String, int, String)}.</li>
 * </ul>
 */
public class XPStat {
	
	/**
	 * Lazily created singletons. The first context passed builds them, and later contexts are not
	 * used for construction.
	 */
	private static StatConfig 	mConfig;
	private static AppEvent 	mEvent;
	private static Stat			mStat;
	
	private static StatConfig getConfig() {
		if (null == mConfig) {
			mConfig = new StatConfig();
		}
		return mConfig;
	}
	
	protected static Stat getStat(Context context) {
		if (null == mStat) {
			mStat =  new Stat(context, getConfig());
		}
		return mStat;
	}
	
	private static AppEvent getAppEvent(Context context) {
		if (null == mEvent) {
			mEvent = new AppEvent(context, getStat(context));
		}
		return mEvent;
	}
	
	/**
	 * Configure the SDK server url
	 * @param url	
	 */
	public static void setUrl(String url) {
		// Setters change the shared config, so they apply to posts made after the call.
		getConfig().setUrl(url);
	}
	
	/**
	 * Configure the sign key, sent as the app parameter.
	 * @param key
	 */
	public static void setSignKey(String key) {
		// Sent in the query string as the app parameter. It is not part of the hash.
		getConfig().setSignKey(key);
	}
	
	/**
	 * Configure the sign pass, used to sign the posted content.
	 * @param pass
	 */
	public static void setSignPass(String pass) {
		// Used only as input to the MD5 signature and never sent itself.
		getConfig().setSignPass(pass);
	}

	/**
	 * Configure the SDK immediate send when has incoming info.
	 * @param isRealtime
	 */
	public static void setRealtime(boolean isRealtime) {
		// When false, the posting thread exits after each post and a new one is started by the
		// next event.
		getConfig().setRealtime(isRealtime);
	}

	/**
	 * Configure the app desc for statistic.
	 * @param desc
	 */
	public static void setAppDesc(String desc) {
		getConfig().setAppDesc(desc);
	}
	
	/**
	 * Configure the app store for statistic.
	 * @param store
	 */
	public static void setAppStore(String store) {
		// The device info string is cached on the first post, so set this before any event is
		// recorded.
		getConfig().setAppStore(store);
	}
	
	/**
	 * APP event start. call it in Application Launch Activity.
	 * @param context
	 * @see com.lorrazo.xpstat.XPStat#onAppEnd(Context) onAppEnd
	 */
	public static void onAppBegin(Context context) {
		// Also resets the visible-activity count, so call it before the first onResume.
		getAppEvent(context).onAppBegin(context);
	}

	/**
	 * APP event end.
	 * @param context
	 * @see com.lorrazo.xpstat.XPStat#onAppBegin(Context) onAppBegin
	 */
	public static void onAppEnd(Context context) {
		getAppEvent(context).onAppEnd(context);
	}
	
	/**
	 * APP event login.
	 * @param context
	 * @param token		user token
	 * @param userId	user id	
	 * @see com.lorrazo.xpstat.XPStat#onLogout onLogout
	 */
	public static void onLogin(Context context, String token, String userId) {
		getStat(context).onLogin(token, userId);
	}

	/**
	 * APP event logout.
	 * @param context
	 * @param token		user token
	 * @param userId	user id	
	 * @see com.lorrazo.xpstat.XPStat#onLogin onLogin
	 */
	public static void onLogout(Context context, String token, String userId) {
		getStat(context).onLogout(token, userId);
	}
	
	/**
	 * Call it in all Activity Pause.
	 * @param context
	 */
	public static void onPause(Context context) {
		getAppEvent(context).onPause(context);
	}
	
	/**
	 * Call it in all Activity Resume.
	 * @param context
	 */
	public static void onResume(Context context) {
		// If no session has begun, the first resume starts one automatically.
		getAppEvent(context).onResume(context);
	}
	
	/**
	 * Try to send stats now.
	 * @param context
	 */
	public static void statStart(Context context) {
		getStat(context).startPost();
	}
	
	/**
	 * Recommend: For module event.
	 * @param context
	 * @param moduleId	module id 
	 * @param duration	seconds
	 * @param userId	first custom field
	 * @param actId		content
	 */
	public static void statModuleEvent(Context context, String moduleId, int duration, String userId, String actId) {
		// userId is sent as p2 and actId as content.
		getStat(context).onEvent(StatItem.EVENT_MODULE, moduleId, userId, duration, actId);
	}
	
	/**
	 * Only for visit.
	 * @param context
	 * @param moduleId	module id 
	 * @param duration	seconds
	 * @param p1		first custom field 
	 */
	public static void statVisitEvent(Context context, String moduleId, int duration, String p1) {
		// p1 is sent in the p2 field, and no content is sent.
		getStat(context).onEvent(StatItem.EVENT_VISIT, moduleId, p1, duration, null);
	}
	
	/**
	 * Stat Custom event.
	 * @param context
	 * @param eventId	event id, prefixed with {@link StatItem#EVENT_CUSTOM_PRIFIX}
	 * @param duration	seconds
	 * @param p1		first custom field 
	 * @param p2		second custom field
	 * @param remark	not sent
	 */
	public static void statCustomEvent(Context context, String eventId, int duration, String p1, String p2, String remark) {
		// The event name gets the "c:" prefix. remark is dropped.
		getStat(context).onEvent(StatItem.EVENT_CUSTOM_PRIFIX + eventId, p1, p2, duration, null);
	}
	
	/**
	 * Stat custom event.
	 * @param context
	 * @param eventId	 	event name
	 * @param p1			first custom field
	 * @param p2			second custom field
	 * @param duration		seconds
	 * @param content		content
	 */
	public static void statEvent(Context context, String eventId, String p1, String p2, int duration, String content) {
		getStat(context).onEvent(eventId, p1, p2, duration, content);
	}
}
