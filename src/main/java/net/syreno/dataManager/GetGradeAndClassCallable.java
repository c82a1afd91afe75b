/*
 * Loads one level of the division, grade and class menu from the local database as id and name
 * items. With no division id it gives the school's divisions; with a division id but no grade id,
 * that division's grades; otherwise the classes of the grade. Each branch opens the database for
 * its single query and closes it in finally.
 */
package net.syreno.dataManager;

import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import net.syreno.common.MyData;
import net.syreno.expandtabview.MultiMenuItem;
import net.syreno.orm.SchoolCode;
import net.syreno.orm.Studentclass;
import net.syreno.orm.Yesr;
import net.syreno.sqlite.IndexSQLiteServer;
import net.syreno.util.QwyUtil;

/**
 * 获取所有学部、年级、班级
 */
public class GetGradeAndClassCallable implements Callable<LinkedList<MultiMenuItem>> {
	private IndexSQLiteServer indexSQLiteServer;
	/**
	 * 学部ID
	 */
	private String divisionId;
	/**
	 * 年级ID
	 */
	private String gradeId;
	private static final String TAG = "GetGradeAndClassCallable";

	/**
	 * The level is chosen by which ids are empty, division first, so an empty division id ignores
	 * gradeId.
	 */
	public GetGradeAndClassCallable(String divisionId, String gradeId,
			IndexSQLiteServer indexSQLiteServer) {
		this.divisionId = divisionId;
		this.gradeId = gradeId;
		this.indexSQLiteServer = indexSQLiteServer;
	}

	@Override
	public LinkedList<MultiMenuItem> call() throws Exception {
		// 返回值-学部、年级、班级
		LinkedList<MultiMenuItem> menuItemList = new LinkedList<MultiMenuItem>();
		Log.i(TAG, "当前线程：" + Thread.currentThread().getName());

		// 获取当前学校所有学部
		if (QwyUtil.isNullString(divisionId)) {
			menuItemList = new LinkedList<MultiMenuItem>();
			indexSQLiteServer.openDataBase();
			try {
			List<SchoolCode> schoolCodeList = indexSQLiteServer
			// 记录下学部信息
					.getSchoolCodeList(MyData.SCHOOL_CODE);
			// A null or empty result yields an empty list, never null.
			if (!QwyUtil.isNullAndEmpty(schoolCodeList)) {
				for (SchoolCode schoolCode : schoolCodeList) {
					menuItemList.add(new MultiMenuItem(schoolCode.getId(),
							schoolCode.getSchoolName()));
				}
			}
			} finally {
				indexSQLiteServer.closeDataBase();
			}
		}
		// 获取指定学部下的年级，gradeId为空
		else if (QwyUtil.isNullString(gradeId)) {
			menuItemList = new LinkedList<MultiMenuItem>();
			indexSQLiteServer.openDataBase();
			try {
			List<Yesr> gradeList = indexSQLiteServer.getGradeList(
					MyData.SCHOOL_CODE, divisionId);
			if (!QwyUtil.isNullAndEmpty(gradeList)) {
				for (Yesr yesr : gradeList) {
					menuItemList.add(new MultiMenuItem(yesr.getId(), yesr
							.getYesrName()));
				}
			}
			} finally {
				indexSQLiteServer.closeDataBase();
			}
		}
		// 获取指定年级下面的班级
		else {
			menuItemList = new LinkedList<MultiMenuItem>();
			indexSQLiteServer.openDataBase();
			try {
			// Classes are looked up by school code and grade id only; divisionId is not passed.
			List<Studentclass> classList = indexSQLiteServer.getClassList(
					MyData.SCHOOL_CODE, gradeId);
			if (!QwyUtil.isNullAndEmpty(classList)) {
				for (Studentclass studentclass : classList) {
					menuItemList.add(new MultiMenuItem(studentclass.getId(),
							studentclass.getClassName()));
				}
			}
			} finally {
				indexSQLiteServer.closeDataBase();
			}
		}

		// If a query throws, the exception passes to the caller after the database is closed.
		return menuItemList;
	}

}
