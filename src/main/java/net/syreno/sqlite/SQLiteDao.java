/*
 * Wraps one SQLite database for table-per-class storage: a table's name is the simple class name
 * of the object passed in. The constructor only builds the helper, so openDataBase must run before
 * any query method, because db stays null until then. The generic save, findlist, getSQL, update
 * and delete methods build SQL text from maps of column names and values. In those maps, keys
 * containing "zdyparamer" are pasted in as raw conditions, and in getSQL the "pxparamer" value is
 * appended after the conditions. The ContactLastSendInfo methods bind their values as arguments,
 * and most methods catch and log exceptions, then return null, false or an empty string.
 */
package net.syreno.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.syreno.orm.ContactLastSendInfo;
import net.syreno.util.JSONUtil;
import net.syreno.util.MyLog;
import net.syreno.util.QwyUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * 操作数据库的类
 */
public class SQLiteDao {
	/**
	 * Shared by every query method; it is null until openDataBase assigns it.
	 */
	public SQLiteDatabase db;
	private IndexSQLiteHelper indexSQLiteHelper;
	private static final String TAG = "SQLiteDao";

	/**
	 * <p>
	 * 构造方法
	 * <p>
	 * @param context
	 *            上下文
	 */
	public SQLiteDao(Context context) {
		this.indexSQLiteHelper = new IndexSQLiteHelper(context);
	}

	public SQLiteDao openDataBase() {
		// Returns this so construction and opening can be chained, as in new
		// SQLiteDao(context).openDataBase().
		this.db = indexSQLiteHelper.getWritableDatabase();
		return this;
	}
	
	public void closeDataBase(){
		// After this the db field still holds the closed handle, so call openDataBase again before
		// further queries.
		indexSQLiteHelper.close();
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(Object value) {
		// Doubles each single quote so the value can sit inside a '...' literal, e.g. O'Neil
		// becomes O''Neil; a null value becomes the text null.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * 拆分逗号分隔的IN列表，去掉值两侧的单引号
	 */
	private static List<String> splitInList(String list) {
		List<String> values = new ArrayList<String>();
		// Example: "'a','b''c', d" gives [a, b'c, d]; a lone "'" fails the length check and is
		// kept as it is.
		for (String part : list.split(",")) {
			String v = part.trim();
			if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
				v = v.substring(1, v.length() - 1).replace("''", "'");
			}
			values.add(v);
		}
		return values;
	}

	/**
	 * <p>
	 * 创建数据
	 * 
	 * <p>
	 * 
	 * @param obj
	 *            传入的对象
	 * @return 创建的对象
	 */
	public Object save(Object obj) {
		// 判断传入对象为空
		if (obj == null) {
			throw new NullPointerException("The Object IS NULL! ");
		}
		ContentValues contentValues = null;
		try {
			// A failure here is only logged; the insert below still runs with contentValues left
			// null.
			contentValues = IndexSQLiteServer.fillContentValues(obj);
		} catch (Exception e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
		}
		// insert returns the new row ID or -1 on error, so a null result means nothing was stored.
		long count = db.insert(obj.getClass().getSimpleName(), null, contentValues);
		// 判断新增内容是否存入数据库
		return count <= 0L ? null : obj;
	}

	/**
	 * <p>
	 * 查詢全部,分页，排序
	 * 
	 * <p>
	 * 
	 * @param obj
	 *            传入的对象
	 * @return 查询到的对象列表
	 */
	public List<?> findlist(Object obj, Integer pagenum, Integer pagesize,Map<String, Object> paramer) {
		Cursor cur = null;
		try {
			// 判断页码有无空值
			if (QwyUtil.isNullAndEmpty(pagenum)) {
				pagenum=0;
			}
			// Converts the 1-based page to 0-based: a missing or 1 page becomes 0, and 3 becomes
			// 2.
			if((pagenum-1)<0){
				pagenum=0;
			}else{
				pagenum=pagenum-1;
			}
			Log.i(TAG,obj.getClass().getSimpleName() + "表的记录");
			// 查询結果集
			JSONArray jsonArray = new JSONArray();
			// getSQL returns null if building fails; then no query runs and the result is an empty
			// list.
			String sql = this.getSQL(obj, pagenum,pagesize,paramer);
			if(!QwyUtil.isNullString(sql)){
				cur = db.rawQuery(sql, null);
				if (cur != null && cur.getCount() > 0) {
					cur.moveToFirst();
					cur.moveToFirst();
					while (!cur.isAfterLast()) {
						JSONObject json = new JSONObject();
						// Every declared field name of the class is looked up as a column, and
						// each value is read as a string.
						Field[] field_ay = obj.getClass().getDeclaredFields();
						for (Field field : field_ay) {
							// 设置字段访问权限
							field.setAccessible(true);
							json.put(field.getName(),
									cur.getString(cur.getColumnIndex(field.getName())));
						}
						jsonArray.put(json);
						cur.moveToNext();
					}
				}
			}
			Log.i(TAG,"查询多少条记录" + jsonArray.length());
			// The JSON round trip lets JSONUtil turn the string values back into typed objects of
			// the same class.
			return JSONUtil.jsonToList(jsonArray.toString(), obj.getClass());
		} catch (Exception e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
			Log.i(TAG,e.getMessage());
		} finally {
			// The cursor is closed on both the success path and the exception path.
			if (cur != null) {
				cur.close();
			}
		}
		return null;
	}

	/**
	 * <p>
	 * 獲得SQL語句
	 * 
	 * <p>
	 * 
	 * @param obj
	 *            傳入對象 分页
	 * @return
	 */
	public String getSQL(Object obj, Integer pagenum, Integer pagesize,Map<String, Object> paramer) {
		try {
			// Example with a 0-based page 2, size 10 and paramer {name:"Tom", zdyparamer1:"age>3",
			// pxparamer:" order by id"}: SELECT * from Cls where  name='Tom' and age>3  order by
			// id limit 20 ,10; the condition order follows the map's iteration.
			StringBuffer sql = new StringBuffer();
			// 獲得類名
			sql.append("SELECT * from ");
			sql.append(obj.getClass().getSimpleName());
			if (!QwyUtil.isNullAndEmpty(paramer)) {
				sql.append(" where ");
				Iterator<String> key = paramer.keySet().iterator();
				while (key.hasNext()) {
					String s = key.next();
					if (s.toString().contains("zdyparamer")) {
						// The value of a zdyparamer key is inserted raw, without escapeSql.
						sql.append(" " + paramer.get(s.toString()));
						sql.append(" ");
						sql.append("and");
					} else if (!s.toString().contains("zdyparamer")
							&& !s.toString().contains("pxparamer")) {
						sql.append(" " + s.toString());
						sql.append("=");
						sql.append("'");
						// 獲得值
						sql.append(escapeSql(paramer.get(s.toString())));
						sql.append("' ");
						sql.append("and");
					}
					
				}
				// Removes the final "and". If only pxparamer was given, nothing ended in "and", so
				// "1=1 " keeps the where clause valid.
				if (sql.toString().endsWith("and")) {
					sql.deleteCharAt(sql.length() - 1);
					sql.deleteCharAt(sql.length() - 1);
					sql.deleteCharAt(sql.length() - 1);
				} else {
					sql.append("1=1 ");
				}
				if(!QwyUtil.isNullString(paramer.get("pxparamer"))){
					sql.append(paramer.get("pxparamer"));
				}
			}
			// 獲得分页
			if (!QwyUtil.isNullAndEmpty(pagenum)
					&& !QwyUtil.isNullAndEmpty(pagesize)) {
				// The offset is pagenum * pagesize, e.g. 2 * 10 = 20; the pagenum here is already
				// 0-based.
				sql.append(" limit ");
				sql.append((pagenum * pagesize) + " ,");
				sql.append("" + pagesize);
			}
			// 打印sqlsentence
			System.out.println(sql.toString());
			return sql.toString();
		} catch (Exception e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
			Log.i(TAG,e.getMessage());
		}
		return null;
	}

	/**
	 * <p>
	 * 修改数据
	 * 
	 * <p>
	 * 
	 * @param obj
	 *            传入的对象
	 * @return boolean
	 */
	public boolean update(Object obj, Map<String, String> map,Map<String, String> mappredicate) {
		try {
			// An empty or missing map of new values skips the update entirely and returns false.
			if(!QwyUtil.isNullAndEmpty(map)){
				StringBuffer sql = new StringBuffer();
				// 獲得類名
				sql.append("UPDATE ");
				sql.append(obj.getClass().getSimpleName());
				sql.append(" set ");
				Iterator<String> key = map.keySet().iterator();
				while (key.hasNext()) {
					String s = key.next();
					sql.append(" " + s.toString());
					sql.append("=");
					sql.append("'");
					sql.append(escapeSql(map.get(s.toString())));
					sql.append("',");
				}
				// Drops the trailing comma after the last assignment.
				sql.deleteCharAt(sql.length() - 1);
				if(!QwyUtil.isNullAndEmpty(mappredicate)){
					// Directly follows the closing quote, e.g. set  a='1'where  id='5', which is
					// still valid SQL; every key without zdyparamer becomes an equality test.
					sql.append("where ");
					Iterator<String> keypredicate = mappredicate.keySet().iterator();
					while (keypredicate.hasNext()) {
						String predicateKey = keypredicate.next();
						if (predicateKey.toString().contains("zdyparamer")) {
							sql.append(" " + mappredicate.get(predicateKey.toString()));
							sql.append(" ");
							sql.append("and");
						} else if (!predicateKey.toString().contains("zdyparamer")) {
							sql.append(" " + predicateKey.toString());
							sql.append("=");
							sql.append("'");
							// 獲得值
							sql.append(escapeSql(mappredicate.get(predicateKey.toString())));
							sql.append("' ");
							sql.append("and");
						}
					}
					// Strips the last "and" from the conditions.
					sql.deleteCharAt(sql.length() - 1);
					sql.deleteCharAt(sql.length() - 1);
					sql.deleteCharAt(sql.length() - 1);
				}
				db.execSQL(sql.toString());
				// true only means the statement ran, not that any row matched.
				return true;
			}
		} catch (Exception e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
			Log.i(TAG,e.getMessage());
		}
		return false;
	}

	/**
	 * <p>
	 * 刪除数据
	 * 
	 * <p>
	 * 
	 * @param obj
	 *            传入的对象
	 * @return boolean
	 */
	public boolean delete(Object obj, Map<String, Object> paramer) {
		try {
			StringBuffer sql = new StringBuffer();
			// 獲得類名
			sql.append("DELETE FROM ");
			sql.append(obj.getClass().getSimpleName());
			// With no conditions the statement is DELETE FROM plus the table name, which removes
			// every row.
			if (!QwyUtil.isNullAndEmpty(paramer)) {
				sql.append(" where ");
				Iterator<String> key = paramer.keySet().iterator();
				while (key.hasNext()) {
					String s = key.next();
					if (s.toString().contains("zdyparamer")) {
						sql.append(" " + paramer.get(s.toString()));
						sql.append(" ");
						sql.append("and");
					} else {
						sql.append(" " + s.toString());
						sql.append("=");
						sql.append("'");
						// 獲得值
						sql.append(escapeSql(paramer.get(s.toString())));
						sql.append("' ");
						sql.append("and");
					}
				}
				sql.deleteCharAt(sql.length() - 1);
				sql.deleteCharAt(sql.length() - 1);
				sql.deleteCharAt(sql.length() - 1);
			}
			db.execSQL(sql.toString());
			// As in update, true does not report how many rows were removed.
			return true;
		} catch (Exception e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
			Log.i(TAG,e.getMessage());
		}
		return false;
	}
	
	public void cleanTeacher(){
		String sql = "DELETE FROM Teacher";
		// Removes every Teacher row, and exceptions here are not caught.
		db.execSQL(sql);
	}
	
	public boolean	isExistsNoticeMsgAndAdd(String teacherId){
		String sql = "SELECT msg.id FROM Teacher msg WHERE msg.id = ? ";
		Cursor cur = db.rawQuery(sql, new String[]{teacherId});
		// Returns true only when no Teacher row has this id and the id is not the empty string;
		// the method inserts nothing.
		boolean bl = true;
		if ((cur != null && cur.getCount() > 0)){
			bl = false;
		}
		if (cur != null) {
			cur.close();
		}
		
		if("".equals(teacherId)){
			bl = false;
		}
		
		return bl;
	}
	
	public List<ContactLastSendInfo> getLastSendMessageInfoList(String senderUserId,String appuser){
		Cursor cur = null;
		try {
			List<ContactLastSendInfo> clslist = null;
			String where = "";
			List<String> args = new ArrayList<String>();
			// senderUserId may be a comma list, quoted or not; each value gets its own
			// placeholder, e.g. "'u1','u2'" gives in(?,?) with arguments [u1, u2].
			if(!QwyUtil.isNullAndEmpty(senderUserId)){
				List<String> ids = splitInList(senderUserId);
				StringBuilder placeholders = new StringBuilder();
				for (int i = 0; i < ids.size(); i++) {
					if (i > 0) {
						placeholders.append(",");
					}
					placeholders.append("?");
				}
				args.addAll(ids);
				where = "   and senderUserId in(" + placeholders.toString() + ")";
			}
			if(!QwyUtil.isNullAndEmpty(appuser)){
				where =where+ "     and appuser in(?) ";
				args.add(appuser);
			}
			
			String sql = "SELECT * FROM ContactLastSendInfo last where 1=1 "  + where + " order by last.diffTime DESC";
			cur = db.rawQuery(sql, args.toArray(new String[args.size()]));
			System.out.println(sql);
			// An empty result gives an empty list, while null is returned only after an exception.
			clslist = new ArrayList<ContactLastSendInfo>();
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					ContactLastSendInfo item = new ContactLastSendInfo();
					int id = cur.getColumnIndex("id");
					int senderUserIdint = cur.getColumnIndex("senderUserId");
					int sentTime = cur.getColumnIndex("sentTime");
					int sentStatus = cur.getColumnIndex("sentStatus");
					int receivedTime = cur.getColumnIndex("receivedTime");
					int receivedStatus = cur.getColumnIndex("receivedStatus");
					int messageId = cur.getColumnIndex("messageId");
					int content = cur.getColumnIndex("content");
					int diffTime = cur.getColumnIndex("diffTime");
					int notReadyNum = cur.getColumnIndex("notReadyNum");
					int appuserint = cur.getColumnIndex("appuser");
					
					item.setAppuser(cur.getString(appuserint));
					item.setContent(cur.getString(content));
					item.setDiffTime(cur.getString(diffTime));
					item.setId(cur.getString(id));
					item.setMessageId(cur.getString(messageId));
					item.setReceivedStatus(cur.getString(receivedStatus));
					// Both time columns are parsed with QwyUtil.fmDateTime, and a value that fails
					// to parse aborts the whole call, so it returns null.
					item.setReceivedTime(QwyUtil.fmDateTime.parse(cur.getString(receivedTime)));
					item.setSenderUserId(cur.getString(senderUserIdint));
					item.setSentStatus(cur.getString(sentStatus));
					item.setSentTime(QwyUtil.fmDateTime.parse(cur.getString(sentTime)));
					item.setNotReadyNum(cur.getInt(notReadyNum));
					clslist.add(item);
					cur.moveToNext();
				}
			}
			return clslist;
		} catch (Exception e) {
			e.getMessage();
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
			Log.e(TAG, "查询最后发送信息记录失败:" + e.getMessage(),e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return null;
	}
	public boolean deleteContactLastSendInfo(String senderUserId,String appuser) {

		boolean bl = false;
		try {
			// Both keys must be present; otherwise no delete runs and false is returned.
			if(!QwyUtil.isNullAndEmpty(senderUserId) && !QwyUtil.isNullAndEmpty(appuser)){
				int del = db.delete("ContactLastSendInfo",
						"senderUserId= ? and appuser= ? ", new String[] { senderUserId,appuser });
				// true only when at least one row was removed.
				if (del != 0) {
					bl = true;
				}
			} 
		} catch (Exception e) {
			e.getMessage();
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
			Log.e(TAG, "插入最后发送信息记录失败:" + e.getMessage(),e);
		}
		return bl;
	}
	public String insertContactLastSendInfo(ContactLastSendInfo contactLastSendInfo) {
		// Stays "" on null input, on a failed insert or on an exception, so an empty result means
		// nothing was stored.
		String contactLastSendInfoId = "";
		try{
			if(contactLastSendInfo == null){
				throw new NullPointerException("The ContactLastSendInfo IS NULL! ");
			}
			
			// 生成UUID
			String uuid = UUID.randomUUID().toString();
			// Any id the caller set is replaced by a fresh random UUID, and that UUID is returned
			// on success.
			contactLastSendInfo.setId(uuid);
			
			ContentValues contentValues = null;
			try {
				contentValues = IndexSQLiteServer.fillContentValues(contactLastSendInfo);
			} catch (Exception e) {
				e.getLocalizedMessage();
				Log.e(TAG, e.getMessage(), e);
				MyLog.e(TAG, e.getMessage(), e);
			} 
			
			// 记录插入标志
			long count = db.insert("ContactLastSendInfo", null, contentValues);
			// 判断新增内容是否存入数据库
			contactLastSendInfoId =  count > 0L ? contactLastSendInfo.getId() : "";
		}catch (Exception e) {
			e.getMessage();
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
			Log.e(TAG, "插入最后发送信息记录失败:" + e.getMessage(),e);
		}
		return contactLastSendInfoId;
	}
}
