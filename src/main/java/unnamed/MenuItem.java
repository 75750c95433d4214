/*
 * Menu entry holding a caption and the screen item that owns it; adding sub-items turns it into a
 * submenu.
 */
package unnamed;

import java.util.Vector;

public final class MenuItem {
	private String caption;
	private Vector subItems;
	private ScreenItem owner;

	public MenuItem(ScreenItem owner, String caption) {
		this.owner = owner;
		this.caption = caption;
	}

	public final String getCaption() {
		return caption;
	}

	public final ScreenItem getOwner() {
		return owner;
	}

	/**
	 * The vector is created lazily, so getSubItems returns null for an entry without sub-items.
	 */
	public final void addSubItem(MenuItem subItem) {
		if (subItems == null) {
			subItems = new Vector();
		}
		subItems.addElement(subItem);
	}

	public final Vector getSubItems() {
		return subItems;
	}
}
