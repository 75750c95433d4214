/*
 * Keeps the contact list screen: contacts are AvatarItem rows placed in BuddyGroup sections of the
 * inherited grouped list, and each row's icon comes from a shared status icon table chosen by
 * account and status. Status 1 is handled as offline. Such rows are hidden unless the show/hide
 * toggle is on, and they are left out of each group's onlineCount. addBuddy, removeItem and
 * setStatus keep that count in step, and updateGroupTitles writes it into the section headers. The
 * list is its own command listener and selection listener, so menu choices and row picks come back
 * to onCommand and onItemSelected.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import shm.mobile.shMessenger.AvatarItem;
import shm.mobile.shMessenger.BuddyGroup;
import shm.mobile.shMessenger.Main;
import shm.mobile.shMessenger.Network;

/**
 * Allows viewing a list of the user's contacts, or a subset of them, and selecting one of them.
 */
public final class BuddyList extends GroupedList implements DataListener, CommandListener2, Network {
	private final MenuItem cmdShowHide = new MenuItem(this, LabelStore.get("listCmdShowHide")),
		cmdBuddy = new MenuItem(this, LabelStore.get("listCmdBuddy")),
		cmdSetStatus = new MenuItem(this, LabelStore.get("listCmdSetStatus")),
		cmdAddBuddy = new MenuItem(this, LabelStore.get("listCmdAddBuddy")),
		cmdRemoveBuddy = new MenuItem(this, LabelStore.get("listCmdRemoveBuddy")),
		cmdIM = new MenuItem(this, LabelStore.get("listCmdIM")),
		cmdGroupMsg = new MenuItem(this, LabelStore.get("listCmdGroupMsg")),
		cmdOpenConv = new MenuItem(this, LabelStore.get("listCmdOpenConv")),
		cmdTransfers = new MenuItem(this, LabelStore.get("listCmdTransfers")),
		cmdServices = new MenuItem(this, LabelStore.get("listCmdServices"));
	
	/**
	 * Three rows of four icons, read in order from one resource pack. The row is picked by id >> 4
	 * and the column by status, so status must be 0 to 3 and id must be below 48; for example, id
	 * 0x21 selects row 2.
	 */
	static Image[][] statusIcons = new Image[3][4];
	static {
		try {
			InputStream input = statusIcons.getClass().getResourceAsStream("/res/img/statusIcons.pak");
			ImageReader reader = new ImageReader(input);
			for (int i = 0; i < 3; i++)
				for (int j = 0; j < 4; j++)
					statusIcons[i][j] = reader.read();
			input.close();
		} catch (Exception error) {
			// A failure is only printed, so any entries not yet read stay null and class loading
			// goes on.
			error.printStackTrace();
		}
	}
	
	private boolean showOffline, reserved;
	
	public BuddyList(Component display) {
		super(display);
		showOffline = false;
		reserved = false;
		// Create menu
		groups.removeAllElements();
		// Add/remove contact become a submenu of the contact command, and group message/open
		// conversation become a submenu of the IM command.
		cmdBuddy.addSubItem(cmdAddBuddy);
		cmdBuddy.addSubItem(cmdRemoveBuddy);
		cmdIM.addSubItem(cmdGroupMsg);
		cmdIM.addSubItem(cmdOpenConv);
		addCommand(cmdShowHide);
		addCommand(cmdSetStatus);
		addCommand(cmdBuddy);
		addCommand(cmdIM);
		// The transfers command is offered only where file connections are supported.
		if (Main.fileConnectionSupported) addCommand(cmdTransfers);
		addCommand(cmdServices);
		addCommand(MainController.settingsCommand);
		addCommand(MainController.exitCommand);
		setCommandListener(this);
		// Listen to itself
		setListener(this);
		setTitle(LabelStore.get("listTitle"));
	}
	
	/**
	 * Linear scan over the rows of every group. A match needs both the same id and the same
	 * caption; the first match in list order is returned, or null if there is none.
	 */
	public final AvatarItem findItem(int id, String name) {
		Object current = null;
		for (int i = 0; i < items.size(); i++) {
			current = items.elementAt(i);
			if (current instanceof AvatarItem) {
				AvatarItem buddy = (AvatarItem) current;
				if (buddy.caption.equals(name) && buddy.id == id) return buddy;
			}
		}
		return null;
	}
	
	public final void addBuddy(int id, int group, String name, String label, int status, boolean updateTitles) {
		// The icon row comes from the account id's upper bits and the column from status, as in
		// the static table above.
		AvatarItem item = new AvatarItem(id, name, statusIcons[id >> 4][status]);
		item.status = status;
		item.label = label;
		// Insert sorted by name, case-insensitively
		int where = getItemCount(group);
		// The last row is checked first so names arriving in order are appended without a scan.
		// Otherwise the item goes before the first row that sorts after it: with rows "alice" and
		// "carol", "Bob" lands at index 1. A name equal to an existing one goes after it.
		if (where == 0 || item.toString().toLowerCase().compareTo(getItem(group, where - 1).toString().toLowerCase()) >= 0)
			insertItem(group, where, item);
		else
		for (int i = 0; i < where; i++)
			if (item.toString().toLowerCase().compareTo(getItem(group, i).toString().toLowerCase()) < 0) {
				insertItem(group, i, item);
				break;
			}
		// An offline contact is hidden while offline rows are not shown and is never counted; any
		// other status adds one to its group's onlineCount.
		if (status == 1 && !showOffline) hideItem(item); else if (status != 1) {
			((BuddyGroup) groups.elementAt(group)).onlineCount++;
		}
		// Passing false lets a caller adding many contacts rebuild the headers once at the end.
		if (updateTitles) updateGroupTitles();
	}
	
	/**
	 * The item's priority field is used as its group index when adjusting onlineCount.
	 */
	public final void removeItem(AvatarItem buddy, boolean updateTitles) {
		if (buddy == null) return;
		while (buddy != null) {
			removeItem((ListEntry) buddy, false);
			if (buddy.status != 1) {
				((BuddyGroup) groups.elementAt(buddy.priority)).onlineCount--;
			}
			// Looks up the next row with the same id and caption, so a contact listed in several
			// groups loses every copy. Each copy adjusts its own group's count.
			buddy = findItem(buddy.id, buddy.caption);
		}
		if (updateTitles) updateGroupTitles();
	}
	
	/**
	 * Both loops run backwards so removals do not shift the indexes still to be visited. Titles
	 * are always rebuilt once at the end instead of after each row.
	 */
	public final void removeAccount(int accountId) {
		// Remove item from all groups
		for (int i = items.size() - 1; i >= 0; i--) {
			Object current = items.elementAt(i);
			if (current instanceof AvatarItem) {
				AvatarItem b = (AvatarItem) current;
				if (b.id == accountId) removeItem(b, false);
			}
		}
		// Remove empty groups
		for (int i = groups.size() - 1; i >= 0; i--) {
			BuddyGroup g = (BuddyGroup) groups.elementAt(i);
			// A group whose span is at most one is removed along with its header.
			if (g.span <= 1) removeGroup(g);
		}
		updateGroupTitles();
	}
	
	public final void setStatus(int id, String caption, int status) {
		AvatarItem buddy = findItem(id, caption);
		if (buddy == null) return;
		// onlineCount changes only when the status crosses to or from 1, and headers are rebuilt
		// only then; a change between two online states just swaps the icon.
		if (status != 1 && buddy.status == 1) {
			((BuddyGroup) groups.elementAt(buddy.priority)).onlineCount++;
			updateGroupTitles();
		} else if (status == 1 && buddy.status != 1) {
			((BuddyGroup) groups.elementAt(buddy.priority)).onlineCount--;
			updateGroupTitles();
		}
		buddy.status = status;
		setItemLabelAndImage(buddy, buddy.label, statusIcons[id >> 4][status]);
		if (status == 1 && !showOffline) hideItem(buddy);
		else showItem(buddy);
	}
	
	/**
	 * Returns -1 when no row matches the id and caption.
	 */
	public final int getStatus(int id, String caption) {
		AvatarItem buddy = findItem(id, caption);
		return buddy != null ? buddy.status : -1;
	}
	
	public final int addGroup(String name) {
		BuddyGroup group = new BuddyGroup(name);
		addGroup(group);
		// The value returned is the group's priority as read after registering it with the
		// superclass.
		return group.priority;
	}
	
	/**
	 * Re-applies the visibility rule to every row after the toggle changes, then rebuilds the
	 * titles and repaints.
	 */
	public final void updateOfflineRows() {
		for (int i = 0; i < items.size(); i++) {
			Object current = items.elementAt(i);
			if (current instanceof AvatarItem) {
				AvatarItem buddy = (AvatarItem) current;
				if (buddy.status == 1 && !showOffline) hideItem(buddy);
				else showItem(buddy);
			}
		}
		updateGroupTitles();
		refresh();
	}
	
	private void updateGroupTitles() {
		for (int i = 0; i < groups.size(); i++) {
			BuddyGroup group = (BuddyGroup) groups.elementAt(i);
			// For a group "Friends" with 2 counted online and 5 rows, this gives "Friends (2/5)"
			// when offline rows are shown and "Friends (2)" otherwise.
			setGroupTitle(i, group.name + " (" + group.onlineCount + (showOffline ? "/" + getItemCount(i) : "") + ")");
		}
	}
	
	public final void onData(byte message[]) {
		try {
			DataOutputStream output = null;
			output.writeInt(message.length);
			((OutputStream) null).write(message);
			output.flush();
		} catch (Exception error) {
			error.printStackTrace();
			Screen.getInstance().onPause();
			throw new RuntimeException("Connection reset.");
		}
	}
	
	public final void onCommand(MenuItem selected) {
		if (selected.equals(cmdSetStatus)) {
			MainController.showStatusForm();
		} else if (selected.equals(cmdShowHide)) {
			showOffline = !showOffline;
			updateOfflineRows();
		} else if (selected.equals(cmdAddBuddy)) {
			MainController.showAddBuddy(groups, "", -1);
		} else if (selected.equals(cmdGroupMsg)) {
			MainController.showGroupMessage(groups);
		} else if (selected.equals(cmdRemoveBuddy)) {
			// Removal needs a contact row; when a group header is selected nothing happens.
			if (!isGroupSelected()) {
				AvatarItem buddy = (AvatarItem) getSelectedItem();
				String groupLabel = ((BuddyGroup) groups.elementAt(buddy.priority)).name;
				// An answer of 0 is taken as confirmation.
				if (new AlertDialog().ask(LabelStore.getFormatted("listRemoveConfirmMsg", new String[] {
					buddy.toString()
				})) == 0) {
					// The server is told first, then every local copy is removed and the titles
					// are rebuilt.
					Main.connection.removeBuddy(buddy.id, buddy.caption, groupLabel);
					removeItem(buddy, true);
				}
			}
		} else if (selected.equals(cmdOpenConv)) {
			MainController.showNewIm();
		} else if (selected.equals(cmdServices)) {
			MainController.showStatus();
		} else if (selected.equals(cmdTransfers)) {
			MainController.showTransfers();
		}
	}
	
	public final void onItemSelected(ListEntry item) {
		AvatarItem buddy = (AvatarItem) item;
		// Opens or reuses the chat for this account and contact, then raises it to the front.
		MainController.openChat(buddy.id, buddy.caption).bringToFront();
	}
	
	/**
	 * Exact, case-sensitive match on group name; the result is a position in groups, or -1.
	 */
	public final int indexOfGroup(String name) {
		for (int i = 0; i < groups.size(); i++) {
			BuddyGroup group = (BuddyGroup) groups.elementAt(i);
			if (group.name.equals(name)) return i;
		}
		return -1;
	}
	
	/**
	 * Returns the list's own Vector, so callers see and make live changes.
	 */
	public final Vector getGroups() {
		return groups;
	}
	
	public final void refresh() {
		super.refresh();
	}
}
