/*
 * Restores a signed-in session from stored data into DataLoader. hasToken reads the saved
 * auto-login token and accepts it if it is plain, or if its "__" suffix matches the current app
 * version number; it then stores the token part in DataLoader. reloadUserInfo calls hasToken
 * first. It then fills DataLoader's user info from local storage when that info is missing, or
 * unpacks the patient, order, traffic and vehicle sections of info that already exists. The
 * TaskListener callbacks are empty.
 */
package com.lorrazo.NZHGD.model;

import android.content.Context;
import android.util.Base64;

import com.lorrarix.AutoLoginHandler;
import com.util.Des3Utils;
import com.util.Utils;
import com.model.DataLoader;
import com.model.TaskListener;
import com.model.TaskType;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserMsgControl implements TaskListener{

	public static UserMsgControl mUserMsgControl=null;
	
	/**
	 * Created on the first call and returned unchanged on later calls.
	 */
	public static UserMsgControl getInstance(){
		
		if(mUserMsgControl==null){
			mUserMsgControl=new UserMsgControl();
		}
		return mUserMsgControl;
	}
	/**
	 * 
	 * @param context
	 * @return true-需要登陆 false-不需要登录
	 */
	public boolean reloadUserInfo(Context context) {

		// With no usable token the method returns false without touching DataLoader.
		if (hasToken(context)) {
			JSONObject obj = DataLoader.getInstance().getUserInfo();

			if (obj == null) {
				String nativeStr;
				
				try {
					nativeStr = AutoLoginHandler.getUserInfo(context);

					if (nativeStr != null && nativeStr.length() > 0) {
						JSONObject nativeObj = new JSONObject(nativeStr);

						if (nativeObj != null) {
							DataLoader.getInstance().setUserInfo(nativeObj);
							// The sections below are not unpacked on this path; they are read on a
							// later call, once getUserInfo returns this object.
							return false;
						}
					}					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Reached when the stored string is empty or fails to parse: a token exists but no
				// user info does, which is the only case that returns true.
				return true;
			}

			// Any parse error ends the unpacking silently: sections already set keep their new
			// values, later ones keep their old values, and false is still returned.
			try {
				
				String patientValue;
				if (obj!=null && obj.has("userdata")) {
					
					//重新装入就诊卡信息
					JSONObject userObj = obj.optJSONObject("userdata");

					if (userObj.has("patientsInfo")) {
						JSONArray array = null;
						patientValue = userObj.optString("patientsInfo");

						if (patientValue != null && !patientValue.equalsIgnoreCase("")) {
							// patientsInfo and ordersInfo hold Base64 text of a JSON array; an
							// empty value stores null, replacing any earlier array.
							byte[] bytes = Base64.decode(patientValue, Base64.DEFAULT);
							String gsonStr = new String(bytes);
							array = new JSONArray(gsonStr);
						}
						DataLoader.getInstance().setPatientJays(array);
					}

					//重新装入订单信息
					if (userObj.has("ordersInfo")) {
						JSONArray array = null;
						patientValue = userObj.optString("ordersInfo");

						if (patientValue != null && !patientValue.equalsIgnoreCase("")) {
							byte[] bytes = Base64.decode(patientValue, Base64.DEFAULT);
							String gsonStr = new String(bytes);
							array = new JSONArray(gsonStr);
						}
						DataLoader.getInstance().setOrderJays(array);
					}
					
					//重新装入违章信息
					if (userObj.has("trafficInfo")) {
						patientValue = userObj.optString("trafficInfo");
						String msgStr = null;
						if(patientValue!=null&&!patientValue.equalsIgnoreCase("")){
							try {
								// trafficInfo is DES3 text rather than Base64; a decode failure
								// stores null.
								msgStr = Des3Utils.decode(patientValue, "PLACEHOLDER_DES3_KEY_24B");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						DataLoader.getInstance().setTrafficArr(msgStr);
					}

					//重新装入车辆信息
					if (userObj.has("vehicleInfo")) {
						String vehicleStr = null;
						String vehicleInfo = userObj.optString("vehicleInfo");

						if (vehicleInfo != null && vehicleInfo.length() > 0) {
							byte[] bytes = Base64.decode(vehicleInfo, Base64.DEFAULT);
							vehicleStr = new String(bytes);
						}

						DataLoader.getInstance().setVehicleBindingStr(vehicleStr);
					}

				}
			} catch (Exception e) {
			}
		}

		return false;
	}


	/**
	 * 
	 * @param context
	 * @return true-有令牌 false-没令牌
	 */
	public boolean hasToken(Context context) {

		String token = null;
		try {
			token = AutoLoginHandler.getAutoToken(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (token == null || token.equalsIgnoreCase("")) {
			return false;
		}

		if (!token.contains("__")) {
			DataLoader.getInstance().setUsertoken(token);
			return true;
		}

		// Example: "abc__12" splits into abc and 12 and is accepted only when
		// Utils.getVersionNumber returns 12; a first part of null, in any case, is rejected.
		String[] tokenArr = token.split("__");

		if (tokenArr[1] != null && tokenArr[1].length() > 0 && tokenArr[0] != null && tokenArr[0].length() > 0 && !tokenArr[0].equalsIgnoreCase("null") && tokenArr[1].equalsIgnoreCase("" + Utils.getVersionNumber(context))) {

			DataLoader.getInstance().setUsertoken(tokenArr[0]);
			return true;
		}else {
			return false;
		}
	}


	@Override
	public void taskStarted(TaskType taskType) {
		
	}


	@Override
	public void taskFinished(TaskType taskType, Object result) {
		
	}


	@Override
	public void taskIsCanceled(TaskType taskType) {
		
	}
	
	
}
