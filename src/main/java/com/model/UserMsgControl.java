/*
 * Restores the logged-in session into the DataLoader singleton. hasToken reads the stored
 * auto-login token and accepts it either plain or as token__version, where the version must match
 * the app's current version number; the token part goes to DataLoader. reloadUserInfo checks
 * hasToken first. It then either loads the saved user-info JSON into DataLoader or, when user info
 * is already in memory, unpacks its userdata sections into patient, order, traffic and vehicle
 * fields. The TaskListener callbacks do nothing.
 */
package com.model;

import android.content.Context;
import android.util.Base64;

import com.lorrarix.AutoLoginHandler;
import com.util.Des3Utils;
import com.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserMsgControl implements TaskListener{
	public static UserMsgControl mUserMsgControl;
	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static UserMsgControl getInstance(){
		
		if(mUserMsgControl==null){
			mUserMsgControl = new UserMsgControl();
		}
		return mUserMsgControl;
	}
	/**
	 * 初始化登陆信息
	 * @param context
	 */
	public boolean reloadUserInfo(Context context){
		// Returns true only when a token exists, nothing is in memory, and the saved user info is
		// empty or fails to parse; every other path returns false.
		if(hasToken(context)){ // 存在token
			JSONObject userInfoObj = DataLoader.getInstance().getUserInfo();
			if(userInfoObj==null){//内存里边没有数据
				try {
					String data = AutoLoginHandler.getUserInfo(context);
					if(data!=null&&data.length()>0){
						JSONObject jsonObject = new JSONObject(data);
						if (jsonObject != null) {
							// A fresh load does not unpack userdata in this call; a later call,
							// which finds the data in memory, does that.
							DataLoader.getInstance().setUserInfo(jsonObject);
							return false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}else{// 内存里边有数据
				try {
					if (userInfoObj != null && userInfoObj.has("userdata")) {
						JSONObject userdata = userInfoObj.optJSONObject("userdata");
						//挂号人
						if (userdata.has("patientsInfo")) {
							String cnValue = userdata.optString("patientsInfo");
							JSONArray patientJays = null;
							if (cnValue != null && !cnValue.equalsIgnoreCase("")) {
								// patientsInfo and ordersInfo hold Base64 text of a JSON array,
								// decoded with the platform default charset; an empty value stores
								// null in DataLoader.
								byte[] b = Base64.decode(cnValue, Base64.DEFAULT);
								String gsonStr = new String(b);
								patientJays = new JSONArray(gsonStr);
							}
							DataLoader.getInstance().setPatientJays(patientJays);
						}
						//预约单
						if (userdata.has("ordersInfo")) {
							String cnValue = userdata.optString("ordersInfo");
							JSONArray orderJays = null;
							if (cnValue != null && !cnValue.equalsIgnoreCase("")) {
								byte[] b = Base64.decode(cnValue, Base64.DEFAULT);
								String gsonStr = new String(b);
								orderJays = new JSONArray(gsonStr);
							}
							DataLoader.getInstance().setOrderJays(orderJays);
						}
						//交通车辆列表
						if (userdata.has("trafficInfo")) {
							String cnValue = userdata.optString("trafficInfo");
							String root = null;
							if (cnValue != null && !cnValue.equalsIgnoreCase("")) {
								try {
									// trafficInfo goes through Des3Utils.decode rather than
									// Base64; if decoding fails, root stays null and null is
									// stored.
									root = Des3Utils.decode(cnValue,"PLACEHOLDER_DES3_KEY_24B");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							DataLoader.getInstance().setTrafficArr(root);
						}
						//车辆绑定
						if (userdata.has("vehicleInfo")) {
							String cnValue = null;
							String root = userdata.optString("vehicleInfo");
							if(root!=null&&root.length()>0){
								// vehicleInfo is Base64-decoded and stored as raw text without
								// JSON parsing; an empty value stores null.
								byte[] b = Base64.decode(root, Base64.DEFAULT);
								cnValue = new String(b);
							}
							DataLoader.getInstance().setVehicleBindingStr(cnValue);
						}
					}
				} catch (Exception e) {
				}
			}
		}
		return false;
	}
	
	
	/**
	 * 检查是否有token
	 * @param context
	 */
	public boolean hasToken(Context context) {
		String token = null;
		try {
			token = AutoLoginHandler.getAutoToken(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (token != null && !token.equalsIgnoreCase("")) {
			// A token without the separator is accepted as it is, with no version check.
			if (!token.contains("__")) {
				DataLoader.getInstance().setUsertoken(token);
				return true;
			}
			// Example: with app version 42, abc__42 sets the token to abc and returns true, while
			// abc__41 and null__42 both return false.
			String[] tokenArr = token.split("__");
			String strV = Utils.getVersionNumber(context) + "";
			if (tokenArr[1] != null && tokenArr[1].length() > 0
					&& tokenArr[0] != null && tokenArr[0].length() > 0
					&& !tokenArr[0].equalsIgnoreCase("null")
					&& tokenArr[1].equalsIgnoreCase(strV)) {
				DataLoader.getInstance().setUsertoken(tokenArr[0]);
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void taskStarted(TaskType type) {}

	@Override
	public void taskFinished(TaskType type, Object result) {}

	@Override
	public void taskIsCanceled(TaskType type) {}

}
