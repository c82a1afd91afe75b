package net.syreno.school.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syreno.leader.R;
import net.syreno.orm.SessionRecord;
import net.syreno.overwrite.CustomSwipeListView;
import net.syreno.overwrite.SwipeItemView;
import net.syreno.rong.util.RongManage;
import net.syreno.util.MyLog;
import net.syreno.util.ShowImage;

/**
 * Adapter for swipeable conversation rows, one per SessionRecord. Deleting a row removes it from
 * the same list object the caller passed in.
 */
public class ConversationListAdapter extends BaseAdapter{
    private static final String TAG = "ConversationListAdapter";
	private LayoutInflater mInflater;
	private List<SessionRecord> list = new ArrayList<SessionRecord>();
	private SwipeItemView.OnSlideListener liuYanActivityOnSlideListener;
	 
	private DeleteItemListener deleteItemListener;
	private Context context;
	
	public ConversationListAdapter(Context context, List<SessionRecord> list) {
		mInflater = LayoutInflater.from(context); 
		this.list = list; 
		this.context = context;
	}
	
	/**
	 * Keeps the given list itself, not a copy, so later changes by the caller show up on the next
	 * redraw.
	 */
	public void updateListView(List<SessionRecord> list){
		this.list = list;
		notifyDataSetChanged();
	}
	public void setDeleteItemListener(DeleteItemListener deleteItemListener) {
		this.deleteItemListener = deleteItemListener;
	}

	public SwipeItemView.OnSlideListener getLiuyanActivityOnSlideListener() {
		return liuYanActivityOnSlideListener;
	}


	public void setLiuyanActivityOnSlideListener(
			SwipeItemView.OnSlideListener liuyanActivityOnSlideListener) {
		this.liuYanActivityOnSlideListener = liuyanActivityOnSlideListener;
	}

	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			SwipeItemView slideView = (SwipeItemView) convertView;
			ViewHolder holder = null;
			View itemView = mInflater.inflate(R.layout.index_school_ly_listview_item, null);
			// A recycled row is taken to be a SwipeItemView built here, with its ViewHolder stored
			// in the tag.
			if (slideView == null) {  
			   slideView = new SwipeItemView(context);
			   
			   slideView.setContentView(itemView);
			   holder = new ViewHolder(slideView);
			   slideView.setOnSlideListener(liuYanActivityOnSlideListener);
			   slideView.setTag(holder);
			   
			} else {
				holder = (ViewHolder) slideView.getTag();
			}
 			SessionRecord con = list.get(position); 
 			
 			// Any row left swiped open is shrunk whenever a row is bound, so scrolling closes it.
 			if(CustomSwipeListView.mFocusedItemView != null)
		    {
		    	CustomSwipeListView.mFocusedItemView.shrink();
		    }
 			holder.txtName.setText(con.getName());

            String xcTime = con.getXcTime();
            xcTime = RongManage.showMsgTime(xcTime);
 			holder.txtMsgSinceTime.setText(xcTime);
            String content = con.getNoteOrContent();
            // Previews of 18 characters or more are cut to the first 18 plus "...", e.g. 25
            // characters give 18 and "...".
            if(content.length()<18){
     			holder.txtMsgContent.setText(content);
            }else{
     			holder.txtMsgContent.setText(content.substring(0,18)+"...");
            }
            // The badge is hidden for counts of zero or below. Counts above 99 show "99+", e.g.
            // 150 gives "99+".
            if(con.getNotReady()>0){
     			holder.txtNotReadSum.setVisibility(View.VISIBLE);
     			if(con.getNotReady()>99){
         			holder.txtNotReadSum.setText("99+");
     			}else{
    				holder.txtNotReadSum.setText(String.valueOf(con.getNotReady()));
     			}
     			
     		}else{
     			holder.txtNotReadSum.setVisibility(View.GONE);
     		}
            
			// A failed avatar load is only logged, and the rest of the row stays bound.
			try {
				ShowImage.displayByGlide(this.context,holder.imgHead, con.getHeadImg());
			} catch (Exception e) {
				e.getLocalizedMessage();
     			Log.e(TAG, e.getMessage(), e);
				MyLog.e(TAG, e.getMessage(), e);
				Log.e("error", e.getMessage());
			}
       		/*删除某一条记录*/ 
            holder.deleteHolder.setOnClickListener(new View.OnClickListener() { 
                 @Override 
                 public void onClick(View v) { 
                	 // The listener gets the id before the removal, because after the removal pos
                	 // points to the next record.
                	 int pos =position;
                     if(deleteItemListener != null){
                    	 deleteItemListener.onDeleteHolder(list.get(pos).getId());
                     } 
                     list.remove(pos);
                     notifyDataSetChanged();
                 } 
            });
			return slideView;
		} catch (Exception e) {
			// Any binding error is logged, and the row comes back as it stands.
			Log.e(TAG, "getView----报错", e);
		}
		return convertView;
	}
	
	//用来回调删除某一个item元素的接口
	public interface DeleteItemListener{
		//删除某一个Item
		void onDeleteHolder(String id);
	}
	
	public static class ViewHolder {
		public ImageView imgHead ;
		public TextView txtName ;
		public TextView txtMsgSinceTime;
		public TextView txtMsgContent;
		public TextView txtNotReadSum;
		public ViewGroup deleteHolder ; 
		ViewHolder(View view) { 
			imgHead = (ImageView) view.findViewById(R.id.leader_img);
			txtName = (TextView) view.findViewById(R.id.leader_name);
			txtMsgSinceTime = (TextView) view.findViewById(R.id.msg_since_time); 
			txtMsgContent = (TextView) view.findViewById(R.id.msgContent);
			txtNotReadSum = (TextView) view.findViewById(R.id.notReadSum);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder); 
        } 
	}
}
