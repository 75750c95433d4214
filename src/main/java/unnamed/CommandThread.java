/*
 * Runs one menu command on its own thread by handing it to the owner's command listener.
 */
package unnamed;

final class CommandThread extends Thread { 
	private final MenuItem command;
	private ScreenItem owner;

	CommandThread(ScreenItem owner, MenuItem command) {
		super();
		this.owner = owner;
		this.command = command;
	}

	public final void run() {
		owner.commandListener.onCommand(command);
	}
}
