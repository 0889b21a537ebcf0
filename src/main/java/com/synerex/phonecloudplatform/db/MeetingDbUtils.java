/*
 * Static helpers that read and write the meetings and meetingmembers tables. Each method opens its
 * own connection through CompanyInfoDbHelper.Instance, runs one query or write, and closes it, so
 * no state is held between calls. Meetings are matched by the meetingid string and members by
 * meetingid plus number. Rows are mapped to MeetingListBean and MeetingMember by column name.
 */
package com.synerex.phonecloudplatform.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.synerex.phonecloudplatform.bean.MeetingListBean;
import com.synerex.phonecloudplatform.bean.MeetingMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会议及与会人员的本地存储
 */
public class MeetingDbUtils {

	/**
	 * 保存会议
	 * 
	 * @param type 0即时会议 1预约会议 3被邀请的会议
	 * @param pid 登录用户的员工id
	 * @param status 0未开始 1进行中 2已完成 3已取消
	 */
	public static void insertMeetings(Context c, String meetingId, String meetingroomId, String theme, String host,
			String startTime, String isSendEms, String type, String pid, String status) {
		// A plain insert with no uniqueness check, so saving the same meetingId twice leaves two
		// rows; getMeetingById then returns whichever row comes first.
		SQLiteDatabase db = CompanyInfoDbHelper.Instance(c);
		ContentValues cv = new ContentValues();
		cv.put("meetingid", meetingId);
		cv.put("meetingroomid", meetingroomId);
		cv.put("theme", theme);
		cv.put("host", host);
		cv.put("starttime", startTime);
		cv.put("issendems", isSendEms);
		cv.put("type", type);
		cv.put("loginuser", pid);
		cv.put("status", status);
		db.insert("meetings", null, cv);
		db.close();
	}

	// 保存与会人员，类型取各成员自己的type
	public static void insertMeetingMembers(Context c, String meetingId, List<MeetingMember> members) {
		SQLiteDatabase db = CompanyInfoDbHelper.Instance(c);
		// All inserts share one transaction, so they commit together rather than once per row.
		db.beginTransaction();
		try {
			// An empty list inserts nothing, and the commit and close still run.
			for (MeetingMember member : members) {
				db.insert("meetingmembers", null, memberValues(meetingId, member.getType(), member));
			}
			db.setTransactionSuccessful();
		} finally {
			// In the finally block, so the transaction always ends even if the loop throws, e.g.
			// on a null member. Without setTransactionSuccessful, ending it rolls back.
			db.endTransaction();
		}
		db.close();
	}

	public static void insertMeetingMember(Context c, String meetingId, String type, MeetingMember member) {
		SQLiteDatabase db = CompanyInfoDbHelper.Instance(c);
		// The type comes from the argument, not from member.getType(), so a caller can store a
		// member under another type.
		db.insert("meetingmembers", null, memberValues(meetingId, type, member));
		db.close();
	}

	// 新加入的成员状态为"00"（未加入）
	private static ContentValues memberValues(String meetingId, String type, MeetingMember member) {
		// linenumber is not set, so it stays NULL until updateMeetingmembers writes it.
		ContentValues cv = new ContentValues();
		cv.put("meetingid", meetingId);
		cv.put("name", member.getName());
		cv.put("number", member.getNumber());
		cv.put("headicon", member.getHeadicon());
		cv.put("type", type);
		cv.put("subext", member.getSubext());
		cv.put("enterprise_staff_id", member.getEnterprise_staff_id());
		cv.put("status", "00");
		return cv;
	}

	public static MeetingListBean getMeetingById(Context c, String meetingId) {
		SQLiteDatabase db = CompanyInfoDbHelper.Instance(c);
		// The bound argument passes meetingId as data, so quotes in it need no escaping.
		Cursor cursor = db.rawQuery("select * from meetings where meetingid = ?", new String[] { meetingId });
		MeetingListBean bean = null;
		// Only the first matching row is read; when no row matches, the result is null.
		if (cursor.moveToFirst()) {
			bean = toMeeting(cursor);
		}
		cursor.close();
		db.close();
		return bean;
	}

	// 登录用户的会议，开始时间新的在前
	public static List<MeetingListBean> getMeetings(Context c, String loginuser) {
		List<MeetingListBean> meetings = new ArrayList<MeetingListBean>();
		SQLiteDatabase db = CompanyInfoDbHelper.Instance(c);
		// starttime is text, so sorting it in descending order is a string comparison; this
		// matches time order only while every value uses the same yyyy-MM-dd HH:mm format.
		Cursor cursor = db.rawQuery("select * from meetings where loginuser = ? order by starttime desc",
				new String[] { loginuser });
		// moveToNext starts before the first row, so every row is visited; no match gives an empty
		// list, not null.
		while (cursor.moveToNext()) {
			meetings.add(toMeeting(cursor));
		}
		cursor.close();
		db.close();
		return meetings;
	}

	private static MeetingListBean toMeeting(Cursor cursor) {
		MeetingListBean bean = new MeetingListBean();
		// Columns are found by name, so the mapping works with select * in any column order.
		bean.setMeetingId(cursor.getString(cursor.getColumnIndex("meetingid")));
		bean.setTheme(cursor.getString(cursor.getColumnIndex("theme")));
		bean.setHost(cursor.getString(cursor.getColumnIndex("host")));
		bean.setStartTime(cursor.getString(cursor.getColumnIndex("starttime")));
		bean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
		bean.setType(cursor.getString(cursor.getColumnIndex("type")));
		bean.setIsSendEms(cursor.getString(cursor.getColumnIndex("issendems")));
		return bean;
	}

	// 与会人员，按加入顺序
	public static List<MeetingMember> selectMeetingMembers(Context c, String meetingId) {
		// Ordering by _id, the autoincrement key, returns the members in the order they were
		// inserted.
		return selectMembers(c, "select * from meetingmembers where meetingid = ? order by _id",
				new String[] { meetingId });
	}

	public static List<MeetingMember> selectMeetingMembersType(Context c, String meetingId, String type) {
		return selectMembers(c, "select * from meetingmembers where meetingid = ? and type = ? order by _id",
				new String[] { meetingId, type });
	}

	// 本地联系人成员，以其在联系人列表中的位置（存于subext）为key
	public static Map<String, MeetingMember> selectLocalMeetingMembers(Context c, String meetingId) {
		Map<String, MeetingMember> map = new HashMap<String, MeetingMember>();
		// Type "1" marks local contacts. Two members with the same subext keep only the later one,
		// and a null subext still works as a HashMap key.
		for (MeetingMember member : selectMeetingMembersType(c, meetingId, "1")) {
			map.put(member.getSubext(), member);
		}
		return map;
	}

	private static List<MeetingMember> selectMembers(Context c, String sql, String[] args) {
		List<MeetingMember> members = new ArrayList<MeetingMember>();
		SQLiteDatabase db = CompanyInfoDbHelper.Instance(c);
		Cursor cursor = db.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			MeetingMember member = new MeetingMember();
			member.setName(cursor.getString(cursor.getColumnIndex("name")));
			member.setNumber(cursor.getString(cursor.getColumnIndex("number")));
			member.setHeadicon(cursor.getString(cursor.getColumnIndex("headicon")));
			// Type and status come from the row as strings, e.g. status "00" for a member added by
			// memberValues.
			member.setType(cursor.getString(cursor.getColumnIndex("type")));
			member.setSubext(cursor.getString(cursor.getColumnIndex("subext")));
			member.setEnterprise_staff_id(cursor.getString(cursor.getColumnIndex("enterprise_staff_id")));
			member.setStatus(cursor.getString(cursor.getColumnIndex("status")));
			member.setLinenumber(cursor.getString(cursor.getColumnIndex("linenumber")));
			members.add(member);
		}
		cursor.close();
		db.close();
		return members;
	}

	public static void updateMeeting(Context c, String meetingId, String status) {
		SQLiteDatabase db = CompanyInfoDbHelper.Instance(c);
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		// Updates every row with this meetingId; an unknown id changes nothing.
		db.update("meetings", cv, "meetingid = ?", new String[] { meetingId });
		db.close();
	}

	// 推送的成员状态及线路号
	public static void updateMeetingmembers(Context c, String meetingId, String number, String code, String line) {
		SQLiteDatabase db = CompanyInfoDbHelper.Instance(c);
		ContentValues cv = new ContentValues();
		cv.put("status", code);
		cv.put("linenumber", line);
		// Matched by meeting and number, so if a number was added twice to one meeting, both rows
		// get the new status and line.
		db.update("meetingmembers", cv, "meetingid = ? and number = ?", new String[] { meetingId, number });
		db.close();
	}

	// 本机操作后的成员状态：23加入 25禁言 26解除禁言
	public static void updateMeetingmemberStatus(Context c, String meetingId, String number, String code) {
		SQLiteDatabase db = CompanyInfoDbHelper.Instance(c);
		ContentValues cv = new ContentValues();
		cv.put("status", code);
		// Unlike updateMeetingmembers, this leaves linenumber as it was.
		db.update("meetingmembers", cv, "meetingid = ? and number = ?", new String[] { meetingId, number });
		db.close();
	}

	// 踢出：从会议成员中删除
	public static void kickoutMeetingMember(Context c, String number, String meetingId) {
		SQLiteDatabase db = CompanyInfoDbHelper.Instance(c);
		db.delete("meetingmembers", "meetingid = ? and number = ?", new String[] { meetingId, number });
		db.close();
	}

	public static void deletMeeting(Context c, String meetingId) {
		SQLiteDatabase db = CompanyInfoDbHelper.Instance(c);
		// Removes only the meeting row; its members remain until deleteAllMeetingMemberById is
		// called with the same id.
		db.delete("meetings", "meetingid = ?", new String[] { meetingId });
		db.close();
	}

	public static void deleteAllMeetingMemberById(Context c, String meetingId) {
		SQLiteDatabase db = CompanyInfoDbHelper.Instance(c);
		// Removes every member of the meeting, whatever their type or status.
		db.delete("meetingmembers", "meetingid = ?", new String[] { meetingId });
		db.close();
	}
}
