/*
 * Loads one level of the dormitory menu from the local database and returns it as id and name
 * items. With no building id it gives all buildings of the school; with a building id but no floor
 * id, the floors of that building; otherwise the rooms on that floor. The database is opened for
 * the single query and closed in finally, even when the query throws.
 */
package net.syreno.dataManager;

import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import net.syreno.common.MyData;
import net.syreno.expandtabview.MultiMenuItem;
import net.syreno.orm.Hostel;
import net.syreno.orm.HostelFloor;
import net.syreno.orm.HostelRoom;
import net.syreno.sqlite.IndexSQLiteServer;
import net.syreno.util.QwyUtil;

/**
 * 获取所有宿舍楼、楼层、房间
 */
public class GetDormitoryCallable implements Callable<LinkedList<MultiMenuItem>> {
	private IndexSQLiteServer indexSQLiteServer;
	/**
	 * 楼ID
	 */
	private String buildingId;
	/**
	 * 楼层ID
	 */
	private String floorId;
	private static final String TAG = "GetDormitoryCallable";

	/**
	 * The level is chosen by which ids are empty, checked in that order, so an empty building id
	 * ignores floorId.
	 */
	public GetDormitoryCallable(String buildingId, String floorId,
			IndexSQLiteServer indexSQLiteServer) {
		this.buildingId = buildingId;
		this.floorId = floorId;
		this.indexSQLiteServer = indexSQLiteServer;
	}

	@Override
	public LinkedList<MultiMenuItem> call() throws Exception {
		// 返回值-楼、楼层、房间
		LinkedList<MultiMenuItem> menuItemList = new LinkedList<MultiMenuItem>();
		// Logs the thread the task runs on, which depends on how the caller submits it.
		Log.i(TAG, "当前线程：" + Thread.currentThread().getName());

		// 获取所有楼
		if (QwyUtil.isNullString(buildingId)) {
			menuItemList = new LinkedList<MultiMenuItem>();
			indexSQLiteServer.openDataBase();
			try {
			List<Hostel> buildingList = indexSQLiteServer
					.getBuildingList(MyData.SCHOOL_CODE);
			// A null or empty result leaves the list empty rather than null.
			if (!QwyUtil.isNullAndEmpty(buildingList)) {
				for (Hostel building : buildingList) {
					menuItemList.add(new MultiMenuItem(building.getId(),
							building.getHostelName()));
				}
			}
			} finally {
				indexSQLiteServer.closeDataBase();
			}
		}
		// 获取指定楼有多少楼层，floorId为空
		else if (QwyUtil.isNullString(floorId)) {
			menuItemList = new LinkedList<MultiMenuItem>();
			indexSQLiteServer.openDataBase();
			try {
			List<HostelFloor> floorList = indexSQLiteServer.getFloorList(
					MyData.SCHOOL_CODE, buildingId);
			if (!QwyUtil.isNullAndEmpty(floorList)) {
				for (HostelFloor floor : floorList) {
					menuItemList.add(new MultiMenuItem(floor.getId(), floor
							.getHostel_floor_name()));
				}
			}
			} finally {
				indexSQLiteServer.closeDataBase();
			}
		} else {
			menuItemList = new LinkedList<MultiMenuItem>();
			indexSQLiteServer.openDataBase();
			try {
			// Rooms are filtered by both the building id and the floor id.
			List<HostelRoom> roomList = indexSQLiteServer.getRoomList(
					MyData.SCHOOL_CODE, buildingId, floorId);
			if (!QwyUtil.isNullAndEmpty(roomList)) {
				for (HostelRoom room : roomList) {
					menuItemList.add(new MultiMenuItem(room.getId(), room
							.getHostel_room_name()));
				}
			}
			} finally {
				indexSQLiteServer.closeDataBase();
			}
		}

		// Items keep the order in which the query returned them.
		return menuItemList;
	}

}
