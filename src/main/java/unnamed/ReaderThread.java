package unnamed;

import java.io.IOException;

final class ReaderThread extends Thread {

    private boolean running;
    private SocketLink reader;

    ReaderThread(SocketLink socketLink) {
        reader = socketLink;
        this.running = false;
    }

    public final void stopReading() {
        this.running = true;
    }

    public final void run() {
        try {
            for (;;) {
                if (running) {
                    break;
                }
                SocketLink.readNext(reader);
            }
        } catch (Exception exception) {
            if (!(exception instanceof IOException)) {
                exception.printStackTrace();
            }
            if (reader.encrypted) {
                SocketLink.close(reader);
                if (SocketLink.getListener(reader) != null) {
                    SocketLink.getListener(reader).onDisconnected();
                }
            }
        }
    }
}
