/*
 * Drives the choice of receivers for a school notice through the helpers of SchoolNoticeTest. In
 * the detail screen, fragments replace one another as the user goes from division to grade to
 * class, and next() waits for each new list. The choices land in the static receiversMap of
 * SchoolNoticeChooseReceiversActivity, which the tests read or reset directly. They cover teachers
 * chosen by division and parents by class, the kind rows that choose everything, and adapter rows
 * reused for another item.
 */
package net.syreno.xxtz;

import static net.syreno.xxtz.SchoolNoticeTest.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.*;

import java.util.*;

import net.syreno.Harness;
import net.syreno.leader.R;
import net.syreno.orm.SchoolNoticeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Choosing receivers and the rules of the choice. */
@RunWith(RobolectricTestRunner.class)
public class SchoolNoticeReceiversTest {
	/** The list of the fragment that replaced the one before, once it has its rows (+ header). */
	static ListView next(SchoolNoticeChooseReceiverDetailActivity d, ListView before, int rows) {
		// The old fragment's list can still be found for a while, so the wait also requires a
		// different ListView; the count includes a header, so next(d, null, 2) waits for 3 adapter
		// items.
		Harness.waitFor(rows + " rows", () -> {
			ListView l = (ListView) d.findViewById(R.id.id_xxtz_fragment_listview);
			return l != null && l != before && l.getAdapter().getCount() == rows + 1;
		});
		return (ListView) d.findViewById(R.id.id_xxtz_fragment_listview);
	}

	/**
	 * One digit per adapter row, header included, built from fresh row views; "00001" means only
	 * the fifth row is ticked.
	 */
	static String ticks(ListView l) {
		String s = "";
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			s += ((CheckBox) l.getAdapter().getView(i, null, l).findViewById(R.id.id_receiver_checkbox)).isChecked() ? 1 : 0;
		}
		return s;
	}

	@Test
	public void choosesTeachersByDivisionAndParentsByClass() {
		SchoolNoticePublish p = opened(openNotices(), R.id.public_right_img);
		SchoolNoticeChooseReceiversActivity c = opened(p, R.id.layout_choose_receivers);
		SchoolNoticeChooseReceiverDetailActivity d = opened(c, R.id.id_custom_send_type_layout);
		ListView l = next(d, null, 2);
		tick(l, 1); // 老师: 初中部
		d.findViewById(R.id.id_xxtz_jsr_parent).performClick();
		(l = next(d, l, 2)).performItemClick(null, 1, 1); // 家长: 初中部 → its grades
		l = next(d, l, 2);
		// The order of the two grades is not fixed, so the test picks whichever of rows 1 and 2 is
		// 初一.
		int g1 = "初一".equals(((SchoolNoticeReceiver) l.getAdapter().getItem(1)).getYesrName()) ? 1 : 2;
		l.performItemClick(null, g1, g1); // 初一 → its classes
		l = next(d, l, 2);
		assertEquals("1班", ((SchoolNoticeReceiver) l.getAdapter().getItem(1)).getClassName());
		tick(l, 1);
		d.findViewById(R.id.id_select_receiver_complete).performClick();

		// Only the last kind row, the custom choice, is ticked once the detail choice is complete.
		assertEquals("00001", ticks((ListView) c.findViewById(R.id.id_receiver_type_listview)));
		c.findViewById(R.id.id_complete).performClick();
		result(p, c);
		assertEquals("已选择2人", text(p, R.id.bjgg_fb_xzr));
	}

	@Test
	public void wholeKindRowsChooseEveryDivisionAndTheLastRowTheRest() {
		SchoolNoticeChooseReceiversActivity c = opened(opened(openNotices(), R.id.public_right_img), R.id.layout_choose_receivers);
		ListView kinds = (ListView) c.findViewById(R.id.id_receiver_type_listview);
		// The activity's static map; the class entry put in first lets the test see it dropped
		// when the last row is unticked.
		Map<String, String> chosen = SchoolNoticeChooseReceiversActivity.receiversMap;
		chosen.put("家长#C1#班级", "C1");
		tick(kinds, 0); // 所有人可见
		assertEquals(7, chosen.size());
		// A whole-kind row adds each division under a "kind#id#level" key, with the division id as
		// value.
		assertEquals("D2", chosen.get("学生#D2#学部"));
		assertEquals("11111", ticks(kinds));
		// Unticking one kind also unticks row 0, because no longer everyone is chosen.
		tick(kinds, 2); // 所有家长可见 off
		assertEquals("01011", ticks(kinds));
		tick(kinds, 4); // the choice beyond whole kinds off
		assertEquals(4, chosen.size());
		assertEquals("01010", ticks(kinds));
	}

	@Test
	public void aReusedRowLeavesTheChoiceOfTheRowItShowedBefore() {
		SchoolNoticeReceiver d1 = new SchoolNoticeReceiver(), d2 = new SchoolNoticeReceiver();
		d1.setId("D1");
		d2.setId("D2");
		d1.setSchoolName("初中部");
		d2.setSchoolName("高中部");
		for (BaseAdapter a : new BaseAdapter[] {
				new SchoolNoticeChooseReceiverDetailAdapterA(RuntimeEnvironment.getApplication(), Arrays.asList(d1, d2), "老师", R.layout.fragment_choose_receiver_item_1),
				new SchoolNoticeChooseReceiverDetailAdapterB(RuntimeEnvironment.getApplication(), Arrays.asList(d1, d2), "老师", R.layout.fragment_choose_receiver_item_2) }) {
			// Fresh static maps for each adapter, so the first adapter's tick does not carry into
			// the second check.
			SchoolNoticeChooseReceiversActivity.receiversMap = new HashMap<String, String>();
			SchoolNoticeChooseReceiversActivity.receiversTempMap = new HashMap<String, Boolean>();
			View row = a.getView(0, null, null);
			row.findViewById(R.id.id_receiver_checkbox).performClick();
			// Rebinding the ticked view to D2 must neither add D2 nor remove D1 from the map.
			a.getView(1, row, null); // the row shows 高中部 now
			assertEquals("{老师#D1#学部=D1}", SchoolNoticeChooseReceiversActivity.receiversMap.toString());
		}
	}
}
