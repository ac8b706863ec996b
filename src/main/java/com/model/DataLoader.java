/*
 * Keeps one shared store of session data (user token, user info, vehicle binding, traffic fields,
 * cached JSON) and turns requests into background Task objects. The store is a lazily created
 * singleton. The request wrappers pack their arguments into a map keyed by the names each TaskType
 * expects, and startTaskForResult registers and runs the task with the caller's listener. Routing
 * methods (cityReletype, dataTypeCircle, serviceType, pushApplication, callBackNativeClient) read
 * JSON or URL fields and start the matching activity. Smaller helpers merge JSON arrays, read
 * badge counts from SharedPreferenceItem and fetch one URL into CacheHandler.
 * setApplicationContext must run before setUserInfo or getClientNumObj, which both read the static
 * context.
 */
package com.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Base64;

import com.lorrarix.AutoLoginHandler;
import com.lorrarix.CacheHandler;
import com.util.Des3Marry;
import com.util.Utils;
import com.lorrazo.NZHGD.AppDetailsActivity;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.GovBlogActivity;
import com.lorrazo.NZHGD.GroupMsgActivity;
import com.lorrazo.NZHGD.InformationContentActivity;
import com.lorrazo.NZHGD.JDListActivity;
import com.lorrazo.NZHGD.LoginActivity;
import com.lorrazo.NZHGD.MessageActivity;
import com.lorrazo.NZHGD.MyMessageContentActivity;
import com.lorrazo.NZHGD.MyWoActivity;
import com.lorrazo.NZHGD.NZHGDApplication;
import com.lorrazo.NZHGD.WebViewActivity;
import com.lorrazo.NZHGD.YYTActivity;
import com.lorrazo.NZHGD.basket.BasketConfig;
import com.lorrazo.NZHGD.basket.BasketHomeActivity;
import com.lorrazo.NZHGD.booking.BookHomeActivity;
import com.lorrazo.NZHGD.committee.CommitteeActivity;
import com.lorrazo.NZHGD.feedback.FeedBackListActivity;
import com.lorrazo.NZHGD.lawguide.LawGuideActivity;
import com.lorrazo.NZHGD.marry.MarryHomeActivity;
import com.lorrazo.NZHGD.traffic.TrafficHomeActivity;
import com.lorrazo.NZHGD.traffic.VehicleHomeActivity;
import com.lorrazo.NZHGD.traffic.VehicleResultActivity;
import com.lorrazo.NZHGD.vitamio.VideoViewDemo;
import com.lorrazo.NZHGD.yct.YCTQueryActivity;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Suppresses lint for locale-default calls such as toLowerCase in the URL suffix checks and for
 * the SimpleDateFormat built without a locale in getWeek.
 */
@SuppressLint({"DefaultLocale", "SimpleDateFormat"})
public class DataLoader {

	// A non-empty value is what isLogin treats as logged in, and the login gates in the routing
	// methods check it; recoverData resets it to null.
	private String mUsertoken;
	private String mXWtoken;
	// Filled only through setTrafficArr, so it is either null or the result of splitting a value
	// that contains '|'.
	private String[] mTrafficArr;
	// Every assignment goes through setUserInfo, which also persists the JSON text through
	// AutoLoginHandler.
	private JSONObject mUserInfoObj;
	private JSONObject mTrafficObj;
	private JSONObject mAddressObj;
	private JSONObject mAddressManagerObj;
	private JSONObject mMsgRemindObj;
	private JSONObject mNewOrderListObj;
	private JSONObject mUserWofeeObj;
	private JSONObject mPushAppObj;
	private JSONObject mVehicleBindingVioObj;
	private JSONArray mfastmoduleArr;
	// Pipe-separated text whose first field is sent as the "cphm" extra by the vehicle routes;
	// setUserInfo fills it from Base64 "vehicleInfo" only while it is empty.
	private String mVehicleBindingStr;
	private String mYctCard;
	private String mOtherHeadUrl;
	// Each getClientNumObj call replaces this from SharedPreferenceItem, so it mostly acts as the
	// last successfully parsed value.
	private JSONObject mClientNumObj;
	// Starts as an empty array, but recoverData sets it and mOrderJays to null, so readers after a
	// logout must handle null.
	private JSONArray mPatientJays = new JSONArray();
	private JSONArray mOrderJays = new JSONArray();
	// One-shot flag set by callers: cityReletype consumes it in cases 4 and 5 to change the extras
	// it sends, and resets it when the event data is null or has no "reletype".
	public boolean isHealthDay = false;
	// Every started task is appended here and the shared list is passed to the task, so
	// closeTaskWithType and closeAllTasks can reach all running requests.
	private ArrayList<Task> mTaskArray = new ArrayList<Task>();

	// Both fields are static, so every getInstance caller shares one store and one context for the
	// whole process.
	private static DataLoader dataLoader;
	private static Context context;
	
	
	// Creates the instance on the first call and returns the same one afterwards; there is no
	// locking around the null check.
	public static DataLoader getInstance() {
		if (dataLoader == null) {
			dataLoader = new DataLoader();
		}
		return dataLoader;
	}
	
	// Stores the context in the static field that setUserInfo passes to AutoLoginHandler and that
	// getClientNumObj passes to SharedPreferenceItem.
	public void setApplicationContext(Context contexts) {
		context = contexts;
    }
	
	@SuppressLint("NewApi")
	public void startTaskForResult(TaskType taskType, HashMap<String, Object> params, TaskListener taskListener) {
		Task task = new Task(taskType, taskListener, params);
		// The task gets a reference to the same list it is added to on the next line, so the Task
		// class can see and change the registry.
		task.taskContainer = mTaskArray;
		mTaskArray.add(task);
		// From API 11 on, executeOnExecutor with THREAD_POOL_EXECUTOR runs requests in parallel
		// rather than queuing them on the default serial executor; older versions fall back to
		// execute.
		if (Utils.getAndroidSDKVersion() >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
		} else {
			task.execute(new String[] {});
		}
	}
	
	// Cancels every registered task whose type matches, with interruption allowed; this method
	// does not remove cancelled tasks from the list.
	public void closeTaskWithType(TaskType taskType) {
		for (Task task : mTaskArray) {
			if (task.taskType == taskType) {
				task.cancel(true);
			}
		}
	}
	
	// Cancels every task in the registry, finished ones included, since entries are not removed
	// here.
	public void closeAllTasks() {
		for (Task task : mTaskArray) {
			task.cancel(true);
		}
	}
	
	// Resets the session on logout. setUserInfo(null) also writes an empty string through
	// AutoLoginHandler, and setTrafficArr(null) clears the array. The traffic, address, push,
	// fast-module, card, head-url and client-count fields are left untouched.
	public void recoverData() {
		setUsertoken(null);
		setXWtoken(null);
		setTrafficArr(null);
		setUserInfo(null);
		setOrderJays(null);
		setPatientJays(null);
		setUserWofeeObj(null);
		setMsgRemindObj(null);
		setNewOrderListObj(null);
		setVehicleBindingStr(null);
		// The basket counter is static state outside this class, so it is reset here along with
		// the session fields.
		BasketConfig.basketScCount = 0;
	}
	
	public void setXWtoken(String token) {
		mXWtoken =token;
	}

	public String getXWtoken() {
		return mXWtoken;
	}
	
	public void setUsertoken(String token) {
		mUsertoken =token;
	}

	public String getUsertoken() {
		return mUsertoken;
	}

	// Both null and "" count as logged out; any other token value counts as logged in, with no
	// further check.
	public boolean isLogin() {
		return mUsertoken != null && mUsertoken.length() > 0;
	}

	public void setTrafficObj22(JSONObject obj) {
		this.mTrafficObj = obj;
	}

	public JSONObject getTrafficObj() {
		return this.mTrafficObj;
	}
	
	public void setUserWofeeObj(JSONObject obj) {
		this.mUserWofeeObj = obj;
	}

	public JSONObject getUserWofeeObj() {
		return this.mUserWofeeObj;
	}
	
	public void setAreaAddressObj(JSONObject obj) {
		this.mAddressObj = obj;
	}

	public JSONObject getAreaAddressObj() {
		return this.mAddressObj;
	}
	
	public void setAddressManagerObj(JSONObject obj) {
		this.mAddressManagerObj = obj;
	}

	public JSONObject getAddressManagerObj() {
		return this.mAddressManagerObj;
	}
	
	public void setMsgRemindObj(JSONObject obj) {
		this.mMsgRemindObj = obj;
	}

	public JSONObject getMsgRemindObj() {
		return this.mMsgRemindObj;
	}
	
	public void setNewOrderListObj(JSONObject obj) {
		this.mNewOrderListObj = obj;
	}

	public JSONObject getNewOrderListObj() {
		return this.mNewOrderListObj;
	}
	
	public void setPushAppObj(JSONObject obj) {
		this.mPushAppObj = obj;
	}

	public JSONObject getPushAppObj() {
		return this.mPushAppObj;
	}

	public void setVehicleBindingVioObj(JSONObject vioObj) {
		this.mVehicleBindingVioObj = vioObj;
	}

	public JSONObject getVehicleBindingVioObj() {
		return this.mVehicleBindingVioObj;
	}
	
	public void setfastmoduleArr(JSONArray obj) {
		this.mfastmoduleArr = obj;
	}

	public JSONArray getfastmoduleArr() {
		return this.mfastmoduleArr;
	}
	
	public void setVehicleBindingStr(String vioStr) {
		this.mVehicleBindingStr = vioStr;
	}

	public String getVehicleBindingStr() {
		return this.mVehicleBindingStr;
	}
	
	public void setYctCard(String yctCard) {
		this.mYctCard = yctCard;
	}

	public String getYctCard() {
		return this.mYctCard;
	}
	
	public void setTrafficArr(String trafficValue) {
		// An empty or null value clears the array. A non-empty value without '|' leaves the
		// current array unchanged. For example, "a|b|c" gives {"a", "b", "c"} and "a|b|" {"a", "b", ""}.
		if (trafficValue != null && !trafficValue.equalsIgnoreCase("")) {
			if (trafficValue.contains("|")) {
				mTrafficArr = trafficValue.split("\\|", -1);
			}
		} else {
			mTrafficArr = null;
		}
	}

	public String[] getTrafficArr() {
		return this.mTrafficArr;
	}

	// Accepts null, which recoverData passes, so getPatientJays can return null even though the
	// field starts as an empty array.
	public void setPatientJays(JSONArray objs) {
		this.mPatientJays = objs;
	}

	public JSONArray getPatientJays() {
		return this.mPatientJays;
	}

	public void setOrderJays(JSONArray objs) {
		this.mOrderJays = objs;
	}

	public JSONArray getOrderJays() {
		return this.mOrderJays;
	}
	
	// Assigns the field, then mirrors it to persistent storage. A null object is saved as "" and
	// any other object as its JSON text.
	public void setUserInfo(JSONObject info) {
		mUserInfoObj = info;
		try {
			if (mUserInfoObj == null) {
				AutoLoginHandler.saveUserInfo(context, "");
			} else {
				AutoLoginHandler.saveUserInfo(context, mUserInfoObj.toString());
				// Decodes "vehicleInfo" only while there is no binding string, so a binding that
				// is already set wins. recoverData clears it, so the next login decodes again.
				if (mUserInfoObj.has("vehicleInfo") && (mVehicleBindingStr == null || mVehicleBindingStr.length() == 0)) {
					String vehicleBase64Str = mUserInfoObj.optString("vehicleInfo");
					if (vehicleBase64Str != null && vehicleBase64Str.length() > 0) {
						byte[] array = Base64.decode(vehicleBase64Str, Base64.DEFAULT);
						// The decoded bytes become a String in the platform default charset.
						mVehicleBindingStr = new String(array);
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public JSONObject getUserInfo() {
		return this.mUserInfoObj;
	}
	
	public void setOtherUserHeadUrl(String userHeadUrl) {
		this.mOtherHeadUrl = userHeadUrl;
	}

	public String getOtherUserHeadUrl() {
		return this.mOtherHeadUrl;
	}
	
	// Takes the part after the first '|' of the "account" field. For example, "user|555" gives
	// "555"; a missing user, empty account or value without '|' gives "".
	public String getUserAccountTel() {
		if (this.mUserInfoObj != null) {
			String account = this.mUserInfoObj.optString("account");
			if (account != null && account.length() > 0 && account.contains("|")) {
				return account.split("\\|")[1];
			}
		}
		return "";
	}

	
	// This wrapper and the booking wrappers through getTreatmentCard only put their arguments into
	// a map under the keys that Task reads for the given TaskType, then start it; results reach
	// the listener through the Task.
	public void getDistricts(TaskListener taskListener, String parantArea){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("parantArea", parantArea);
		startTaskForResult(TaskType.TaskOrMethod_BookDistricts, params, taskListener);
	}
	
	// This overload sends null params, unlike the district-specific overload below, which sends a
	// one-entry map.
	public void getHospitals(TaskListener taskListener){
		startTaskForResult(TaskType.TaskOrMethod_BookHospitalsAll, null, taskListener);
	}
	
	public void getHospitals(TaskListener taskListener, String districtsCode){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("districtsCode", districtsCode);
		startTaskForResult(TaskType.TaskOrMethod_BookHospitals, params, taskListener);
	}
	
	public void getDeparts(TaskListener taskListener, String hospCode){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("hospCode", hospCode);
		startTaskForResult(TaskType.TaskOrMethod_BookDeparts, params, taskListener);
	}
	
	public void getDoctors(TaskListener taskListener, String departCode){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("departCode", departCode);
		startTaskForResult(TaskType.TaskOrMethod_BookDoctors, params, taskListener);
	}

	// The date range is passed through as given; no format is checked here.
	public void getSourceWs(TaskListener taskListener, String roomCode, String doctorCode, String visitBeginDate, String visitEndDate){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("roomCode", roomCode);
		params.put("doctorCode", doctorCode);
		params.put("visitBeginDate", visitBeginDate);
		params.put("visitEndDate", visitEndDate);
		startTaskForResult(TaskType.TaskOrMethod_BookHelper_SourceWs, params, taskListener);
	}

	public void getSourceDs(TaskListener taskListener, String doctorCode, String visitDate, String returnMsg){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("doctorCode", doctorCode);
		params.put("visitDate", visitDate);
		params.put("returnMsg", returnMsg);
		startTaskForResult(TaskType.TaskOrMethod_BookHelper_SourceDs, params, taskListener);
	}

	// Sends an empty map rather than null; getAgenMember does the same.
	public void getMemberIdentify(TaskListener taskListener){
		HashMap<String, Object> params = new HashMap<String, Object>();
		startTaskForResult(TaskType.TaskOrMethod_BookHelper_MemberIdentify, params, taskListener);
	}

	public void getAgenMember(TaskListener taskListener){
		HashMap<String, Object> params = new HashMap<String, Object>();
		startTaskForResult(TaskType.TaskOrMethod_BookHelper_AgenMenber, params, taskListener);
	}
	
	// Short argument names map onto "patient"-prefixed keys, for example name becomes
	// "patientName" and phone becomes "patientPhone".
	public void getRegisterPatient(TaskListener taskListener, String name, String sex, String type, String card, String birth, String phone, String address, String hospCode, String guarDianPerson){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("patientName", name);
		params.put("patientSex", sex);
		params.put("patientType", type);
		params.put("patientCard", card);
		params.put("patientBirth", birth);
		params.put("patientPhone", phone);
		params.put("patientAddress", address);
		params.put("hospCode", hospCode);
		params.put("guarDianPerson", guarDianPerson);
		startTaskForResult(TaskType.TaskOrMethod_BookHelper_RegisterPatient, params, taskListener);
	}

	// Uses the same keys as getRegisterPatient plus "patientCode", which identifies the record to
	// change.
	public void getPatientMgChange(TaskListener taskListener, String patientCode, String name, String sex, String type, String card, String birth, String phone, String address, String hospCode, String guarDianPerson){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("patientCode", patientCode);
		params.put("patientName", name);
		params.put("patientSex", sex);
		params.put("patientType", type);
		params.put("patientCard", card);
		params.put("patientBirth", birth);
		params.put("patientPhone", phone);
		params.put("patientAddress", address);
		params.put("hospCode", hospCode);
		params.put("guarDianPerson", guarDianPerson);
		startTaskForResult(TaskType.TaskOrMethod_BookHelper_PatientMsgChange, params, taskListener);
	}


	public void getPatientByCard(TaskListener taskListener, String cardType, String card){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cardType", cardType);
		params.put("card", card);
		startTaskForResult(TaskType.TaskOrMethod_BookHelper_GetPatientByCard, params, taskListener);
	}


	public void getOrderDetails(TaskListener taskListener, String orderNo){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("orderNo", orderNo);
		startTaskForResult(TaskType.TaskOrMethod_BookHelper_GetOrderDetails, params, taskListener);
	}

	public void getApplyAppointment(TaskListener taskListener, String resourceCode, String channelMemberCode, String registeredPersonCode, String callPhoneNumber){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("resourceCode", resourceCode);
		params.put("channelMemberCode", channelMemberCode);
		params.put("registeredPersonCode", registeredPersonCode);
		params.put("callPhoneNumber", callPhoneNumber);
		startTaskForResult(TaskType.TaskOrMethod_BookHelper_ApplyAppointment, params, taskListener);
	}

    public void getCancelAppointment(TaskListener taskListener, String orderNumber){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("orderNumber", orderNumber);
		startTaskForResult(TaskType.TaskOrMethod_BookHelper_CancelAppointment, params, taskListener);
	}


	// The four query values go into the map under their own short names, as received.
	public void getTraffic(TaskListener taskListener, String hpzl, String hphm, String clsbdh, String fdjh){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("hpzl", hpzl);
		params.put("hphm", hphm);
		params.put("clsbdh", clsbdh);
		params.put("fdjh", fdjh);
		startTaskForResult(TaskType.TaskOrMethod_Traffic, params, taskListener);
	}

	public void getTreatmentCard(TaskListener taskListener, String patientCode, String hospCode, String treatmentCard){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("patientCode", patientCode);
		params.put("hospCode", hospCode);
		params.put("treatmentCard", treatmentCard);
		startTaskForResult(TaskType.TaskOrMethod_BookHelper_TreatmentCard, params, taskListener);
	}
	
    //某一天某一网点的婚检时间段
	public void getWdTime(TaskListener taskListener, String wdbh,String yydate,String AppType){
		// Each value is passed through Des3Marry.encode before it is stored. If an encode call
		// throws, the empty catch keeps the keys added so far. For example, a failure on yydate
		// leaves only "wdbh", and the task still starts.
		HashMap<String, Object> params = new HashMap<String, Object>();
		try {
			params.put("wdbh", Des3Marry.encode(wdbh));
			params.put("yydate", Des3Marry.encode(yydate));
			params.put("AppType", Des3Marry.encode(AppType));
		} catch (Exception e) {
		}
		startTaskForResult(TaskType.MarryType_GetWdTime, params, taskListener);
	}
	//按双方户籍获取网点列表
    public void getWdList(TaskListener taskListener, String AppType,String MaleHj,String FemaleHj){
		// Encodes the three values in order; a failing encode stops filling the map, and the
		// partial map is still sent.
		HashMap<String, Object> params = new HashMap<String, Object>();
		try {
			params.put("AppType", Des3Marry.encode(AppType));
			params.put("MaleHj", Des3Marry.encode(MaleHj));
			params.put("FemaleHj", Des3Marry.encode(FemaleHj));
		} catch (Exception e) {
		}
		startTaskForResult(TaskType.MarryType_GetWdList, params, taskListener);
	}
	//获取网点信息
    public void getWdxx(TaskListener taskListener, String AppType,String Wdbh){
		// Same encode-then-store pattern with two keys; an encode failure drops the remaining key.
		HashMap<String, Object> params = new HashMap<String, Object>();
		try {
			params.put("AppType", Des3Marry.encode(AppType));
			params.put("Wdbh", Des3Marry.encode(Wdbh));
		} catch (Exception e) {
		}
		startTaskForResult(TaskType.MarryType_GetWdxx, params, taskListener);
	}
    //查看登记的信息
    public void getYyxx(TaskListener taskListener, String Yytype,String MaleZzhm,String FemaleZzhm){
		// Same pattern: the three encoded values go under the key names used by the Task for this
		// type.
		HashMap<String, Object> params = new HashMap<String, Object>();
		try {
			params.put("Yytype", Des3Marry.encode(Yytype));
			params.put("MaleZzhm", Des3Marry.encode(MaleZzhm));
			params.put("FemaleZzhm", Des3Marry.encode(FemaleZzhm));
		} catch (Exception e) {
		}
		startTaskForResult(TaskType.MarryType_GetYyxx, params, taskListener);
	}
    //预约
    public void inputYyxx(TaskListener taskListener, String jsnon){
		// The whole booking is one string stored under "jsnon" after encoding; an encode failure
		// starts the task with an empty map.
		HashMap<String, Object> params = new HashMap<String, Object>();
		try {
			params.put("jsnon", Des3Marry.encode(jsnon));
		} catch (Exception e) {
		}
		startTaskForResult(TaskType.MarryType_InputYyxx, params, taskListener);
	}
    
    //取消预约
    public void quitYy(TaskListener taskListener, String Slh,String nIDcard,String wIDcard){
		// Encodes the three identifiers; a failure leaves later keys out and still starts the
		// task.
		HashMap<String, Object> params = new HashMap<String, Object>();
		try {
			params.put("Slh", Des3Marry.encode(Slh));
			params.put("nIDcard", Des3Marry.encode(nIDcard));
			params.put("wIDcard", Des3Marry.encode(wIDcard));
		} catch (Exception e) {
		}
		startTaskForResult(TaskType.MarryType_QuitYy, params, taskListener);
	}
    
    public void getAllWdList(TaskListener taskListener, String type){
		// Single encoded "type" key; an encode failure sends an empty map.
		HashMap<String, Object> params = new HashMap<String, Object>();
		try {
			params.put("type", Des3Marry.encode(type));
		} catch (Exception e) {
		}
		startTaskForResult(TaskType.MarryType_GetAllWdList, params, taskListener);
	}

	// Routes an event to a screen based on "reletype", which must be a decimal integer string;
	// otherwise Integer.parseInt throws out of this method. Cases 1 and 5 (login branch) start
	// their own activity, and every other path starts the intent built at the end if it is not
	// null.
	public void cityReletype(Context context, JSONObject eventData) {
		if (eventData == null || !eventData.has("reletype")) {
			isHealthDay = false;
			return;
		}
		Intent intent = null;
		int relType = Integer.parseInt(eventData.optString("reletype"));
		switch (relType) {
		case 1:
			// serviceType starts its own activity, so intent stays null here and nothing is
			// started twice.
			serviceType(context, eventData);
			break;
		case 2:
			// Logs the app-details event before opening the details screen for the id in "releid".
			XPStatLog.getInstance().statEventModule(context, 3, eventData);
			intent = new Intent(context, AppDetailsActivity.class);
			intent.putExtra("appid", eventData.optString("releid"));
			intent.putExtra("appName", eventData.optString("title"));
			break;
		case 3:
			intent = new Intent(context, GroupMsgActivity.class);
			intent.putExtra("id", eventData.optString("releid"));
			break;
		case 4:
			// Sends "topicsname" when present and otherwise "title", never both.
			intent = new Intent(context,InformationContentActivity.class);
			intent.putExtra("id", eventData.optString("id"));
			intent.putExtra("content", eventData.optString("content"));
			intent.putExtra("photourl", eventData.optString("photourl"));
			if(eventData.has("topicsname")) {
				intent.putExtra("topicsname", eventData.optString("topicsname"));
			}else{
				intent.putExtra("title", eventData.optString("title"));
			}
			// A set isHealthDay flag is consumed here and turns off the bottom "more" area;
			// otherwise it is shown.
			if (isHealthDay) {
				isHealthDay = false;
				intent.putExtra("bottomMore", false);
			} else {
				intent.putExtra("bottomMore", true);
			}
			break;
		case 5:
			// With no token and "needlogin" equal to "1", the login screen opens instead of the
			// link. The cast requires context to be an Activity.
			if (!isLogin() && eventData.has("needlogin") && eventData.optString("needlogin").equalsIgnoreCase("1")) {
				Intent intent1 = new Intent(context, LoginActivity.class);
				((Activity) context).startActivity(intent1);
				((Activity) context).overridePendingTransition(
						R.anim.push_bottom_in, R.anim.push_bottom_out);
				return;
			} else {
				String url = eventData.optString("linkurl");
				if(!Utils.isTextEmpty(url)){
					// The suffix check is case-insensitive. For example, ".../clip.MP4" opens the
					// video player, and any other non-empty URL opens the web view; an empty URL
					// builds no intent, so nothing opens.
					if(url.toLowerCase().endsWith(".m3u8")||url.toLowerCase().endsWith(".mp4")){
						intent = new Intent(context,VideoViewDemo.class);
					}else{
						intent = new Intent(context, WebViewActivity.class);
						if(eventData.has("topicsname")) {
							intent.putExtra("topicsname", eventData.optString("topicsname"));
						}else{
							intent.putExtra("title", eventData.optString("title"));
						}
						intent.putExtra("showtitle", eventData.optString("showtitle"));
						
					}
					 if(eventData.has("isnew")){
	            		intent.putExtra("isnew", eventData.optString("isnew"));
	            	 }
	            	 if(eventData.has("adshow")){
	            		intent.putExtra("adshow", eventData.optString("adshow"));
	            	 }
	            	 intent.putExtra("url", url);
	            	 intent.putExtra("id", eventData.optString("id"));
	            	 // The flag is consumed here too. Only when it was not set is the page marked
	            	 // as third party.
	            	 if (isHealthDay) {
	            		isHealthDay = false;
	         		} else {
	         			intent.putExtra("isThirdParty", true);
	         		}
				}
			}
			break;
		case 6:
			intent = new Intent(context, MessageActivity.class);
			break;
		case 7:
			intent = new Intent(context, MyWoActivity.class);
			break;
		default:
			// Unknown reletype values use "showtype": "1" opens the message view and marks the id
			// read in CacheHandler, "2" opens the content view, and anything else opens nothing.
			if (eventData.optString("showtype").equalsIgnoreCase("1")) {
				intent = new Intent(context, MyMessageContentActivity.class);
				intent.putExtra("title", eventData.optString("title"));
				intent.putExtra("content", eventData.optString("content"));
				CacheHandler.markRead(context, eventData.optString("id"));
			} else if (eventData.optString("showtype").equalsIgnoreCase("2")) {
				intent = new Intent(context, InformationContentActivity.class);
				intent.putExtra("id", eventData.optString("id"));
				intent.putExtra("content", eventData.optString("content"));
				if(eventData.has("topicsname")) {
					intent.putExtra("topicsname", eventData.optString("topicsname"));
				}else{
					intent.putExtra("title", eventData.optString("title"));
				}
			}
			break;
		}
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	// optInt turns a missing or non-numeric "datatype" into 0, which matches no case. Only 1
	// (service routing) and 2 (app details with logging) do anything.
	public void dataTypeCircle(Context context, JSONObject focusObj) {
		if (focusObj == null || !focusObj.has("datatype"))
			return;
		int dataType = focusObj.optInt("datatype");
		switch (dataType) {
		case 1:
			serviceType(context, focusObj);
			break;
		case 2:
			XPStatLog.getInstance().statEventModule(context, 3, focusObj);
			Intent intent = new Intent(context, AppDetailsActivity.class);
			intent.putExtra("appid", focusObj.optString("id"));
			intent.putExtra("appName", focusObj.optString("appname"));
			context.startActivity(intent);
			break;
		}
	}

	// Opens a screen chosen by the numeric "embedcode". Each known code starts its own activity,
	// codes 10006 to 10009 share the vehicle route, and every other code is treated as a web link.
	// A missing code returns early; a non-numeric code reads as 0 and falls into the web-link
	// branch.
	public void serviceType(Context context, JSONObject focusObj) {
		if (focusObj == null || !focusObj.has("embedcode"))
			return;

		int type = focusObj.optInt("embedcode");
		Intent intent = null;

		switch (type) {
		case 10001:
			intent = new Intent(context, BookHomeActivity.class);
			context.startActivity(intent);
			break;
		case 10002:
			intent = new Intent(context, TrafficHomeActivity.class);
			context.startActivity(intent);
			break;
		case 10003:
			intent = new Intent(context, GovBlogActivity.class);
			// For this code, "isnew" is forwarded only when present, while title and consts are
			// always sent, as "" if absent.
			if(focusObj.has("isnew")){
				intent.putExtra("isnew", focusObj.optString("isnew"));
           	 }
			intent.putExtra("title", focusObj.optString("servicename"));
			intent.putExtra("consts",focusObj.optString("consts"));
			context.startActivity(intent);
			break;
		case 10004:
			intent = new Intent(context, MarryHomeActivity.class);
			context.startActivity(intent);
			break;
		case 10005:
			intent = new Intent(context, BasketHomeActivity.class);
			intent.putExtra("id", focusObj.optString("id"));
			context.startActivity(intent);
			break;
		case 10006:
		case 10007:
		case 10008:
		case 10009:
			initVehicleEvent(context, focusObj, type);
			break;
		case 10010:
			intent = new Intent(context, LawGuideActivity.class);
			context.startActivity(intent);
			break;
		case 10011:
			intent = new Intent(context, YCTQueryActivity.class);
			intent.putExtra("title",focusObj.optString("servicename"));
			context.startActivity(intent);
			break;
		case 10012:
			intent = new Intent(context, JDListActivity.class);
			intent.putExtra("title",focusObj.optString("servicename"));
			intent.putExtra("prompt",focusObj.optString("prompt"));
			// optJSONObject returns null when "consts" is not an object. The following optString
			// then throws, the empty catch swallows it, and the screen opens without "pkgid".
			if(focusObj.has("consts")){
				try {
					JSONObject consts=focusObj.optJSONObject("consts");
					intent.putExtra("pkgid",consts.optString("pkgid"));	
				} catch (Exception e) {
				}
			}	
			context.startActivity(intent);
			break;
		case 10013:
			intent = new Intent(context, CommitteeActivity.class);
			intent.putExtra("title",focusObj.optString("servicename"));
			context.startActivity(intent);
			break;
		case 10014:
			intent = new Intent(context, YYTActivity.class);
			intent.putExtra("title",focusObj.optString("servicename"));
			context.startActivity(intent);
			break;
		default:
			// Same login gate as in cityReletype; when it fires, the cast requires an Activity
			// context and the link is not opened.
			if (!isLogin()
					&& focusObj.has("needlogin")
					&& focusObj.optString("needlogin").equalsIgnoreCase("1")) {
				Intent intent1 = new Intent(context, LoginActivity.class);
				((Activity) context).startActivity(intent1);
				((Activity) context).overridePendingTransition(
						R.anim.push_bottom_in, R.anim.push_bottom_out);
				return;
			} else {
				// A missing "weburl" reads as "", which is not a video suffix, so the web view
				// opens with an empty url extra.
				String url = focusObj.optString("weburl");
				if(url.toLowerCase().endsWith(".m3u8")||url.toLowerCase().endsWith(".mp4")){
					intent = new Intent(context,VideoViewDemo.class);
				}else{
					intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("showtitle", focusObj.optString("showtitle"));
				}
				intent.putExtra("title", focusObj.optString("servicename"));
				intent.putExtra("url", focusObj.optString("weburl"));
				intent.putExtra("id", focusObj.optString("id"));
				if(focusObj.has("isnew")){
            		intent.putExtra("isnew", focusObj.optString("isnew"));
            	 }
      	 
            	 if(focusObj.has("adshow")){
            		intent.putExtra("adshow", focusObj.optString("adshow"));
            	 }
            	 context.startActivity(intent);
			}
			break;
		}
	}
	
	// Opens the screen for a saved push message. The message is cleared when it lacks "extra" or
	// "reletype", or after an intent is started. It is kept when no intent results: an unknown
	// reletype, the login branch, or a parse error caught at the end.
	public void pushApplication(Context context) {

		try {
			String pushMsg = SharedPreferenceItem.getPushMsg(context);
			// Besides null and "", the literal text "null" counts as no message, which covers a
			// null that was stored as a string.
			if (pushMsg == null || pushMsg.length() == 0
					|| pushMsg.equalsIgnoreCase("null")) {
				return;
			}
			JSONObject pobj = new JSONObject(pushMsg);
			if (pobj == null || !pobj.has("extra")) {
				SharedPreferenceItem.savePushMsg(context, null);
				return;
			}
			JSONObject eventData = pobj.optJSONObject("extra");
			if(eventData== null || !eventData.has("reletype")){
				SharedPreferenceItem.savePushMsg(context, null);
				return;
			}
			Intent intent = null;
			// Unlike cityReletype, reletype and embedcode are read with optInt, so bad values
			// become 0 and fall to the defaults instead of throwing.
			switch (eventData.optInt("reletype")) {
			case 1:
				switch (eventData.optInt("embedcode")) {
				case 10001:// App服务--预约挂号
					intent = new Intent(context, BookHomeActivity.class);
					break;
				case 10002:// App服务--交通违章
					intent = new Intent(context, TrafficHomeActivity.class);
					break;
				case 10003:// App服务--民情日志
					intent = new Intent(context, GovBlogActivity.class);
					// Title and consts here come from the top-level message, not from "extra",
					// unlike the routing key.
					intent.putExtra("title", pobj.optString("servicename"));
					intent.putExtra("consts",pobj.optString("consts"));
					break;
				case 10004:// App服务--网上婚检
					intent = new Intent(context, MarryHomeActivity.class);
					break;
				case 10005:
					intent = new Intent(context, BasketHomeActivity.class);
					break;
				case 10006:
				case 10007:
				case 10008:
				case 10009:
					// Mirrors initVehicleEvent, but payurl and servicename come from the top-level
					// message, and the type extra is the embedcode from "extra".
					String vehicleMsg = DataLoader.getInstance().getVehicleBindingStr();
					if (vehicleMsg != null && vehicleMsg.length() > 0) {
						intent = new Intent(context, VehicleResultActivity.class);
						intent.putExtra("cphm", vehicleMsg.split("\\|")[0]);
						intent.putExtra("vehicleMsg", vehicleMsg);
						intent.putExtra("isQuickEntry", true);
					} else {
						intent = new Intent(context, VehicleHomeActivity.class);
					}
					intent.putExtra("type", eventData.optInt("embedcode"));
					if(pobj!= null&&pobj.has("payurl")){
						intent.putExtra("payurl", pobj.optString("payurl"));
						intent.putExtra("servicename", pobj.optString("servicename"));
					}
					break;
				case 10010:// App服务--用工指南
					intent = new Intent(context, LawGuideActivity.class);
					break;
				case 10011:// App服务--市民一卡通
					intent = new Intent(context, YCTQueryActivity.class);
					break;
				case 10012://App服务--京东购物
					intent = new Intent(context,JDListActivity.class);
					intent.putExtra("title",pobj.optString("servicename"));
					intent.putExtra("prompt",pobj.optString("prompt"));
					if(pobj.has("consts")){
						try {
							JSONObject consts=pobj.optJSONObject("consts");
							intent.putExtra("pkgid",consts.optString("pkgid"));	
						} catch (Exception e) {
						}
					}	
					break;	
				case 10013:
					intent = new Intent(context, CommitteeActivity.class);
					intent.putExtra("title",pobj.optString("servicename"));
					break;
				case 10014:
					intent = new Intent(context, YYTActivity.class);
					intent.putExtra("title",pobj.optString("servicename"));
					break;
				default:
					if (!isLogin()
							&& eventData.has("needlogin")
							&& eventData.optString("needlogin")
									.equalsIgnoreCase("1")) {
						Intent intent1 = new Intent(context, LoginActivity.class);
						intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						((Activity) context).startActivity(intent1);
						((Activity) context)
								.overridePendingTransition(
										R.anim.push_bottom_in,
										R.anim.push_bottom_out);
						return;
					} else {
						// Unlisted service codes open the web view. The id comes from "releid",
						// and the title falls back from "title" to "servicename" to "".
						intent = new Intent(context, WebViewActivity.class);
						intent.putExtra("id",eventData.optString("releid"));
						String Title=pobj.has("title")?pobj.optString("title")
								:pobj.has("servicename")?pobj.optString("servicename"):"";
						intent.putExtra("title", Title);
						intent.putExtra("showtitle", pobj.optString("showtitle"));
					}
					break;
				}
				// Logged for every case-1 message that reaches this point; the login branch has
				// already returned.
				XPStatLog.getInstance().statEventPush(context, 3,
						String.valueOf(eventData.optInt("embedcode")));
				break;
			case 2:
				// App的详细
				intent = new Intent(context, AppDetailsActivity.class);
				intent.putExtra("appid", eventData.optString("releid"));
				break;
			case 3:
				// 推送消息
				intent = new Intent(context, MyMessageContentActivity.class);
				intent.putExtra("releid", eventData.optString("releid"));
				break;
			case 4:
				// 资讯咨询
				intent = new Intent(context, InformationContentActivity.class);
				intent.putExtra("id", eventData.optString("releid"));
				if (eventData.has("topicsname")) {
					intent.putExtra("topicsname",
							eventData.optString("topicsname"));
				} else {
					String Title=eventData.has("title")?eventData.optString("title"):"";
					intent.putExtra("title",Title);
				}
				// The content push is logged with its "releid", while the feedback case below logs
				// with an empty id.
				XPStatLog.getInstance().statEventPush(context, 1,
						eventData.optString("releid"));
				break;
			case 5:
				// 通知公告与留言反馈
				intent = new Intent(context, FeedBackListActivity.class);
				XPStatLog.getInstance().statEventOther(context, "other_userpage_feedback");
				// 接收用户通知公告与留言反馈的推送
				XPStatLog.getInstance().statEventPush(context, 5, "");
				break;
			default:
				break;
			}
			// Clearing before starting means a message opens once. NEW_TASK is required because
			// context may not be an activity, and "isPush" tells the target screen where the
			// launch came from.
			if (intent != null) {
				SharedPreferenceItem.savePushMsg(context, null);
				intent.putExtra("isPush", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Opens the vehicle result screen when a binding string exists and the vehicle home screen
	// otherwise. For example, a binding "A123|x" gives cphm "A123". payurl is forwarded only from
	// a "consts" object that has it, and type always passes through.
	public void initVehicleEvent(Context context, JSONObject focusObj, int type) {
		try {
			String vehicleMsg = DataLoader.getInstance().getVehicleBindingStr();
			Intent intent = null;
			if (vehicleMsg != null && vehicleMsg.length() > 0) {
				intent = new Intent(context, VehicleResultActivity.class);
				intent.putExtra("cphm", vehicleMsg.split("\\|")[0]);
				intent.putExtra("vehicleMsg", vehicleMsg);
				 intent.putExtra("isQuickEntry", true);
			} else {
				intent = new Intent(context, VehicleHomeActivity.class);
			}
			intent.putExtra("type", type);
			if(focusObj!= null&&focusObj.has("consts")){
				JSONObject pobj=focusObj.optJSONObject("consts");
				if(pobj!= null&&pobj.has("payurl")){
					intent.putExtra("payurl", pobj.optString("payurl"));
					intent.putExtra("servicename", focusObj.optString("servicename"));
				}
			}
			context.startActivity(intent);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public HashMap<String, String> getUrlParamsMap(String url) {
		HashMap<String, String> map = null;
		if (url != null && url.length() != 0) {
			map = new HashMap<String, String>();
			try {
				URI uri = new URI(url);
				List<NameValuePair> results = URLEncodedUtils.parse(uri, "UTF-8");
				for (NameValuePair nameValuePair : results) {
					map.put(nameValuePair.getName(), nameValuePair.getValue());
				}
			} catch (Exception ex) {

			}
		}
		return map;
	}

	// Handles links that ask the app to open a native screen, chosen by the "type" query value
	// matched case-insensitively. A link without a type, or with an empty one, does nothing, and
	// most types also need a non-empty "code".
	public void callBackNativeClient(Context context, String url) {
		HashMap<String, String> params = getUrlParamsMap(url);
		if (params == null || params.size() == 0
				|| !params.containsKey("type"))
			return;

		String type = params.get("type");
		if (Utils.isTextEmpty(type))
			return;

		String code = null;
		if (params.containsKey("code")) {
			code = params.get("code");
		}

		Intent intent = null;
		if (type.equalsIgnoreCase("web")) {
			if (!Utils.isTextEmpty(code)) {
				intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("id", code);
				intent.putExtra("isPush", true);
				intent.putExtra("title", context.getString(R.string.app_name));
				intent.putExtra("showtitle", "0");
				context.startActivity(intent);
			}
		} else if (type.equalsIgnoreCase("services")) {
			if (!Utils.isTextEmpty(code)) {
				// The code must be a decimal integer here; Integer.parseInt throws out of this
				// method for anything else, and an unknown number simply opens nothing.
				int codeType = Integer.parseInt(code);
				switch (codeType) {
				case 10001:// App服务--预约挂号
					intent = new Intent(context, BookHomeActivity.class);
					break;
				case 10002:// App服务--交通违章
					intent = new Intent(context, TrafficHomeActivity.class);
					break;
				case 10003:// App服务--民情日志
					intent = new Intent(context, GovBlogActivity.class);
					break;
				case 10004:// App服务--网上婚检
					intent = new Intent(context, MarryHomeActivity.class);
					break;
				case 10005:
					intent = new Intent(context, BasketHomeActivity.class);
					break;
				case 10006:
				case 10007:
				case 10008:
				case 10009:
					String vehicleMsg = DataLoader.getInstance().getVehicleBindingStr();
					if (vehicleMsg != null && vehicleMsg.length() > 0) {
						intent = new Intent(context, VehicleResultActivity.class);
						intent.putExtra("cphm", vehicleMsg.split("\\|")[0]);
						intent.putExtra("vehicleMsg", vehicleMsg);
						intent.putExtra("isQuickEntry", true);
					} else {
						intent = new Intent(context, VehicleHomeActivity.class);
					}
					// Parses the same code again for the type extra, and marks the launch as
					// coming from this callback.
					intent.putExtra("type", Integer.parseInt(code));
					intent.putExtra("isFromCallBackNativeClient", true);
					break;
				case 10010:// App服务--用工指南
					intent = new Intent(context, LawGuideActivity.class);
					break;
				case 10011:// App服务--市民一卡通
					intent = new Intent(context, YCTQueryActivity.class);
					break;
				case 10012:// App服务--京东购物
					intent = new Intent(context, JDListActivity.class);
					// For this code, title, prompt and pkgid come from the link's own query rather
					// than from a JSON object.
					if (params.containsKey("title"))
						intent.putExtra("title",params.get("title"));
					if (params.containsKey("prompt"))
						intent.putExtra("prompt",params.get("prompt"));
					if (params.containsKey("pkgid"))
						intent.putExtra("pkgid",params.get("pkgid"));
					break;
				case 10013:
					intent = new Intent(context, CommitteeActivity.class);
					break;
				case 10014:
					intent = new Intent(context, YYTActivity.class);
					break;
				default:
					break;
				}
				if (intent != null) {
					context.startActivity(intent);
				}
			}
		} else if (type.equalsIgnoreCase("news")) {
			if (!Utils.isTextEmpty(code)) {
				intent = new Intent(context, InformationContentActivity.class);
				intent.putExtra("id", code);
				intent.putExtra("title", "");
				context.startActivity(intent);
			}
		} else if (type.equalsIgnoreCase("app")) {
			if (!Utils.isTextEmpty(code)) {
				intent = new Intent(context, AppDetailsActivity.class);
				intent.putExtra("appid", code);
				context.startActivity(intent);
			}
		} else if (type.equalsIgnoreCase("pcenter")) {
			((NZHGDApplication) ((Activity) context).getApplication()).finishActivityPCenterList();
			ActionControler.getInstance().sendMessage(4, new Object());
		} else if (type.equalsIgnoreCase("login")) {
			intent = new Intent(context, LoginActivity.class);
			// Opened for a result with request code 13000, which the calling activity must match
			// in onActivityResult to learn the login outcome.
			intent.putExtra("isFromThirdWeb", true);
			((Activity) context).startActivityForResult(intent, 13000);
			((Activity) context).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
		}
	}
	
	/**
     * 日期变成星期
     *
     * @param pTime 
     * @return
     */
    public int getWeek(String pTime) {
    	// Expects the "yyyy-MM-dd" form. If parsing fails, the calendar keeps the current time, so
    	// today's weekday is returned. Values follow Calendar: Sunday is 1 and Saturday is 7.
    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c=Calendar.getInstance();
        try {
			c.setTime(format.parse(pTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
        return c.get(Calendar.DAY_OF_WEEK);
    }
    
    // Returns the other argument itself when one is null, without copying it, and null when both
    // are. Otherwise it concatenates the element JSON texts and parses the result. For example,
    // [{"a":1}] and [{"b":2}] give [{"a":1},{"b":2}].
    public JSONArray joinJSONArray(JSONArray oldArr, JSONArray newArr) {
		JSONArray resultArr = null;
		if (oldArr == null && newArr == null) {
			resultArr = null;
		} else if (oldArr == null) {
			resultArr = newArr;
		} else if (newArr == null) {
			resultArr = oldArr;
		} else {
			StringBuffer jsonString = new StringBuffer();
			try {
				int oldArrSize = oldArr.length();
				for (int i = 0; i < oldArrSize; i++) {
					// Every element must be a JSONObject. Any other element makes the cast throw,
					// and the catch below turns the whole result into null.
					JSONObject obj = (JSONObject) oldArr.get(i);
					if (i == oldArrSize -1) {
						jsonString.append(obj.toString());
					} else {
						jsonString.append(obj.toString()).append(",");
					}
				}
				int newArrSize = newArr.length();
				// The separator goes in only when both sides have elements. An empty old array
				// with two new elements gives "[n1,n2]", with no leading comma.
				if (newArrSize > 0 && oldArrSize > 0) {
					jsonString.append(",");
				}
				for (int i = 0; i < newArrSize; i++) {
					JSONObject obj = (JSONObject) newArr.get(i);
					if (i == newArrSize -1) {
						jsonString.append(obj.toString());
					} else {
						jsonString.append(obj.toString()).append(",");
					}
				}
				jsonString.insert(0, "[").append("]");
				resultArr = new JSONArray(jsonString.toString());
			} catch (Exception e) {
				resultArr = null;
			} catch (OutOfMemoryError e) {
				resultArr = null;
			}
		}
		return resultArr;
	}
    
    /**
	 * 把一个JSONObject 加到 一个JSONArray的最前面（index=0）
	 * @param oldArr
	 * @param newObj
	 * @return
	 */
	public JSONArray insertStacktop(JSONArray oldArr, JSONObject newObj) {
		// A null newObj returns oldArr unchanged, and a null oldArr gives a one-element array.
		// Otherwise the result is rebuilt from text with newObj first. For example, {"n":0} on
		// [{"a":1}] gives [{"n":0},{"a":1}]. A failure leaves the result null.
		JSONArray resultArr = null;
		if (newObj == null) {
			resultArr = oldArr;
		} else if (oldArr == null) {
			resultArr = new JSONArray();
			resultArr.put(newObj);
		} else {
			StringBuffer jsonString = new StringBuffer();
			try {
				jsonString.append(newObj.toString());
				int oldArrSize = oldArr.length();
				if (oldArrSize > 0) {
					jsonString.append(",");
				}
				for (int i = 0; i < oldArrSize; i++) {
					JSONObject obj = (JSONObject) oldArr.get(i);
					if (i == oldArrSize -1) {
						jsonString.append(obj.toString());
					} else {
						jsonString.append(obj.toString()).append(",");
					}
				}
				jsonString.insert(0, "[").append("]");
				resultArr = new JSONArray(jsonString.toString());
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
			}
		}
		return resultArr;
	}
	
	// Fetches one URL on the calling thread and caches the body under that URL through
	// CacheHandler, only when it parses to a JSON array. Object responses and errors leave the
	// cache unchanged.
	public void hjTask(Context context, String taskUrl) {
		try {
			// permitAll lets the network call run on the calling thread, even the main one. The
			// policy stays in force for that thread after this method returns.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();  
        	StrictMode.setThreadPolicy(policy);
        	URL url = new URL(taskUrl); 
        	HttpURLConnection con = (HttpURLConnection) url.openConnection();
        	con.setConnectTimeout(30000);
        	con.setReadTimeout(30000);
        	// Every request sends this fixed User-Agent string and uses 30-second connect and read
        	// timeouts.
        	con.setRequestProperty("User-Agent", "HTC ONE/1.0 (Android;4.3;1080x1920;s;46000;wifi)");
        	Object jsonObj = Task.parseJSON(con.getInputStream(), null);
			if (jsonObj instanceof JSONArray) {
				CacheHandler.saveHJObj(context, taskUrl, ((JSONArray)jsonObj).toString());
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	// True only for the four listed codes; null or "" gives false. The digits have no case, so
	// equalsIgnoreCase acts like equals here.
	public boolean isForeign(String cityCode) {
		return (cityCode != null && !cityCode.equalsIgnoreCase("") 
				&& (cityCode.equalsIgnoreCase("810000") 
				|| cityCode.equalsIgnoreCase("820000") 
				|| cityCode.equalsIgnoreCase("710000")
				|| cityCode.equalsIgnoreCase("990000")));
	}
	
	// getClientNumObj overwrites this from preferences on each call, so a value set here is
	// returned only while the stored text fails to parse.
	public void setClientNumObj(JSONObject obj) {
		this.mClientNumObj = obj;
	}

	public JSONObject getClientNumObj() {
		try {
			// If the stored text is null or not valid JSON, the exception is swallowed and the
			// previous object is returned.
			String clientNum = SharedPreferenceItem.getClientNum(context);
			this.mClientNumObj = new JSONObject(clientNum);
		} catch (Exception e) {
			
		}
		return this.mClientNumObj;
	}
	
	public int getClientNumMsg() {
		JSONObject clientNumObj = getClientNumObj();
		// A missing or null object gives 0; otherwise optInt also gives 0 for a non-numeric value.
		// getClientNumFeedback follows the same rule for "feedback_num".
		if (clientNumObj != null && clientNumObj.has("msg_num")) {
			return clientNumObj.optInt("msg_num");
		}
		return 0;
	}
	
	public int getClientNumFeedback() {
		JSONObject clientNumObj = getClientNumObj();
		if (clientNumObj != null && clientNumObj.has("feedback_num")) {
			return clientNumObj.optInt("feedback_num");
		}
		return 0;
	}
	
	// Sums optInt over every key, so non-numeric values add 0. For example,
	// {"msg_num":2,"feedback_num":3} gives 5, and a null object gives 0.
	public int getClientNumTotal() {
		JSONObject clientNumObj = getClientNumObj();
		if (clientNumObj == null) {
			return 0;
		}
		int totalNum = 0;
		Iterator<?> keys = clientNumObj.keys();
		while(keys.hasNext()) {
			String keyStr = keys.next().toString();
			totalNum+=clientNumObj.optInt(keyStr);
		}
		return totalNum;
	}
	
    
    //获得服务类型详细的参数
	public HashMap<String, Object> getServicesDetailservicesParams(String servicetype){
		// Every parameter builder here uses the same fixed "city" value, "gzt".
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("city", "gzt");
		params.put("servicetype", servicetype);
		return params;
	}
	
	//获得服务与应用列表参数
	public HashMap<String, Object> getServicesNewindexParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("city", "gzt");
		return params;
	}
	
	//获得新闻列表参数
	public HashMap<String, Object> getIndexcontentlistParams(int pageno,int pagesize) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("city", "gzt");
		// Page number and size are boxed Integers in the map, not strings.
		params.put("pageno", pageno);
		params.put("pagesize", pagesize);
		return params;
	}
    
}
