package unnamed;

import javax.microedition.midlet.MIDlet;

import shm.mobile.shMessenger.Main;

/*
 * For trying the screens in MicroEmulator's window: the MIDlet set up as the tests set it up,
 * behind the protection check, on the Services screen.
 */
public final class TryMidlet extends MIDlet {

    protected void startApp() {
        // startApp runs again after a pause, so Main is only made and set up the first time.
        if (Phone.main == null) {
            try {
                Phone.main = new Main();
                Phone.behindTheCheck(Phone.main);
            } catch (Exception e) {
                // startApp as declared here throws no checked exception, so setup failures are
                // wrapped.
                throw new RuntimeException(e.toString());
            }
            Screen.getInstance().showScreen(MainController.accountList);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
