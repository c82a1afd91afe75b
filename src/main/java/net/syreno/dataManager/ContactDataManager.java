/*
 * Fetches the contacts changed since a given time from the server, then merges the returned JSON
 * list into the local database one record at a time. Records with a status other than "0" are
 * deleted; each of the rest replaces any row with the same student id and user.
 */
package net.syreno.dataManager;

import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.syreno.common.MyData;
import net.syreno.orm.Contact;
import net.syreno.sqlite.SQLiteDao;
import net.syreno.util.MyLog;
import net.syreno.util.QwyUtil;

/**
 * 通讯录
 * 
 */
public class ContactDataManager {

    private static final String TAG = "ContactDataManager";

    /**
     * 获取指定日期之后更新的数据
     * 
     * @Title: getServerContact
     * @param updateTime
     *            指定时间
     */
    public static Map<String, Object> getServerContact(String updateTime) {
	String url = MyData.U_GET_LEADER_CONTACTS();
	Map<String, Object> values = new HashMap<String, Object>();
	values.put("updateTime", updateTime);
	values.put("schoolcode", MyData.SCHOOL_CODE);
	// Posts the update time and school code, and returns the reply map as QwyUtil builds it.
	return QwyUtil.accessIntentByPost(url, values);
    }

    /**
     * 保存Contact到本地
     * 
     * @Title: saveContactsToLocal
     * @param sqLiteDao
     * @param JSONData
     * @param userId
     */
    @SuppressWarnings("unchecked")
    public static boolean saveContactsToLocal(SQLiteDao sqLiteDao, String JSONData, String userId) {
	try {
	    sqLiteDao.openDataBase();
	    // 1-解析数据
	    List<Contact> contactlist = QwyUtil.createGson().fromJson(JSONData, new TypeToken<List<Contact>>() {
		    }.getType());
	    // 2-保存数据到本地
	    for (Contact contact : contactlist) {
		// A new local id is made on every sync, so rows are matched by stuId and useId, not by id.
		UUID uuid = UUID.randomUUID();
		String id = uuid.toString();
		contact.setId(id);
		// 学生-教师 ID
		contact.setUseId(userId);
		// 操作删除，只保存status=0的
		Map<String, Object> map = new HashMap<>();
		map.put("stuId", contact.getStuId());
		map.put("useId", userId);
		// A missing status also counts as not "0", so the record is deleted.
		if (!"0".equals(contact.getStatus())) {
		    sqLiteDao.delete(new Contact(), map);
		} else {
		    List<Contact> Contactlist = (List<Contact>) sqLiteDao.findlist(new Contact(), 1, 10, map);
		    if (QwyUtil.isNullAndEmpty(Contactlist)) { // 没有数据，直接保存
			sqLiteDao.save(contact);
		    } else { // 有数据，也要更新最新数据
			// If the delete reports failure, the new record is not saved.
			boolean isSuccess = sqLiteDao.delete(new Contact(), map);
			if (isSuccess) {
			    sqLiteDao.save(contact);
			}
		    }
		}
	    }
	    // Any exception, such as malformed JSON, ends the loop and returns false, while records
	    // already written stay; finally closes the database on either path.
	    return true;

	} catch (Exception e) {
	    e.getLocalizedMessage();
	    Log.e(TAG, e.getMessage(), e);
	    MyLog.e(TAG, e.getMessage(), e);
	    Log.e(TAG, "saveContactsToLocal----出错", e);
	} finally {
	    sqLiteDao.closeDataBase();
	}
	return false;

    }

}
