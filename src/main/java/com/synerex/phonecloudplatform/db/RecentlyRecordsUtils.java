/*
 * Static helpers over the recentlyrecord table, plus a staff-id lookup in companyinfo. Each one
 * opens its own connection and closes it before returning.
 */
package com.synerex.phonecloudplatform.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 最近通话记录的本地存储
 */
public class RecentlyRecordsUtils {

	/**
	 * 保存一条通话记录
	 * 
	 * @param pid 登录用户的员工id
	 * @param snumber 短号
	 * @param lnumber 座机号
	 * @param time 开始时间 yyyy-MM-dd HH:mm:ss
	 * @param endtime 结束时间
	 * @param duration 通话时长（秒）
	 * @param headImg 对方头像
	 * @param status 0拨出 1已接 2未接
	 */
	public static void insertRecord(String pid, String name, String number, String snumber, String lnumber,
			String time, String endtime, String duration, String headImg, String status, Context c) {
		// Every call adds a new row, so repeated calls with the same number stay separate records.
		SQLiteDatabase db = CompanyInfoDbHelper.Instance(c);
		ContentValues cv = new ContentValues();
		cv.put("loginuser", pid);
		cv.put("name", name);
		cv.put("number", number);
		cv.put("snumber", snumber);
		cv.put("lnumber", lnumber);
		cv.put("begintime", time);
		cv.put("endtime", endtime);
		cv.put("duration", duration);
		cv.put("callheadimg", headImg);
		cv.put("status", status);
		db.insert("recentlyrecord", null, cv);
		db.close();
	}

	// 该号码最近一条记录的头像，没有时返回"null"
	public static String selecticonfromdb(Context c, String number) {
		SQLiteDatabase db = CompanyInfoDbHelper.Instance(c);
		// begintime is text in yyyy-MM-dd HH:mm:ss, so descending text order puts the latest call
		// first, and limit 1 keeps only that row.
		Cursor cursor = db.rawQuery(
				"select callheadimg from recentlyrecord where number = ? order by begintime desc limit 1",
				new String[] { number });
		String icon = "null";
		// The text "null" is returned both when no record exists and when the latest record's
		// avatar is NULL; an older non-null avatar is not used.
		if (cursor.moveToFirst() && cursor.getString(0) != null) {
			icon = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return icon;
	}

	// 按手机号在企业通讯录中查员工id，查不到返回null
	public static String selectpidfromdb(Context c, String number) {
		SQLiteDatabase db = CompanyInfoDbHelper.Instance(c);
		Cursor cursor = db.rawQuery("select enterprise_staff_id from companyinfo where enterprise_staff_mobile = ?",
				new String[] { number });
		String pid = null;
		// If several staff rows share this mobile number, the first row returned is used.
		if (cursor.moveToFirst()) {
			pid = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return pid;
	}

	// 员工换了头像后，更新与他的通话记录中的头像
	public static void updataiconbypid(String pid, String iconName, Context c) {
		SQLiteDatabase db = CompanyInfoDbHelper.Instance(c);
		// One statement: the subquery collects the mobile numbers of staff rows with this id, and
		// every call record with one of those numbers gets the new icon name. A pid with no staff
		// row updates nothing.
		db.execSQL("update recentlyrecord set callheadimg = ? where number in"
				+ " (select enterprise_staff_mobile from companyinfo where enterprise_staff_id = ?)",
				new Object[] { iconName, pid });
		db.close();
	}
}
