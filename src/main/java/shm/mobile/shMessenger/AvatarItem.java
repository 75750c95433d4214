/*
 * List entry that keeps a numeric id, a status and a caption alongside the label and icon it hands
 * to ListEntry.
 */
package shm.mobile.shMessenger;

import javax.microedition.lcdui.Image;

import unnamed.ListEntry;

public final class AvatarItem extends ListEntry {
	public int status;
	public int id;
	public String caption;

	public AvatarItem(int selId, String label, Image icon) {
		super(label, icon);
		caption = label;
		id = selId;
		this.label = caption;
	}
}
