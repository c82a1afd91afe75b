/*
 * Adapter that draws one grid cell for each MyFunctions entry, with its icon and a number badge,
 * and opens the entry's target when an enabled icon is tapped. getView inflates a fresh layout on
 * every call and picks the enabled or disabled image by isShow. It shows wdNum capped at "99+".
 * The click handler passes the item to goToActivity, which starts either an activity by class name
 * or a VIEW intent for a URI, depending on goType.
 */
package net.syreno.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.syreno.leader.R;
import net.syreno.orm.MyFunctions;
import net.syreno.util.MyLog;
import net.syreno.util.QwyUtil;

public class GridSimpleAdapter extends BaseAdapter {
	
	class Holder{   
	    public ImageView imgIcon;
	    public TextView textView;
	     }   
	private List<MyFunctions> listMyFunctinos;
	private LayoutInflater mInflater;
	private int resource = 0;
	private static final String TAG="GridSimpleAdapter";
	private Context context;
	
	/**
	 * count and countHas only feed the log lines in getView; both grow on every call because the
	 * layout is always inflated.
	 */
	private int count = 0;
	private int countHas = 0;
	
	public GridSimpleAdapter(Context context, List<MyFunctions> data, int resource) {
        this.listMyFunctinos = data;
        this.resource = resource;
        mInflater = LayoutInflater.from(context);
        this.context=context;
    }
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			count++;
			Log.i("线程", "一共: " + position + "-----" + count + "----------" + convertView);
			
			// 每次都重新加载布局，不复用convertView
			countHas++;
			
			if (mInflater == null) {
				// LayoutInflater为空时重新获取
				mInflater = LayoutInflater.from(context);
			}
			
			final Holder holder = new Holder(); //构造一个对象  
			
            // The passed-in convertView is ignored, so a cell never carries an old listener or
            // image over from a previous position.
            convertView = mInflater.inflate(resource, null);

            TextView textView=(TextView)convertView.findViewById(R.id.index_gridview_img_num);

            final ImageView imgIcon=(ImageView)convertView.findViewById(R.id.index_gridview_img);
            
            holder.imgIcon=imgIcon;
            holder.textView=textView;
            convertView.setTag(holder);//放入实例  
			
            // holder1 is the same object as holder, read back from the tag that was just set.
            final Holder holder1=(Holder)convertView.getTag();//获取实例

            Log.i("线程", "有用的加载: " + position + "-----" + countHas + "----------" + convertView);
            
            MyFunctions my = (MyFunctions) getItem(position);

    		String wdNum=my.getWdNum();
    		String isShow=my.getIsShow();
    		int resId=0;
			
			// isShow "0" uses the normal image and attaches the click handler; "1" uses the
			// disabled image with no handler; any other value leaves resId at 0.
			if("0".equals(isShow)){//可以操作
				resId=my.getImgResourceId();
				holder1.imgIcon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							Log.i("点击", "图片点击事件");
							
							goToActivity(context,listMyFunctinos.get(position));
						} catch (Exception e) {
							e.getLocalizedMessage();
							Log.e(TAG,e.getMessage(),e);
							//保存行异常到数据库中
							MyLog.e(TAG,e.getMessage(),e);
							Log.e("err",e.getMessage());
						}
					}
				});
			}else if("1".equals(isShow)){
				resId=my.getImgResourceIdNo();
			}
			QwyUtil.setImageViewBitmap(context, holder1.imgIcon, resId);
    		if(!QwyUtil.isNullAndEmpty(wdNum)){
    			// A non-numeric wdNum throws NumberFormatException, which the catch logs, and the
    			// cell is returned as built so far.
    			int num= Integer.parseInt(wdNum.toString());
	     		if(num>0){
					holder1.textView.setVisibility(View.VISIBLE);
					String s="";
					// For example, 150 shows "99+", 7 shows "7", and 0 or less hides the badge.
					if(num>99){
						s="99+";
					}else{
						s=num+"";
					}
					holder1.textView.setText(s);
				}else{
					holder1.textView.setVisibility(View.GONE);
				}
    		}else{
    			holder1.textView.setVisibility(View.GONE);
    		}
    		
    		Log.i("线程", "---------------------华丽丽的分割线---------------------------");

	    } catch (NumberFormatException e) {
	    	Log.e(TAG, "getView----报错", e);
	    }
        return convertView;
	}
	
	@Override
	public int getCount() {
		return listMyFunctinos.size();
	}

	@Override
	public Object getItem(int position) {
		return listMyFunctinos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 点击是否需要跳转到其他的界面
	 * @param packageContext -- Context
	 * @param my -- MyFunctions
	 */
	public static void goToActivity(Context packageContext,MyFunctions my){
		try {
	       // Nothing is started when the item, its goType or its url is null or empty; failures
	       // from startActivity are logged.
	       if(!QwyUtil.isNullAndEmpty(my)&& !QwyUtil.isNullAndEmpty(my.getGoType())){
	       	String goType=my.getGoType();
	    		String url=my.getUrl();
	    		if(!QwyUtil.isNullAndEmpty(url)){
	    			  Intent it=new Intent();
	      		      String goUrl=url.toString();//界面的路径
		    		  if("0".equals(goType)){//跳转到android系统的activity
		    			  // With goType "0", the url is treated as an activity class name in the
		    			  // calling context's package.
		    			  it.setClassName(packageContext, goUrl);
		    		  }else if("1".equals(goType)){ //跳转到android系统的应用
		    			  it.setAction(Intent.ACTION_VIEW);
		    			  Uri content_url = Uri.parse(goUrl); 
		    			  it.setData(content_url);
		    		  }
		    		  
		    		  packageContext.startActivity(it);
	    		}
	       }
		} catch (Exception e) {
			Log.e(TAG, "goToActivity----报错", e);
		}
	 }
}
