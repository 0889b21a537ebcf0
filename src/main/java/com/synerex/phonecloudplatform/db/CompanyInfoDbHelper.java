/*
 * Creates and opens the app's single SQLite database with five tables: enterprise staff, recent
 * calls, users who have logged in, meetings and meeting members. Other classes call Instance for
 * each operation and close the handle when they are done. All columns except the ids and lasttime
 * are TEXT, so numbers and codes are stored and compared as strings.
 */
package com.synerex.phonecloudplatform.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用的本地数据库：企业通讯录、最近通话、登录过的用户、会议及与会人员
 */
public class CompanyInfoDbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "phonecloudplatform.db";
	/**
	 * Stays at 1; raising it would run onUpgrade, which leaves the schema unchanged.
	 */
	private static final int DB_VERSION = 1;

	private CompanyInfoDbHelper(Context context) {
		// A null factory selects the default cursor factory.
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * 每次调用都返回一个新打开的数据库，调用者用完后自行close（可在子线程中使用）
	 */
	public static SQLiteDatabase Instance(Context context) {
		// getWritableDatabase runs onCreate the first time, when the database file does not exist
		// yet.
		return new CompanyInfoDbHelper(context).getWritableDatabase();
	}

	/**
	 * Runs once when the database file is first created. IF NOT EXISTS makes each statement do
	 * nothing if its table is already there.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 企业通讯录，enterprise_staff_password 存姓名首拼
		db.execSQL("CREATE TABLE IF NOT EXISTS companyinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " enterprise_staff_id TEXT, enterprise_staff_name TEXT, enterprise_staff_password TEXT,"
				+ " enterprise_staff_gender TEXT, enterprise_satff_age TEXT, enterprise_staff_deptment TEXT,"
				+ " enterprise_staff_erpext TEXT, enterprise_staff_extension TEXT, enterprise_staff_mobile TEXT,"
				+ " enterprise_staff_subext TEXT, enterprise_id TEXT, order_index TEXT, creater TEXT, create_time TEXT,"
				+ " status TEXT, enterprise_name TEXT, enterprise_staff_img TEXT, enterprise_staff_mobile_hidden_flg TEXT,"
				+ " enterprise_staff_position TEXT, pinyin_all TEXT, pinyin_simple TEXT, pinyin_all_t9 TEXT,"
				+ " pinyin_simple_t9 TEXT)");
		// 最近通话，loginuser 为登录用户的员工id，status 0拨出 1已接 2未接
		db.execSQL("CREATE TABLE IF NOT EXISTS recentlyrecord (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " loginuser TEXT, name TEXT, number TEXT, snumber TEXT, lnumber TEXT, begintime TEXT,"
				+ " endtime TEXT, duration TEXT, callheadimg TEXT, status TEXT)");
		// 登录过的用户，password 为 密码长度+MD5
		db.execSQL("CREATE TABLE IF NOT EXISTS users (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " mobile TEXT, password TEXT, iconname TEXT, name TEXT, lasttime INTEGER)");
		// 会议，loginuser 为登录用户的员工id
		db.execSQL("CREATE TABLE IF NOT EXISTS meetings (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " meetingid TEXT, meetingroomid TEXT, theme TEXT, host TEXT, starttime TEXT, issendems TEXT,"
				+ " type TEXT, loginuser TEXT, status TEXT)");
		// 与会人员，type 0企业 1本地联系人 2其他号码 3/4被邀请会议中的企业/外部成员
		db.execSQL("CREATE TABLE IF NOT EXISTS meetingmembers (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " meetingid TEXT, name TEXT, number TEXT, headicon TEXT, type TEXT, subext TEXT,"
				+ " enterprise_staff_id TEXT, status TEXT, linenumber TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
