/*
 * Background loop that keeps a screen's clock text current. Every two seconds it reads the time
 * into the screen's calendar. When the minute differs from the last one seen, it stores HH:MM text
 * and repaints.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

final class ClockThread extends Thread {
	private Screen screen;

	ClockThread(Screen screen) {
		super();
		this.screen = screen;
	}

	public final void run() {
		int m = 0;
		while (true) {
			int n;
			Screen.getCalendar(screen).setTime(new Date(System.currentTimeMillis()));
			int h = Screen.getCalendar(screen).get(Calendar.HOUR_OF_DAY);
			if ((n = Screen.getCalendar(screen).get(Calendar.MINUTE)) != m) {
				m = n;
				Screen.setClockText(screen, (h < 10 ? "0" : "") + h + ":" + (n < 10 ? "0" : "") + n);
				screen.refresh();
			}
			try {
				// Interruptions are ignored, and the loop has no exit.
				Thread.sleep(2000);
			}
			catch (Exception exception) {
			}
		}
	}
}
