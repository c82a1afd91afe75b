/*
 * Builds the menu entries of the school management group from the parallel arrays in MyData,
 * giving each entry a new UUID, the current time and a random count, and returns only the entries
 * marked as shown.
 */
package net.syreno.common;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.syreno.orm.MyFunctions;
import net.syreno.util.QwyUtil;

/**
 * 初始化数据
 * 
 */
public class TestData {

	private static final String TAG = "TestData";

	public static List<MyFunctions> initMyFunctions(String type) {
		List<MyFunctions> list = new ArrayList<MyFunctions>();

		try {
			// 生成大类数据
			// 1学校管理
			// 模块名称
			String[] MODULE_SCHOOL = MyData.MODULE_SCHOOL;
			// 模块图片id
			int[] MODULE_SCHOOL_RESOURCE_ID = MyData.MODULE_SCHOOL_RESOURCE_ID;
			// 模块取消时图片ID
			int[] MODULE_SCHOOL_RESOURCE_ID_NO = MyData.MODULE_SCHOOL_RESOURCE_ID_NO;
			// 模块跳转方式
			String[] MODULE_SCHOOL_GO_TYPE = MyData.MODULE_SCHOOL_GO_TYPE;
			// 模块跳转的URL位置
			String[] MODULE_SCHOOL_URI = MyData.MODULE_SCHOOL_URI;
			// 显示位置，0已经显示，1取消显示
			String[] MODULE_SCHOOL_IS_SHOW = MyData.MODULE_SCHOOL_IS_SHOW;
			// All six arrays are read with the same index, so each must be at least as long as
			// MODULE_SCHOOL.
			for (int i = 0; i < MODULE_SCHOOL.length; i++) {
				// 主键ID
				String id = UUID.randomUUID().toString();
				// 插入时间
				String insertTime = QwyUtil.fmDateTime.format(new Date());
				// 父类型名称
				String funFatherName = "学校管理";
				// 随机取数
				Random random = new Random();
				// A value from 0 to 199, stored as text.
				int wdNum = random.nextInt(200);
				MyFunctions my = new MyFunctions(id, funFatherName,
						MODULE_SCHOOL[i],
						MODULE_SCHOOL_RESOURCE_ID[i],
						MODULE_SCHOOL_RESOURCE_ID_NO[i],
						MODULE_SCHOOL_IS_SHOW[i], MODULE_SCHOOL_URI[i],
						MODULE_SCHOOL_GO_TYPE[i], wdNum + "",
						insertTime, "");
				// Any type other than "school" yields an empty list, although each entry is still
				// built; entries with a flag of "1" are skipped.
				if ("school".equals(type)
						&& "0".equals(MODULE_SCHOOL_IS_SHOW[i])) {
					list.add(my);
				}

			}
		} catch (Exception e) {
			// On failure, the entries collected so far are returned.
			Log.e(TAG, "initMyFunctions----出错", e);
		}
		return list;
	}

}
