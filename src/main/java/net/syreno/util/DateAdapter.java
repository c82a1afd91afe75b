/*
 * Gson deserializer that turns a JSON value into a Date. Text without a space is read as epoch
 * milliseconds. Text with a space is parsed as yyyy-MM-dd HH:mm:ss in the default locale and time
 * zone.
 */
package net.syreno.util;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateAdapter implements JsonDeserializer<Date>{
	String TAG="DateAdapter";
	private final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		Date d = null;
		try{
			String datestr =json.getAsString();
			// 不含空格时按毫秒数处理，否则按日期格式解析
			if (datestr.indexOf(" ")==-1) {
				d = new Date(json.getAsLong());	
			} else {
				d = df.parse(datestr);
			}
		}catch (ParseException e) {
			e.getLocalizedMessage();
			Log.e(TAG,e.getMessage(),e);
			MyLog.e(TAG,e.getMessage(),e);
		}
		return d;
	}
}
