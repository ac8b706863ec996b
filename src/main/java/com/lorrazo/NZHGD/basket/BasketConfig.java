/*
 * Holds static state shared across the basket screens, plus a check for whether user data is
 * available. BasketAddressManagerActivity sets addressIdIndex and clears isAddressChange after it
 * has acted on it.
 */
package com.lorrazo.NZHGD.basket;

import android.content.Context;

import com.lorrarix.AutoLoginHandler;
import com.model.DataLoader;
import com.model.UserMsgControl;

import org.json.JSONObject;

/**
 * 车篮模块变量配置文件
 * 
 */
public class BasketConfig {

	/** 购物车中商品个数 */
	public static int basketScCount = 0;

	/** 1、首页中如果返回选中地址，将选中地址id赋值 */
	public static String addressIdIndex = null;

	/** 个人中心是否切换地址 */
	public static boolean isAddressChange = false;

	/** 个人中是否设置默认地址成功 */
	public static boolean isAddressChangeDefault = false;

	/**
	 * 判断serviceapi中是否有userinfo数据!没有在进行获取他的尝试
	 * 
	 * @param contex
	 *            传入当前的context 对象，方便进行访问使用
	 * @return 如果有返回true 否则返回false
	 */
	public static boolean isHasUserMsg(Context contex, String code) {
		// A non-empty code returns true at once. Otherwise the result is true only when a token
		// exists, DataLoader has no user info yet, and AutoLoginHandler yields parsable JSON,
		// which is then cached in DataLoader.
		if (code == null || code.length() <= 0) {
			if (UserMsgControl.getInstance().hasToken(contex)) {
				JSONObject job = DataLoader.getInstance().getUserInfo();
				if (job == null) {
					try {
						String userinfo_code = AutoLoginHandler
								.getUserInfo(contex);
						if (userinfo_code != null && userinfo_code.length() > 0) {
							JSONObject json = new JSONObject(userinfo_code);
							if (json != null) {
								DataLoader.getInstance().setUserInfo(json);
								return true;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return false;
		} else {
			return true;
		}
	}
}
