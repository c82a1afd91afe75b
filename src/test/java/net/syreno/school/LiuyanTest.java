/*
 * Robolectric tests for the 留言 conversation list, fed by messages sent through the RongCloud test
 * client. Setup first syncs the contacts through 通讯列表, because a conversation is shown with a name
 * only for a contact stored locally. It then waits for the IM connection as the logged-in teacher
 * and sends three messages from two senders, one second apart. The tests check one row's sender,
 * shortened text and unread count, a pinyin search that holds up while a new message arrives, and
 * a swipe that deletes a conversation both from the list and from the SQLite database.
 */
package net.syreno.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.standin.RongCloud;

import java.time.Duration;
import java.util.concurrent.Callable;

import net.syreno.App;
import net.syreno.Harness;
import net.syreno.leader.R;
import net.syreno.orm.SessionRecord;
import net.syreno.orm.Teacher;
import net.syreno.sqlite.SQLiteDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Messages received through the IM reach the conversation list; search, swipe-and-delete, a tap opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class LiuyanTest {
	private LiuyanActivity liuyan;
	private ListView list;
	/**
	 * The logged-in teacher's id, used as the receiver of every message and as the owner in the
	 * database query.
	 */
	private String me;

	@Before
	public void receiveMessages() throws Exception {
		Harness.start();
		liuyan = Harness.openModule(Harness.login(Harness.LEADER, Harness.PASSWORD), "留言");
		list = (ListView) liuyan.findViewById(R.id.SwipeList);
		// the conversations show contacts known locally: 通讯列表 syncs them
		liuyan.findViewById(R.id.public_right_text).performClick();
		final LiuyanContactListActivity contacts = Harness.open(Harness.nextStarted(liuyan));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Harness.waitFor("the synced contacts", new Callable<Boolean>() {
			public Boolean call() {
				// Nine rows means the sync has stored every contact, so the senders can be
				// resolved to names.
				return ((ListView) contacts.findViewById(R.id.contact_listview)).getAdapter().getCount() == 9;
			}
		});
		// Only the sync's stored data is needed, so the contact screen is closed again.
		contacts.finish();
		me = Teacher.getInstance().getId();
		// Messages sent before the client connects as this teacher would have no receiver to
		// reach.
		Harness.waitFor("the IM connection", new Callable<Boolean>() {
			public Boolean call() {
				return me.equals(RongCloud.connectedUserId());
			}
		});
		assertTrue(RongCloud.send("S01", me, "老师好"));
		Thread.sleep(1100); // a later second: 李芳's conversation comes first
		RongCloud.send("T002", me, "你好");
		RongCloud.send("T002", me, "明天的家长会改到下午三点，请通知班上所有家长准时参加");
		// The wait checks both the count and T002's two unread messages, so both of its sends have
		// been processed.
		Harness.waitFor("two conversations", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2 && ((SessionRecord) list.getAdapter().getItem(0)).getNotReady() == 2;
			}
		});
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aReceivedMessageShowsWithItsSenderAndUnreadCountAndTheSearchNarrowsToTheChatTapped() {
		// Passing a null convertView makes the adapter inflate a fresh row, so the check does not
		// depend on the list's layout pass.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("李芳", text(row, R.id.leader_name));
		// The content is cut after its first 18 characters and "..." is added.
		assertEquals("明天的家长会改到下午三点，请通知班上...", text(row, R.id.msgContent));
		assertEquals("2", text(row, R.id.notReadSum));
		assertEquals("陈晓明", ((SessionRecord) list.getAdapter().getItem(1)).getName());

		((EditText) liuyan.findViewById(R.id.ly_keyword)).setText("chen");
		assertEquals(1, list.getAdapter().getCount());
		RongCloud.send("S01", me, "再问一下"); // arrives while the search narrows the list
		Harness.waitFor("the new message in the narrowed list", new Callable<Boolean>() {
			public Boolean call() {
				// The one remaining row must now count 2 unread: the earlier message plus this
				// one. This shows that the update merged into the filtered list.
				return list.getAdapter().getCount() == 1 && ((SessionRecord) list.getAdapter().getItem(0)).getNotReady() == 2;
			}
		});
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("S01", RongCloud.lastOpened().targetId);
		assertEquals("陈晓明", RongCloud.lastOpened().title);
	}

	@Test
	public void aSwipedRowIsDeletedFromItsDeleteArea() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays the rows out
		View row = list.getChildAt(0);
		// Vertical middle of the first row, so every move of the swipe stays inside that row.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The finger goes down at x=300 and then moves left in 20 px steps (280, 260 … 100, ten
		// moves) before lifting at 100.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		for (int x = 280; x >= 100; x -= 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y, 0));
		// A positive scrollX means the row content has slid left and uncovered its delete area.
		assertTrue(row.getScrollX() > 0);
		row.findViewById(R.id.holder).performClick();
		// The list drops the deleted row at once, so only S01's conversation is left.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("陈晓明", ((SessionRecord) list.getAdapter().getItem(0)).getName());
		Harness.waitFor("the conversation gone from the database", new Callable<Boolean>() {
			public Boolean call() {
				// A new DAO is opened on each poll and closed in finally, so no connection stays
				// open between polls.
				SQLiteDao dao = new SQLiteDao(App.instance).openDataBase();
				try {
					// One remaining record for this teacher means the swiped conversation has also
					// been deleted from storage.
					return dao.getLastSendMessageInfoList(null, me).size() == 1;
				} finally {
					dao.closeDataBase();
				}
			}
		});
	}
}
