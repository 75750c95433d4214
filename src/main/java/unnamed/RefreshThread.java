package unnamed;

/*
 * Hides the overlay message of Screen.showMessage once its interval has passed.
 */
final class RefreshThread extends Thread {

	private Screen screen;
	int interval;
	private boolean restarted;

	RefreshThread(Screen screen) {
		this.screen = screen;
	}

	// the message was shown again: count the interval from now
	final synchronized void wakeUp() {
		restarted = true;
		notify();
	}

	public final void run() {
		synchronized (this) {
			while (true) {
				try {
					wait();
					do {
						restarted = false;
						wait(interval);
					} while (restarted);
				} catch (InterruptedException e) {
				}
				Screen.hideMessage(screen);
				screen.refresh();
			}
		}
	}
}
