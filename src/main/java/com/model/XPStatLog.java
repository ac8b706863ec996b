/*
 * Wraps XPStat event reporting for the app. String constants give fixed event keys and key
 * prefixes, and each stat method builds a module string, often a prefix plus an id read from a
 * JSONObject, then passes it to XPStat.statEvent under the event name "visit" or "module". Login
 * and logout go straight to XPStat. One shared object from getInstance holds the start time set by
 * initStatStartTime, which statEventTime turns into a duration in seconds, so initStatStartTime
 * has to be called before statEventTime for that duration to mean anything.
 */
package com.model;

import android.content.Context;

import com.lorrazo.xpstat.XPStat;

import java.util.Date;

import org.json.JSONObject;

public class XPStatLog {
	
	public static final String ChezhuCode = "chezhu_";//车主登陆
	public static final String NativeCode = "nativeCode_";//原生的埋点
	
	//其它
	public static final String Otherhomepage = "other_homepage";//首页  
	public static final String Otheruserpage = "other_userpage";//我 
	public static final String Otherservicepage = "other_servicepage";//业务
	public static final String Otherapppage = "other_apppage";//应用
	//其它 埋点
	public static final String Otherhomepage_moreservice = "other_homepage_moreservice";//更多业务  
	public static final String Otherhomepage_myphonebill = "other_homepage_myphonebill";//手机账单
	public static final String Otherhomepage_vehicle = "other_homepage_vehicle";//交通信息
	public static final String Otherhomepage_myvehicleviolation = "other_homepage_myvehicleviolation";//我的违章
	//我 埋点
	public static final String Otheruserpage_userinfo = "other_userpage_userinfo";//个人资料  
	public static final String Otheruserpage_myorder = "other_userpage_myorder";//我的订单
	public static final String Otheruserpage_myorder_busticket = "other_userpage_myorder_busticket";//我的订单 汽车票
	public static final String Otheruserpage_myorder_foodbasket  = "other_userpage_myorder_foodbasket";//我的订单 菜篮子
	public static final String Otheruserpage_myorder_hospital = "other_userpage_myorder_hospital";//我的订单 挂号
	public static final String Otheruserpage_myorder_film = "other_userpage_myorder_film";//我的订单 电影票
	public static final String Otheruserpage_mymessage = "other_userpage_mymessage";//我的消息 
	public static final String Otheruserpage_myphonebill = "other_userpage_myphonebill"; //我的手机账单
	public static final String Otheruserpage_phoneflow = "other_userpage_phoneflow"; //流量购买
	public static final String Otheruserpage_phonedata = "other_userpage_phonedata";
	public static final String Otheruserpage_orderservice = "other_userpage_orderservice";//入驻我的订单
	public static final String Otheruserpage_servicephone = "other_userpage_servicephone";//客服电话
	public static final String Otheruserpage_feedback = "other_userpage_feedback";//意见反馈
	public static final String Otheruserpage_myfavorites = "other_userpage_myfavorites";//我收藏的
	public static final String Otheruserpage_myadddress = "other_userpage_myadddress";//我的地址
	public static final String Otheruserpage_appsharing = "other_userpage_appsharing";//应用分享
	public static final String Otheruserpage_appversions = "other_userpage_appversions";//版本升级
	public static final String Otheruserpage_myvehicleviolation = "other_userpage_myvehicleviolation";//车辆违章
	
	public static final String Other_Infomationsharing = "infomation_sharing"; //资讯分享
	public static final String Other_CLZ_OrderCreate = "clz_ordercreate";//车来装 订单生成
	
	public static final String Other_Marry_Hj = "marry_hj";//婚嫁 婚礼现场
	public static final String Other_Marry_Address = "marry_address";//婚嫁 婚礼地址
	 
	//应用
	public static final String Otherapppage_all = "other_apppage_all"; //应用
	  
	
	//其它业务
	public static final String Otherservicepage_allservice = "other_servicepage_allservice";//全部业务  
	/**
	 * statEventModule uses this as the prefix for TypeStatServiceClass and appends the JSON id, so
	 * id 12 gives other_servicepage_serviceclass_12.
	 */
	public static final String Serviceclass_ = "other_servicepage_serviceclass_";//业务的分类 点击前缀
	
	public static final String CLZGoodsClassStat="clz_goodsclass_";//车来装 商品类别 
	public static final String CLZGoodsDetailsStat="clz_goodsdetails_";//车来装 商品详情
	
	public static final String AppStat = "app_";//应用 前缀
	public static final String Appclass = "other_apppage_appclass_";//应用分类  
	
	public static final String ServiceStat = "service_";//业务 前缀
	public static final String FocusStat = "focus_";//焦点
	public static final String ThemeStat = "theme_";//专题 前缀
	public static final String MarryItemStat = "marry_type_";//项目
	

	public static final String ActivitysLog = "activitys";
	
	//推送针对不同判断
	public static final int Push_Theme = 1;
	/**
	 * Together with Push_Theme above, these are the type codes statEventPush switches on to choose
	 * a Push_ prefix.
	 */
	public static final int Push_Focus = 2;
	public static final int Push_service = 3;
	public static final int Push_Other = 4;
	public static final int Push_Feedback = 5;
	
	
	
	public static final String Push_Theme_ = "Push_Theme_";//专题
	public static final String Push_Focus_ = "Push_Theme_";//焦点
	public static final String Push_service_ = "Push_service_";//业务
	public static final String Push_Other_ = "Push_Theme_";//其它
	public static final String Push_Feedback_ = "Push_Feedback";//意见反馈
	
	
	/**
	 * Codes 1 to 5 choose a prefix in statEventModule. Codes 101 to 103 are handled by
	 * statEventVisit, which reports them as visit events rather than module events.
	 */
	public static final int TypeStatService = 1;
	public static final int TypeStatServiceClass = 2;
	public static final int TypeStatApp = 3;
	public static final int TypeStatAppClass = 4;
	public static final int TypeStatCLZGoodsClass = 5;
	public static final int TypeStatFocus = 101;
	public static final int TypeStatTheme = 102;
	public static final int TypeStatCLZGoodsDetails = 103;
	
 
	
	/**
	 * Set by initStatStartTime and read by statEventTime. It stays null until the first
	 * initStatStartTime call.
	 */
	private Date mStatStartTime;
	
	public static XPStatLog mXPStatLog;
	
	/**
	 * Creates the shared object on the first call and returns that same object after that. The
	 * start time lives on it, so the init and timing calls must go through the same object.
	 */
	public static XPStatLog getInstance() {
		if(null == mXPStatLog){
			mXPStatLog = new XPStatLog();		
		}
		
		return mXPStatLog;
	}
	
	/**
	 * 用户登录
	 * @param context
	 * @param token
	 * @param account
	 */
	public void statLogin(Context context, String token, String account){
		XPStat.onLogin(context, token, account);
	}
	
	/**
	 * 用户登出
	 * @param context
	 * @param token
	 * @param account
	 */
	public void statLogout(Context context, String token, String account){
		XPStat.onLogout(context, token, account);
	}
	
	/**
	 * 访问事件
	 * @param context
	 * @param type
	 * @param json
	 */
	public void statEventVisit(Context context, int type, JSONObject json){
		
		
		if(null != json){
			// Starts as the theme prefix, so any type other than TypeStatFocus and
			// TypeStatCLZGoodsDetails is reported under theme_.
			String module ="theme_";
			switch (type) {
			case TypeStatFocus:
				module = FocusStat;
				break;
			case TypeStatCLZGoodsDetails:
				module = CLZGoodsDetailsStat;
				break;
			case TypeStatTheme:
				module="theme_";
				break;
			}
			
			// optString gives an empty string when id is absent, which leaves just the prefix. For
			// example, TypeStatFocus with id 42 gives module focus_42, sent as a visit event.
			String string = json.optString("id");
			module+=string;
			
			XPStat.statEvent(context, "visit", module, "", 0, "");
		}
		
		
	}
	
	/**
	 * 模块访问事件
	 * @param context
	 * @param type
	 * @param json
	 */
	public void statEventModule(Context context, int type, JSONObject json){
		if(null != json){
			// Defaults to the service prefix, so an unlisted type is counted as a service.
			String module = ServiceStat;
			switch (type) {
			case TypeStatService:
				module = ServiceStat;
				break;
			case TypeStatServiceClass:
				module = Serviceclass_;
				break;
			case TypeStatApp:
				module = AppStat;
				break;
			case TypeStatAppClass:
				module = Appclass;
				break;
			case TypeStatCLZGoodsClass:
				module = CLZGoodsClassStat;
				break;
			}
			
			String string = json.optString("id");
			// Apps are keyed by appuuid when it is present and by id otherwise. With TypeStatApp,
			// {appuuid: a1, id: 7} gives app_a1, while {id: 7} gives app_7.
			if (type == TypeStatApp) {
				if(json.has("appuuid")){
					string=json.optString("appuuid");
				}else {
					string = json.optString("id");
				}
				
			}
			
			module+=string;
			
			XPStat.statEvent(context, "module", module, "", 0, "");
		}
		
	}
	
	/**
	 * 模块访问事件
	 * @param context
	 * @param module
	 */
	public void statEventModuleContent(Context context, String module, JSONObject json){
		if(null != json){
			
			// Unlike the other module events, this one sends the whole JSON object as the last
			// argument instead of an empty string.
			XPStat.statEvent(context, "module", module, "", 0, json.toString());
		}
		
	}
	
	/**
	 * 其它
	 * @param context
	 * @param module
	 */
	public void statEventOther(Context context, String module){
		XPStat.statEvent(context, "module", module, "", 0, "");
	}
	
	/**
	 * 自定义推送
	 * @param context
	 * @param type
	 */
	public void statEventPush(Context context,int type,String id){
		// A type outside 1 to 5 matches no case, so the module is just the id with no prefix.
		String module = "";
		switch (type) {
		case Push_Theme:
			module = Push_Theme_;
			break;
		case Push_Other:
			module = Push_Theme_;
			break;
		case Push_service:
			module = Push_service_;
			break;
		case Push_Focus:
			module = Push_Theme_;
			break;
		case Push_Feedback:
			module = Push_Feedback_;
			break;
		}
		
		module+=id;
		XPStat.statEvent(context, "module", module, "", 0, "");
	}
	
	public void statEventTime(Context context, String module){
		// The duration is measured from mStatStartTime. Without an earlier initStatStartTime call
		// the start is null, and eventTime then measures from now, which gives about zero.
		XPStat.statEvent(context, "module", module, "", eventTime(mStatStartTime), "");
	}
	
	public void initStatStartTime(){
		mStatStartTime = new Date();
	}
	
	/**
	 * 通过开始时间获取事件时长(秒)
	 * @param startTime 开始时间
	 * @return
	 */
	public int eventTime(Date startTime){
		// A null start is replaced with the current time, so the result is about zero instead of
		// an error.
		if(startTime == null)
			startTime = new Date();
		
		Date end = new Date();		
		// Both times are cut to whole seconds before subtracting. A start at 10.9 s and an end at
		// 11.1 s count as 1 second, while 10.1 s to 10.9 s counts as 0.
		long timeend = end.getTime()/1000;
		long timestart = startTime.getTime()/1000;
		
		return (int)(timeend - timestart);
	}
}
