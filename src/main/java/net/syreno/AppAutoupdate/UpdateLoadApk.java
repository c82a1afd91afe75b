/*
 * Decides whether a newer build exists by comparing the installed version code of the
 * net.syreno.leader package with the "version" value in LeaderApplicationUpdate.xml, fetched by
 * HTTP GET from the update URL. isUpdate first reads the local version through getVersionCode,
 * then downloads and parses the XML into mHashMap. It then writes the results into MyData's static
 * fields for other code to read.
 */
package net.syreno.AppAutoupdate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import net.syreno.common.MyData;
import net.syreno.util.QwyUtil;

/**
 * 升级程序的操作
 */
public class UpdateLoadApk {
	

	private static final String TAG = "UpdateLoadApk";
	
	HashMap<String, String> mHashMap;//存放XML的Item的集合

	private Context mContext;
	
	public UpdateLoadApk(Context context){
		this.mContext = context;
	}
	/**
	 * 检测软件是否需要更新
	 * 
	 * @return
	 */
	public boolean isUpdate(){
		// 获取当前软件版本
		int versionCode = getVersionCode(mContext);
		
		ParseXmlService service = new ParseXmlService();
		
		// 从服务器获取更新文件信息
		InputStream inStream = null;
		HttpURLConnection conn = null;
		try {
			// The URL comes from a newly constructed Schoolapplication, so it is that instance's
			// field value, MyData.AppUpdate, not anything set through setUrl on another instance.
			Schoolapplication schoolapplication = new Schoolapplication();
			String path = schoolapplication.getUrl() + "/LeaderApplicationUpdate.xml";
			Log.v("更新路径", path);
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			//                            设置读取超时为5秒
			conn.setReadTimeout(5000);
			//                            设置请求类型为Get类型
			conn.setRequestMethod("GET");
			
			inStream = conn.getInputStream();
			
			mHashMap = service.parseXml(inStream);
		} catch (Exception e) {
			Log.e(TAG, "isUpdate---出错", e);
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					Log.e(TAG, "isUpdate---出错", e);
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		// mHashMap is still null when the fetch or parse failed and no earlier call on this
		// instance succeeded; then MyData is left unchanged and false is returned.
		if (null != mHashMap) {
			int serviceCode = Integer.valueOf(mHashMap.get("version"));
			System.err.println("UpdateLoadApkmHashMap==="+mHashMap);
			MyData.forcedUpdatingStr=mHashMap.get("forcedUpdating");
			//强制更新配置,为空时默认为"1"
			if(QwyUtil.isNullAndEmpty(MyData.forcedUpdatingStr)){
				MyData.forcedUpdatingStr="1";
			}
			// 有新版本
			if (serviceCode > versionCode) {
				MyData.versionNameStr=mHashMap.get("versionName");//新版本的记录下来
				MyData.descriptionStr=mHashMap.get("description");//更新信息
				MyData.sizeStr=mHashMap.get("size");
				MyData.hasNewVersion = true;
				return true;
			}else{
				MyData.hasNewVersion = false;
			}
		}
		return false;
	}
	
	/**
	 * 获取软件版本号
	 * 
	 * @param context
	 *            -- 上下文
	 * @return
	 */
	private int getVersionCode(Context context) {
		int versionCode = 0;
		
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					"net.syreno.leader", 0).versionCode;
			MyData.versionNameStr1 = mContext.getPackageManager().getPackageInfo("net.syreno.leader", 0).versionName;
			
			MyData.versionNameStr = MyData.versionNameStr1;
			
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "getVersionCode---出错", e);
		}
		return versionCode;
	}
}
