/*
 * Contract for StartupBaseActivity's loading screen, called in begin, load, finish order.
 */
package com.lorrazo.NZHGD;

interface StartupInterface {
	/**
	 * 加载动画
	 */
	void beginLoading();
	/**
	 * 加载数据
	 */
	void doLoading();
	/**
	 * 结束动画
	 */
	void finishLoading();
}
