package com.model;

/**
 * App-wide state shared between screens.
 */
public class Configs {
	/** 登录/注册的用户类型：1、2、3 */
	public static int userType = 2;
	/** 已绑定车辆数 */
	public static int vehicleSize = 0;
	/** 屏幕宽度(px)，在Application启动时设置 */
	public static int screen_width = 0;
	public static boolean isAddServices = false;
	public static boolean isBindingChange = false;
	public static boolean isBindingPersonChange = false;
	public static boolean isLoginTemp = false;
	public static boolean isAppRunning = false;
	public static boolean isMsg = false;
	public static boolean isCanClickWOfee = false;
}
