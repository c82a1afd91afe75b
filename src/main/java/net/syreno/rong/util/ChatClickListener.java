/*
 * Starts a private IM conversation when a list row is clicked, choosing the data source by the
 * type string given at construction. For "liebiao" the row id indexes the contact list, and a
 * contact of the teacher type is addressed by its stu id as is, any other by that id with "stu"
 * appended. For "huihua" the row id indexes the session records, and their id is used directly.
 * Any other type, or a null or empty one, makes clicks do nothing.
 */
package net.syreno.rong.util;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import net.syreno.orm.Contact;
import net.syreno.orm.SessionRecord;
import net.syreno.util.QwyUtil;

public class ChatClickListener implements AdapterView.OnItemClickListener {
	private List<SessionRecord> showContactList = new ArrayList<SessionRecord>();
	private List<Contact> allContact = new ArrayList<Contact>();
	private int oldPostion=-1;
	Context context;
	String type;
	
	public ChatClickListener(List<SessionRecord> showContactListNew,Context context,String type,List<Contact> allContactList) {
		 this.showContactList = showContactListNew;
		 this.context = context;
		 this.type=type;
		 this.allContact=allContactList;
	}    

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		
		// The row id, not the position, indexes whichever list is used, so the adapter's ids must
		// equal list indices; the cast drops the high bits of ids beyond int range.
		int positon= (int)rowId;
		String name = null;
		String phone = null;
		String id = null;
		if(!QwyUtil.isNullAndEmpty(type) && type.equals("liebiao")){
		    Contact e=allContact.get(positon);
			
			// An entry whose name equals its own type opens no conversation, so clicking it does
			// nothing.
			if(!e.getName().equals(e.getType())){
				name=e.getName();
				phone=e.getPhone1();
				id=e.getStuId();
				System.out.println("你点击了姓名为："+name+",电话号码为："+phone+"id为："+id);
				Log.i("ericaaaa", "chatclicklistener");
				if("教师".equals(e.getType())){
					RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE, id, name);
				}
				else{  //班级通讯录的人，都是学生的设备号都是id+stu
					RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE, id+"stu", name);
				}
			}
		}
		
		// This is a separate if, not an else-if, but the type can equal only one of the two
		// strings, so at most one branch runs.
		if(!QwyUtil.isNullAndEmpty(type) && type.equals("huihua")){
		    SessionRecord obje=showContactList.get(positon);
			name=obje.getName();
			phone=obje.getPhone();
			id=obje.getId();
			System.out.println("你点击了姓名为："+name+",电话号码为："+phone+"id为："+id);
			Log.i("ericaaaa", "chatclicklistener2");
			RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE, id, name);
			
		}	
	}

}
