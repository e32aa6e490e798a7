package com.talnoza.app.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

/**
 * 定义Activity常用函数
 */
public interface ActivityContext {

	/**
	 * @return 当前Activity
	 */
	Activity getActivity();

	/**
	 * @return 当前Handler
	 */
	Handler getHandler();

	/**
	 * @param resId
	 *            资源字符串Id
	 * @return 根据资源Id获取字符串
	 */
	String getString(int resId);

	/**
	 * @param intent
	 *            前往新Activity
	 */
	void startActivity(Intent intent);

	/**
	 * 显示加载框
	 */
	void showLoading();
	
	/**
	 * 关闭加载框
	 */
	void dismissLoading();

}
