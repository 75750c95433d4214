/*
 * Background thread that blinks the cursor of KeyInput.target and commits composing input after a
 * pause. reset restarts a cycle of nine toggles starting from hidden, which leaves the cursor
 * visible, and wakes the thread. Once the count reaches zero or no target is set, the thread waits
 * for the next reset.
 */
package unnamed;

final class CursorBlinker extends Thread {
	private boolean visible;
	private int blinkCount = 9;

	public final void reset() {
		blinkCount = 9;

		// notify visible components
		if ( KeyInput.target != null)
			KeyInput.target.setCursorVisible( false);

		// kick-start thread
		visible = false;

		synchronized ( this) {
			this.notify();
		}
	}

	public final void run() {
		for ( ;;) {
			if ( KeyInput.target != null && blinkCount != 0) {
				// pause between blinks
				try {
					Thread.sleep( 600);
				} catch ( InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				// wait until notified
				synchronized ( this) {
					try {
						this.wait();
					} catch ( Exception e) {}
				}
			}

			// blink cursor
			if ( KeyInput.target != null) {
				// Pending input untouched for over 700 ms since the last key is committed. Mode 1
				// drops back to mode 0 and lower case after that one commit.
				if ( System.currentTimeMillis() - KeyInput.lastTime > 700 && KeyInput.pending) {
					// treat as commit
					KeyInput.target.commitComposing();

					if ( KeyInput.mode == 1) {
						KeyInput.mode = 0;
						KeyInput.upperCase = false;
					}

					KeyInput.pending = false;
				}

				if ( blinkCount > 0 && !KeyInput.pending) {
					visible = !visible;
					KeyInput.target.setCursorVisible( visible);

					blinkCount--;
				}
			}
		}
	}
}
