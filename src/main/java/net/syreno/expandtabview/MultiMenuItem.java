/*
 * Immutable id and display-name pair for one entry of a menu column; ViewMiddle shows the name and
 * reports the id.
 */
package net.syreno.expandtabview;

/**
 * 多级菜单中的一项：学部/年级/班级，或楼/楼层/房间
 */
public class MultiMenuItem {
	private String id;
	private String name;

	public MultiMenuItem(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
