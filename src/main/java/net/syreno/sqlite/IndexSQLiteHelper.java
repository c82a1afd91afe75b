/*
 * Opens and versions the local SQLite database leader.db, building its schema on first creation
 * and migrating it step by step afterwards. onCreate runs CREATE TABLE IF NOT EXISTS statements.
 * Some are written out by hand and some are generated by reflection from entity classes. It then
 * seeds the MyFunctions table from the parallel module arrays in MyData and calls onUpgrade from
 * version 1, so a fresh install passes through the same migration steps as an old one. Every
 * migration step checks for an existing column or module row before changing anything, which is
 * what makes replaying them on a new database harmless.
 */
package net.syreno.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.UUID;

import net.syreno.common.MyData;
import net.syreno.orm.Contact;
import net.syreno.orm.Hostel;
import net.syreno.orm.HostelFloor;
import net.syreno.orm.HostelRoom;
import net.syreno.orm.MyFunctions;
import net.syreno.orm.SchoolCode;
import net.syreno.orm.StuLeave;
import net.syreno.orm.Teacher;
import net.syreno.util.MyLog;
import net.syreno.util.QwyUtil;

public class IndexSQLiteHelper extends SQLiteOpenHelper {
    private static final String TAG="IndexSQLiteHelper";  //日志标题
    private final static String name ="leader.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade for existing databases; each new step
     * needs a matching case in onUpgrade up to this number.
     */
    private final static int version=6;

    public IndexSQLiteHelper(Context context){
        // A null cursor factory makes queries use the default cursor.
        super(context,name,null,version);
    }

    /**
     * ----当数据库不存在时将会执行-------
     */
    @Override
    public void  onCreate(SQLiteDatabase db) {
        Log.i(TAG, "IndexSQLiteHelper.onCreate执行了");
        //创建系统消息缓存表
        Log.i(TAG, "开始创建表;");
        // Tables are created before initMyFunctions and the column checks below, since both read
        // or write tables that must already exist.
        db.execSQL(getCreateNoticeMsgDateCacheSQLite());
        //创建系统消息表
        db.execSQL(getCreateNoticeMsgSQLite());
        //创建常用功能表
        db.execSQL(getCreateMyFunctionsSQLite());
        //创建老师信息表
        db.execSQL(reflectObject(new Teacher()));
       //创建课程联系人信息表
        db.execSQL(reflectObject(new Contact()));
        //创建学生请假信息表
        db.execSQL(reflectObject(new StuLeave()));
        //创建学校学年班级管理
        db.execSQL(getCreateYesrSQLite());  //创建学年信息表
        db.execSQL(getCreateStudentclassSQLite());  //创建班级信息表
        db.execSQL(reflectObject(new Hostel())); //创建寝室信息表
        db.execSQL(reflectObject(new HostelFloor())); //创建寝室楼层信息表
        db.execSQL(reflectObject(new HostelRoom())); //创建寝室房间信息表
        db.execSQL(reflectObject(new SchoolCode())); //创建学校信息表
        //初始化数据
        initMyFunctions(db);
        db.execSQL(getCreateContactSendInfoSQLite());  //创建课程联系人：最后发送信息表
        //为Conact添加新的列
        boolean contactUpdateTime=checkColumnExist(db, "Contact","updateTime");
        if(!contactUpdateTime){
            // Becomes VARCHAR(100), since addTableColumn maps the type string to VARCHAR with this
            // length.
            addTableColumn(db,"Contact","updateTime","string",100);//添加一个修改时间
        }
        // With version 6 this replays cases 2 to 6 on the new database.
        onUpgrade(db,1,version);
        Log.i(TAG, "创建表成功!");
    }
    /**---新版本更新-----*/   //新建数据库时也在onCreate的最后执行
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "IndexSQLiteHelper.onUpgrade执行了");
        // Each version between old and new is applied in order; for example, upgrading from 3 to 6
        // runs cases 4, 5 and 6, and numbers without a case do nothing.
        for(int i=oldVersion+1; i<=newVersion; i++){
            switch(i){
                case 2:addNewModule("上课考勤",db); break;
                case 3:addNewModule("留宿考勤",db); break;
                case 4:addNewModule("午休考勤",db); break;
                case 5:
                    // Each column is checked separately, so a StuLeave table that already has one
                    // or both, from its class fields or an earlier run, is not altered twice.
                    boolean xjOperator=checkColumnExist(db, "StuLeave","xj_operator");
                    if(!xjOperator){
                        addTableColumn(db,"StuLeave","xj_operator","string",100);
                    }
                    boolean xjType=checkColumnExist(db, "StuLeave","xj_type");
                    if(!xjType){
                        addTableColumn(db,"StuLeave","xj_type","string",20);
                    }
                    break;
                case 6:addNewModule("德育管理",db); break;
            }
        }
    }
    /**----创建课程联系人发送信息表----*/
    public String getCreateContactSendInfoSQLite(){
        StringBuffer  createTable=new StringBuffer();
        createTable.append("CREATE TABLE IF NOT EXISTS ContactLastSendInfo(");  //创建表的语句
        createTable.append("id VARCHAR(50) PRIMARY KEY, ");  //表id
        createTable.append("senderUserId VARCHAR(50),");  //发送者id
        createTable.append("appuser VARCHAR(50),");  //用户id
        createTable.append("sentTime DATETIME,");  //发送时间
        createTable.append("sentStatus VARCHAR(20),");  //发送状态
        createTable.append("receivedTime DATETIME,");  //接收时间
        createTable.append("receivedStatus VARCHAR(20),");  //接收状态
        createTable.append("messageId VARCHAR(50),");  //信息id
        createTable.append("content VARCHAR(100),");  //信息内容
        createTable.append("diffTime VARCHAR(30),");  //时间差
        createTable.append("notReadyNum INTEGER");  //未读信息数目
        createTable.append(")");
        return createTable.toString();
    }
    /**----创建常用功能表----*/
    public String getCreateMyFunctionsSQLite(){
        StringBuffer  createTable=new StringBuffer();
        createTable.append("CREATE TABLE IF NOT EXISTS MyFunctions (");  //创建表的语句
        createTable.append("id VARCHAR(50) PRIMARY KEY, ");  //表id
        createTable.append("type VARCHAR(10), "); //功能类别
        createTable.append("name VARCHAR(20), ");  //功能
        createTable.append("imgResourceId VARCHAR(20),");  //图片
        createTable.append("imgResourceIdNo VARCHAR(20),");  //无点击时图片
        createTable.append("isShow VARCHAR(5),"); //是否显示
        createTable.append("url VARCHAR(200),"); //请求地址
        createTable.append("goType VARCHAR(5),"); //页面跳转类型
        createTable.append("wdNum VARCHAR(5),"); //未读消息的个数
        createTable.append("insertTime VARCHAR(25),"); //插入时间
        createTable.append("updateTime VARCHAR(25)");  //更新时间
        createTable.append(")");
        return createTable.toString();
    }
    /**----反射创建表----*/
    public static String reflectObject(Object  object){
        // getDeclaredFields returns only fields declared in the class itself, static ones included
        // and inherited ones excluded, in no guaranteed order, so column order is not fixed.
        Class<? extends Object>  c= object.getClass();
        Field[] fields=c.getDeclaredFields();
        String  createTableSql="";
        try{
            StringBuffer  createTable=new StringBuffer();
            // The table name is the simple class name, so renaming an entity class changes its
            // table.
            createTable.append("CREATE TABLE IF NOT EXISTS "+object.getClass().getSimpleName()+" ("); //用类名创建表名
            for(Field field : fields){
                field.setAccessible(true);   //如果此属性为private时  属性可访问-->true
                String  name=field.getName();  //获得字段名
                // Example: a class Teacher with fields id and name yields CREATE TABLE IF NOT
                // EXISTS Teacher (id VARCHAR(50) PRIMARY KEY,name TEXT).
                if("id".equals(name)){   //创建id字段时 添加主键
                    createTable.append("id VARCHAR(50) PRIMARY KEY,");  //表id
                }else{
                    createTable.append(name+" TEXT,");    //默认类型:文本类型
                }
            }
            createTableSql=createTable.toString();
            // Drops the last character, the comma left by the final field, before the closing
            // parenthesis is added.
            createTableSql=createTableSql.substring(0, createTableSql.length()-1+"".length());  //去掉最后的“,”
            createTableSql=createTableSql+")";
        }catch(Exception e){}
        return createTableSql;
    }
    /**----常用功能初始化数据----*/
    public void initMyFunctions(SQLiteDatabase db){
        try{
            //学校功能
            String type="学校管理";
            String[] study=MyData.MODULE_SCHOOL;
            int[] studyResourceId=MyData.MODULE_SCHOOL_RESOURCE_ID;
            int[] studyResourceIdNo=MyData.MODULE_SCHOOL_RESOURCE_ID_NO;
            String[] studyGoType=MyData.MODULE_SCHOOL_GO_TYPE;
            String[] studyUri=MyData.MODULE_SCHOOL_URI;
            String[] studyIsShow=MyData.MODULE_SCHOOL_IS_SHOW;
            // The six MyData arrays are read by the same index, so each must be at least as long
            // as MODULE_SCHOOL; a shorter one throws, the catch below logs it, and rows already
            // inserted stay.
            for(int i=0; i<study.length; i++){
                MyFunctions  my ;
                String id=UUID.randomUUID().toString();
                String insertTime =QwyUtil.fmDateTime.format(new Date());
                // Each row gets a fresh UUID id, the current time as insertTime, an unread count
                // of 0 and an empty updateTime.
                my=new MyFunctions(id,type,study[i],studyResourceId[i],studyResourceIdNo[i],studyIsShow[i],studyUri[i],studyGoType[i],"0",insertTime,"");
                ContentValues  contentValues=IndexSQLiteServer.fillContentValues(my);
                // db.insert reports failure by returning -1 rather than throwing, so a rejected
                // row does not stop the loop.
                db.insert("MyFunctions", null, contentValues);
            }
        }catch(Exception  e){
            e.getLocalizedMessage();
            Log.e(TAG,e.getMessage(),e);
            MyLog.e(TAG, e.getMessage(),e);
        }
    }

    /**
     * 检查表中某一字段是否存在.若返回true就表示存在，返回false则表示不存在．
     */
    public boolean checkColumnExist(SQLiteDatabase db, String tableName ,String columnName){
        boolean result = false ;
        Cursor cursor = null ;
        try{
            // LIMIT 0 returns no rows but the cursor still carries the table's column names, so
            // the lookup reads no data; a missing table makes rawQuery throw and the method
            // returns false.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if(cursor !=null && cursor.getColumnIndex(columnName)!=-1){
                result = true ;
            }
        }catch (Exception e){
            Log.e(TAG,"checkColumnExists1..." + e.getMessage()) ;
        }
        finally{
            // Closing in finally releases the cursor whether the query succeeded or threw.
            if(cursor!=null && !cursor.isClosed()){
                cursor.close() ;
            }
        }
        return result ;
    }
    /**
     * 为表添加字段的通用方法：
     * tableName:需要添加的表名
     * columnName：需要添加的字段名
     * type:为string时字段类型为VARCHAR(num)，否则不指定类型
     * num:字段长度
     */
    public void addTableColumn(SQLiteDatabase db, String tableName, String columnName, String type, Integer num){
        StringBuffer addColumn=new StringBuffer();
        // Names are concatenated rather than bound because SQL parameters cannot stand for
        // identifiers. Example: StuLeave, xj_type, string, 20 gives ALTER TABLE StuLeave ADD
        // xj_type VARCHAR(20); any other type adds the column without a declared type.
        addColumn.append(" ALTER TABLE "+tableName);
        addColumn.append(" ADD "+columnName);
        if(type!=null && type.equalsIgnoreCase("string")){
            addColumn.append(" VARCHAR("+num+") ");
        }
        // Errors are not caught here, so adding a column that already exists throws; callers run
        // checkColumnExist first.
        db.execSQL(addColumn.toString());
    }

    /**
     * 创建每天消息缓存表sql
     * @return
     */
    public String getCreateNoticeMsgDateCacheSQLite(){
        StringBuffer  createTable=new StringBuffer();
        createTable.append("CREATE TABLE IF NOT EXISTS NoticeMsgDateCache (");  //创建表的语句
        createTable.append("id VARCHAR(50) PRIMARY KEY, ");  //表id
        createTable.append("cacheDate VARCHAR(50), ");  //缓存日期
        createTable.append("cacheSize INTEGER,");  //缓存数目
        createTable.append("stuId VARCHAR(50)");  //所属用户
        createTable.append(")");
        return createTable.toString();
    }



    /**
     * 创建系统消息表sql
     * @return
     */
    public String getCreateNoticeMsgSQLite(){
        StringBuffer  createTable=new StringBuffer();
        createTable.append("CREATE TABLE IF NOT EXISTS NoticeMsg (");  //创建表的语句
        createTable.append("id VARCHAR(50) PRIMARY KEY, ");  //表id
        createTable.append("type VARCHAR(20), ");  //信息类别
        createTable.append("sturts VARCHAR(5), ");  //信息状态
        createTable.append("title VARCHAR(50),");  //信息标题
        createTable.append("note VARCHAR(200), ");  //备注
        createTable.append("insertTime DATETIME,");  //插入数据时间
        createTable.append("schoolcode VARCHAR(50), ");  //学校代码
        createTable.append("stuId VARCHAR(50), ");  //学生id
        createTable.append("imgSrc VARCHAR(200),");  //图片uri
        createTable.append("stuNo VARCHAR(50), ");  //学生编号
        createTable.append("phone VARCHAR(50), ");  //电话
        createTable.append("conmont VARCHAR(500), ");  //发送内容
        createTable.append("sentTime DATETIME,");  //发送时间
        createTable.append("seeTime DATETIME, ");  //查看时间
        createTable.append("updateTime DATETIME,");  //修改时间
        createTable.append("author VARCHAR(20),");  //发送者
        createTable.append("authorId VARCHAR(50), ");  //发送者id
        createTable.append("likeCount INTEGER,");  //点赞数目
        createTable.append("replyCount INTEGER,");  //回复数目
        createTable.append("isRead INTEGER"); //是否已读
        createTable.append(")");
        return createTable.toString();
    }




    /**----学校学年sql ----*/
    public String getCreateYesrSQLite(){
        StringBuffer  createTable=new StringBuffer();
        createTable.append("CREATE TABLE IF NOT EXISTS Yesr (");  //创建表的语句
        // Columns use MySQL-style types such as int(11); SQLite accepts them and derives type
        // affinity from the declared name.
        createTable.append("id varchar(36),");
        createTable.append("type varchar(20),");
        createTable.append("status varchar(20),");
        createTable.append("note varchar(100),");
        createTable.append("insertTime datetime,");
        createTable.append("yesrName varchar(100),");
        createTable.append("yesrCode varchar(100),");
        createTable.append("orders int(11),");
        createTable.append("schoolcode varchar(100),");
        createTable.append("updateTime datetime ,");
        createTable.append("session varchar(100),");
        createTable.append("shoolId varchar(36),");
        // The composite key lets the same id appear once per schoolcode, so rows from different
        // schools do not collide.
        createTable.append("constraint pk_yesr primary key (id,schoolcode)"); //主键为：id and schoolcode
        createTable.append(")");
        return createTable.toString();
    }
    public String getCreateStudentclassSQLite(){
        StringBuffer  createTable=new StringBuffer();
        createTable.append("CREATE TABLE IF NOT EXISTS Studentclass (");  //创建表的语句
        createTable.append("id varchar(36),");
        createTable.append("type varchar(20),");
        createTable.append("status varchar(20),");
        createTable.append("note varchar(100),");
        createTable.append("insertTime datetime,");
        createTable.append("className varchar(100),");  //班级名称
        createTable.append("classCode varchar(100),");  //班级代码
        createTable.append("yesrId varchar(50),");
        createTable.append("orders int(11),");
        createTable.append("schoolcode varchar(100),");     //学校代码
        createTable.append("updateTime datetime ,");
        createTable.append("alias varchar(100),");   //别名
        // Same composite key rule as the Yesr table: id plus schoolcode.
        createTable.append("constraint pk_studentclass primary key (id,schoolcode)"); //主键为：id and schoolcode
        createTable.append(")");
        return createTable.toString();
    }


    public String getCreateHostelSQLite(){
        StringBuffer  createTable=new StringBuffer();
        createTable.append("CREATE TABLE IF NOT EXISTS Hostel (");  //创建表的语句
        // Keyed on id alone, unlike the Yesr and Studentclass tables.
        createTable.append("id varchar(36) PRIMARY KEY,");
        createTable.append("type varchar(100),");
        createTable.append("status varchar(20),");
        createTable.append("note varchar(200),");
        createTable.append("hostel_name varchar(50),");
        createTable.append("hostel_code varchar(50),");
        createTable.append("orders int(11),");
        createTable.append("schoolUpdateTime datetime ,");
        createTable.append("schoolInsertTime datetime ,");
        createTable.append("update_time datetime ,");
        createTable.append("insert_time datetime ,");
        createTable.append("schoolcode varchar(50)");
        createTable.append(")");
        return createTable.toString();
    }

    public String getHostelFloorclassSQLite(){
        StringBuffer  createTable=new StringBuffer();
        createTable.append("CREATE TABLE IF NOT EXISTS HostelFloor (");  //创建表的语句
        createTable.append("id varchar(36) PRIMARY KEY,");
        createTable.append("type varchar(20),");
        createTable.append("status varchar(20),");
        createTable.append("note varchar(200),");
        createTable.append("hostel_floor_name varchar(50),");  //寝室楼层名称
        createTable.append("hostel_floor_code varchar(50),"); //寝室楼层代码
        createTable.append("hostel_Id varchar(36),"); //所属寝室主键
        createTable.append("orders int(11) ,");
        createTable.append("schoolUpdateTime datetime,"); //从学校数据更新时间
        createTable.append("schoolInsertTime datetime,"); //从学校数据创建时间
        createTable.append("update_time datetime ,"); //更新时间（自定义）
        createTable.append("insert_time datetime ,"); //创建时间（自定义）
        createTable.append("schoolcode varchar(50)"); //学校代码
        createTable.append(")");
        return createTable.toString();
    }

    public String getCreateHostelRoomSQLite(){
        StringBuffer  createTable=new StringBuffer();
        createTable.append("CREATE TABLE IF NOT EXISTS HostelRoom (");  //创建表的语句
        createTable.append("id varchar(36) PRIMARY KEY,");
        createTable.append("type varchar(20),");
        createTable.append("status varchar(20),");
        createTable.append("note varchar(200),");
        createTable.append("hostel_room_name varchar(50),");//寝室房间名称
        createTable.append("hostel_room_code varchar(50),");//寝室房间代码
        createTable.append("hostel_Id varchar(36),"); //所属寝室主键
        createTable.append("orders int(11),");
        createTable.append("hostel_floor_id varchar(36),"); //所属寝室楼层主键
        createTable.append("binding_class varchar(36),"); //绑定班级
        createTable.append("binding_sex varchar(20),"); //绑定性别
        createTable.append("bed_all_count int(11),");
        createTable.append("bed_fee_count int(11),");
        createTable.append("bed_count int(11) ,");
        createTable.append("Ded_Yu_Count int(11),");
        createTable.append("schoolUpdateTime datetime,"); //从学校数据更新时间
        createTable.append("schoolInsertTime datetime,"); //从学校数据创建时间
        createTable.append("update_time datetime ,"); //更新时间（自定义）
        createTable.append("insert_time datetime ,"); //创建时间（自定义）
        createTable.append("schoolcode varchar(50) "); //学校代码
        createTable.append(")");
        return createTable.toString();
    }



    /**
     * 添加新模块功能
     * @param moduleName：模块名
     * @param db
     */
    public void addNewModule(String moduleName, SQLiteDatabase db){
        try {
            // A name not listed in MyData.MODULE_SCHOOL yields no row, and nothing is inserted.
            MyFunctions my=getModuleObj(moduleName);
            if(!QwyUtil.isNullAndEmpty(my)){
                boolean  exist=checkMyFunctionsExists(db,my);
                // Inserting only when no row with the same type and name exists keeps replayed
                // upgrade steps from duplicating a module.
                if(!exist){
                    ContentValues  contentValues=IndexSQLiteServer.fillContentValues(my);
                    db.insert("MyFunctions", null, contentValues);
                }
            }
        }catch(Exception e){
            // Failures are logged and swallowed, so one module that cannot be added does not abort
            // onUpgrade or onCreate.
            Log.e(TAG,"addNewModule---Exception",e);
        }
    }

    /**
     * 根据模块名 查找MyFunctions对象
     * @param moduleName
     * @return
     */
    public MyFunctions getModuleObj(String moduleName){
        try{
            //学校管理模块
            String type="学校管理";
            String[] jzhd=MyData.MODULE_SCHOOL;
            int[] jzhdResourceId=MyData.MODULE_SCHOOL_RESOURCE_ID;
            int[] jzhdResourceIdNo=MyData.MODULE_SCHOOL_RESOURCE_ID_NO;
            String[] jzhdGoType=MyData.MODULE_SCHOOL_GO_TYPE;
            String[] jzhdUri=MyData.MODULE_SCHOOL_URI;
            String[] jzhdIsShow=MyData.MODULE_SCHOOL_IS_SHOW;
            // Linear search by exact name; the returned object has the same shape as the rows
            // initMyFunctions inserts, with a new UUID on each call.
            for(int i=0; i<jzhd.length; i++){
                String name=jzhd[i];
                if(name.equals(moduleName)){
                    String id=UUID.randomUUID().toString();
                    String insertTime =QwyUtil.fmDateTime.format(new Date());
                    return new MyFunctions(id,type,jzhd[i],jzhdResourceId[i],jzhdResourceIdNo[i],jzhdIsShow[i],jzhdUri[i],jzhdGoType[i],"0",insertTime,"");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            Log.e(TAG,"getModuleObj---Exception",e);
        }
        // Reached when no name matches or building the object throws.
        return null;
    }

    /**
     * 检查MyFunctions模块名是否存在，存在返回true
     * @param db
     * @param my
     * @return
     */
    public boolean checkMyFunctionsExists(SQLiteDatabase db, MyFunctions my){
        // Matches on type and name, not id, because ids are random UUIDs that differ between
        // calls.
        Cursor cursor = db.query("MyFunctions",null, "type=? and name=?",new String[]{my.getType(),my.getName()},null,null,null);
        try{
            // True once at least one matching row exists; the cursor is closed in finally after
            // this value is computed.
            return cursor != null && cursor.moveToNext();
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }
}
