/*
 * Holds shared constants: three status codes, tags for three fragments, and the SharedPreferences
 * file name used for the first-launch flag.
 */
package com.synerex.phonecloudplatform.utils;

/** 应用常量 **/
public class Constact {
	/** 成功状态 */
	public static final int SUCCESS = 0;
	/** 失败状态 */
	public static final int FAILURE = 1;
	/** 异常状态 */
	public static final int ERROR = 2;

	public static final String LOCALFRAGMENT_TAG = "LocalFragment";
	public static final String RECENTLYFRAGMENT_TAG = "RecentlyFragment";
	public static final String COMPANYFRAGMENT_TAG = "CompanyFragment";

	/**
	 * 存储是否第一次启动的标志位
	 */
	public static final String PREFERENCE_NAME = "myDamai_preferece";


}
