/*
 * Stores the app's entities in one SQLite database opened through IndexSQLiteHelper and reads them
 * back as lists for the screens. Callers must call openDataBase before any other method, because
 * every query and write uses the public db field it sets, and closeDataBase when finished. Writes
 * share one path: fillContentValues turns an entity's declared fields into ContentValues keyed by
 * field name, and db.insert or db.update stores them, so column names must match field names.
 * Reads build a SELECT from optional filters, walk the cursor row by row and copy each column into
 * a new entity, parsing stored date strings back with QwyUtil.fmDateTime.
 */
package net.syreno.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.syreno.leader.R;
import net.syreno.orm.Contact;
import net.syreno.orm.Hostel;
import net.syreno.orm.HostelFloor;
import net.syreno.orm.HostelRoom;
import net.syreno.orm.MyFunctions;
import net.syreno.orm.NoticeMsg;
import net.syreno.orm.NoticeMsgDateCache;
import net.syreno.orm.SchoolCode;
import net.syreno.orm.StuLeave;
import net.syreno.orm.Studentclass;
import net.syreno.orm.Teacher;
import net.syreno.orm.Yesr;
import net.syreno.util.MyLog;
import net.syreno.util.QwyUtil;

public class IndexSQLiteServer {
	/**
	 * Log tag passed to both Log and MyLog by every error handler in this class.
	 */
	private static final String TAG = "IndexSQLiteServer" ;
	private IndexSQLiteHelper indexSQLiteHelper;
	/**
	 * Null until openDataBase runs; every data method dereferences it, so calling one before
	 * opening throws a NullPointerException. It is public, so callers can also run their own
	 * statements on it.
	 */
	public SQLiteDatabase db;
	public IndexSQLiteServer(Context context) {
		indexSQLiteHelper = new IndexSQLiteHelper(context);// new一个SqllHelper时不会调用onCreate
	}

	/**
	 * Returns this so opening can be chained onto construction, as in new
	 * IndexSQLiteServer(context).openDataBase(). getWritableDatabase is the call that makes the
	 * helper create or upgrade the schema if needed.
	 */
	public IndexSQLiteServer openDataBase() {
		db = indexSQLiteHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes the database through the helper; db is not cleared and still holds the closed
	 * instance, so openDataBase must run again before any further query.
	 */
	public void closeDataBase() {
		indexSQLiteHelper.close();
	}
	
	///////////////////////////////////////MyFunctions___start///////////////////////////////////////////////////////
	/**
	 * 保存MyFunctions
	 * 
	 * @param entity
	 * @return
	 */
	public String saveMyFunctions(MyFunctions entity) {
		// A null entity is rejected before any database work. Each call then gives the entity a
		// fresh random UUID, replacing any id the caller set, so saving the same object twice
		// creates two rows.
		if (entity == null)
			throw new NullPointerException("The MyFunctions IS NULL! ");
		String myId = UUID.randomUUID().toString();
		entity.setId(myId);
		ContentValues con= null;
		try {
			// An exception from fillContentValues is logged and swallowed here, so the insert
			// below still runs.
			con = fillContentValues(entity);
		} catch (Exception e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
		}
		// SQLiteDatabase.insert returns -1 on failure instead of throwing, so the positive row id
		// is what separates success (the new id) from failure (an empty string).
		long rowId = db.insert("MyFunctions", null, con);// 插入一条记录
		if (rowId > 0)
			return entity.getId();
		else
			return "";
	}
	
	
	/**
	 * 将ModelAndroid对象转换成  ContentValues
	 * @param obj
	 * @return
	 * @throws Exception
	 */
	public static ContentValues fillContentValues(Object obj)
			throws Exception {
		// getDeclaredFields returns only the fields declared on the entity's own class, not
		// inherited ones, and includes static fields; each of them becomes one key, spelled
		// exactly as the Java field name.
		Field[] fields = obj.getClass().getDeclaredFields();
		ContentValues cv = new ContentValues();
		
		// 普通字段集合
		try {
			for (Field field : fields) {
				// 私有变量这一句必须加   
			    field.setAccessible(true);
			    // The type is matched by simple class name, so a field of type Date goes through
			    // the date formatter and every other type, numbers included, is stored as the
			    // string QwyUtil.objectToString returns.
			    String  flagStr = field.getType().getSimpleName();
			    String keyStr =  field.getName();
			   if("Date".equals(flagStr)){
				   // A date that QwyUtil.isNullAndEmpty reports as empty is stored as SQL NULL;
				   // otherwise it is formatted with QwyUtil.fmDateTime, the same formatter the
				   // readers below parse with, so stored dates round-trip.
				   cv.put(keyStr, QwyUtil.isNullAndEmpty(field.get(obj)) ? null:QwyUtil.fmDateTime.format((Date)field.get(obj)));
			   }else{
				   cv.put(keyStr, QwyUtil.objectToString(field.get(obj)));
			   }
			}
		} catch (IllegalAccessException e) {
			// A reflection error ends the loop at the failing field but is only logged, so the
			// caller gets back the columns collected before that field rather than an exception.
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
		}
		return cv;
	}
	
	/**
	 * 获取功能显示列表
	 * @param isShow   all-全部,"0,1"-分别查询
	 * @param type  all-全部,"a,b"-分别查询
	 * @return
	 */
	public List<MyFunctions> getMyFunctions(String isShow,String type) {
		
		// isShow and type are pasted into the IN lists as given, not bound, so each must already
		// be a valid SQL value list; the literal "all" selects both show states, or drops the type
		// filter entirely.
		StringBuffer isShowPar = new StringBuffer();
		if("all".equals(isShow)){
			isShowPar.append("my.isShow IN ('0','1') ");
		}else{
			isShowPar.append("my.isShow IN ("+isShow+") ");
		}
		
		StringBuffer typePar = new StringBuffer();
		if("all".equals(type)){
			typePar.append("");
		}else{
			typePar.append("AND my.type IN ("+type+") ");
		}
		// Example: isShow "all" and type "'a','b'" give SELECT * FROM MyFunctions my WHERE
		// my.isShow IN ('0','1') AND my.type IN ('a','b') .
		String sql = "SELECT * FROM MyFunctions my WHERE  "+isShowPar.toString()+typePar.toString();
		System.out.println(sql);
		Cursor cur = db.rawQuery(sql, null);
		List<MyFunctions> listMap = new ArrayList<MyFunctions>();
		// An empty result skips the loop, so the method returns an empty list rather than null.
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
				MyFunctions my = new MyFunctions();
				// Columns are looked up by name on each row, so the result does not depend on the
				// column order of the table.
				int id = cur.getColumnIndex("id");
				int type_ = cur.getColumnIndex("type");
				int name = cur.getColumnIndex("name");
				int isShow_ = cur.getColumnIndex("isShow");
				int url_ = cur.getColumnIndex("url");
				int goType_ = cur.getColumnIndex("goType");
				int wdNum_ = cur.getColumnIndex("wdNum");
				int insertTime_ = cur.getColumnIndex("insertTime");
				int updateTime_ = cur.getColumnIndex("updateTime");

				my.setId(cur.getString(id));
				my.setType(cur.getString(type_));
				my.setName(cur.getString(name));
				my.setIsShow(cur.getString(isShow_));
				my.setUrl(cur.getString(url_));
				my.setGoType(cur.getString(goType_));
				my.setWdNum(cur.getString(wdNum_));
				my.setInsertTime(cur.getString(insertTime_));
				my.setUpdateTime(cur.getString(updateTime_));
				
				// Icon ids are not stored in the table; they are derived from the name again on
				// every read.
				getImageResourId(my);
				listMap.add(my);
			}
		}
		cur.close();
		return listMap;
	}
	
	/**
	 * 设置 MyFuntcions 各个实体对应的图片资源ID
	 * @param entity
	 */
	public void getImageResourId(MyFunctions entity){
		// A null entity is ignored. The name is compared exactly against a fixed set of Chinese
		// labels; the first id comes from the icon_school_ drawables and the second from the
		// icon_set_ ones. Any other name leaves both at 0, and that 0 is still written back,
		// clearing any ids set earlier.
		if(entity!=null){
			int imageRId = 0;
			int imageRIdNo = 0;
			String name = entity.getName();
			if("学校通知".equals(name)){
				 imageRId = R.drawable.icon_school_xxtz;
				 imageRIdNo = R.drawable.icon_set_xxtz;
			}else if("学生考勤".equals(name)){
				 imageRId = R.drawable.icon_school_xskq;
				 imageRIdNo = R.drawable.icon_set_xskq;
			}else if("学生就寝".equals(name)){
				 imageRId = R.drawable.icon_school_xsjq;
				 imageRIdNo = R.drawable.icon_set_xsjq;
			}else if("请假学生".equals(name)){
				 imageRId = R.drawable.icon_school_qjxs;
				 imageRIdNo = R.drawable.icon_set_qjxs;
			}else if("留言".equals(name)){
				 imageRId = R.drawable.icon_school_ly;
				 imageRIdNo = R.drawable.icon_set_ly;
			}else if("教工考勤".equals(name)){
				 imageRId = R.drawable.icon_school_jgkq;
				 imageRIdNo = R.drawable.icon_set_jgkq;
			}else if("学校微博".equals(name)){
				 imageRId = R.drawable.icon_school_xxwb;
				 imageRIdNo = R.drawable.icon_set_xxwb;
			}else if("学校微信".equals(name)){
				 imageRId = R.drawable.icon_school_xxwx;
				 imageRIdNo = R.drawable.icon_set_xxwx;
			}else if("学校网站".equals(name)){
				 imageRId = R.drawable.icon_school_xxwz;
				 imageRIdNo = R.drawable.icon_set_xxwz;
			}else if("校园新闻".equals(name)){
				 imageRId = R.drawable.icon_school_xyxw;
				 imageRIdNo = R.drawable.icon_set_xyxw;
			}else if("上课考勤".equals(name)){
				 imageRId = R.drawable.icon_school_skkq;
				 imageRIdNo = R.drawable.icon_set_skkq;
			}else if("留宿考勤".equals(name)){
				 imageRId = R.drawable.icon_school_lsgl;
				 imageRIdNo = R.drawable.icon_set_lsgl;
			}else if("午休考勤".equals(name)){
				 imageRId = R.drawable.icon_school_wxgl;
				 imageRIdNo = R.drawable.icon_set_wxgl;
			}else if("德育管理".equals(name)){
				 // This entry uses the same drawable for both ids.
				 imageRId = R.drawable.icon_school_deyu;
				 imageRIdNo = R.drawable.icon_school_deyu;
			}
			// Both setters run for every non-null entity, matched or not.
			entity.setImgResourceId(imageRId);
			entity.setImgResourceIdNo(imageRIdNo);
		}
	}
	
	/**
	 * 恢复默认的首页功能显示
	 */
	public void defaultMyfunctions(){
		// Every existing row is deleted first so that the helper's initMyFunctions, given the same
		// open db, fills an empty table instead of adding to the current rows.
		db.execSQL("DELETE FROM MyFunctions ");
		indexSQLiteHelper.initMyFunctions(db);
	}
	
	
	/**
	 * Overwrites every column fillContentValues produces for the entity, id included, in the row
	 * whose id equals entity.getId(). Nothing is returned: zero matching rows goes unnoticed, and
	 * any exception is logged and swallowed.
	 */
	public void updateMyFunction(MyFunctions entity){
		try {
			ContentValues con= fillContentValues(entity);
			db.update("MyFunctions", con, "id = ?", new String[]{entity.getId()});
		}  catch (Exception e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
		}
	}
	
	///////////////////////////////////////MyFunctions___end///////////////////////////////////////////////////////
	/** 
	 * 判断tableName表中是否存在columnName列
	 * @param tableName
	 * @param columnName
	 * @return true-存在,false-不存在
	 */
	public boolean checkColumnExist(String tableName, String columnName) {  
	    boolean result = false;  
	    Cursor cursor = null;  
	    try {  
	        // LIMIT 0 returns no rows, but the cursor still carries the table's column names, so
	        // getColumnIndex gives -1 exactly when columnName is absent. A missing table makes
	        // rawQuery throw, which is logged and leaves result false.
	        cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);  
	        result = cursor != null && cursor.getColumnIndex(columnName) != -1 ;  
	    }catch (Exception e) {  
	        Log.e(TAG,"checkColumnExists1..." + e.getMessage());  
	    }  
	    finally {  
	        // The cursor is closed in finally whether or not the query succeeded.
	        if(null != cursor && !cursor.isClosed()){  
	            cursor.close();  
	        }  
	    }  
	    return result;  
	}
	/** 
	 * 表添加字段
	 * @param tableName
	 * @param columnName
	 * @param ColumnType
	 * @param length
	 */
	public void addTableColumn(String tableName,String columnName,String ColumnType,Integer length){
		// Builds ALTER TABLE t ADD c, appending VARCHAR(length) only when ColumnType equals
		// "string" ignoring case; any other ColumnType adds the column with no declared type.
		// Example: ("Contact", "classId", "String", 50) gives " ALTER TABLE Contact ADD classId
		// VARCHAR(50) ".
		StringBuffer bs  = new StringBuffer();
		bs.append(" ALTER TABLE "+tableName);
		bs.append(" ADD "+columnName);
		if(ColumnType!=null&&ColumnType.equalsIgnoreCase("string")){
			bs.append(" VARCHAR("+length+") ");
		}
		// execSQL throws an SQLException if the column already exists; checkColumnExist can test
		// for it first.
		db.execSQL(bs.toString());
	}
	
	///////////////////////////////////////NoticeMsg___start///////////////////////////////////////////////////////
	
	/**
	 * 判断摸个数据是否存在NoticeMsg，并添加
	 * @param obj
	 */
	public boolean isExistsNoticeMsgAndAdd(NoticeMsg obj){
		// Returns true only when no row with obj's id existed and the insert then succeeded; an
		// existing row is left untouched and yields false, the same result as a failed insert.
		boolean flag = false;
		String sql = "SELECT msg.id FROM NoticeMsg msg WHERE msg.id = ? ";
		Cursor cur = db.rawQuery(sql, new String[]{obj.getId()});
		if(cur!=null&&cur.getCount()>0){
			flag = false;
		}else{
			// saveNoticeMsg keeps the caller's id instead of generating one, which is what lets
			// the id lookup above detect a duplicate.
			String f = saveNoticeMsg(obj);
			if("".equals(f)){
				flag = false;
			}else{
				flag = true;
			}
		}
		cur.close();
		return flag;
	}
	
	/**
	 * 判断摸个数据是否存在NoticeMsgDateCache，并添加
	 * @param obj
	 */
	public boolean isExistsNoticeMsgDateCacheAndAdd(NoticeMsgDateCache obj){
		boolean flag = false;
		// Rows are keyed by the pair cacheDate and stuId. When one exists its cacheSize grows by
		// obj's cacheSize; otherwise obj is inserted as a new row with a fresh UUID.
		String sql = "SELECT msg.id,msg.cacheSize FROM NoticeMsgDateCache msg WHERE msg.cacheDate = ? and msg.stuId=? ";
		
		String cacheDate = obj.getCacheDate();
		String stuId = obj.getStuId();
		Cursor cur = db.rawQuery(sql, new String[]{ cacheDate,stuId});
		if(cur!=null&&cur.getCount()>0){
			// Only the first matching row is read and updated if several rows share the same pair.
			cur.moveToFirst();
			String id = cur.getString(0);
			int cacheSize = cur.getInt(1);
			// Example: a stored cacheSize of 5 and obj.getCacheSize() of 3 updates the row to 8.
			int newCacheSize = cacheSize+obj.getCacheSize();
			ContentValues value = new ContentValues();
			value.put("cacheSize", newCacheSize);
			// update returns the number of rows changed; 0 means no row was updated and gives
			// false.
			int num = db.update("NoticeMsgDateCache", value, "id = ?", new String[]{id});
			if(num>0){
				Log.i(TAG, cacheDate+" 更新缓存的日期条数成功: "+newCacheSize+"条");
				flag = true;
			}else{
				flag = false;
			}
		}else{
			String f = saveNoticeMsgCacheDate(obj);
			if("".equals(f)){
				flag = false;
			}else{
				flag = true;
			}
		}
		cur.close();
		return flag;
	}
	
	/**
	 * 保存NoticeMsg
	 * 
	 * @param entity
	 * @return
	 */
	public String saveNoticeMsg(NoticeMsg entity) {
		// A null entity is rejected. The caller's id is stored as is, so it must be set before
		// calling; on success that same id is returned, on failure an empty string.
		if (entity == null)
			throw new NullPointerException("The NoticeMsg IS NULL! ");
		ContentValues con= null;
		try {
			con = fillContentValues(entity);
		} catch (Exception e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
		}
		long rowId = db.insert("NoticeMsg", null, con);// 插入一条记录
		if (rowId > 0)
			return entity.getId();
		else
			return "";
	}
	
	///////////////////////////////////////NoticeMsg___end///////////////////////////////////////////////////////
	
	
	
	///////////////////////////////////NoticeMsgDateCache___start///////////////////////////////////////////////////////
	/**
	 * 保存 NoticeMsgDateCache
	 * 
	 * @param msgDaate
	 * @return
	 */
	public String saveNoticeMsgCacheDate(NoticeMsgDateCache msgDaate) {
		// A null cache object is rejected. Its id is replaced with a new UUID before the insert,
		// so the caller's object carries the stored id afterwards.
		if (msgDaate == null)
			throw new NullPointerException("The NoticeMsgDateCache IS NULL! ");
		String myId = UUID.randomUUID().toString();
		msgDaate.setId(myId);
		ContentValues con= null;
		try {
			con = fillContentValues(msgDaate);
		} catch (Exception e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
		}
		long rowId = db.insert("NoticeMsgDateCache", null, con);// 插入一条记录
		if (rowId > 0)
			return msgDaate.getId();
		else
			return "";
	}
	
	/**
	 * 获取通讯列表
	 * @param name
	 * @param type
	 * @param stuId
	 * @return
	 */
	public List<Contact> getContact(String name,String type,String stuId) {

		// Each non-empty argument appends one condition and pushes its values onto args in the
		// same order, which keeps placeholders and values aligned. The constant 1=1 lets every
		// condition start with "and".
		StringBuffer condition = new StringBuffer();
		List<String> args = new ArrayList<String>();
		if(!QwyUtil.isNullAndEmpty(name)){
			condition.append("and( ct.name LIKE ? ");
			condition.append("OR ct.phone1 LIKE ? ");
			condition.append("OR ct.phone2 LIKE ? )");
			// name is matched as a substring of name, phone1 or phone2; for example "138" binds
			// "%138%" three times.
			String like = "%"+name+"%";
			args.add(like);
			args.add(like);
			args.add(like);
		}
		if(!QwyUtil.isNullAndEmpty(type)){
			condition.append("and ct.type=? ");
			args.add(type);
		}
		
		if(!QwyUtil.isNullAndEmpty(stuId)){
			condition.append("and ct.stuId=? ");
			args.add(stuId);
		}
		// Rows sort by type ascending, then by name descending, since DESC applies only to
		// ct.name.
		String sql = "SELECT * FROM Contact ct where 1=1 "+condition.toString()+ " ORDER BY ct.type,ct.name DESC";
		System.out.println(sql);
		Cursor cur = db.rawQuery(sql, args.toArray(new String[args.size()]));
		List<Contact> listMap = new ArrayList<Contact>();
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
				Contact con = new Contact();
				int id = cur.getColumnIndex("id");
				int name_ = cur.getColumnIndex("name");
				int phone1 = cur.getColumnIndex("phone1");
				int phone2 = cur.getColumnIndex("phone2");
				int qq = cur.getColumnIndex("qq");
				int email = cur.getColumnIndex("email");
				// The column read is webCat; the local variable is just named webCode.
				int webCode = cur.getColumnIndex("webCat");
				int type_ = cur.getColumnIndex("type");
				int imgSrc = cur.getColumnIndex("imgSrc");
				int note = cur.getColumnIndex("note");
				int isShow = cur.getColumnIndex("isShow");
				int stuId_ =cur.getColumnIndex("stuId");

				con.setId(cur.getString(id));
				con.setPhone1(cur.getString(phone1));
				con.setName(cur.getString(name_));
				con.setPhone2(cur.getString(phone2));
				con.setQq(cur.getString(qq));
				con.setIsShow(cur.getString(isShow));
				con.setEmail(cur.getString(email));
				con.setWebCat(cur.getString(webCode));
				con.setType(cur.getString(type_));
				con.setImgSrc(cur.getString(imgSrc));
				con.setNote(cur.getString(note));
				con.setStuId(cur.getString(stuId_));
				listMap.add(con);
			}
		}
		cur.close();
		return listMap;
	}
	
	/**
	 * 获取通信息
	 * 
	 * @param name
	 * @param useID
	 * @return
	 */
	public List<Contact> getContact(String name,String useID) {
		// Passes no type filter and matches useId, not stuId as the three-argument getContact
		// does.
		return getContactMsg(name,null,useID);
	}
	
	/**
	 * 获取通信息
	 * @param name
	 * @param type
	 * @param useID
	 * @return
	 */
	public List<Contact> getContactMsg(String name,String type,String useID){
		System.out.println("dddd");
		// Same filter building as getContact, except that the third argument filters ct.useId and
		// rows sort by type descending only, so rows of equal type come back in no defined order.
		StringBuffer condition = new StringBuffer();
		List<String> args = new ArrayList<String>();
		if(!QwyUtil.isNullAndEmpty(name)){
			condition.append("and( ct.name LIKE ? ");
			condition.append("OR ct.phone1 LIKE ? ");
			condition.append("OR ct.phone2 LIKE ? )");
			String like = "%"+name+"%";
			args.add(like);
			args.add(like);
			args.add(like);
		}
		if(!QwyUtil.isNullAndEmpty(type)){
			condition.append("and ct.type=? ");
			args.add(type);
		}
		if(!QwyUtil.isNullAndEmpty(useID)){
			condition.append("and ct.useId=? ");
			args.add(useID);
		}
		
		String sql = "SELECT * FROM Contact ct where 1=1 "+condition.toString()+ " ORDER BY ct.type DESC";
		System.out.println(sql);
		Cursor cur = db.rawQuery(sql, args.toArray(new String[args.size()]));
		List<Contact> listMap = new ArrayList<Contact>();
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
				Contact con = new Contact();
				int id = cur.getColumnIndex("id");
				int name_ = cur.getColumnIndex("name");
				int phone1 = cur.getColumnIndex("phone1");
				int phone2 = cur.getColumnIndex("phone2");
				int qq = cur.getColumnIndex("qq");
				int email = cur.getColumnIndex("email");
				int webCode = cur.getColumnIndex("webCat");
				int type_ = cur.getColumnIndex("type");
				int imgSrc = cur.getColumnIndex("imgSrc");
				int note = cur.getColumnIndex("note");
				int isShow = cur.getColumnIndex("isShow");
				int stuId =cur.getColumnIndex("stuId");

				con.setId(cur.getString(id));
				con.setPhone1(cur.getString(phone1));
				con.setName(cur.getString(name_));
				con.setPhone2(cur.getString(phone2));
				con.setQq(cur.getString(qq));
				con.setIsShow(cur.getString(isShow));
				con.setEmail(cur.getString(email));
				con.setWebCat(cur.getString(webCode));
				con.setType(cur.getString(type_));
				con.setImgSrc(cur.getString(imgSrc));
				con.setNote(cur.getString(note));
				con.setStuId(cur.getString(stuId));
				listMap.add(con);
			}
		}
		cur.close();
		return listMap;
	}
	
	
	/**
	 * Extends the three-argument getContactMsg with exact filters on schoolcode, gradeId and
	 * classId, fills those three fields on each Contact, and sorts by type ascending then name
	 * descending as getContact does.
	 */
	public List<Contact> getContactMsg(String name,String type,String useID,
			String schoolcode,String gradeId,String classId){
		
		StringBuffer condition = new StringBuffer();
		List<String> args = new ArrayList<String>();
		if(!QwyUtil.isNullAndEmpty(name)){
			condition.append("and( ct.name LIKE ? ");
			condition.append("OR ct.phone1 LIKE ? ");
			condition.append("OR ct.phone2 LIKE ? )");
			String like = "%"+name+"%";
			args.add(like);
			args.add(like);
			args.add(like);
		}
		if(!QwyUtil.isNullAndEmpty(type)){
			condition.append("and ct.type=? ");
			args.add(type);
		}
		if(!QwyUtil.isNullAndEmpty(useID)){
			condition.append("and ct.useId=? ");
			args.add(useID);
		}
		
		if(!QwyUtil.isNullAndEmpty(schoolcode)){
			condition.append("and ct.schoolcode=? ");
			args.add(schoolcode);
		}
		if(!QwyUtil.isNullAndEmpty(gradeId)){
			condition.append("and ct.gradeId=? ");
			args.add(gradeId);
		}
		if(!QwyUtil.isNullAndEmpty(classId)){
			condition.append("and ct.classId=? ");
			args.add(classId);
		}
		
		String sql = "SELECT * FROM Contact ct where 1=1 "+condition.toString()+ " ORDER BY ct.type,ct.name DESC";
		System.out.println(sql);
		Cursor cur = db.rawQuery(sql, args.toArray(new String[args.size()]));
		List<Contact> listMap = new ArrayList<Contact>();
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
				Contact con = new Contact();
				int id = cur.getColumnIndex("id");
				int name_ = cur.getColumnIndex("name");
				int phone1 = cur.getColumnIndex("phone1");
				int phone2 = cur.getColumnIndex("phone2");
				int qq = cur.getColumnIndex("qq");
				int email = cur.getColumnIndex("email");
				int webCode = cur.getColumnIndex("webCat");
				int type_ = cur.getColumnIndex("type");
				int imgSrc = cur.getColumnIndex("imgSrc");
				int note = cur.getColumnIndex("note");
				int isShow = cur.getColumnIndex("isShow");
				int stuId =cur.getColumnIndex("stuId");
				int schoolcode_ =cur.getColumnIndex("schoolcode");
				int gradeId_ =cur.getColumnIndex("gradeId");
				int classId_ = cur.getColumnIndex("classId");
				
				con.setId(cur.getString(id));
				con.setPhone1(cur.getString(phone1));
				con.setName(cur.getString(name_));
				con.setPhone2(cur.getString(phone2));
				con.setQq(cur.getString(qq));
				con.setIsShow(cur.getString(isShow));
				con.setEmail(cur.getString(email));
				con.setWebCat(cur.getString(webCode));
				con.setType(cur.getString(type_));
				con.setImgSrc(cur.getString(imgSrc));
				con.setNote(cur.getString(note));
				con.setStuId(cur.getString(stuId));
				
				con.setSchoolcode(cur.getString(schoolcode_));
				con.setGradeId(cur.getString(gradeId_));
				con.setClassId(cur.getString(classId_));
				
				listMap.add(con);
			}
		}
		cur.close();
		return listMap;
	}
	
	///////////////////////////////////NoticeMsgDateCache___end///////////////////////////////////////////////////////
	
	

	/**
	 * 获取学校编码
	 * @param schoolcode
	 * @return
	 */
	public List<SchoolCode> getSchoolCodeList(String schoolcode) {
		// Any exception, including a ParseException from a stored insertTime that fmDateTime
		// cannot read, reaches the outer catch and makes the whole call return null, so callers
		// must handle null as well as an empty list.
		try {
			StringBuffer hql = new StringBuffer();
			List<String> args = new ArrayList<String>();
			// Only rows with status '0' are returned; without a schoolcode every school's rows
			// come back.
			hql.append("SELECT * from SchoolCode s where s.status='0' ");
			if (!QwyUtil.isNullAndEmpty(schoolcode)) {
				hql.append(" and s.schoolcode=? ");
				args.add(schoolcode);
			}
			hql.append(" order by orders");
			Cursor cur = db.rawQuery(hql.toString(), args.toArray(new String[args.size()]));
			List<SchoolCode> list = new ArrayList<SchoolCode>();
			try {
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
					SchoolCode con = new SchoolCode();
					int id = cur.getColumnIndex("id");
					int type_ = cur.getColumnIndex("type");
					int status_ = cur.getColumnIndex("status");
					int insertTime_ = cur.getColumnIndex("insertTime");
					int note_ = cur.getColumnIndex("note");
					int schoolName_ = cur.getColumnIndex("schoolName");
					int xuebuCode_ = cur.getColumnIndex("xuebuCode");
					int orders_ = cur.getColumnIndex("orders");
					int schoolcode_ = cur.getColumnIndex("schoolcode");

					con.setId(cur.getString(id));
					con.setType(cur.getString(type_));
					con.setStatus(cur.getString(status_));
					String insertTimeStr = cur.getString(insertTime_);
					if(!QwyUtil.isNullAndEmpty(insertTimeStr)){
						con.setInsertTime(QwyUtil.fmDateTime.parse(insertTimeStr));
					}
					con.setNote(cur.getString(note_));
					con.setSchoolName(cur.getString(schoolName_));
					con.setXuebuCode(cur.getString(xuebuCode_));
					// isNull is checked first because getInt has no way to express NULL, so a
					// missing order stays null instead of becoming a number.
					con.setOrders(cur.isNull(orders_) ? null : cur.getInt(orders_));
					con.setSchoolcode(cur.getString(schoolcode_));

					list.add(con);
				}
			}

			} finally {
				// The finally closes the cursor even when parsing fails, before the outer catch
				// turns that failure into null.
				cur.close();
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 获得年级
	 * @param schoolcode
	 * @param divisionId 层级id
	 * @return
	 */
	public List<Yesr> getGradeList(String schoolcode,String divisionId) {

		// Works like getSchoolCodeList, but sorts by orders descending and logs failures through
		// Log and MyLog before returning null.
		try {
			StringBuffer hql = new StringBuffer();
			List<String> args = new ArrayList<String>();
			hql.append("SELECT * from Yesr y where y.status='0' ");

			if (!QwyUtil.isNullAndEmpty(schoolcode)) {
				hql.append(" and y.schoolcode=? ");
				args.add(schoolcode);
			}
			
			if(!QwyUtil.isNullAndEmpty(divisionId)){
				// divisionId is compared with the shoolId column, spelled as the schema spells it.
				hql.append(" and y.shoolId=? ");
				args.add(divisionId);
			}

			hql.append(" order by orders desc");
			Cursor cur = db.rawQuery(hql.toString(), args.toArray(new String[args.size()]));
			List<Yesr> list = new ArrayList<Yesr>();
			try {
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
					Yesr con = new Yesr();
					int id = cur.getColumnIndex("id");
					int type_ = cur.getColumnIndex("type");
					int status_ = cur.getColumnIndex("status");
					int insertTime_ = cur.getColumnIndex("insertTime");
					int note_ = cur.getColumnIndex("note");
					int yesrName_ = cur.getColumnIndex("yesrName");
					int yesrCode_ = cur.getColumnIndex("yesrCode");
					int orders_ = cur.getColumnIndex("orders");
					int schoolcode_ = cur.getColumnIndex("schoolcode");
					int updateTime_ = cur.getColumnIndex("updateTime");
					int session_ = cur.getColumnIndex("session");
					int shoolId = cur.getColumnIndex("shoolId");

					con.setId(cur.getString(id));
					con.setType(cur.getString(type_));
					con.setStatus(cur.getString(status_));
					String insertTimeStr = cur.getString(insertTime_);
					if(!QwyUtil.isNullAndEmpty(insertTimeStr)){
						con.setInsertTime(QwyUtil.fmDateTime.parse(insertTimeStr));
					}
					con.setNote(cur.getString(note_));
					con.setYesrName(cur.getString(yesrName_));
					con.setYesrCode(cur.getString(yesrCode_));
					con.setOrders(cur.isNull(orders_) ? null : cur.getInt(orders_));
					con.setSchoolcode(cur.getString(schoolcode_));
					// updateTime is parsed only when present, so a Yesr row with no stored update
					// time keeps a null updateTime.
					String updateTimeStr = cur.getString(updateTime_);
					if(!QwyUtil.isNullAndEmpty(updateTimeStr)){
						con.setUpdateTime(QwyUtil.fmDateTime.parse(updateTimeStr));
					}
					con.setSession(cur.getString(session_));
					con.setShoolId(cur.getString(shoolId));
					list.add(con);
				}
			}
			} finally {
				cur.close();
			}

			return list;
		} catch (Exception e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
			return null;
		}
	}
	
	
	/**
	 * 获得班级
	 * @param schoolcode
	 * @param yesrId 学年id
	 * @return
	 */
	public List<Studentclass> getClassList(String schoolcode,String yesrId) {

		// Returns classes with status '0', optionally narrowed to one school and to one Yesr row
		// through yesrId, sorted by orders ascending; any exception is logged and yields null.
		try {
			StringBuffer hql = new StringBuffer();
			List<String> args = new ArrayList<String>();
			hql.append("SELECT * from Studentclass sc where sc.status='0' ");

			if (!QwyUtil.isNullAndEmpty(schoolcode)) {
				hql.append(" and sc.schoolcode=? ");
				args.add(schoolcode);
			}
			
			if(!QwyUtil.isNullAndEmpty(yesrId)){
				hql.append(" and sc.yesrId=? ");
				args.add(yesrId);
			}

			hql.append(" order by orders");
			Cursor cur = db.rawQuery(hql.toString(), args.toArray(new String[args.size()]));
			List<Studentclass> list = new ArrayList<Studentclass>();
			try {
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
					Studentclass con = new Studentclass();
					int id = cur.getColumnIndex("id");
					int type_ = cur.getColumnIndex("type");
					int status_ = cur.getColumnIndex("status");
					int insertTime_ = cur.getColumnIndex("insertTime");
					int note_ = cur.getColumnIndex("note");
					int className_ = cur.getColumnIndex("className");
					int classCode_ = cur.getColumnIndex("classCode");
					int orders_ = cur.getColumnIndex("orders");
					int yesrId_ = cur.getColumnIndex("yesrId");
					int schoolcode_ = cur.getColumnIndex("schoolcode");
					int updateTime_ = cur.getColumnIndex("updateTime");
					int alias = cur.getColumnIndex("alias");

					con.setId(cur.getString(id));
					con.setType(cur.getString(type_));
					con.setStatus(cur.getString(status_));
					String insertTimeStr = cur.getString(insertTime_);
					if(!QwyUtil.isNullAndEmpty(insertTimeStr)){
						con.setInsertTime(QwyUtil.fmDateTime.parse(insertTimeStr));
					}
					con.setNote(cur.getString(note_));
					con.setClassName(cur.getString(className_));
					con.setClassCode(cur.getString(classCode_));
					con.setOrders(cur.isNull(orders_) ? null : cur.getInt(orders_));
					con.setYesrId(cur.getString(yesrId_));
					con.setSchoolcode(cur.getString(schoolcode_));
					String updateTimeStr = cur.getString(updateTime_);
					if(!QwyUtil.isNullAndEmpty(updateTimeStr)){
						con.setUpdateTime(QwyUtil.fmDateTime.parse(updateTimeStr));
					}
					con.setAlias(cur.getString(alias));

					list.add(con);
				}
			}
			} finally {
				cur.close();
			}

			return list;
		} catch (Exception e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * 获取楼栋
	 * @param schoolcode
	 * @return
	 */
	public List<Hostel> getBuildingList(String schoolcode) {

		// Returns buildings with status '0', optionally for one school, sorted by orders
		// ascending; any exception is logged and yields null.
		try {
			StringBuffer hql = new StringBuffer();
			List<String> args = new ArrayList<String>();
			hql.append("SELECT * from Hostel h where h.status='0' ");

			if (!QwyUtil.isNullAndEmpty(schoolcode)) {
				hql.append(" and h.schoolcode=? ");
				args.add(schoolcode);
			}
			hql.append(" order by h.orders");
			Cursor cur = db.rawQuery(hql.toString(), args.toArray(new String[args.size()]));
			List<Hostel> list = new ArrayList<Hostel>();
			try {
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
					Hostel con = new Hostel();
					int id = cur.getColumnIndex("id");
					int type_ = cur.getColumnIndex("type");
					int status_ = cur.getColumnIndex("status");
					int schoolInsertTime_ = cur.getColumnIndex("schoolInsertTime");
					int schoolUpdateTime_ = cur.getColumnIndex("schoolUpdateTime");
					// The timestamp columns of this table are update_time and insert_time, with
					// underscores, unlike the insertTime column of the grade and class tables.
					int updateTime_ = cur.getColumnIndex("update_time");
					int insertTime_ = cur.getColumnIndex("insert_time");
					int hostelCode_ = cur.getColumnIndex("hostelCode");
					int hostelName_ = cur.getColumnIndex("hostelName");
					int schoolCode_ = cur.getColumnIndex("schoolcode");
					int note_ = cur.getColumnIndex("note");
					int orders_ = cur.getColumnIndex("orders");
					
					
					con.setId(cur.getString(id));
					con.setType(cur.getString(type_));
					con.setStatus(cur.getString(status_));
					String schoolInsertTimeStr = cur.getString(schoolInsertTime_);
					if(!QwyUtil.isNullAndEmpty(schoolInsertTimeStr)){
						con.setSchoolInsertTime(QwyUtil.fmDateTime.parse(schoolInsertTimeStr));
					}
					String schoolUpdateTimeStr = cur.getString(schoolUpdateTime_);
					if(!QwyUtil.isNullAndEmpty(schoolUpdateTimeStr)){
						con.setSchoolUpdateTime(QwyUtil.fmDateTime.parse(schoolUpdateTimeStr));
					}
					
					String updateTimeStr = cur.getString(updateTime_);
					if(!QwyUtil.isNullAndEmpty(updateTimeStr)){
						con.setUpdate_time(QwyUtil.fmDateTime.parse(updateTimeStr));
					}
					
					String insertTimeStr = cur.getString(insertTime_);
					if(!QwyUtil.isNullAndEmpty(insertTimeStr)){
						con.setInsert_time(QwyUtil.fmDateTime.parse(insertTimeStr));
					}
					
					con.setHostelCode(cur.getString(hostelCode_));
					con.setHostelName(cur.getString(hostelName_));
					con.setSchoolcode(cur.getString(schoolCode_));
					con.setNote(cur.getString(note_));
					// No isNull check precedes getInt here, unlike the school, grade and class
					// readers.
					con.setOrders(cur.getInt(orders_));
					
					list.add(con);
				}
			}
			} finally {
				cur.close();
			}

			return list;
		} catch (Exception e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * 获取楼层
	 * @param schoolcode
	 * @param buildingId 楼栋id
	 * @return
	 */
	public List<HostelFloor> getFloorList(String schoolcode,String buildingId) {

		try {
			StringBuffer hql = new StringBuffer();
			List<String> args = new ArrayList<String>();
			hql.append("SELECT * from HostelFloor h where h.status='0' ");

			if (!QwyUtil.isNullAndEmpty(schoolcode)) {
				hql.append(" and h.schoolcode=? ");
				args.add(schoolcode);
			}
			// buildingId is tested with QwyUtil.isNullString, a different check from the
			// isNullAndEmpty test used for schoolcode.
			if(!QwyUtil.isNullString(buildingId)){
				// The filter writes hostel_Id while the reader below uses hostel_id; column names
				// in SQLite SQL are case-insensitive, so the condition names the same column.
				hql.append(" and h.hostel_Id=? ");
				args.add(buildingId);
			}
			hql.append(" order by h.orders");
			Cursor cur = db.rawQuery(hql.toString(), args.toArray(new String[args.size()]));
			List<HostelFloor> list = new ArrayList<HostelFloor>();
			try {
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
					HostelFloor con = new HostelFloor();
					int id = cur.getColumnIndex("id");
					int type_ = cur.getColumnIndex("type");
					int status_ = cur.getColumnIndex("status");
					int schoolInsertTime_ = cur.getColumnIndex("schoolInsertTime");
					int schoolUpdateTime_ = cur.getColumnIndex("schoolUpdateTime");
					int updateTime_ = cur.getColumnIndex("update_time");
					int insertTime_ = cur.getColumnIndex("insert_time");
					int hostelFloorCode_ = cur.getColumnIndex("hostel_floor_code");
					int hostelFloorName_ = cur.getColumnIndex("hostel_floor_name");
					int schoolCode_ = cur.getColumnIndex("schoolcode");
					int note_ = cur.getColumnIndex("note");
					int orders_ = cur.getColumnIndex("orders");
					int hostelId_ =cur.getColumnIndex("hostel_id");
					
					con.setId(cur.getString(id));
					con.setType(cur.getString(type_));
					con.setStatus(cur.getString(status_));
					String schoolInsertTimeStr = cur.getString(schoolInsertTime_);
					if(!QwyUtil.isNullAndEmpty(schoolInsertTimeStr)){
						con.setSchoolInsertTime(QwyUtil.fmDateTime.parse(schoolInsertTimeStr));
					}
					String schoolUpdateTimeStr = cur.getString(schoolUpdateTime_);
					if(!QwyUtil.isNullAndEmpty(schoolUpdateTimeStr)){
						con.setSchoolUpdateTime(QwyUtil.fmDateTime.parse(schoolUpdateTimeStr));
					}
					
					String updateTimeStr = cur.getString(updateTime_);
					if(!QwyUtil.isNullAndEmpty(updateTimeStr)){
						con.setUpdate_time(QwyUtil.fmDateTime.parse(updateTimeStr));
					}
					
					String insertTimeStr = cur.getString(insertTime_);
					if(!QwyUtil.isNullAndEmpty(insertTimeStr)){
						con.setInsert_time(QwyUtil.fmDateTime.parse(insertTimeStr));
					}
					
					con.setHostel_floor_code(cur.getString(hostelFloorCode_));
					con.setHostel_floor_name(cur.getString(hostelFloorName_));
					con.setSchoolcode(cur.getString(schoolCode_));
					con.setNote(cur.getString(note_));
					con.setOrders(cur.getInt(orders_));
					con.setHostel_id(cur.getString(hostelId_));
					
					list.add(con);
				}
			}
			} finally {
				cur.close();
			}

			return list;
		} catch (Exception e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * 获取房间
	 * @param schoolcode
	 * @param buildingId 楼栋id
	 * @param floorId
	 * @return
	 */
	public List<HostelRoom> getRoomList(String schoolcode,String buildingId,String floorId) {

		// Rooms can be narrowed by school, building (hostel_Id) and floor (hostel_floor_id), each
		// filter optional. Besides the fields shared with floors, each room also gets
		// hostel_floor_id, binding_sex and binding_class.
		try {
			StringBuffer hql = new StringBuffer();
			List<String> args = new ArrayList<String>();
			hql.append("SELECT * from HostelRoom h where h.status='0' ");

			if (!QwyUtil.isNullAndEmpty(schoolcode)) {
				hql.append(" and h.schoolcode=? ");
				args.add(schoolcode);
			}
			
			if(!QwyUtil.isNullString(buildingId)){
				hql.append(" and h.hostel_Id=? ");
				args.add(buildingId);
			}
			if(!QwyUtil.isNullString(floorId)){
				hql.append(" and h.hostel_floor_id=? ");
				args.add(floorId);
			}
			
			hql.append(" order by h.orders");
			Cursor cur = db.rawQuery(hql.toString(), args.toArray(new String[args.size()]));
			List<HostelRoom> list = new ArrayList<HostelRoom>();
			try {
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
					HostelRoom con = new HostelRoom();
					int id = cur.getColumnIndex("id");
					int type_ = cur.getColumnIndex("type");
					int status_ = cur.getColumnIndex("status");
					int schoolInsertTime_ = cur.getColumnIndex("schoolInsertTime");
					int schoolUpdateTime_ = cur.getColumnIndex("schoolUpdateTime");
					int updateTime_ = cur.getColumnIndex("update_time");
					int insertTime_ = cur.getColumnIndex("insert_time");
					int hostelRoomCode_ = cur.getColumnIndex("hostel_room_code");
					int hostelRoomName_ = cur.getColumnIndex("hostel_room_name");
					int schoolCode_ = cur.getColumnIndex("schoolcode");
					int note_ = cur.getColumnIndex("note");
					int orders_ = cur.getColumnIndex("orders");
					
					int hostelId_ =cur.getColumnIndex("hostel_id");
					int hostelFloorId_ = cur.getColumnIndex("hostel_floor_id");
					int binding_sex_ = cur.getColumnIndex("binding_sex");
					int binding_class_ = cur.getColumnIndex("binding_class");
					
					con.setId(cur.getString(id));
					con.setType(cur.getString(type_));
					con.setStatus(cur.getString(status_));
					String schoolInsertTimeStr = cur.getString(schoolInsertTime_);
					if(!QwyUtil.isNullAndEmpty(schoolInsertTimeStr)){
						con.setSchoolInsertTime(QwyUtil.fmDateTime.parse(schoolInsertTimeStr));
					}
					String schoolUpdateTimeStr = cur.getString(schoolUpdateTime_);
					if(!QwyUtil.isNullAndEmpty(schoolUpdateTimeStr)){
						con.setSchoolUpdateTime(QwyUtil.fmDateTime.parse(schoolUpdateTimeStr));
					}
					
					String updateTimeStr = cur.getString(updateTime_);
					if(!QwyUtil.isNullAndEmpty(updateTimeStr)){
						con.setUpdate_time(QwyUtil.fmDateTime.parse(updateTimeStr));
					}
					
					String insertTimeStr = cur.getString(insertTime_);
					if(!QwyUtil.isNullAndEmpty(insertTimeStr)){
						con.setInsert_time(QwyUtil.fmDateTime.parse(insertTimeStr));
					}
					
					con.setHostel_room_code(cur.getString(hostelRoomCode_));
					con.setHostel_room_name(cur.getString(hostelRoomName_));
					con.setSchoolcode(cur.getString(schoolCode_));
					con.setNote(cur.getString(note_));
					con.setOrders(cur.getInt(orders_));
					con.setHostel_id(cur.getString(hostelId_));
					con.setHostel_floor_id(cur.getString(hostelFloorId_));
					con.setBinding_sex(cur.getString(binding_sex_));
					con.setBinding_class(cur.getString(binding_class_));
					list.add(con);
				}
			}
			} finally {
				cur.close();
			}

			return list;
		} catch (Exception e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
			return null;
		}
	}
	
	
	/**
	 * 获取请假信息
	 * @param myStartDate
	 * @param myEndDate
	 * @param currentPage
	 * @param pageSize
	 * @param grade_id
	 * @param class_id
	 * @param schoolcode
	 * @param status_
	 * @param teaId
	 * @return
	 */
	public List<StuLeave> getStuLeave(String myStartDate,
			String myEndDate, int currentPage, int pageSize,
			String grade_id,String class_id,String schoolcode,String status_,String teaId) {
		// currentPage counts from 1; 0 or any negative value is clamped to the first page.
		int rowIndex = (currentPage - 1);
		if (rowIndex < 0)
			rowIndex = 0;
		StringBuffer sql = new StringBuffer("SELECT ");
		List<String> args = new ArrayList<String>();
		sql.append("st.id,st.type,st.status,st.insertTime,st.note,st.stuId,");
		sql.append("st.name,st.stuNo,st.cardSnr,st.gradeId,st.gradeName, ");
		sql.append("st.className,st.classId,st.cause,st.beginDate,st.beginTime, ");
		sql.append("st.endDate,st.endTime,st.upTime,st.bName,st.issyn, ");
		sql.append("st.oldSynTime,st.synTime,st.discusstime,st.view,st.isAgree, ");
		sql.append("st.upDateTime,st.addTime,st.outType,st.bRes ");
		// schoolcode is the only filter added unconditionally; every other filter is skipped when
		// its argument is empty.
		sql.append("FROM StuLeave st WHERE st.schoolcode=? ");
		args.add(schoolcode);
		
		if (!QwyUtil.isNullAndEmpty(grade_id)) {
			sql.append(" AND st.gradeId = ?");
			args.add(grade_id);
		}
		if (!QwyUtil.isNullAndEmpty(class_id)) {
			sql.append(" AND st.classId = ?");
			args.add(class_id);
		}
		if (!QwyUtil.isNullAndEmpty(myStartDate)) {
			// Bound values are strings, so these range checks rely on beginDate and endDate being
			// stored in a format whose text order matches date order.
			sql.append(" AND st.beginDate >= ?");
			args.add(myStartDate);
		}
		if (!QwyUtil.isNullAndEmpty(myEndDate)) {
			// A leave must start on or after myStartDate and end on or before myEndDate, so a
			// leave that crosses either bound is left out.
			sql.append(" AND st.endDate <= ?");
			args.add(myEndDate);
		}
		if (!QwyUtil.isNullAndEmpty(status_)) {
			// status_ is pasted into the IN list as a literal value list such as 0,1 rather than
			// bound.
			sql.append(" AND st.status in( " + status_ + ")");
		}
		if (!QwyUtil.isNullAndEmpty(teaId)) {
			sql.append(" AND st.teaId = ?");
			args.add(teaId);
		}
		// LIMIT takes the offset first, then the count. Example: currentPage 3 and pageSize 20
		// bind 40 and 20, giving the 41st to 60th leaves by addTime, newest first.
		sql.append(" ORDER BY  st.addTime DESC  limit ?,? ");
		args.add(rowIndex * pageSize + "");
		args.add(pageSize + "");
		System.out.println(sql.toString());
		Cursor cur = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
		List<StuLeave> listMap = new ArrayList<StuLeave>();
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
				StuLeave stu = new StuLeave();
				// A ParseException in any date column skips only that row: it is logged and the
				// row is not added, so a page can hold fewer than pageSize entries.
				try {
					int id = cur.getColumnIndex("id");
					int _type = cur.getColumnIndex("type");
					int status = cur.getColumnIndex("status");
					int _insertTime = cur.getColumnIndex("insertTime");
					int stuId_ = cur.getColumnIndex("stuId");
					stu.setId(cur.getString(id));
					stu.setType(cur.getString(_type));
					stu.setStatus(cur.getString(status));
					String insertTimeStr = cur.getString(_insertTime);
					if(!QwyUtil.isNullAndEmpty(insertTimeStr)){
						stu.setInsertTime(QwyUtil.fmDateTime.parse(insertTimeStr));
					}
					stu.setStuId(cur.getString(stuId_));
					
					int name = cur.getColumnIndex("name");
					int stuNo_ = cur.getColumnIndex("stuNo");
					int cardSnr = cur.getColumnIndex("cardSnr");
					int gradeId = cur.getColumnIndex("gradeId");
					int gradeName = cur.getColumnIndex("gradeName");
					stu.setName(cur.getString(name));
					stu.setStuNo(cur.getString(stuNo_));
					stu.setCardSnr(cur.getString(cardSnr));
					stu.setGradeId(cur.getString(gradeId));
					stu.setGradeName(cur.getString(gradeName));
					
					int className = cur.getColumnIndex("className");
					int classId = cur.getColumnIndex("classId");
					int cause = cur.getColumnIndex("cause");
					int beginDate_ = cur.getColumnIndex("beginDate");
					int beginTime_ = cur.getColumnIndex("beginTime");
					
					stu.setClassName(cur.getString(className));
					stu.setClassId(cur.getString(classId));
					stu.setCause(cur.getString(cause));
					stu.setBeginDate(cur.getString(beginDate_));
					stu.setBeginTime(cur.getString(beginTime_));
					
					int endDate_ = cur.getColumnIndex("endDate");
					int endTime_ = cur.getColumnIndex("endTime");
					int upTime = cur.getColumnIndex("upTime");
					int bName = cur.getColumnIndex("bName");
					int issyn_ = cur.getColumnIndex("issyn");
					
					
					stu.setEndDate(cur.getString(endDate_));
					stu.setEndTime(cur.getString(endTime_));
					
					String upTimeStr = cur.getString(upTime);
					if(!QwyUtil.isNullAndEmpty(upTimeStr)){
						stu.setUpTime(QwyUtil.fmDateTime.parse(upTimeStr));
					}
					stu.setbName(cur.getString(bName));
					stu.setIssyn(cur.getString(issyn_));
					
					
					
					int oldSynTime = cur.getColumnIndex("oldSynTime");
					int synTime_ = cur.getColumnIndex("synTime");
					int discusstime_ = cur.getColumnIndex("discusstime");
					int view_ = cur.getColumnIndex("view");
					int isAgree_ = cur.getColumnIndex("isAgree");
					
					String oldSynTimeStr = cur.getString(oldSynTime);
					if(!QwyUtil.isNullAndEmpty(oldSynTimeStr)){
						stu.setOldSynTime(QwyUtil.fmDateTime.parse(oldSynTimeStr));
					}
					String synTimeStr = cur.getString(synTime_);
					if(!QwyUtil.isNullAndEmpty(synTimeStr)){
						stu.setSynTime(QwyUtil.fmDateTime.parse(synTimeStr));
					}
					String discusstimeStr = cur.getString(discusstime_);
					if(!QwyUtil.isNullAndEmpty(discusstimeStr)){
						stu.setDiscusstime(QwyUtil.fmDateTime.parse(discusstimeStr));
					}
					stu.setView(cur.getString(view_));
					stu.setIsAgree(cur.getString(isAgree_));
					
					
					int upDateTime = cur.getColumnIndex("upDateTime");
					String upDateTimeStr = cur.getString(upDateTime);
					if(!QwyUtil.isNullAndEmpty(upDateTimeStr)){
						stu.setUpDateTime(QwyUtil.fmDateTime.parse(upDateTimeStr));
					}
					
					int addTime = cur.getColumnIndex("addTime");
					String addTimeStr = cur.getString(addTime);
					if(!QwyUtil.isNullAndEmpty(addTimeStr)){
						stu.setAddTime(QwyUtil.fmDateTime.parse(addTimeStr));
					}
					
					int outType_ = cur.getColumnIndex("outType");
					String outTypeStr = cur.getString(outType_);
					// outType is set only when non-empty, so an empty stored value leaves the
					// StuLeave field untouched.
					if(!QwyUtil.isNullAndEmpty(outTypeStr)){
						stu.setOutType(outTypeStr);
					}
					
					int note = cur.getColumnIndex("note");
					stu.setNote(cur.getString(note));
					
					int bRes_ = cur.getColumnIndex("bRes");
					stu.setbRes(cur.getString(bRes_));
					
					listMap.add(stu);
					
				} catch (ParseException e) {
					e.getLocalizedMessage();
					Log.e(TAG, e.getMessage(), e);
					MyLog.e(TAG, e.getMessage(), e);
				}
			}
		}
		cur.close();
		return listMap;
	}
	

	/**
	 * 判断某个数据是否存在StuLeave，并添加
	 * @param obj
	 */
	public boolean isExistsStuLeaveAndAdd(StuLeave obj){
		boolean flag = false;
		// Works as delete-then-insert: any row with obj's id is removed and obj is inserted again,
		// so the result is true whenever the insert succeeds, whether or not the row existed
		// before.
		String sql = "DELETE FROM StuLeave WHERE id = ?";
		db.execSQL(sql, new Object[]{obj.getId()});
		
		// teaId is overwritten with the id of Teacher.getInstance(), so getStuLeave's teaId filter
		// matches leaves saved by the current teacher.
		obj.setTeaId(Teacher.getInstance().getId());
		String f = saveStuLeave(obj);
		
		if(QwyUtil.isNullAndEmpty(f)){
			flag = false;
		}else{
			flag = true;
		}
		return flag;
	}
	
	
	/**
	 * 保存
	 * 
	 * @param entity
	 * @return
	 */
	public String saveStuLeave(StuLeave entity) {
		// A null entity is rejected. The caller's id is stored unchanged; it is returned when
		// insert yields a positive row id, and an empty string otherwise.
		if (entity == null)
			throw new NullPointerException("The StuLeave IS NULL! ");
		ContentValues con= null;
		try {
			con = fillContentValues(entity);
		} catch (Exception e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
		}
		long rowId = db.insert("StuLeave", null, con);// 插入一条记录
		if (rowId > 0)
			return entity.getId();
		else
			return "";
	}
	
	
	/**
	 * 判断摸个数据是否存在Teacher，并添加
	 * @param obj
	 */
	public boolean isExistsTeacherAndAdd(Teacher obj){
		// The same delete-then-insert as isExistsStuLeaveAndAdd, without stamping any extra field
		// onto obj.
		boolean flag;
		String sql = "DELETE FROM Teacher WHERE id = ?";
		db.execSQL(sql, new Object[]{obj.getId()});
		String f = saveTeacher(obj);
		
		if(QwyUtil.isNullAndEmpty(f)){
			flag = false;
		}else{
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 保存Teacher
	 * 
	 * @param entity
	 * @return
	 */
	public String saveTeacher(Teacher entity) {
		// A null teacher is rejected. The teacher's own id is kept, which is what lets
		// isExistsTeacherAndAdd delete the old row under the same id before this insert.
		if (entity == null)
			throw new NullPointerException("The Teacher IS NULL! ");
		ContentValues con= null;
		try {
			con = fillContentValues(entity);
		} catch (Exception e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
		}
		long rowId = db.insert("Teacher", null, con);// 插入一条记录
		if (rowId > 0)
			return entity.getId();
		else
			return "";
	}
	
	
}
