/*
 * Animates a Notice: every 150 ms it advances the shared cursor sprite and repaints, until the
 * notice stops showing, then clears the notice's thread reference.
 */
package unnamed;

final class RepaintThread extends Thread {

    private Notice owner;

    RepaintThread(Notice notice) {
        owner = notice;
    }

    public final void run() {
        while (Notice.isShowing(owner)) {
            try {
                Thread.sleep(150);
            } catch (Exception exception) {
            }
            Theme.cursorSprite.nextFrame();
            owner.refresh();
        }
        Notice.clearThread(owner, null);
    }
}
