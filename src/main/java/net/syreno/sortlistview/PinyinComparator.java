package net.syreno.sortlistview;

import java.util.Comparator;

import net.syreno.orm.Contact;

/**
 * 按拼音首字母排序（A-Z，"#"排最后，与SideBar顺序一致）；首字母相同的按姓名拼音排序。
 */
public class PinyinComparator implements Comparator<Contact> {

	@Override
	public int compare(Contact o1, Contact o2) {
		String l1 = o1.getSortLetters(), l2 = o2.getSortLetters();
		if (!l1.equals(l2)) {
			if ("#".equals(l1)) {
				return 1;
			}
			if ("#".equals(l2)) {
				return -1;
			}
			return l1.compareTo(l2);
		}
		CharacterParser parser = CharacterParser.getInstance();
		return parser.getSelling(o1.getName()).compareTo(parser.getSelling(o2.getName()));
	}
}
