/*
 * Background reader for a SocketLink: calls readNext again and again until stopReading is called
 * or a read throws. On an exception it prints anything other than an IOException. If the link is
 * still marked connected, it disconnects it and tells the link's listener.
 */
package unnamed;

import java.io.IOException;

final class ReaderThread extends Thread {

    private boolean stopped;
    private SocketLink link;

    ReaderThread(SocketLink socketLink) {
        link = socketLink;
        this.stopped = false;
    }

    public final void stopReading() {
        // The flag is checked only between reads, so a read in progress runs until it returns or
        // throws.
        this.stopped = true;
    }

    public final void run() {
        try {
            for (;;) {
                if (stopped) {
                    break;
                }
                SocketLink.readNext(link);
            }
        } catch (Exception exception) {
            if (!(exception instanceof IOException)) {
                exception.printStackTrace();
            }
            // Only a link still marked connected is disconnected and reported.
            if (link.connected) {
                SocketLink.disconnect(link);
                if (SocketLink.getListener(link) != null) {
                    SocketLink.getListener(link).onDisconnected();
                }
            }
        }
    }
}
