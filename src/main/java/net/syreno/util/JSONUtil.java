/*
 * Converts between JSON text and Java maps, beans and lists. The object-to-JSON helpers and
 * jsonToBean use json-lib (net.sf.json). jsonToList uses org.json to split the array and the Gson
 * from QwyUtil.createGson to bind each element. get reads one field and falls back to an empty
 * string.
 */
package net.syreno.util;

import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.json.JSONException;

public class JSONUtil { 
	static String TAG="JSONUtil";
    /**
     * 简单封装后的方法
     */  
    public static String mapToJson(Map<String, Object> map){  
        JSONObject jsonObject = JSONObject.fromObject(map);  
        return jsonObject.toString();  
    }  
    
    public static String beanToJson(Object obj){  
        JSONObject jsonObject = JSONObject.fromObject(obj);  
        return jsonObject.toString();  
    }  
    
    public static Object jsonToBean(String jsonString, Class<?> c){  
        JSONObject jo = JSONObject.fromObject(jsonString);  
        Object o = JSONObject.toBean(jo, c);  
        return o;  
    }
    
    public static String listToJson(List<?> list){
        JSONArray jsonArray = JSONArray.fromObject(list);  
        return jsonArray.toString();
    }
    
    /**
    * 将json数组字符串转换为指定类型的对象列表
    */
    public static List<?>  jsonToList(String jsonString, Class<?> c) throws Exception {  
        // Null or empty input yields an empty list. Otherwise each array element must be an
        // object, because getJSONObject throws a JSONException that propagates. Each element is
        // re-serialised and bound to c by Gson.
        List<Object> lists = new ArrayList<Object>();
        if(!QwyUtil.isNullAndEmpty(jsonString)){
		    Gson gson =QwyUtil.createGson();
			org.json.JSONArray jsons = new org.json.JSONArray(jsonString);
			for(int i = 0;i< jsons.length();i++){
				org.json.JSONObject jsonobject = jsons.getJSONObject(i);
				Object object = gson.fromJson( jsonobject.toString(), c);
				lists.add(object);
			}
		}
        return lists;
    }
    /**
     * 判断json中是否存在该key和key的value
     */
   	public static String get(org.json.JSONObject jsonObject,String key){
   		try {
   			// isNull is true for both a missing key and an explicit JSON null, so both return "".
   			// Non-string values come back as their text form.
   			if (!jsonObject.isNull(key)){
   				return jsonObject.getString(key);
   			}
   		} catch (JSONException e) {
   			e.getLocalizedMessage();
   			Log.e(TAG,e.getMessage(),e);
   			MyLog.e(TAG,e.getMessage(),e);
   		}
   		return "";
   	}
}
