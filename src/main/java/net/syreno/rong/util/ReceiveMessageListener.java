package net.syreno.rong.util;

import android.content.Intent;
import android.util.Log;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.Date;
import java.util.List;

import net.syreno.App;
import net.syreno.orm.ContactLastSendInfo;
import net.syreno.orm.Teacher;
import net.syreno.school.LiuyanActivity;
import net.syreno.sqlite.SQLiteDao;
import net.syreno.util.QwyUtil;

/**
 * 接收融云消息：每个发送者只保留最后一条信息（ContactLastSendInfo），未读数加一，然后通知留言会话列表刷新。
 */
public class ReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
	private static final String TAG = "ReceiveMessageListener";

	@Override
	public boolean onReceived(Message message, int left) {
		SQLiteDao sqLiteDao = new SQLiteDao(App.instance);
		try {
			String senderUserId = message.getSenderUserId();
			String appuser = Teacher.getInstance().getId();
			sqLiteDao.openDataBase();
			int notReadyNum = 0;
			List<ContactLastSendInfo> lastList = sqLiteDao.getLastSendMessageInfoList(senderUserId, appuser);
			if (!QwyUtil.isNullAndEmpty(lastList)) {
				notReadyNum = lastList.get(0).getNotReadyNum();
				sqLiteDao.deleteContactLastSendInfo(senderUserId, appuser);
			}
			ContactLastSendInfo info = new ContactLastSendInfo();
			info.setSenderUserId(senderUserId);
			info.setAppuser(appuser);
			info.setSentTime(new Date(message.getSentTime()));
			info.setReceivedTime(new Date(message.getReceivedTime()));
			info.setMessageId(String.valueOf(message.getMessageId()));
			if (message.getContent() instanceof TextMessage) {
				info.setContent(((TextMessage) message.getContent()).getContent());
			}
			// 会话列表按它排序，并显示为消息时间
			info.setDiffTime(QwyUtil.fmDateTime.format(info.getSentTime()));
			info.setNotReadyNum(notReadyNum + 1);
			sqLiteDao.insertContactLastSendInfo(info);
		} catch (Exception e) {
			Log.e(TAG, "onReceived----出错", e);
		} finally {
			sqLiteDao.closeDataBase();
		}
		App.instance.sendBroadcast(new Intent(LiuyanActivity.ACTION_RECEIVE_MESSAGE));
		return false;
	}
}
