/*
 * Form for sending one message to a whole buddy group, with a drop-down of group names and a text
 * field. setGroups rebuilds the drop-down. Send passes the text and the selected group to the
 * connection only when the text isn't empty. Both commands return to the roster.
 */
package unnamed;

import java.util.Vector;

import shm.mobile.shMessenger.BuddyGroup;
import shm.mobile.shMessenger.Main;

public final class GroupMessageScreen extends ItemListPanel implements CommandListener2 {
	private TextField messageField;
	private final MenuItem sendCommand;
	private final MenuItem cancelCommand;
	private DropDownList groupList;

	public GroupMessageScreen(Component component) {
		super(component, new ListLayout());
		sendCommand = new MenuItem(this, LabelStore.get("imCmdSend"));
		cancelCommand = new MenuItem(this, LabelStore.get("shGUICmdCancel"));
		setTitle(LabelStore.get("grpMsgTitle"));
		messageField = new TextField(this, LabelStore.get("grpMsgMessage"));
		groupList = new DropDownList(this, LabelStore.get("grpMsgGroups"));
		addItem(groupList);
		addItem(messageField);
		addCommand(sendCommand);
		addCommand(cancelCommand);
		// Cancel is the default command, so leaving the form sends nothing.
		setDefaultCommand(cancelCommand);
		setCommandListener(this);
	}

	public final void setGroups(Vector grps) {
		// Clearing first means each call replaces the list rather than adding to it.
		groupList.clear();
		for (int i = 0; i < grps.size(); ++i) {
			groupList.append(((BuddyGroup)grps.elementAt(i)).name);
		}
	}

	public final void onCommand(MenuItem cmd) {
		if (cmd.equals(sendCommand)) {
			if (!messageField.getText().equals("")) {
				Main.connection.sendGroupMessage(messageField.getText(), groupList.getSelectedItem());
			}
			MainController.showRoster();
		} else if (cmd.equals(cancelCommand)) {
			MainController.showRoster();
		}
	}
}
