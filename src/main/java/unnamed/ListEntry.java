package unnamed;

import javax.microedition.lcdui.Image;

/*
 * A row of a GroupedList.
 */
public class ListEntry {

	public String label;
	public Image icon;
	public boolean enabled = true;
	// index of the row's group
	public int priority;

	public ListEntry(String label, Image icon) {
		this.label = label;
		this.icon = icon;
	}

	public String toString() {
		return label;
	}
}
