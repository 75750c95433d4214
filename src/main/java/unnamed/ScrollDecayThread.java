/*
 * Kinetic scrolling: start stores a target and an initial speed and wakes the thread. The thread
 * then scrolls every 70 ms, dividing the speed by 1.2 each step until it is smaller than 1, then
 * waits. Thread.start must already have run.
 */
package unnamed;

final class ScrollDecayThread extends Thread {
	private double velocity;
	private IndexListener2 target;

	public final synchronized void start( final IndexListener2 target,final int firstScroll) {
		this.target = target;
		velocity = firstScroll;

		notifyAll();
	}

	public final void run() {
		for ( ;;) {
			synchronized ( this) {

				if ( velocity < 1 && velocity > -1)
					try {
						wait();
					} catch ( Exception e) {}
			}

			target.scrollBy( (int) velocity);

			velocity /= 1.2d;

			try {
				Thread.sleep( 70);
			} catch ( Exception e) {}
		}
	}
}
