/*
 * Checks the local database of IndexSQLiteServer through the calls the login makes. Each test
 * opens the database before it runs. The module checks read the MyFunctions rows under '学校管理',
 * match each row's image and URL against the MyData arrays at the same index, and compare the
 * sorted names with the sorted MODULE_SCHOOL, so a missing, unknown or duplicated module fails.
 * The upgrade test rewinds the version to 1 and reopens the database. The teacher test stores one
 * teacher twice and then checks every non-static field against the column of the same name.
 */
package net.syreno.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.syreno.Harness;
import net.syreno.common.MyData;
import net.syreno.orm.MyFunctions;
import net.syreno.orm.Teacher;
import net.syreno.subject.SubjectUtil;
import net.syreno.util.QwyUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local database as the login uses it: a new database gets every table and each school module
 * once (the upgrade steps replayed), an old one gets the modules added since, and the teacher of the
 * school login is stored whole, once however often the login runs.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {
	/**
	 * Opened afresh before each test; the tests also use its db directly for raw SQL.
	 */
	private IndexSQLiteServer server;

	@Before
	public void open() {
		server = new IndexSQLiteServer(RuntimeEnvironment.getApplication()).openDataBase();
	}

	private List<String> moduleNames() {
		List<String> names = new ArrayList<String>();
		for (MyFunctions my : server.getMyFunctions("all", "'学校管理'")) {
			names.add(my.getName());
			// A name not in MODULE_SCHOOL gives -1 here, so the array reads below throw and the
			// test fails on an unknown module.
			int i = Arrays.asList(MyData.MODULE_SCHOOL).indexOf(my.getName());
			assertEquals(MyData.MODULE_SCHOOL_RESOURCE_ID[i], my.getImgResourceId());
			assertEquals(MyData.MODULE_SCHOOL_URI[i], my.getUrl());
		}
		// Sorting removes any dependence on row order but keeps duplicates, so a module stored
		// twice makes this list longer than allModules().
		Collections.sort(names);
		return names;
	}

	private List<String> allModules() {
		List<String> names = new ArrayList<String>(Arrays.asList(MyData.MODULE_SCHOOL));
		Collections.sort(names);
		return names;
	}

	@Test
	public void newDatabaseHasItsTablesAndEachSchoolModuleOnce() {
		// A table counts as present when its id column exists.
		for (String table : new String[] { "NoticeMsgDateCache", "NoticeMsg", "MyFunctions", "Teacher", "Contact",
				"StuLeave", "Yesr", "Studentclass", "Hostel", "HostelFloor", "HostelRoom", "SchoolCode",
				"ContactLastSendInfo" }) {
			assertTrue(table, server.checkColumnExist(table, "id"));
		}
		assertTrue(server.checkColumnExist("StuLeave", "xj_operator"));
		assertTrue(server.checkColumnExist("StuLeave", "xj_type"));
		assertTrue(server.checkColumnExist("Contact", "updateTime"));
		// Pins the array at 14 names, so changing MODULE_SCHOOL fails here as well as in the
		// comparison below.
		assertEquals(14, MyData.MODULE_SCHOOL.length);
		assertEquals(allModules(), moduleNames());
	}

	@Test
	public void upgradeFromTheFirstVersionAddsTheLaterModulesOnce() {
		// Removes four modules and marks the database as version 1, so that reopening runs the
		// upgrade steps from there; the comparison afterwards shows each module back, exactly
		// once.
		server.db.execSQL("DELETE FROM MyFunctions WHERE name IN ('上课考勤','留宿考勤','午休考勤','德育管理')");
		server.db.setVersion(1);
		server.closeDataBase();
		server.openDataBase();
		// Reopening must have carried the version all the way to 6.
		assertEquals(6, server.db.getVersion());
		assertEquals(allModules(), moduleNames());
	}

	@Test
	public void teacherOfTheSchoolLoginIsStoredWholeAndOnce() throws Exception {
		Map<String, Object> login = Harness.schoolLogin("A002");
		assertEquals("ok", login.get("end"));
		Teacher teacher = SubjectUtil.fillStudent(new JSONObject(login.get("enty").toString()));
		assertTrue(server.isExistsTeacherAndAdd(teacher));
		// The second call must also succeed; the row count below shows that it did not add a
		// second row.
		assertTrue(server.isExistsTeacherAndAdd(teacher));

		SQLiteDatabase db = server.db;
		Cursor cur = db.rawQuery("SELECT * FROM Teacher", null);
		assertEquals(1, cur.getCount());
		cur.moveToFirst();
		assertEquals("李芳", cur.getString(cur.getColumnIndex("name")));
		for (Field f : Teacher.class.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			f.setAccessible(true);
			Object v = f.get(teacher);
			// A Date must be stored in the QwyUtil.fmDateTime format and any other value as
			// QwyUtil.objectToString gives it; the field name is the assertion message.
			String expected = v instanceof Date ? QwyUtil.fmDateTime.format((Date) v) : QwyUtil.objectToString(v);
			assertEquals(f.getName(), expected, cur.getString(cur.getColumnIndex(f.getName())));
		}
		cur.close();
	}
}
