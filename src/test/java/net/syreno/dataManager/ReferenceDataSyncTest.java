/*
 * Logs in before each test through Harness and copies the token, school code and teacher id into
 * the static MyData fields that the managers read. The main test fetches divisions, grades and
 * classes and then hostels from a fixed early time, and saves each batch through SQLiteDao. It
 * reads the data back through IndexSQLiteServer under school "1001", then fetches again from a
 * time taken before the first fetch and expects "noData". The other test swaps in a bad token and
 * expects "noLogin" from both fetches.
 */
package net.syreno.dataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.syreno.Harness;
import net.syreno.common.MyData;
import net.syreno.orm.Hostel;
import net.syreno.orm.HostelFloor;
import net.syreno.orm.HostelRoom;
import net.syreno.orm.SchoolCode;
import net.syreno.orm.Studentclass;
import net.syreno.orm.Yesr;
import net.syreno.sqlite.IndexSQLiteServer;
import net.syreno.sqlite.SQLiteDao;
import net.syreno.util.QwyUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The background sync stores the school's divisions, grades, classes and dormitories in the local
 * database, as the main screen's two runnables do; a sync from the stored time brings nothing new.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferenceDataSyncTest {

	@Before
	public void logIn() throws Exception {
		// The login map carries the token under "Authorization" and the teacher as JSON text under
		// "enty". All three MyData fields must be set before any update call.
		Map<String, Object> login = Harness.schoolLogin("A002");
		JSONObject teacher = new JSONObject(login.get("enty").toString());
		MyData.AUTHORIZATION = login.get("Authorization").toString();
		MyData.SCHOOL_CODE = teacher.getString("schoolcode");
		MyData.stuTeaId = teacher.getString("id");
	}

	@Test
	public void syncStoresDivisionsGradesClassesAndDormitoriesThenFindsNothingNewer() throws Exception {
		SQLiteDao dao = new SQLiteDao(RuntimeEnvironment.getApplication());
		// now is taken before the first fetch, so the final fetches ask only for changes made
		// after it. The date 2000-01-01 lies before the seeded insert times, so those fetches
		// return everything.
		String now = QwyUtil.fmDateTime.format(new java.util.Date());
		Map<String, Object> classes = DivisionGradeClassManager.updateDivisionGradeClassList("2000-01-01 00:00:00");
		// "end" reports the outcome of a fetch: "ok" here, "noData" when nothing is newer and
		// "noLogin" when the token is refused.
		assertEquals("ok", classes.get("end"));
		assertTrue(DivisionGradeClassManager.saveDivisionGradeClassList(dao, classes));
		Map<String, Object> hostels = JqXsDataManager.updateHostelInfo("2000-01-01 00:00:00");
		assertEquals("ok", hostels.get("end"));
		assertTrue(JqXsDataManager.saveHostelInfo(dao, hostels));

		// openDataBase returns an IndexSQLiteServer, which is used for every read below and closed
		// before the final fetches.
		IndexSQLiteServer db = new IndexSQLiteServer(RuntimeEnvironment.getApplication()).openDataBase();
		List<String> names = new ArrayList<String>();
		for (SchoolCode d : db.getSchoolCodeList("1001")) {
			names.add(d.getSchoolName());
		}
		for (Yesr g : db.getGradeList("1001", "D1")) {
			names.add(g.getYesrName());
		}
		for (Studentclass c : db.getClassList("1001", "G1")) {
			names.add(c.getClassName());
		}
		for (Hostel h : db.getBuildingList("1001")) {
			names.add(h.getHostelName());
		}
		// The names are collected in query order: divisions of school 1001, grades of division D1,
		// classes of grade G1, then buildings. The expected string fixes both the contents and
		// their order.
		assertEquals("[初中部, 高中部, 初二, 初一, 1班, 2班, 男生宿舍楼, 女生宿舍楼]", names.toString());
		assertEquals(2, db.getFloorList("1001", "H2").size());
		// Rooms are looked up by school, building H1 and floor F1, and the first of the two must
		// be 101.
		List<HostelRoom> rooms = db.getRoomList("1001", "H1", "F1");
		assertEquals("101", rooms.get(0).getHostel_room_name());
		assertEquals(2, rooms.size());
		Hostel building = db.getBuildingList("1001").get(0);
		HostelFloor floor = db.getFloorList("1001", "H1").get(0);
		// each stored time comes back in its own field: insert 400 days ago, update 30 days ago
		assertTrue(building.getSchoolInsertTime().before(building.getSchoolUpdateTime()));
		assertTrue(building.getInsert_time().before(building.getUpdate_time()));
		assertTrue(floor.getSchoolInsertTime().before(floor.getSchoolUpdateTime()));
		assertTrue(floor.getInsert_time().before(floor.getUpdate_time()));
		assertTrue(rooms.get(0).getSchoolInsertTime().before(rooms.get(0).getSchoolUpdateTime()));
		assertTrue(rooms.get(0).getInsert_time().before(rooms.get(0).getUpdate_time()));
		db.closeDataBase();

		// A second fetch from now must find nothing newer from either manager.
		assertEquals("noData", DivisionGradeClassManager.updateDivisionGradeClassList(now).get("end"));
		assertEquals("noData", JqXsDataManager.updateHostelInfo(now).get("end"));
	}

	@Test
	public void syncWithoutAValidTokenIsRefusedAsNoLogin() {
		MyData.AUTHORIZATION = "expired";
		assertEquals("noLogin", DivisionGradeClassManager.updateDivisionGradeClassList("2000-01-01 00:00:00").get("end"));
		assertEquals("noLogin", JqXsDataManager.updateHostelInfo("2000-01-01 00:00:00").get("end"));
	}
}
