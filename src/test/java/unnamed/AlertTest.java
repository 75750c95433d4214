/*
 * Two checks: a service alert sent to alice reaches the phone as a SoundSplash whose text comes
 * back on dismissal, and the command bar's clock reads the current hour and minute.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;

/*
 * What the service says on its own, and the clock of the command bar.
 */
@RunWith(PhoneRunner.class)
public class AlertTest {

    @Test
    public void aServiceAlertIsShown() throws Exception {
        Phone.signedIn();
        Phone.server.alert("alice", "Maintenance at noon");
        assertEquals("Maintenance at noon", Phone.dismiss(SoundSplash.class));
    }

    @Test
    public void theCommandBarShowsTheTime() throws Exception {
        Phone.start();
        Phone.await("the clock", new Phone.Check() {
            public boolean ok() {
                // The time is read inside the check, so each retry compares against the current
                // minute.
                Calendar now = Calendar.getInstance();
                int h = now.get(Calendar.HOUR_OF_DAY), m = now.get(Calendar.MINUTE);
                return Phone.screen().getClockText().equals((h < 10 ? "0" : "") + h + ":" + (m < 10 ? "0" : "") + m);
            }
        });
    }
}
