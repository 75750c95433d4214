/*
 * Sends a keep-alive on the link every 30 seconds if it is secure, else every 60, until
 * requestStop sets the flag and wakes the wait. Any exception ends the thread silently.
 */
package unnamed;

/*
 * Sends the keep-alive frame of a socket link at an interval until stopped.
 */
final class KeepAliveThread extends Thread {
    private final SocketLink link;
    private boolean stopped;

    KeepAliveThread(SocketLink link) {
        this.link = link;
    }

    public final void run() {
        try {
            while (true) {
                synchronized (this) {
                    // Skipping the wait once stopped means a stop that arrives during a send is
                    // not missed.
                    if (!stopped) {
                        wait(SocketLink.isSecure(link) ? 30000 : 60000);
                    }
                    if (stopped) {
                        return;
                    }
                }
                SocketLink.sendKeepAlive(link, 240, null);
            }
        } catch (Exception e) {
        }
    }

    final synchronized void requestStop() {
        stopped = true;
        notify();
    }
}
