/*
 * Exercises the app's SQLite helpers in one ordered test covering the company directory, saved
 * users, recent calls and meetings, with later steps reading rows that earlier steps wrote.
 * CompanyInfoDbHelper.Instance gives the database handle, and the test closes its own handle at
 * the end of each section before it calls RecentlyRecordsUtils or MeetingDbUtils. The staff and
 * member helpers fill rows with names, numbers and pinyin columns.
 */
package com.synerex.phonecloudplatform.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.synerex.phonecloudplatform.bean.MeetingListBean;
import com.synerex.phonecloudplatform.bean.MeetingMember;
import com.synerex.phonecloudplatform.utils.PinYin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DbHelpersTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** The tables hold what the screens write and give back what they read, with the SQL they run. */
	@Test
	public void databaseAsTheCallersUseIt() {
		// 企业通讯录：CompanyFragment.saveCompanyInfoDb 写入，搜索（MainActivity.companyInfos）和分组读取
		SQLiteDatabase db = CompanyInfoDbHelper.Instance(context);
		// A second handle taken before the first is closed must still answer queries after
		// db.close(), as the reads below rely on.
		SQLiteDatabase other = CompanyInfoDbHelper.Instance(context);
		// Both staff rows are written in one transaction, committed only because
		// setTransactionSuccessful comes before endTransaction.
		db.beginTransaction();
		staff(db, "1001", "王建国", "总经办", "13816800001", "801");
		staff(db, "1003", "张伟", "技术部", "13916800003", "803");
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		// Matches the term against the subextension, the full pinyin and the initials that staff
		// stores in enterprise_staff_password; only one staff row matches it.
		Cursor c = other.rawQuery("select * from companyinfo where enterprise_staff_subext like ? or pinyin_all like ?"
				+ " or enterprise_staff_password like ?", new String[] { "%wjg%", "%wjg%", "%wjg%" });
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getCount());
		// Checks that every column the callers read exists, including the ones this test never
		// fills.
		for (String column : new String[] { "enterprise_staff_name", "enterprise_staff_mobile", "enterprise_staff_subext",
				"enterprise_staff_extension", "enterprise_staff_img", "enterprise_name", "enterprise_staff_erpext",
				"enterprise_staff_deptment", "enterprise_staff_mobile_hidden_flg", "enterprise_staff_position",
				"enterprise_staff_id", "enterprise_staff_password", "pinyin_simple_t9", "pinyin_simple", "pinyin_all",
				"pinyin_all_t9" }) {
			assertTrue(column, c.getColumnIndex(column) >= 0);
		}
		assertEquals("王建国", c.getString(c.getColumnIndex("enterprise_staff_name")));
		c.close();
		// Two staff rows in two different departments give two distinct departments.
		c = other.rawQuery("select distinct enterprise_staff_deptment from companyinfo", null);
		assertEquals(2, c.getCount());
		c.close();
		other.close();
		assertEquals("1003", RecentlyRecordsUtils.selectpidfromdb(context, "13916800003"));
		// A number that no staff row has gives null, not an empty string.
		assertNull(RecentlyRecordsUtils.selectpidfromdb(context, "4001234567"));

		// 记住的用户：RegisterByPhoneSetPasswordActivity.saveuserinfo，ChangePasswordActivity.saveuserinfo
		db = CompanyInfoDbHelper.Instance(context);
		ContentValues cv = new ContentValues();
		cv.put("mobile", "13816800001");
		cv.put("password", "6e8c0c989bbf4528c3959a02c9299d20d");
		cv.put("iconname", "1443071071048_1443071093229.JPG");
		cv.put("name", "王建国");
		cv.put("lasttime", 1443071093229L);
		db.insert("users", null, cv);
		cv = new ContentValues();
		cv.put("password", "6c5f6cbac596a4f34ac221603d2382fb6");
		// The password is updated by mobile, and exactly one saved user row must be affected.
		assertEquals(1, db.update("users", cv, "mobile=?", new String[] { "13816800001" }));
		db.close();

		// 最近通话：写入、RecentlyFragment/TongActivity 读取、头像、RecentlyAdapter 删除
		RecentlyRecordsUtils.insertRecord("1002", "王建国", "13816800001", "801", "6021110000008001", "2015-10-08 09:00:00",
				null, null, "null", "0", context);
		RecentlyRecordsUtils.insertRecord("1002", "王建国", "13816800001", "801", "6021110000008001", "2015-10-08 10:00:00",
				null, "65", "1443071071048_1443071093229.JPG", "1", context);
		RecentlyRecordsUtils.insertRecord("1002", "张伟", "13916800003", null, null, "2015-10-08 11:00:00", null, null, null,
				"2", context);
		RecentlyRecordsUtils.insertRecord("1001", "张伟", "13916800003", null, null, "2015-10-08 12:00:00", null, null, null,
				"0", context);
		db = CompanyInfoDbHelper.Instance(context);
		// Newest first: the 11:00 call has status "2" and no snumber.
		c = db.rawQuery("select * from recentlyrecord where loginuser = ? order by begintime desc", new String[] { "1002" });
		assertEquals(3, c.getCount());
		c.moveToFirst();
		assertEquals("张伟", c.getString(c.getColumnIndex("name")));
		assertEquals("2", c.getString(c.getColumnIndex("status")));
		assertNull(c.getString(c.getColumnIndex("snumber")));
		c.close();
		// For that name and login user, the latest record is the 10:00 call, with status "1" and
		// duration "65".
		c = db.query("recentlyrecord", new String[] { "status", "begintime", "duration" }, "name=? and loginuser=? ",
				new String[] { "王建国", "1002" }, null, null, "begintime desc");
		c.moveToFirst();
		assertEquals("1", c.getString(0));
		assertEquals("65", c.getString(2));
		c.close();
		db.close();
		assertEquals("1443071071048_1443071093229.JPG", RecentlyRecordsUtils.selecticonfromdb(context, "13816800001"));
		// A record without an icon and a number with no record at all both give the string "null",
		// not null.
		assertEquals("null", RecentlyRecordsUtils.selecticonfromdb(context, "13916800003"));
		assertEquals("null", RecentlyRecordsUtils.selecticonfromdb(context, "4001234567"));
		// Staff id "1003" is the directory row for that mobile, so its icon can be found by number
		// afterwards.
		RecentlyRecordsUtils.updataiconbypid("1003", "Enterprise_1443071071048_1443079999999.JPG", context);
		assertEquals("Enterprise_1443071071048_1443079999999.JPG", RecentlyRecordsUtils.selecticonfromdb(context, "13916800003"));
		db = CompanyInfoDbHelper.Instance(context);
		// "limit 1,1" skips the newest row and takes the second: the 11:00 call, with the 12:00
		// call for the same number left in place.
		c = db.rawQuery("select begintime,number from recentlyrecord order by begintime desc limit ?,?", new String[] { "1", "1" });
		c.moveToFirst();
		db.delete("recentlyrecord", "begintime = ? and number = ?", new String[] { c.getString(0), c.getString(1) });
		c.close();
		c = db.rawQuery("select * from recentlyrecord where number = ?", new String[] { "13916800003" });
		assertEquals(1, c.getCount());
		c.close();
		db.close();

		// 会议：NewMeetingActivity 保存，列表/详情读取，成员状态推送，踢人，删除
		MeetingDbUtils.insertMeetings(context, "m1", "r1", "周会", "李明", "2015-10-08 09:00", "0", "0", "1002", "1");
		// The order of the arguments does not follow the bean: the meeting's status comes from the
		// last argument, while type and the SMS flag come from the sixth and seventh.
		MeetingDbUtils.insertMeetings(context, "m2", "", "评审", "李明", "2015-10-09 14:30", "1", "1", "1002", "0");
		MeetingDbUtils.insertMeetings(context, "m3", "r3", "", "王建国", "2015-10-10 09:00", "0", "3", "1001", "1");
		// Only meetings stored for login user "1002" are returned, and m2 comes before m1.
		List<MeetingListBean> meetings = MeetingDbUtils.getMeetings(context, "1002");
		assertEquals(2, meetings.size());
		MeetingListBean reserved = meetings.get(0);
		assertEquals("m2", reserved.getMeetingId());
		assertEquals(Arrays.asList("评审", "李明", "2015-10-09 14:30", "0", "1", "1"), Arrays.asList(reserved.getTheme(),
				reserved.getHost(), reserved.getStartTime(), reserved.getStatus(), reserved.getType(), reserved.getIsSendEms()));
		MeetingDbUtils.updateMeeting(context, "m1", "2");
		assertEquals("2", MeetingDbUtils.getMeetingById(context, "m1").getStatus());
		// An unknown meeting id gives null.
		assertNull(MeetingDbUtils.getMeetingById(context, "m9"));

		MeetingDbUtils.insertMeetingMembers(context, "m1", Arrays.asList(member("李明", "13816800002", "0", ""),
				member("张伟", "13916800003", "0", ""), member("02161001000", "02161001000", "2", "")));
		// Members are added in three steps to m1, two lists and one single member, with one more
		// added to m2.
		MeetingDbUtils.insertMeetingMembers(context, "m1", Arrays.asList(member("妈妈", "13816800009", "1", "4")));
		MeetingDbUtils.insertMeetingMember(context, "m1", "1", member("小王", "13816800008", "1", "7"));
		MeetingDbUtils.insertMeetingMember(context, "m2", "0", member("王建国", "13816800001", "0", ""));
		List<MeetingMember> members = MeetingDbUtils.selectMeetingMembers(context, "m1");
		assertEquals(5, members.size());
		assertEquals("李明", members.get(0).getName());
		// A new member starts with status "00" and no line number.
		assertEquals("00", members.get(0).getStatus());
		assertNull(members.get(0).getLinenumber());
		assertEquals(2, MeetingDbUtils.selectMeetingMembersType(context, "m1", "0").size());
		assertEquals("02161001000", MeetingDbUtils.selectMeetingMembersType(context, "m1", "2").get(0).getNumber());
		// Only the two members added with type "1" and a subext come back, keyed by that subext.
		Map<String, MeetingMember> local = MeetingDbUtils.selectLocalMeetingMembers(context, "m1");
		assertEquals(2, local.size());
		assertEquals("13816800009", local.get("4").getNumber());
		assertEquals("小王", local.get("7").getName());

		// The first call sets both status and line number for a member found by number; the second
		// sets only the status.
		MeetingDbUtils.updateMeetingmembers(context, "m1", "13916800003", "23", "2");
		MeetingDbUtils.updateMeetingmemberStatus(context, "m1", "13816800002", "25");
		members = MeetingDbUtils.selectMeetingMembers(context, "m1");
		// Members keep their insertion order, so index 0 and index 1 are the first two added.
		assertEquals("25", members.get(0).getStatus());
		assertEquals("23", members.get(1).getStatus());
		assertEquals("2", members.get(1).getLinenumber());
		MeetingDbUtils.kickoutMeetingMember(context, "13916800003", "m1");
		assertEquals(4, MeetingDbUtils.selectMeetingMembers(context, "m1").size());

		MeetingDbUtils.deletMeeting(context, "m1");
		// Deleting a meeting leaves its members, so they are deleted by a separate call; members
		// of m2 are not touched.
		MeetingDbUtils.deleteAllMeetingMemberById(context, "m1");
		assertEquals(1, MeetingDbUtils.getMeetings(context, "1002").size());
		assertEquals(0, MeetingDbUtils.selectMeetingMembers(context, "m1").size());
		assertEquals(1, MeetingDbUtils.selectMeetingMembers(context, "m2").size());
	}

	private static void staff(SQLiteDatabase db, String id, String name, String dept, String mobile, String subext) {
		// The two entries of the spelling array are stored as the full pinyin and the initials;
		// the T9 columns are left empty.
		String[] spell = PinYin.getFullSpellArray(name);
		ContentValues cv = new ContentValues();
		cv.put("enterprise_staff_id", id);
		cv.put("enterprise_staff_name", name);
		cv.put("enterprise_staff_password", PinYin.getFirstSpell(name));
		cv.put("enterprise_staff_deptment", dept);
		cv.put("enterprise_staff_mobile", mobile);
		cv.put("enterprise_staff_subext", subext);
		cv.put("pinyin_all", spell[0]);
		cv.put("pinyin_simple", spell[1]);
		db.insert("companyinfo", null, cv);
	}

	private static MeetingMember member(String name, String number, String type, String subext) {
		MeetingMember m = new MeetingMember();
		m.setName(name);
		m.setNumber(number);
		m.setType(type);
		m.setSubext(subext);
		// Headicon is the string "null", the same value the call records give back when there is
		// no icon.
		m.setHeadicon("null");
		return m;
	}
}
