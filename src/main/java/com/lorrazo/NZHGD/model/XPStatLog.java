/*
 * Reports statistics events through XPStat.statEvent, always under the "module" category. Some
 * constants are prefixes, and the matching xps*_Log method appends an id from a JSONObject to
 * them. The complete keys suit xpsEvent_Log and xpsEventTime_Log, which send a key as given.
 * xpsEventTime_Log sends the seconds elapsed since initStatStartTime as the event value, so
 * initStatStartTime must run first to get a non-zero time. One instance is created lazily by
 * getInstance.
 */
package com.lorrazo.NZHGD.model;

import android.content.Context;

import com.lorrazo.xpstat.XPStat;

import java.util.Date;

import org.json.JSONObject;

public class XPStatLog {
	/**
	 * Prefixes: for example, AppStat plus an appuuid of 42 gives the key app_42.
	 */
	public final static String AppStat = "app_";
	public final static String ServiceStat = "service_";
	public final static String FocusStat = "focus_";
	public final static String ThemeStat = "theme_";
	
	public final static String ActivitysLog = "activitys";
	
	/**
	 * Complete keys that need nothing appended.
	 */
	public final static String Otherapppage_all = "other_apppage_all";
	
	public final static String Otherapppage = "other_apppage";
	public final static String Otheruserpage = "other_userpage";
	public final static String Otherservicepage = "other_servicepage";
	public final static String Otherservicepage_allservice = "other_servicepage_allservice";
	public final static String Otherhomepage = "other_homepage";
	public final static String Otherhomepage_myvehicleviolation = "other_homepage_myvehicleviolation";
	public final static String Otherhomepage_myphonebill = "other_homepage_myphonebill";
	public final static String Otherhomepage_moreservice= "other_homepage_moreservice";
	
	/**
	 * Both prefixes end in an underscore, so the id follows directly, as in
	 * other_apppage_appclass_7.
	 */
	public final static String Serviceclass_ = "other_servicepage_serviceclass_";
	public final static String Appclass = "other_apppage_appclass_";
	
	public final static String Otheruserpage_appsharing = "other_userpage_appsharing";
	public final static String Otheruserpage_mymessage = "other_userpage_mymessage";
	public final static String Otheruserpage_myphonebill = "other_userpage_myphonebill";
	public final static String Otheruserpage_myadddress = "other_userpage_myadddress";
	public final static String Otheruserpage_myvehicleviolation = "other_userpage_myvehicleviolation";
	public final static String Otheruserpage_appversions = "other_userpage_appversions";
	
	public final static String Otheruserpage_orderservice = "other_userpage_orderservice";
	public final static String Otheruserpage_servicephone = "other_userpage_servicephone";
	public final static String Otheruserpage_userinfo = "other_userpage_userinfo";
	public final static String Otheruserpage_feedback = "other_userpage_feedback";
	
	public final static String Otheruserpage_myorder = "other_userpage_myorder";
	public final static String Otheruserpage_myorder_busticket ="other_userpage_myorder_busticket";
	public final static String Otheruserpage_myorder_film ="other_userpage_myorder_film";
	public final static String Otheruserpage_myorder_foodbasket ="other_userpage_myorder_foodbasket";
	public final static String Otheruserpage_myorder_hospital ="other_userpage_myorder_hospital";
	
	public final static String Otheruserpage_myfavorites="other_userpage_myfavorites";
	
	public final static String Otheruserpage_phoneflow = "other_userpage_phoneflow";
	public final static String Otheruserpage_phonedata = "other_userpage_phonedata";
	
	
	public static XPStatLog mXPStatLog;
	
	public static XPStatLog getInstance() {
		
        if (mXPStatLog == null) {
        	mXPStatLog = new XPStatLog();
        }
        
        return mXPStatLog;

    }
	
	public void xpsService_Log(Context context,JSONObject obj){
		// A null object sends nothing; a missing id makes optString return an empty string, which
		// leaves the bare key service_.
		if(obj!=null){
			XPStat.statEvent(context, "module", ServiceStat+obj.optString("id"), "", 0, "");
		}
	}
	public void xpsServiceclass_Log(Context context,JSONObject obj){
		if(obj!=null){
			XPStat.statEvent(context, "module", Serviceclass_+obj.optString("id"), "", 0, "");
		}
	}
	public void xpsApp_Log(Context context,JSONObject obj){
		if(obj!=null){
			// Apps are keyed by their appuuid field, not by id.
			XPStat.statEvent(context, "module", AppStat+obj.optString("appuuid"), "", 0, "");
		}
	}
	public void xpsAppclass_Log(Context context,JSONObject obj){
		if(obj!=null){
			XPStat.statEvent(context, "module", Appclass+obj.optString("id"), "", 0, "");
		}
	}
	public void xpsFocus_Log(Context context,JSONObject obj){
		if(obj!=null){
			XPStat.statEvent(context, "module", FocusStat+obj.optString("id"), "", 0, "");
		}
	}
	public void xpsTheme_Log(Context context,JSONObject obj){
		if(obj!=null){
			XPStat.statEvent(context, "module", ThemeStat+obj.optString("id"), "", 0, "");
		}
	}
	public void xpsEvent_Log(Context context,String keyLog){
		
		// The key is sent unchanged with value 0, with no null check here.
		XPStat.statEvent(context, "module", keyLog, "", 0, "");
	}
	
	
	/**
	 * One shared start time, so starting a second timing overwrites the first.
	 */
	private Date mStatStartTime;
	public void xpsEventTime_Log(Context context,String timeLog){
		// With no start time set, eventTime measures from now and the value is 0.
		int time = eventTime(mStatStartTime);
		XPStat.statEvent(context, "module", timeLog, "", time, "");
	
	}
	public void initStatStartTime(){
		mStatStartTime=new Date();
	}
	
	public int eventTime(Date d) {
		
		if(d==null){
			d = new Date();
		}
		Date nowTime = new Date();
		// Both times are cut to whole seconds before subtracting: a start of 1000900 ms and a now
		// of 1005100 ms give 1005 minus 1000, so 5, although 4.2 s passed. A start date in the
		// future gives a negative number.
		long nowLong = nowTime.getTime() / 1000;
		long otherLong = d.getTime() / 1000;
		int time = (int) (nowLong - otherLong);
		return time;
	}
}
