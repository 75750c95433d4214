/*
 * Auto-repeats a held key: trigger starts calling target.handleKey(param) on this thread, first
 * after 100 ms and then a little faster each time, until reset clears the flag.
 */
package unnamed;

final class RepeatTimer extends Thread  {
	private Screen target;
	private boolean signaled;
	private int interval, param;
	
	RepeatTimer(Screen caller) {
		target = caller;
	}
	
	/**
	 * Ignored while already repeating, so the first trigger's param and timing stand.
	 */
	public final synchronized void trigger(int param) {
		if (!signaled) {
			signaled = true;
			this.param = param;
			interval = 100;
			synchronized (this) {
				notify();
			}
		}
	}
	
	public synchronized final void reset() {
		signaled = false;
	}
	
	public final void run() {
		try {
			while (true) {
				if (!signaled) {
					synchronized (this) {
						signaled = false;
						wait();
					}
				} else {
					synchronized (this) {
						wait(interval);
					}
				}
				// Checked after waking, because reset may have cleared the flag during the wait.
				if (signaled) target.handleKey(param);
				// The interval drops 3 ms per tick from 100 and stops at 40, which it reaches
				// after 20 ticks.
				if (interval > 40) interval -= 3;
			}
		} catch (Exception error) { }
	}
}
