/*
 * Runs on its own thread, started by Main.onAddRequest, to ask the user about an incoming
 * buddy-add request. It sends the answer to the server. If the request was accepted, it may then
 * offer to add the sender back.
 */
package shm.mobile.shMessenger;

import unnamed.MainController;

final class AddRequestThread extends Thread {
	
	private final String sender;
	private final String message;
	private final int accountIndex;
	
	AddRequestThread(Main main, String sender, String message, int accountIndex) {
		this.sender = sender;
		this.message = message;
		this.accountIndex = accountIndex;
	}
	
	public final void run() {
		int response = MainController.ask(
				sender + " wants to add you to his/her buddy list."
				+ ((message == null || message.equals("")) 
					? "" : "\nMessage: \"" + message + "\"")
				+ "\nAccept?");
		// The answer goes to the server whatever it is; a response of 0 counts as accept.
		Main.connection.answerAddRequest(
			accountIndex, sender, response);
		// A status of -1 for the sender leads to a second prompt that opens the add-buddy form
		// with the current groups.
		if (response == 0 && MainController.contactList.getStatus(
				accountIndex, sender) == -1) {
			if (MainController.ask("Add " + sender + " to your buddy list?") == 0) {
				MainController.showAddBuddy(MainController.contactList.getGroups(),
					sender, accountIndex);
			}
		}
	}
	
}
